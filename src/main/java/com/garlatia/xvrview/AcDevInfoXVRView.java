/*
 * Activity that reads device information once, on a background thread, and shows it as text.
 * onCreate takes the device id, the old-device flag and the name from the Intent, then loadInfo
 * shows a progress dialog. The worker thread queries either CameraGetDevInfo for old devices or
 * DevCommandSender.call with Operation 7 for the others. It then posts the text or a failure to
 * handler, which dismisses the dialog on the main thread and either fills the view or shows a
 * toast.
 */
package com.garlatia.xvrview;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.Player.Source.DevInfo;
import com.alibaba.fastjson.JSONObject;
import com.eyeview.R;
import com.garlatia.AppMain;
import com.garlatia.entity.Show;
import com.garlatia.ui.component.ProgressMessageDialog;
import com.garlatia.utils.DevCommandSender;

import java.util.Map;

/**
 * Device information: every field of the hardware information (function 0x10203, Operation 7),
 * one per line; older firmware, which lacks it, shows its firmware version number only.
 */
public class AcDevInfoXVRView extends Activity {
    /**
     * These codes are sent from the worker thread to handler. A success message carries the
     * finished text in obj.
     */
    private final int MSG_GET_OK = 1;
    private final int MSG_GET_FAILED = 2;

    private AppMain app;
    private String currentId;
    private boolean isOldDev;
    private TextView infoText;
    private ProgressMessageDialog loadingDialog;

    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Every message ends the single load, so the dialog is dismissed whatever the result.
            loadingDialog.dismiss();
            if (msg.what == MSG_GET_OK) {
                infoText.setText((String) msg.obj);
            } else {
                Show.toast(AcDevInfoXVRView.this, R.string.get_failed);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dev_info);
        app = (AppMain) getApplicationContext();
        currentId = getIntent().getStringExtra("currentId");
        isOldDev = getIntent().getBooleanExtra("isOldDev", false);
        String deviceName = getIntent().getStringExtra("deviceName");
        ((TextView) findViewById(R.id.tv_title)).setText(deviceName == null ? "" : deviceName);
        infoText = findViewById(R.id.tv_dev_info);
        findViewById(R.id.back_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        loadingDialog = new ProgressMessageDialog(this);
        loadInfo();
    }

    private void loadInfo() {
        loadingDialog.show();
        new Thread() {
            @Override
            public void run() {
                String text = null;
                // With no device id no request is made, and the failure toast appears.
                if (TextUtils.isEmpty(currentId)) {
                    text = null;
                } else if (isOldDev) {
                    DevInfo devInfo = new DevInfo();
                    // Only a return of 0 counts as success. Any other value leaves text null,
                    // which reports failure.
                    if (app.getPlayerClient().CameraGetDevInfo(currentId, devInfo) == 0) {
                        text = getString(R.string.settings_firmware_version) + ": " + devInfo.usDevVerNo;
                    }
                } else {
                    JSONObject reply = DevCommandSender.call(app.getPlayerClient(), currentId, 7, 0, null);
                    if (reply != null && reply.getJSONObject("Value") != null) {
                        StringBuilder builder = new StringBuilder();
                        // Each value is appended with its toString, so a nested object or array
                        // appears as its JSON text.
                        for (Map.Entry<String, Object> entry : reply.getJSONObject("Value").entrySet()) {
                            builder.append(entry.getKey()).append(": ").append(entry.getValue()).append('\n');
                        }
                        // trim drops the last newline. An empty Value gives an empty string, which
                        // still counts as success.
                        text = builder.toString().trim();
                    }
                }
                if (text != null) {
                    handler.sendMessage(Message.obtain(handler, MSG_GET_OK, text));
                } else {
                    handler.sendEmptyMessage(MSG_GET_FAILED);
                }
            }
        }.start();
    }
}
