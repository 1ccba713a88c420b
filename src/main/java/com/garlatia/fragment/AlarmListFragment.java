/*
 * Shows a device's alarm time list and its arming switch. The list starts with three entries made
 * by AlarmTimeListInfo.createAlarmTimeListInfo. The footer's add button opens AcAlertAddTime, and
 * when that screen returns RESULT_OK, the entry it left in its static alarmTimeListInfo field is
 * appended. The public handler takes settings results: message 0 carries the loaded TAlarmSetInfor
 * and sets the switch, while 1, 3 and 4 dismiss the progress dialog and show the alarm_get_failed,
 * set_ok or set_fail toast. deviceId is only stored and returned here.
 */
package com.garlatia.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.Player.Source.TAlarmSetInfor;
import com.eyeview.R;
import com.garlatia.AcAlertAddTime;
import com.garlatia.AppMain;
import com.garlatia.entity.AlarmTimeListInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 设备告警列表界面
 *
 */
public class AlarmListFragment extends Fragment implements View.OnClickListener, AdapterView.OnItemClickListener {

    public AppMain app;
    ListView listView;
    com.garlatia.adapter.AlarmListAdapter adapter;
    com.garlatia.ui.component.ProgressMessageDialog dialog;
    Button addButton;
    ToggleButton alarmSwitch;
    String deviceId;

    private View rootView;
    private Activity activity;
    private com.garlatia.ui.component.ProgressMessageDialog progressDialog;
    private List<AlarmTimeListInfo> alarmTimes;
    private TAlarmSetInfor alarmSetInfo;

    /**
     * These are final with literal values, which makes them compile-time constants the handler's
     * switch can use as case labels. They must not equal 0 or 1, which the switch already uses.
     */
    private final int setOkWhat = 3;
    private final int setFailWhat = 4;


    /**
     * Request code that onActivityResult matches for results from AcAlertAddTime.
     */
    final int requestAddTime = 5;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        activity = getActivity();
        app = (AppMain) activity.getApplication();
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is built only once; detaching it means the reused view has no parent when the
        // new container adds it.
        if (rootView == null) {
            initView(inflater, container);
        }
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }
        return rootView;
    }

    private void initView(LayoutInflater inflater, ViewGroup container) {
        rootView = inflater.inflate(R.layout.fg_action_check, container, false);
        listView = rootView.findViewById(R.id.lvLive);
        // The one dialog that every handler case dismisses.
        progressDialog = new com.garlatia.ui.component.ProgressMessageDialog(activity);

        // Seeds the list with three default entries before any device data is loaded.
        alarmTimes = new ArrayList<AlarmTimeListInfo>();
        alarmTimes.add(AlarmTimeListInfo.createAlarmTimeListInfo());
        alarmTimes.add(AlarmTimeListInfo.createAlarmTimeListInfo());
        alarmTimes.add(AlarmTimeListInfo.createAlarmTimeListInfo());

        adapter = new com.garlatia.adapter.AlarmListAdapter(activity, alarmTimes);
        // The footer is inflated without a parent and added before setAdapter, since older
        // ListView releases accept footers only before an adapter is set.
        View footer = inflater.inflate(R.layout.layout_alarm_show_to_add_item, null);
        addButton = footer.findViewById(R.id.add_time);
        addButton.setOnClickListener(this);
        listView.addFooterView(footer);

        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
    }


    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.add_time) {
            startActivityForResult(new Intent(activity, AcAlertAddTime.class), requestAddTime);
        }
    }

    /**
     * alarmTimes is null until initView runs, so an entry passed in before then is dropped without
     * being stored.
     */
    public void addAlarmTime(AlarmTimeListInfo info) {
        if (alarmTimes != null) {
            alarmTimes.add(info);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK for request 5 adds an entry, and it reads the static field the add
        // screen filled in rather than the Intent extras.
        if (requestCode == requestAddTime && resultCode == Activity.RESULT_OK) {
            addAlarmTime(AcAlertAddTime.alarmTimeListInfo);
        }

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    }


    /**
     * Bound to the looper of the thread that constructs the fragment. what 0 and 1 report the
     * result of loading alarm settings (0 with the loaded TAlarmSetInfor in obj), and 3 and 4
     * report the result of saving them.
     */
    public Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    progressDialog.dismiss();
                    alarmSetInfo = (TAlarmSetInfor) msg.obj;
                    // The switch is looked up each time a load result arrives rather than kept
                    // from initView.
                    alarmSwitch = rootView.findViewById(R.id.toggle_action_switch);
                    // A bIfSetAlarm of 1 means arming is on. Any other value, or no settings,
                    // turns the switch off.
                    if (alarmSetInfo != null && alarmSetInfo.bIfSetAlarm == 1) {
                        alarmSwitch.setChecked(true);
                        // The type table is comma-separated; for example "1,3" splits into "1" and
                        // "3", and each is logged in turn.
                        String[] supportedAlarmTypes = alarmSetInfo.sAlarmTypeTable.split(",");
                        for (int i = 0; i < supportedAlarmTypes.length; i++) {
                            Log.e("AlarmInfo", "sAlarmTypeTable:" + supportedAlarmTypes[i]);
                            // 各报警类型暂不处理
                            if (supportedAlarmTypes[i].equals("1")) {
                            } else if (supportedAlarmTypes[i].equals("2")) {
                            } else if (supportedAlarmTypes[i].equals("3")) {
                            } else if (supportedAlarmTypes[i].equals("4")) {
                            } else if (supportedAlarmTypes[i].equals("5")) {
                            }
                        }
                    } else {//没有设置布防
                        Log.e("AlarmInfo", "没有设置布防");
                        alarmSwitch.setChecked(false);
                    }
                    break;
                case 1:
                    progressDialog.dismiss();
                    Toast.makeText(activity, R.string.alarm_get_failed, Toast.LENGTH_SHORT).show();
                    break;
                case setOkWhat:
                    progressDialog.dismiss();
                    Toast.makeText(activity, R.string.set_ok, Toast.LENGTH_SHORT).show();
                    break;
                case setFailWhat:
                    progressDialog.dismiss();
                    Toast.makeText(activity, R.string.set_fail, Toast.LENGTH_SHORT).show();
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };


    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }
}
