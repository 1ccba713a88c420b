/*
 * Reads the device's general settings on a worker thread when the screen opens and shows their
 * SystemTime. The sync button builds a new SystemTime from the phone's clock, puts it into the
 * same settings object and writes the whole object back. Worker threads report through the handler
 * with one of four message codes, and the handler closes the progress dialog for each one. Syncing
 * needs a successful read first, since it reuses the object that read stored.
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
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.eyeview.R;
import com.garlatia.entity.Show;
import com.garlatia.entity.json.DevGeneralInfo;
import com.garlatia.entity.json.DevGeneralInfoRet;
import com.garlatia.entity.json.DevGeneralSysTimeInfo;
import com.garlatia.entity.json.DevNetInfoRet;
import com.garlatia.ui.component.ProgressMessageDialog;

import java.util.Calendar;

/**
 * Device time of older firmware: read with the general settings (function 2306867, Operation 3)
 * and set to the phone's clock by writing them back with a new SystemTime.
 */
public class AcDevTime extends Activity implements View.OnClickListener {
    public static final int MSG_GET_FAILED = 1;
    public static final int MSG_GET_OK = 2;
    public static final int MSG_SET_FAILED = 3;
    public static final int MSG_SET_OK = 4;

    private AppMain appMain;
    private String currentId;
    /**
     * Set only by a successful read. It is the object sent back on sync, so every other general
     * setting goes back exactly as it was read.
     */
    private DevGeneralInfo devGeneralInfo;
    private TextView timeText;
    private ProgressMessageDialog loadingDialog;

    /**
     * Created with the activity, so its messages are handled on the main thread, where the views
     * are updated.
     */
    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            loadingDialog.dismiss();
            switch (msg.what) {
                case MSG_GET_OK:
                    devGeneralInfo = (DevGeneralInfo) msg.obj;
                    DevGeneralSysTimeInfo time = devGeneralInfo.SystemTime;
                    // Month is 1-based on the device and shown as sent.
                    timeText.setText(time == null ? "" : String.format("%d-%02d-%02d %02d:%02d:%02d",
                            time.Year, time.Month, time.Day, time.Hour, time.Minute, time.Second));
                    break;
                // A failed read closes the screen, since there is nothing to sync against. A
                // failed write stays open so the user can try again.
                case MSG_GET_FAILED:
                    Show.toast(AcDevTime.this, R.string.get_failed);
                    finish();
                    break;
                case MSG_SET_OK:
                    Show.toast(AcDevTime.this, R.string.set_ok);
                    finish();
                    break;
                case MSG_SET_FAILED:
                    Show.toast(AcDevTime.this, R.string.set_fail);
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_dev_time);
        appMain = (AppMain) getApplicationContext();
        currentId = getIntent().getStringExtra("currentId");
        String title = getIntent().getStringExtra("title");
        ((TextView) findViewById(R.id.tv_title)).setText(title == null ? "" : title);
        timeText = findViewById(R.id.tv_dev_time);
        findViewById(R.id.back_btn).setOnClickListener(this);
        findViewById(R.id.btn_time_sync).setOnClickListener(this);
        loadingDialog = new ProgressMessageDialog(this);
        fetchTime();
    }

    private void fetchTime() {
        loadingDialog.show();
        new Thread() {
            @Override
            public void run() {
                byte[] ret = null;
                // An empty id skips the call and leaves ret null, which ends in MSG_GET_FAILED.
                if (!TextUtils.isEmpty(currentId)) {
                    JSONObject jsonObject = new JSONObject();
                    // Request_Type 0 reads the settings; syncTime sends 1 together with a Value to
                    // write them.
                    jsonObject.put("Operation", 3);
                    jsonObject.put("Request_Type", 0);
                    ret = appMain.getPlayerClient().CallCustomFunc(currentId, 2306867, jsonObject.toString().getBytes());
                }
                // The reply is trimmed before parsing; success needs Result 1 and a non-null
                // Value.
                DevGeneralInfoRet info = ret == null ? null : JSON.parseObject(new String(ret).trim(), DevGeneralInfoRet.class);
                if (info != null && info.Result == 1 && info.Value != null) {
                    handler.sendMessage(Message.obtain(handler, MSG_GET_OK, info.Value));
                } else {
                    handler.sendEmptyMessage(MSG_GET_FAILED);
                }
            }
        }.start();
    }

    private void syncTime() {
        Calendar calendar = Calendar.getInstance();
        DevGeneralSysTimeInfo sysTime = new DevGeneralSysTimeInfo();
        sysTime.Year = calendar.get(Calendar.YEAR);
        // Calendar months are 0-based, so one is added to match the device's 1-based month.
        sysTime.Month = calendar.get(Calendar.MONTH) + 1;
        sysTime.Day = calendar.get(Calendar.DAY_OF_MONTH);
        sysTime.Hour = calendar.get(Calendar.HOUR_OF_DAY);
        sysTime.Minute = calendar.get(Calendar.MINUTE);
        sysTime.Second = calendar.get(Calendar.SECOND);
        devGeneralInfo.SystemTime = sysTime;
        loadingDialog.show();
        new Thread() {
            @Override
            public void run() {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("Operation", 3);
                jsonObject.put("Request_Type", 1);
                jsonObject.put("Value", devGeneralInfo);
                String inputJson = jsonObject.toString();
                Log.d("ConfigTest", "inputJson: " + inputJson);
                byte[] ret = appMain.getPlayerClient().CallCustomFunc(currentId, 2306867, inputJson.getBytes());
                // Only Result is read from the reply; 1 means the write was accepted.
                DevNetInfoRet rs = ret == null ? null : JSON.parseObject(new String(ret).trim(), DevNetInfoRet.class);
                handler.sendEmptyMessage(rs != null && rs.Result == 1 ? MSG_SET_OK : MSG_SET_FAILED);
            }
        }.start();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_btn:
                finish();
                break;
            case R.id.btn_time_sync:
                // Ignored until a read has succeeded, because syncTime writes into devGeneralInfo.
                if (devGeneralInfo != null) {
                    syncTime();
                }
                break;
        }
    }
}
