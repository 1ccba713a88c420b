/*
 * Loads the picture settings of one channel into four seek bars and writes them back on save. The
 * channel spinner drives the reads: each selection stores its position as the channel and starts
 * loadConfig on a worker thread. saveConfig collects the bars and sends them with that channel.
 * Both paths go through call() and report to the handler, which closes the progress dialog for
 * every message and fills the bars after a successful read. KEYS and the seekBars array share
 * index order, and both directions depend on it.
 */
package com.garlatia;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.SeekBar;
import android.widget.Spinner;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.eyeview.R;
import com.garlatia.entity.PlayNode;
import com.garlatia.entity.Show;
import com.garlatia.ui.component.ProgressMessageDialog;
import com.garlatia.utils.NodeUtils;

/**
 * Video (picture) settings of one channel (function 2306867, Operation 4; Value Channel,
 * Brightness, Contrast, Saturation and Hue 0..100).
 */
public class AcDevVideoConfig extends Activity implements View.OnClickListener {
    private final int MSG_GET_OK = 1;
    private final int MSG_GET_FAILED = 2;
    private final int MSG_SET_OK = 3;
    private final int MSG_SET_FAILED = 4;
    /**
     * Index i names the setting of seekBars[i], from brightness at 0 to hue at 3.
     */
    private static final String[] KEYS = {"Brightness", "Contrast", "Saturation", "Hue"};

    private AppMain app;
    private String currentId;
    /**
     * Zero-based spinner position, sent as Channel in both read and write requests.
     */
    private int channel;
    private SeekBar[] seekBars = new SeekBar[4];
    private ProgressMessageDialog loadingDialog;

    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            loadingDialog.dismiss();
            switch (msg.what) {
                case MSG_GET_OK:
                    JSONObject value = (JSONObject) msg.obj;
                    for (int i = 0; i < KEYS.length; i++) {
                        // fastjson's getIntValue returns 0 for a missing key, so an absent setting
                        // moves its bar to 0.
                        seekBars[i].setProgress(value.getIntValue(KEYS[i]));
                    }
                    break;
                // A failed read leaves the bars as they were and keeps the screen open; only a
                // successful save closes it.
                case MSG_GET_FAILED:
                    Show.toast(AcDevVideoConfig.this, R.string.get_failed);
                    break;
                case MSG_SET_OK:
                    Show.toast(AcDevVideoConfig.this, R.string.set_ok);
                    finish();
                    break;
                case MSG_SET_FAILED:
                    Show.toast(AcDevVideoConfig.this, R.string.set_fail);
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_dev_video_config);
        app = (AppMain) getApplicationContext();
        currentId = getIntent().getStringExtra("currentId");
        loadingDialog = new ProgressMessageDialog(this);
        seekBars[0] = findViewById(R.id.sb_brightness);
        seekBars[1] = findViewById(R.id.sb_contrast);
        seekBars[2] = findViewById(R.id.sb_saturation);
        seekBars[3] = findViewById(R.id.sb_hue);
        findViewById(R.id.back_btn).setOnClickListener(this);
        findViewById(R.id.btn_video_save).setOnClickListener(this);

        // One entry per channel of the device, "Channel1" for channel 0.
        PlayNode playNode = NodeUtils.findPlayNode(app.getPlayNodes(), currentId);
        // If no node is found or the channel count is below 1, the spinner still gets one entry. A
        // count of 4 gives four entries, at positions 0 to 3.
        int count = playNode == null ? 1 : Math.max(1, playNode.dev_ch_num);
        String[] channels = new String[count];
        for (int i = 0; i < count; i++) {
            channels[i] = getString(R.string.channel) + (i + 1);
        }
        Spinner channelSpinner = findViewById(R.id.sp_channel);
        channelSpinner.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, channels));
        channelSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                channel = position;
                loadConfig();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    /**
     * Every request goes to the same custom function of the device named by currentId, and the
     * request JSON is logged before it is sent.
     */
    private byte[] call(JSONObject request) {
        String inputJson = request.toString();
        Log.d("CallCustomFunc", "inputJson:" + inputJson);
        return app.getPlayerClient().CallCustomFunc(currentId, 2306867, inputJson.getBytes());
    }

    private void loadConfig() {
        loadingDialog.show();
        new Thread() {
            @Override
            public void run() {
                JSONObject value = null;
                // With an empty id no request is made, value stays null, and the read is reported
                // as failed.
                if (!TextUtils.isEmpty(currentId)) {
                    JSONObject request = new JSONObject();
                    request.put("Operation", 4);
                    request.put("Request_Type", 0);
                    JSONObject channelValue = new JSONObject();
                    channelValue.put("Channel", channel);
                    request.put("Value", channelValue);
                    byte[] ret = call(request);
                    JSONObject reply = ret == null ? null : JSON.parseObject(new String(ret).trim());
                    // Result must be 1; Value then holds the settings, and a missing Value also
                    // counts as a failure.
                    if (reply != null && reply.getIntValue("Result") == 1) {
                        value = reply.getJSONObject("Value");
                    }
                }
                if (value != null) {
                    handler.sendMessage(Message.obtain(handler, MSG_GET_OK, value));
                } else {
                    handler.sendEmptyMessage(MSG_GET_FAILED);
                }
            }
        }.start();
    }

    private void saveConfig() {
        // Built on the UI thread from the bars before the worker starts, so the thread only has to
        // send it.
        final JSONObject value = new JSONObject();
        value.put("Channel", channel);
        for (int i = 0; i < KEYS.length; i++) {
            value.put(KEYS[i], seekBars[i].getProgress());
        }
        loadingDialog.show();
        new Thread() {
            @Override
            public void run() {
                JSONObject request = new JSONObject();
                request.put("Operation", 4);
                request.put("Request_Type", 1);
                request.put("Value", value);
                byte[] ret = call(request);
                JSONObject reply = ret == null ? null : JSON.parseObject(new String(ret).trim());
                handler.sendEmptyMessage(reply != null && reply.getIntValue("Result") == 1 ? MSG_SET_OK : MSG_SET_FAILED);
            }
        }.start();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_btn:
                finish();
                break;
            case R.id.btn_video_save:
                // Without a device id, saving does nothing.
                if (!TextUtils.isEmpty(currentId)) {
                    saveConfig();
                }
                break;
        }
    }
}
