/*
 * Reads the device's general event settings on a worker thread when the screen opens, then fills
 * three checkboxes and the weekday label from the reply's Value object. Saving writes that same
 * object back with the edited fields. eventValue is the shared state: it stays null until the read
 * succeeds, and until then both saving and the weekday picker's result are ignored. A failed read
 * closes the screen.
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
import android.widget.CheckBox;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.eyeview.R;
import com.garlatia.AppMain;
import com.garlatia.entity.Show;
import com.garlatia.entity.SingleSelectBean;
import com.garlatia.ui.component.ProgressMessageDialog;
import com.garlatia.utils.DevCommandSender;

/**
 * General event settings of a device (function 0x10203, Operation 107; Value Enable, Buzzer and
 * Push 0/1 and Week, the armed weekday 0..6 in R.array.weeks order).
 */
public class GeneralEventActivity extends Activity implements View.OnClickListener {
    /**
     * Only the weekday picker is started for a result here, so this is the one code
     * onActivityResult checks.
     */
    public static final int REQUEST_SELECT_WEEK = 101;
    private final int MSG_GET_OK = 1;
    private final int MSG_GET_FAILED = 2;
    private final int MSG_SET_OK = 3;
    private final int MSG_SET_FAILED = 4;

    private AppMain app;
    private String currentId;
    /**
     * The reply's Value object is kept whole, so fields this screen does not show are sent back
     * unchanged on save.
     */
    private JSONObject eventValue;
    private CheckBox enableCheck, buzzerCheck, pushCheck;
    private TextView weekText;
    private ProgressMessageDialog loadingDialog;

    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Each message ends a load or a save, so the dialog is dismissed first in every case.
            loadingDialog.dismiss();
            switch (msg.what) {
                case MSG_GET_OK:
                    eventValue = (JSONObject) msg.obj;
                    enableCheck.setChecked(eventValue.getIntValue("Enable") == 1);
                    buzzerCheck.setChecked(eventValue.getIntValue("Buzzer") == 1);
                    pushCheck.setChecked(eventValue.getIntValue("Push") == 1);
                    showWeek(eventValue.getIntValue("Week"));
                    break;
                case MSG_GET_FAILED:
                    Show.toast(GeneralEventActivity.this, R.string.get_failed);
                    // A failed read closes the screen, since there is nothing to edit.
                    finish();
                    break;
                case MSG_SET_OK:
                    Show.toast(GeneralEventActivity.this, R.string.set_ok);
                    finish();
                    break;
                case MSG_SET_FAILED:
                    Show.toast(GeneralEventActivity.this, R.string.set_fail);
                    // A failed save keeps the screen and its edits for another try.
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_general_event);
        app = (AppMain) getApplicationContext();
        currentId = getIntent().getStringExtra("currentId");
        String deviceName = getIntent().getStringExtra("deviceName");
        ((TextView) findViewById(R.id.tv_title)).setText(deviceName == null ? "" : deviceName);
        enableCheck = findViewById(R.id.ck_event_enable);
        buzzerCheck = findViewById(R.id.ck_event_buzzer);
        pushCheck = findViewById(R.id.ck_event_push);
        weekText = findViewById(R.id.tv_week);
        findViewById(R.id.back_btn).setOnClickListener(this);
        findViewById(R.id.menu_btn1).setOnClickListener(this);
        findViewById(R.id.ll_week).setOnClickListener(this);
        loadingDialog = new ProgressMessageDialog(this);
        loadEvent();
    }

    private void showWeek(int week) {
        // The week is stored in eventValue before the label is set, so the saved value matches the
        // label. An out-of-range week such as 7 is still stored but shows an empty label.
        eventValue.put("Week", week);
        String[] weeks = getResources().getStringArray(R.array.weeks);
        weekText.setText(week >= 0 && week < weeks.length ? weeks[week] : "");
    }

    private void loadEvent() {
        loadingDialog.show();
        new Thread() {
            @Override
            public void run() {
                // An empty id skips the device call and counts as a failed read. The read uses
                // Operation 107 with request type 0, and saveEvent writes with 1.
                JSONObject reply = TextUtils.isEmpty(currentId) ? null
                        : DevCommandSender.call(app.getPlayerClient(), currentId, 107, 0, null);
                // A reply without a Value object counts as a failure as well.
                JSONObject value = reply == null ? null : reply.getJSONObject("Value");
                if (value != null) {
                    handler.sendMessage(Message.obtain(handler, MSG_GET_OK, value));
                } else {
                    handler.sendEmptyMessage(MSG_GET_FAILED);
                }
            }
        }.start();
    }

    private void saveEvent() {
        // The checkbox states are copied into eventValue on the main thread before the worker
        // starts, so the worker only reads it.
        eventValue.put("Enable", enableCheck.isChecked() ? 1 : 0);
        eventValue.put("Buzzer", buzzerCheck.isChecked() ? 1 : 0);
        eventValue.put("Push", pushCheck.isChecked() ? 1 : 0);
        loadingDialog.show();
        new Thread() {
            @Override
            public void run() {
                JSONObject reply = DevCommandSender.call(app.getPlayerClient(), currentId, 107, 1, eventValue);
                // Here success means only that a reply came back.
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
            case R.id.ll_week:
                SelectWeekActivity.launch(this, REQUEST_SELECT_WEEK);
                break;
            case R.id.menu_btn1:
                // Ignored until the read has filled eventValue.
                if (eventValue != null) {
                    saveEvent();
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_SELECT_WEEK && resultCode == RESULT_OK && data != null && eventValue != null) {
            SingleSelectBean bean = data.getParcelableExtra("SelectWeek");
            showWeek(bean.getIntValue());
        }
    }
}
