/*
 * Shows a device's alarm settings and saves changes to them: push notification on or off, plus
 * motion-detection enable and sensitivity. onCreate reads the intent extras and then calls
 * loadAlarmSettings, which queries the server through ClientCore. On success it builds
 * alarmSetInfo and starts a thread that reads motion detection from the device through PlayerCore.
 * Every result comes back as a message to messageHandler, which updates the views on the main
 * thread. The save click compares the switches with the loaded values and sends only what changed.
 * Push changes go through AlarmSettingsSender or AlarmConfigurer, and motion changes go through
 * SaveMotionThread. A new sensitivity picked in AcAlarmMotionDetect comes back through
 * onActivityResult.
 */
package com.garlatia;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.Player.Core.PlayerCore;
import com.Player.Source.TAlarmMotionDetect;
import com.Player.Source.TAlarmSetInfor;
import com.Player.web.response.ResponseQueryAlarmSettings;
import com.Player.web.websocket.ClientCore;
import com.eyeview.R;
import com.igexin.sdk.PushManager;
import com.garlatia.entity.PlayNode;
import com.garlatia.entity.Show;
import com.garlatia.ui.component.PtzChooseDialog;
import com.garlatia.ui.component.ProgressMessageDialog;
import com.garlatia.utils.AlarmSettingsSender;
import com.garlatia.utils.CacheUtil;
import com.garlatia.utils.AlarmConfigurer;
import com.garlatia.utils.NodeUtils;

/**
 * 报警布防设置
 */
public class AcAlertSettings extends Activity {
    /**
     * 设置推送
     */
    public static final int MSG_PUSH_SAVED = 0;

    /**
     * Handled by messageHandler, which flips the notify switch and alarmSetInfo.bIfSetAlarm back,
     * undoing what the save click changed before sending.
     */
    public static final int MSG_PUSH_SAVE_FAILED = 1;

    /**
     * 设置报警
     */
    public static final int MSG_ACTION_SAVED = 2;

    /**
     * Handled by putting the action switch and motionDetect back to savedEnable and savedLevel.
     */
    public static final int MSG_ACTION_SAVE_FAILED = 3;

    /**
     * 推送通知加载完毕
     */
    protected static final int MSG_PUSH_STATE_LOADED = 4;

    /**
     * 查询布防失败
     */
    protected static final int MSG_QUERY_FAILED = 5;

    /**
     * 报警设置加载完毕
     */
    protected static final int MSG_MOTION_LOADED = 6;

    /**
     * 未获取设置
     */
    protected static final int MSG_MOTION_UNAVAILABLE = 7;

    /**
     * 其他操作
     */
    public static final int MSG_RESERVED = 8;

    TextView titleText;

    AppMain appMain;
    /**
     * Server alarm settings, null until the query succeeds; the save click does nothing while it
     * is null.
     */
    private TAlarmSetInfor alarmSetInfo;
    /**
     * 移动侦测设置
     */
    TAlarmMotionDetect motionDetect;
    /**
     * Created in loadAlarmSettings before the motion query thread starts; that thread and
     * SaveMotionThread use it with currentId.
     */
    PlayerCore playerCore;

    /**
     * 设备名称
     */
    String deviceName;
    /**
     * 设备Id
     */
    String currentId;
    /**
     * 灵敏度等级
     */
    int sensorLevel;
    /**
     * 灵敏度布防状态
     */
    ToggleButton actionSwitch;
    /**
     * 灵敏度选择控件
     */
    PtzChooseDialog levelPicker;
    /**
     * 灵敏度
     */
    TextView sensorLevelText;
    /**
     * 设备名称
     */
    private TextView deviceNameText;
    /**
     * 推送开关
     */
    ToggleButton notifySwitch;
    /**
     * 是否设置了推送
     */
    boolean pushEnabled = false;

    boolean dirty = false;
    /**
     * Device motion values before the last save, put back when that save fails.
     */
    int savedLevel, savedEnable;

