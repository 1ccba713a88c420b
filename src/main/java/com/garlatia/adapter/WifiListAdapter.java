/*
 * Shows Wi-Fi access points as rows, each with its SSID and a signal icon chosen from iRSSI.
 * setWifiList swaps in the caller's list and triggers a redraw. getView recycles rows through a
 * holder that is stored as the view's tag.
 */
package com.garlatia.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.Player.Source.TWifiApInfor;
import com.eyeview.R;

import java.util.ArrayList;
import java.util.List;

public class WifiListAdapter extends BaseAdapter {
    private List<TWifiApInfor> wifiList;
    private LayoutInflater inflater;
    Context context;
    public WifiListAdapter(Context context) {
        inflater = LayoutInflater.from(context);
        this.context = context;
        wifiList = new ArrayList<TWifiApInfor>();
    }
    
    public List<TWifiApInfor> getWifiList() {
        return wifiList;
    }

    /**
     * Keeps the caller's list reference, so later changes the caller makes to that list show up
     * after the next notifyDataSetChanged.
     */
    public void setWifiList(List<TWifiApInfor> wifiList) {
        this.wifiList = wifiList;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return wifiList.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the boxed position rather than the access point.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        WifiViewHolder holder;
        if (convertView == null) {
            holder = new WifiViewHolder();
            convertView = inflater.inflate(R.layout.layout_wifi_item,
                    null);
            holder.nameView = convertView.findViewById(R.id.show_name);
            holder.rssiView = convertView.findViewById(R.id.wifi_rssi);
            convertView.setTag(holder);
        } else {
            holder = (WifiViewHolder) convertView.getTag();
        }
        TWifiApInfor wifi = wifiList.get(position);
        // Appending "" makes a null SSID display as the text "null" rather than throwing.
        holder.nameView.setText(wifi.sSSID + "");
        int rid;
        // Values up to 33 pick wifi_rssi_2, values from 34 to 66 pick wifi_rssi_1 and anything
        // above 66 picks wifi_rssi_0; for example, 50 falls in the middle band.
        if(wifi.iRSSI<=33) {
            rid = R.drawable.wifi_rssi_2;
        } else if(wifi.iRSSI>33 && wifi.iRSSI<=66) {
            rid = R.drawable.wifi_rssi_1;
        } else {
            rid = R.drawable.wifi_rssi_0;
        }
        holder.rssiView.setImageResource(rid);
        return convertView;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
    
    class WifiViewHolder {
        TextView nameView;
        ImageView rssiView;
        
    }
}
