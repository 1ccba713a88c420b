/*
 * Shows found TVideoFile record files as rows. The list passed to the constructor is kept by
 * reference. Because getCount answers 0 for a null list, the list view never calls getItem or
 * getView for one, so those methods never reach a null list.
 */
package com.garlatia.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.Player.Source.TVideoFile;
import com.eyeview.R;

import java.util.List;

/**
 * Rows of found record files: the file name, then its start and end time and its size. A null
 * list shows no rows.
 */
public class RecordResultAdapter extends BaseAdapter {

    private final LayoutInflater inflater;
    private final List<TVideoFile> files;

    public RecordResultAdapter(Context context, List<TVideoFile> files) {
        inflater = LayoutInflater.from(context);
        this.files = files;
    }

    @Override
    public int getCount() {
        // Null counts as 0 rows, so no position is ever asked for.
        return files == null ? 0 : files.size();
    }

    @Override
    public Object getItem(int position) {
        return files.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView
                : inflater.inflate(R.layout.item_record_result, parent, false);
        // Reads the file's public fields directly, because TVideoFile exposes them as fields.
        TVideoFile file = files.get(position);
        ((TextView) view.findViewById(R.id.tv_file_name)).setText(file.FileName);
        ((TextView) view.findViewById(R.id.tv_file_time)).setText(String.format(
                "%04d-%02d-%02d %02d:%02d:%02d - %02d:%02d:%02d  %d KB", file.syear, file.smonth,
                file.sday, file.shour, file.sminute, file.ssecond, file.ehour, file.eminute,
                file.esecond, file.nFileSize / 1024));
        return view;
    }
}
