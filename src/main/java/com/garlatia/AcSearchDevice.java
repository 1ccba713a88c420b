/*
 * Lists the devices that answer a LAN search and returns the one tapped to the caller. onCreate
 * starts a worker thread that runs the blocking searchDevices and posts the result to the handler.
 * On the main thread the handler replaces devices and rebuilds the adapter rows. Rows are added in
 * the same order as devices, so onItemClick uses a tapped row's position directly as an index into
 * devices.
 */
package com.garlatia;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.Player.Core.PlayerSearchCore;
import com.Player.Source.TSearchDevInfo;
import com.eyeview.R;
import com.garlatia.utils.SearchDeviceInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Searches the LAN for devices. Tapping one returns it to the caller: "deviceName", "umid" and
 * "node" (a SearchDeviceInfo with address, port and channel count).
 */
public class AcSearchDevice extends Activity implements AdapterView.OnItemClickListener {
    private TextView stateText;
    private ArrayAdapter<String> adapter;
    /**
     * Empty until the search posts, so no row can be tapped before then; the handler replaces this
     * list rather than adding to it.
     */
    private List<SearchDeviceInfo> devices = new ArrayList<SearchDeviceInfo>();

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @SuppressWarnings("unchecked")
        @Override
        public void handleMessage(Message msg) {
            devices = (List<SearchDeviceInfo>) msg.obj;
            adapter.clear();
            for (SearchDeviceInfo info : devices) {
                // One row per device in list order: name, then address:port, then id, separated by
                // two spaces.
                adapter.add(info.sDevName + "  " + info.sIpaddr_1 + ":" + info.iDevPort + "  " + info.sDevId);
            }
            adapter.notifyDataSetChanged();
            // An empty result shows the no-device text in place of the search-state text.
            stateText.setText(devices.isEmpty() ? R.string.adddev_no_device : R.string.adddev_lan_search);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_search_device);
        stateText = findViewById(R.id.tv_search_state);
        ListView listView = findViewById(R.id.lv_search_device);
        adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        findViewById(R.id.back_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The search blocks, so it runs off the main thread, and the handler, created on the main
        // thread, takes the list back there.
        new Thread() {
            @Override
            public void run() {
                handler.sendMessage(Message.obtain(handler, 0, searchDevices()));
            }
        }.start();
    }

    /** Blocking: every device that answers the LAN search. */
    List<SearchDeviceInfo> searchDevices() {
        List<SearchDeviceInfo> found = new ArrayList<SearchDeviceInfo>();
        PlayerSearchCore searchCore = new PlayerSearchCore(this);
        // Results are read only when StartSearchDev returns more than 0, pulling GetNextSearchDev
        // until it gives null. Release runs in both cases, and a failed start returns an empty
        // list.
        if (searchCore.StartSearchDev() > 0) {
            TSearchDevInfo dev;
            while ((dev = searchCore.GetNextSearchDev()) != null) {
                SearchDeviceInfo info = new SearchDeviceInfo();
                info.sDevName = dev.sDevName;
                info.sDevId = dev.sDevId;
                info.sIpaddr_1 = dev.sIpaddr_1;
                info.iDevPort = dev.iDevPort;
                info.usChNum = dev.usChNum;
                found.add(info);
            }
        }
        searchCore.Release();
        return found;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        SearchDeviceInfo info = devices.get(position);
        Intent data = new Intent();
        data.putExtra("deviceName", info.sDevName);
        data.putExtra("umid", info.sDevId);
        // The whole SearchDeviceInfo goes along as an extra too, so the caller gets address, port
        // and channel count with the name and id.
        data.putExtra("node", info);
        setResult(RESULT_OK, data);
        finish();
    }
}
