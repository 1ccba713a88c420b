/*
 * Reads and changes the Wi-Fi settings of one device, named by the "currentId" extra, through the
 * application's PlayerClient. loadWifi and setWifi run the blocking client calls on a worker
 * thread. Each reports with one of the four MSG_ codes to the handler, which closes the loading
 * dialog and updates the screen on the main thread. A load fills the adapter with the device's
 * access points and shows the current SSID from wifiInfo. Tapping an access point asks for a
 * password; setWifi then sends it and closes the screen with RESULT_OK on success.
 */
package com.garlatia;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.Player.Core.PlayerClient;
import com.Player.Source.TDevWifiInfor;
import com.Player.Source.TWifiApInfor;
import com.eyeview.R;
import com.garlatia.adapter.WifiListAdapter;
import com.garlatia.entity.Show;
import com.garlatia.ui.component.ProgressMessageDialog;

import java.util.List;

/**
 * The device's Wi-Fi: lists the access points the device sees, shows the network it is set to,
 * and sets the one tapped with the password entered.
 */
public class AcWifiList extends Activity implements View.OnClickListener {
    public static final int MSG_GET_OK = 0;
    public static final int MSG_GET_FAILED = 1;
    public static final int MSG_SET_OK = 2;
    public static final int MSG_SET_FAILED = 3;

    private AppMain app;
    private String currentId;
    private WifiListAdapter adapter;
    private TextView currentWifiText;
    private ProgressMessageDialog loadingDialog;
    /**
     * Written by the load thread before MSG_GET_OK is sent, and read only when that message is
     * handled.
     */
    private TDevWifiInfor wifiInfo;

    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Each message ends a load or a set, so the dialog shown by either is closed first.
            loadingDialog.dismiss();
            switch (msg.what) {
                case MSG_GET_OK:
                    adapter.setWifiList((List<TWifiApInfor>) msg.obj);
                    // A null SSID in the device's config shows as an empty name after the label.
                    currentWifiText.setText(getString(R.string.current_wifi) + " "
                            + (wifiInfo.sWifiSSID == null ? "" : wifiInfo.sWifiSSID));
                    break;
                case MSG_GET_FAILED:
                    Show.toast(AcWifiList.this, R.string.wifi_get_failre);
                    break;
                case MSG_SET_OK:
                    Show.toast(AcWifiList.this, R.string.wifi_set_success);
                    // The device leaves its network now, so the settings menu closes as well.
                    setResult(RESULT_OK);
                    finish();
                    break;
                case MSG_SET_FAILED:
                    Show.toast(AcWifiList.this, R.string.wifi_set_fail);
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_wifi_list);
        app = (AppMain) getApplicationContext();
        currentId = getIntent().getStringExtra("currentId");
        loadingDialog = new ProgressMessageDialog(this);
        currentWifiText = findViewById(R.id.tv_current_wifi);
        findViewById(R.id.back_btn).setOnClickListener(this);
        findViewById(R.id.btn_wifi_refresh).setOnClickListener(this);
        ListView listView = findViewById(R.id.lv_wifi);
        adapter = new WifiListAdapter(this);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only the SSID of the tapped row is passed on; the password comes from the
                // dialog.
                askPassword(adapter.getWifiList().get(position).sSSID);
            }
        });
        loadWifi();
    }

    private void loadWifi() {
        loadingDialog.show();
        new Thread() {
            @Override
            public void run() {
                PlayerClient client = app.getPlayerClient();
                TDevWifiInfor info = new TDevWifiInfor();
                List<TWifiApInfor> list = client.CameraGetWIFIApList(currentId);
                // Success needs both calls: a non-null access point list and a config read that
                // returns 0. If either fails, MSG_GET_FAILED is sent and wifiInfo keeps its
                // earlier value.
                if (list != null && client.CameraGetWIFIConfig(currentId, info) == 0) {
                    wifiInfo = info;
                    handler.sendMessage(Message.obtain(handler, MSG_GET_OK, list));
                } else {
                    handler.sendEmptyMessage(MSG_GET_FAILED);
                }
            }
        }.start();
    }

    private void askPassword(final String ssid) {
        final EditText passwordEdit = new EditText(this);
        passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        passwordEdit.setHint(R.string.wifi_enter_pass);
        new AlertDialog.Builder(this).setTitle(ssid).setView(passwordEdit)
                .setPositiveButton(R.string.positive, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Cancelling the dialog sends nothing; an empty password is still sent.
                        setWifi(ssid, passwordEdit.getText().toString());
                    }
                }).setNegativeButton(R.string.negative, null).show();
    }

    private void setWifi(String ssid, String password) {
        final TDevWifiInfor info = new TDevWifiInfor();
        // The new config enables Wi-Fi and DHCP and sets bFieldEnable_AuthType to 0; only the SSID
        // and password come from the user.
        info.bEnable = 1;
        info.bDhcpEnable = 1;
        info.bFieldEnable_AuthType = 0;
        info.sWifiSSID = ssid;
        info.sWifiPwd = password;
        loadingDialog.show();
        new Thread() {
            @Override
            public void run() {
                long ret = app.getPlayerClient().CameraSetWIFIConfig(currentId, info);
                // Unlike the config read, where 0 means success, this call counts any return above
                // 0 as success.
                handler.sendEmptyMessage(ret > 0 ? MSG_SET_OK : MSG_SET_FAILED);
            }
        }.start();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_btn:
                finish();
                break;
            case R.id.btn_wifi_refresh:
                // Refresh reruns the whole load, showing the loading dialog again.
                loadWifi();
                break;
        }
    }
}
