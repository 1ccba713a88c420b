/*
 * Sends the phone's Wi-Fi name and password to a camera, either through SmartConnectHelper or by
 * opening AcWifiScanQr with them as the "ssid" and "pass" extras. onCreate fills the SSID field
 * from the connected network. Both send buttons check first that the SSID is not empty. The static
 * instance points at the live screen, and onDestroy stops any smart connection.
 */
package com.garlatia;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.eyeview.R;
import com.garlatia.entity.Show;
import com.garlatia.utils.WifiAdmin;
import com.ralnoto.smartlink.SmartConnectHelper;

/**
 * The Wi-Fi tool of the More tab: the SSID and password of the phone's network go to a camera in
 * pairing mode through the smart link, or are shown as a QR code (AcWifiScanQr) for the camera to
 * read. AcWifiScanQr closes this screen too through instance.
 */
public class AcWifiTool extends Activity implements View.OnClickListener {
    public static Activity instance;
    private EditText ssidEdit, passEdit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_wifi_tool);
        instance = this;
        ssidEdit = findViewById(R.id.et_wifi_ssid);
        passEdit = findViewById(R.id.et_wifi_pass);
        String ssid = new WifiAdmin(this).getConnectedSsid();
        // A null name, or one starting with '<', leaves the field empty for the user to type.
        if (ssid != null && !ssid.startsWith("<")) {
            ssidEdit.setText(ssid);
        }
        findViewById(R.id.back_btn).setOnClickListener(this);
        findViewById(R.id.btn_wifi_send).setOnClickListener(this);
        findViewById(R.id.btn_wifi_qr).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Both fields are read on every click, the back button included; the password may be
        // empty.
        String ssid = ssidEdit.getText().toString();
        String pass = passEdit.getText().toString();
        switch (v.getId()) {
        case R.id.back_btn:
            finish();
            break;
        case R.id.btn_wifi_send:
            if (TextUtils.isEmpty(ssid)) {
                Show.toast(this, R.string.wifi_enter_ssid);
            } else if (SmartConnectHelper.startSmartConnection(ssid, pass) == 0) {
                Show.toast(this, R.string.adddev_sent);
            } else {
                Show.toast(this, R.string.wifi_set_fail);
            }
            break;
        case R.id.btn_wifi_qr:
            if (TextUtils.isEmpty(ssid)) {
                Show.toast(this, R.string.wifi_enter_ssid);
                return;
            }
            Intent intent = new Intent(this, AcWifiScanQr.class);
            intent.putExtra("ssid", ssid);
            intent.putExtra("pass", pass);
            startActivity(intent);
            break;
        }
    }

    @Override
    protected void onDestroy() {
        SmartConnectHelper.stopSmartConnection();
        // Cleared only while it still points here, so a newer screen that set itself in its own
        // onCreate keeps its reference.
        if (instance == this) {
            instance = null;
        }
        super.onDestroy();
    }
}