    /**
     * 灵敏度名称
     */
    String[] sensorTypes = null;
    /**
     * Looked up from the "dwNodeId" extra and passed to the push request classes.
     */
    private PlayNode playNode;
    /**
     * From the "sDevId" extra; used for the server query and push requests, while currentId is
     * used for device calls.
     */
    String deviceId;
    private ProgressDialog progressDialog;
    /**
     * Created in loadAlarmSettings; each handler case except default dismisses it.
     */
    private ProgressMessageDialog loadingDialog;

    @SuppressLint("HandlerLeak")
    public Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_MOTION_LOADED:
                    loadingDialog.dismiss();
                    motionDetect = (TAlarmMotionDetect) msg.obj;
                    // Kept separately from motionDetect.iLevel so a level picked later can be
                    // compared with the device value on save.
                    sensorLevel = motionDetect.iLevel;
                    // Level 0 hides the sensitivity row; otherwise the level is 1-based, e.g. 2
                    // shows sensorTypes[1].
                    if (motionDetect.iLevel == 0) {
                        findViewById(R.id.rl_sensor_level).setVisibility(View.GONE);
                    } else {

                        sensorLevelText.setText(sensorTypes[motionDetect.iLevel - 1]);
                    }
                    if (motionDetect.bIfEnable == 1) {
                        actionSwitch.setChecked(true);
                    } else {
                        actionSwitch.setChecked(false);
                    }
                    break;
                case MSG_MOTION_UNAVAILABLE:
                    loadingDialog.dismiss();
                    findViewById(R.id.rl_sensor_level).setVisibility(View.GONE);
                    findViewById(R.id.rl_action_toggle).setVisibility(View.GONE);
                    break;
                case MSG_PUSH_SAVED://推送设置成功
                    loadingDialog.dismiss();
                    Show.toast(AcAlertSettings.this, R.string.modify_success);
                    finish();
                    break;
                case MSG_PUSH_SAVE_FAILED://推送设置失败
                    loadingDialog.dismiss();
                    // The toggle already switched itself on click, so inverting it restores the
                    // shown state.
                    notifySwitch.setChecked(!notifySwitch.isChecked());
                    alarmSetInfo.bIfSetAlarm = alarmSetInfo.bIfSetAlarm == 1 ? 0 : 1;
                    Show.toast(AcAlertSettings.this, R.string.modify_failed);
                    break;
                case MSG_PUSH_STATE_LOADED:
                    loadingDialog.dismiss();
                    if (alarmSetInfo.bIfSetAlarm == 1) {//1代表设置了推送
                        // bIfSetAlarm 1 only says the server has push set; CacheUtil.isPushEnabled
                        // decides whether it counts as enabled here.
                        pushEnabled = CacheUtil.isPushEnabled(AcAlertSettings.this, alarmSetInfo);
                    } else {
                        pushEnabled = false;
                        Log.e("AlarmInfo", "没有设置推送");
                    }
                    notifySwitch.setChecked(pushEnabled);
                    break;
                case MSG_ACTION_SAVED://报警设置成功
                    loadingDialog.dismiss();
                    Show.toast(AcAlertSettings.this, R.string.modify_success);
                    // Writes the action switch state into bIfSetAlarm before the screen closes.
                    alarmSetInfo.bIfSetAlarm = actionSwitch.isChecked() ? 1 : 0;
                    finish();
                    break;
                case MSG_ACTION_SAVE_FAILED://报警设置失败
                    loadingDialog.dismiss();
                    //保存不成功就变回去
                    actionSwitch.setChecked(savedEnable == 1);
                    if (motionDetect != null) {
                        // Puts back the device values the save click changed, so a retry compares
                        // against the device values again.
                        motionDetect.bIfEnable = savedEnable;
                        motionDetect.iLevel = savedLevel;
                    }
                    Show.toast(AcAlertSettings.this, R.string.modify_failed);
                    break;
                case MSG_QUERY_FAILED:
                    loadingDialog.dismiss();
                    // Without server settings there is nothing to edit, so the screen closes.
                    finish();
                    break;
                default:
                    break;
            }

            progressDialog.dismiss();
        }

    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_alert_settings);
        appMain = (AppMain) getApplicationContext();
        titleText = findViewById(R.id.title_name);
        sensorLevelText = findViewById(R.id.tv_sensor);
        deviceName = getIntent().getStringExtra("deviceName");

        deviceNameText = findViewById(R.id.tv_name);
        deviceNameText.setText(deviceName);
        currentId = getIntent().getStringExtra("currentId");
        // Two ids are kept: deviceId for server calls and currentId for PlayerCore device calls.
        deviceId = getIntent().getStringExtra("sDevId");
        sensorTypes = getResources().getStringArray(R.array.sensor_type);
        progressDialog = new ProgressDialog(this);
        String nodeId = getIntent().getStringExtra("dwNodeId");
        //根据id查找节点信息
        playNode = NodeUtils.findPlayNode(appMain.getPlayNodes(), nodeId);
        actionSwitch = findViewById(R.id.toggle_action_switch);
        notifySwitch = findViewById(R.id.toggle_notify);

        //灵敏度设置
        findViewById(R.id.rl_sensor_level).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Request code 110 is the one onActivityResult checks for the returned level.
                startActivityForResult(new Intent(AcAlertSettings.this, AcAlarmMotionDetect.class)
                        .putExtra("currentId", currentId), 110);
            }
        });
        //返回
        findViewById(R.id.back_btn).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        //点击保存
        findViewById(R.id.save_btn).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (alarmSetInfo == null) {
                    return;
                }

                boolean needLoad = false;
                // Push is only touched when the switch differs from the cached push state for
                // alarmSetInfo.
                if (notifySwitch.isChecked() != CacheUtil.isPushEnabled(AcAlertSettings.this, alarmSetInfo)) {
                    String clientId = PushManager.getInstance().getClientid(AcAlertSettings.this);
                    Log.d("TEST", "current token is " + clientId);
                    // With no push client id, no request is sent and the push part does not start
                    // the loading dialog.
                    if (!TextUtils.isEmpty(clientId)) {
                        if (notifySwitch.isChecked()) {
                            // bIfSetAlarm is set before the request goes out; MSG_PUSH_SAVE_FAILED
                            // flips it back.
                            alarmSetInfo.bIfSetAlarm = 1;
                            // Enabling uses AlarmSettingsSender and disabling uses
                            // AlarmConfigurer; both get messageHandler to report back.
                            new AlarmSettingsSender(AcAlertSettings.this, deviceId, clientId, playNode, messageHandler).applyAlarmSettings();
                        } else {
                            alarmSetInfo.bIfSetAlarm = 0;
                            new AlarmConfigurer(AcAlertSettings.this, deviceId, clientId, playNode, messageHandler).applyAlarmSettings();
                        }
                        needLoad = true;
                    }
                }

                if (motionDetect != null) {
                    boolean isDirty = false;
                    // Snapshot taken before any change, so MSG_ACTION_SAVE_FAILED can restore the
                    // device values.
                    savedLevel = motionDetect.iLevel;
                    savedEnable = motionDetect.bIfEnable;
                    // E.g. device level 2 and picked level 3: motionDetect.iLevel becomes 3 and a
                    // write is needed.
                    if (sensorLevel != motionDetect.iLevel) {

                        motionDetect.iLevel = sensorLevel;
                        isDirty = true;
                        needLoad = true;
                    }

                    // 启动报警设置
                    if (actionSwitch.isChecked() != (motionDetect.bIfEnable == 1)) {
                        if (actionSwitch.isChecked()) {
                            motionDetect.bIfEnable = 1;
                        } else {
                            motionDetect.bIfEnable = 0;
                        }
                        isDirty = true;
                        needLoad = true;
                    }

                    // Either change leads to a single device write carrying both values.
                    if (isDirty) {
                        // 保存报警设置
                        new SaveMotionThread().start();
                    }
                }

                // The dialog shows only when some request started. If both start, the first
                // success reply to arrive closes the screen.
                if (needLoad) {
                    loadingDialog.show();
                }

                return;
            }

        });
        loadAlarmSettings();
    }

    /**
     * 加载设备的推送设置，是否布防
     */
    @SuppressLint("HandlerLeak")
    void loadAlarmSettings() {
        // The dialog is created here, so this must run before any message reaches messageHandler;
        // onCreate calls it last.
        loadingDialog = new ProgressMessageDialog(this);
        loadingDialog.show();

        playerCore = new PlayerCore(this);
        ClientCore clientCore = ClientCore.getInstance();
        // The reply handler is made on the main thread, so its handleMessage runs there.
        clientCore.queryAlarmSettings(deviceId, new Handler() {

            @Override
            public void handleMessage(Message msg) {
                ResponseQueryAlarmSettings response = (ResponseQueryAlarmSettings) msg.obj;
                // A missing response or header counts as a failed query; msg.what is logged as the
                // error.
                if (response == null || response.h == null) {
                    Log.e("queryAlarmSettings", "查询报警布防失败! error=" + msg.what);
                    messageHandler.sendEmptyMessage(MSG_QUERY_FAILED);
                } else if (response.h.e != 200 || response.b == null || response.b.devs == null || response.b.devs.length <= 0) {
                    Log.e("queryAlarmSettings", "查询报警布防失败!code=" + response.h.e);
                    messageHandler.sendEmptyMessage(MSG_QUERY_FAILED);
                } else {
                    alarmSetInfo = TAlarmSetInfor.toTAlarmSetInfor(response.b.devs[0]);
                    // The push state is posted before the motion query starts, so the notify
                    // switch can fill in first.
                    messageHandler.sendEmptyMessage(MSG_PUSH_STATE_LOADED);

                    // 查询设备移动报警状态
                    new Thread() {
                        @Override
                        public void run() {
                            // Runs off the main thread. motionDetect is assigned on the main
                            // thread once the device has filled it, and stays null on failure, so
                            // the save click skips the motion part until then.
                            TAlarmMotionDetect detect = new TAlarmMotionDetect();
                            if (playerCore.CameraGetAlarmMotionEx(0, currentId, detect) == 0) {
                                Log.i("TAlarmMotionDetect",
                                        "TAlarmMotionDetect:灵敏度" + detect.iLevel + "开关 ："
                                                + detect.bIfEnable);
                                messageHandler.sendMessage(Message.obtain(messageHandler, MSG_MOTION_LOADED, detect));
                            } else {
                                motionDetect = null;
                                messageHandler.sendEmptyMessage(MSG_MOTION_UNAVAILABLE);
                            }
                            super.run();
                        }

                    }.start();
                }

                super.handleMessage(msg);
            }

        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Ignores other request codes and cancelled picks.
        if (requestCode == 110 && resultCode == RESULT_OK) {
            // Without a "Sensor" extra, the current level is kept. The level is 1-based,
            // e.g. 3 shows sensorTypes[2].
            sensorLevel = data.getIntExtra("Sensor", sensorLevel);
            sensorLevelText.setText(sensorTypes[sensorLevel - 1]);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 保存设置
     */
    class SaveMotionThread extends Thread {
        /**
         * Writes motionDetect, which the save click already set to the new values, to the device
         * under currentId. A return of 0 posts MSG_ACTION_SAVED; anything else posts
         * MSG_ACTION_SAVE_FAILED, and the handler then restores the saved values.
         */
        @Override
        public void run() {
            // 保存报警设置
            if (playerCore.CameraSetAlarmMotion(currentId, motionDetect) == 0) {
                Log.i("TAlarmMotionDetect",
                        "TAlarmMotionDetect:灵敏度" + motionDetect.iLevel + "开关 ：" + motionDetect.bIfEnable);
                messageHandler.sendEmptyMessage(MSG_ACTION_SAVED);
            } else {
                messageHandler.sendEmptyMessage(MSG_ACTION_SAVE_FAILED);
            }
        }
    }
}
