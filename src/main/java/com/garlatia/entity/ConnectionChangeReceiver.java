/*
 * Broadcast receiver that stores network availability in netOK on every broadcast and shows a long
 * toast when the network is down. onReceive reads and writes no other field.
 */
package com.garlatia.entity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.eyeview.R;
import com.garlatia.utils.NetworkUtils;

public class ConnectionChangeReceiver extends BroadcastReceiver {
    private static final String TAG = "ConnectionChangeReceiver";
    public String address;
    public int mPort;
    public String username;
    public String password;
    public String port;

    public String xml;

    public String imsi;

    public boolean netOK;

    @Override
    public void onReceive(Context context, Intent intent) {
        // Overwritten on each broadcast, so netOK reflects only the most recent check.
        netOK = NetworkUtils.isNetworkAvailable(context);
        if (!netOK) {
            Toast.makeText(context, context.getString(R.string.your_network_has_disconnected),
                    Toast.LENGTH_LONG).show();
        }
    }

}
