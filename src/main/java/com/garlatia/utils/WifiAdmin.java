package com.garlatia.utils;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import java.util.List;

/**
 * Wraps WifiManager: the networks in reach and the one the phone is joined to.
 */
public class WifiAdmin {
    private WifiManager wifiManager;

    public WifiAdmin(Context context) {
        wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }

    /**
     * Starts a scan and returns the latest results (null without Wi-Fi). Called off the UI thread.
     */
    public List<ScanResult> getScanResults() {
        if (wifiManager == null) {
            return null;
        }
        wifiManager.startScan();
        return wifiManager.getScanResults();
    }

    /**
     * The SSID of the joined network without the quotes Android puts around it, or null.
     */
    public String getConnectedSsid() {
        if (wifiManager == null) {
            return null;
        }
        WifiInfo info = wifiManager.getConnectionInfo();
        if (info == null || info.getSSID() == null) {
            return null;
        }
        String ssid = info.getSSID();
        if (ssid.length() > 1 && ssid.startsWith("\"") && ssid.endsWith("\"")) {
            ssid = ssid.substring(1, ssid.length() - 1);
        }
        return ssid;
    }
}
