/*
 * Shows AlarmTimeInfo periods one row each, with each row's text taken from
 * AlarmTimeInfo.toString. The list from the constructor is kept by reference, so the caller must
 * call notifyDataSetChanged after changing it.
 */
package com.garlatia.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.eyeview.R;
import com.garlatia.entity.AlarmTimeInfo;

import java.util.List;

/**
 * One row per alarm time period, shown as "HH:mm-HH:mm".
 */
public class AlarmTimeAdapter extends BaseAdapter {
    private List<AlarmTimeInfo> timeList;
    private LayoutInflater inflater;

    /**
     * The context is only used to get the inflater and is not stored.
     */
    public AlarmTimeAdapter(Context context, List<AlarmTimeInfo> timeList) {
        this.inflater = LayoutInflater.from(context);
        this.timeList = timeList;
    }

    @Override
    public int getCount() {
        return timeList.size();
    }

    @Override
    public Object getItem(int position) {
        return timeList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // attachToRoot is false because the list view adds the row itself.
            convertView = inflater.inflate(R.layout.item_alarm_time, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.tv_time_period)).setText(timeList.get(position).toString());
        return convertView;
    }
}
