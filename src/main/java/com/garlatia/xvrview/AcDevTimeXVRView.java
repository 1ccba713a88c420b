/*
 * Activity that loads the device's clock on a background thread when it starts and shows it with
 * its zone name. The user can pick a zone in SelectTimeZoneActivity and then save. Results from
 * the worker threads reach handler as four message codes. handler dismisses the progress dialog
 * and updates the text or shows a toast, and a successful save closes the screen. showTimeZone
 * fills the timeZone field from either the device reply or the picker result, and that field is
 * the zone saveTime sends, so the zone shown is the zone saved.
 */
package com.garlatia.xvrview;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.eyeview.R;
import com.garlatia.AppMain;
import com.garlatia.entity.Show;
import com.garlatia.entity.SingleSelectBean;
import com.garlatia.ui.component.ProgressMessageDialog;
import com.garlatia.utils.DevCommandSender;

import java.util.Calendar;

/**
 * Device time and time zone (function 0x10203, Operation 8; Value Year, Month 1-12, Day, Hour,
 * Minute, Second and TimeZone such as "GMT+08:00"). Save sets the device to the phone's clock in
 * the chosen zone.
 */
public class AcDevTimeXVRView extends Activity implements View.OnClickListener {
    /**
     * Request code passed to SelectTimeZoneActivity and checked in onActivityResult to pick out
     * its reply.
     */
    public static final int REQUEST_TIME_ZONE = 101;
    private final int MSG_GET_OK = 1;
    private final int MSG_GET_FAILED = 2;
    private final int MSG_SET_OK = 3;
    private final int MSG_SET_FAILED = 4;

    private AppMain app;
    private String currentId;
    private String timeZone;
    private TextView timeText;
    private TextView timeZoneText;
    private ProgressMessageDialog loadingDialog;

    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            loadingDialog.dismiss();
            switch (msg.what) {
                case MSG_GET_OK:
                    JSONObject value = (JSONObject) msg.obj;
                    // getIntValue reads a missing key as 0, so a partial reply still shows a date,
                    // such as "0-00-00 00:00:00" for an empty Value.
                    timeText.setText(String.format("%d-%02d-%02d %02d:%02d:%02d", value.getIntValue("Year"),
                            value.getIntValue("Month"), value.getIntValue("Day"), value.getIntValue("Hour"),
                            value.getIntValue("Minute"), value.getIntValue("Second")));
                    // This also stores the zone in timeZone, which saveTime later sends back to
                    // the device.
                    showTimeZone(value.getString("TimeZone"));
                    break;
                case MSG_GET_FAILED:
                    Show.toast(AcDevTimeXVRView.this, R.string.get_failed);
                    break;
                case MSG_SET_OK:
                    Show.toast(AcDevTimeXVRView.this, R.string.set_ok);
                    // The screen closes only after a successful write. A failed write keeps it
                    // open so the user can try again.
                    finish();
                    break;
                case MSG_SET_FAILED:
                    Show.toast(AcDevTimeXVRView.this, R.string.set_fail);
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dev_time_xvr);
        app = (AppMain) getApplicationContext();
        currentId = getIntent().getStringExtra("currentId");
        String title = getIntent().getStringExtra("title");
        ((TextView) findViewById(R.id.tv_title)).setText(title == null ? "" : title);
        timeText = findViewById(R.id.tv_dev_time);
        timeZoneText = findViewById(R.id.tv_time_zone);
        findViewById(R.id.back_btn).setOnClickListener(this);
        findViewById(R.id.ll_time_zone).setOnClickListener(this);
        findViewById(R.id.btn_time_save).setOnClickListener(this);
        loadingDialog = new ProgressMessageDialog(this);
        loadTime();
    }

    /**
     * Shows the time_zone_name entry whose first nine characters are the zone code.
     */
    private void showTimeZone(String zone) {
        timeZone = zone;
        String text = zone == null ? "" : zone;
        // All entries are scanned and the last match wins. If none matches, the raw code is shown
        // as it came, for example "GMT+08:00".
        for (String name : getResources().getStringArray(R.array.time_zone_name)) {
            if (zone != null && name.startsWith(zone)) {
                text = name;
            }
        }
        timeZoneText.setText(text);
    }

    private void loadTime() {
        loadingDialog.show();
        new Thread() {
            @Override
            public void run() {
                // With no device id the request is skipped and failure is reported.
                JSONObject reply = TextUtils.isEmpty(currentId) ? null
                        : DevCommandSender.call(app.getPlayerClient(), currentId, 8, 0, null);
                // Success needs a Value object. A reply without one counts as a failure.
                JSONObject value = reply == null ? null : reply.getJSONObject("Value");
                if (value != null) {
                    handler.sendMessage(Message.obtain(handler, MSG_GET_OK, value));
                } else {
                    handler.sendEmptyMessage(MSG_GET_FAILED);
                }
            }
        }.start();
    }

    private void saveTime() {
        // The fields are a snapshot of the phone's clock at the moment Save is pressed, read in
        // the phone's default zone. The chosen zone is sent alongside them in TimeZone.
        Calendar calendar = Calendar.getInstance();
        final JSONObject value = new JSONObject();
        value.put("Year", calendar.get(Calendar.YEAR));
        // Calendar months run 0-11 while the device uses 1-12, so March gives 2 + 1 = 3.
        value.put("Month", calendar.get(Calendar.MONTH) + 1);
        value.put("Day", calendar.get(Calendar.DAY_OF_MONTH));
        value.put("Hour", calendar.get(Calendar.HOUR_OF_DAY));
        value.put("Minute", calendar.get(Calendar.MINUTE));
        value.put("Second", calendar.get(Calendar.SECOND));
        value.put("TimeZone", timeZone);
        loadingDialog.show();
        new Thread() {
            @Override
            public void run() {
                // This uses Operation 8 again, with 1 where the read passes 0. Any non-null reply
                // counts as success; its content is not checked.
                JSONObject reply = DevCommandSender.call(app.getPlayerClient(), currentId, 8, 1, value);
                handler.sendEmptyMessage(reply != null ? MSG_SET_OK : MSG_SET_FAILED);
            }
        }.start();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_btn:
                finish();
                break;
            case R.id.ll_time_zone:
                SelectTimeZoneActivity.launch(this, REQUEST_TIME_ZONE);
                break;
            case R.id.btn_time_save:
                // Without a device id, Save does nothing at all: no dialog and no toast.
                if (!TextUtils.isEmpty(currentId)) {
                    saveTime();
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Backing out of the picker, cancelling it, or getting no data leaves the current zone
        // unchanged.
        if (requestCode == REQUEST_TIME_ZONE && resultCode == RESULT_OK && data != null) {
            SingleSelectBean bean = data.getParcelableExtra("SelectTimeZone");
            // The picked zone is shown and stored for the next save; nothing is written to the
            // device until Save is pressed.
            showTimeZone(bean.getStringValue());
        }
    }
}
