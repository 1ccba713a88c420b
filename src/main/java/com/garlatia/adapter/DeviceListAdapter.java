package com.garlatia.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RadioButton;
import android.widget.TextView;

import com.eyeview.R;
import com.garlatia.entity.PlayNode;

import java.util.ArrayList;
import java.util.List;

/**
 * Device list of the record search screens with one selected device. A tapped row selects its
 * device (directories are shown but cannot be picked); the selection stays while the list is
 * collapsed and expanded again.
 */
public class DeviceListAdapter extends BaseAdapter {

    public List<PlayNode> nodes = new ArrayList<PlayNode>();
    private final LayoutInflater inflater;
    private volatile String selectedId;
    private volatile String selectedName;

    public DeviceListAdapter(Context context) {
        inflater = LayoutInflater.from(context);
    }

    /**
     * Keeps a copy, so clearing the adapter's list leaves the caller's list alone.
     */
    public void setNodes(List<PlayNode> nodes) {
        this.nodes = new ArrayList<PlayNode>(nodes);
        notifyDataSetChanged();
    }

    public String getSelectedId() {
        return selectedId;
    }

    public String getSelectedName() {
        return selectedName;
    }

    @Override
    public int getCount() {
        return nodes.size();
    }

    @Override
    public Object getItem(int position) {
        return nodes.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView
                : inflater.inflate(R.layout.item_device_list, parent, false);
        final PlayNode node = nodes.get(position);
        RadioButton selectButton = view.findViewById(R.id.rb_select);
        ((TextView) view.findViewById(R.id.tv_name)).setText(node.getName());
        if (node.IsDirectory()) {
            selectButton.setVisibility(View.INVISIBLE);
            view.setOnClickListener(null);
        } else {
            selectButton.setVisibility(View.VISIBLE);
            selectButton.setChecked(node.getDeviceId().equals(selectedId));
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectedName = node.getName();
                    selectedId = node.getDeviceId();
                    notifyDataSetChanged();
                }
            });
        }
        return view;
    }
}
