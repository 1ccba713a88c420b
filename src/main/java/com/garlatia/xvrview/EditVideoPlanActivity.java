/*
 * Takes the plan from the intent and shows one weekday's schedules at a time. The adapter edits
 * that day's list inside the plan, so each toggle, time change and copy changes the plan object
 * itself and no merge is needed before saving. The week, time and copy choices come back from
 * picker screens through onActivityResult. The save button serializes the whole plan on a worker
 * thread and posts the outcome to the handler, which returns RESULT_OK and closes the screen only
 * when the reply's Result is 1.
 */
package com.garlatia.xvrview;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.eyeview.R;
import com.garlatia.AppMain;
import com.garlatia.adapter.ScheduleAdapter;
import com.garlatia.entity.MultipleSelectBean;
import com.garlatia.entity.Show;
import com.garlatia.entity.SingleSelectBean;
import com.garlatia.entity.json.VideoPlanInfo;
import com.garlatia.ui.component.ProgressMessageDialog;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Edits the recording plan VideoPlanActivity loaded: the schedules of one weekday at a time (their
 * times and record types), copies them to other days, and writes the whole plan back with
 * Operation 106, Request_Type 1.
 */
public class EditVideoPlanActivity extends Activity implements View.OnClickListener {

    /**
     * onActivityResult tells the three picker screens apart by these codes, and
     * REQUEST_SELECT_TIME also carries the edited row's position.
     */
    public static final int REQUEST_SELECT_WEEK = 101;
    public static final int REQUEST_SELECT_TIME = 102;
    public static final int REQUEST_COPY_WEEKS = 103;
    /**
     * The save thread posts these to handler, which runs them on the main thread.
     */
    private final int MSG_SAVE_SUCCESS = 1;
    private final int MSG_SAVE_FAILED = 2;

    private AppMain app;
    /**
     * The plan being edited: every day shown is an entry of its week_sect list, so all edits land
     * here and savePlan sends it as a whole.
     */
    private VideoPlanInfo.ValueBean plan;
    private String deviceId;
    /**
     * The weekday on show, used both as an index into R.array.weeks and as the value matched
     * against each WeekSectBean's week.
     */
    private int week;
    private TextView weekText;
    private ScheduleAdapter adapter;
    private ProgressMessageDialog loadingDialog;

    /**
     * The plan travels as a Serializable extra and comes back through getSerializableExtra in
     * onCreate. The caller receives RESULT_OK only after a successful save.
     */
    public static void launch(Activity activity, int requestCode, VideoPlanInfo.ValueBean plan, String deviceId) {
        Intent intent = new Intent(activity, EditVideoPlanActivity.class);
        intent.putExtra("plan", plan);
        intent.putExtra("deviceId", deviceId);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * The success branch sets RESULT_OK and finishes. The failure branch only shows a toast, so
     * the edits stay on screen for another try.
     */
    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            loadingDialog.dismiss();
            if (msg.what == MSG_SAVE_SUCCESS) {
                Show.toast(EditVideoPlanActivity.this, R.string.set_ok);
                setResult(RESULT_OK);
                finish();
            } else {
                Show.toast(EditVideoPlanActivity.this, R.string.set_fail);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_video_plan);
        app = (AppMain) getApplicationContext();
        loadingDialog = new ProgressMessageDialog(this);
        plan = (VideoPlanInfo.ValueBean) getIntent().getSerializableExtra("plan");
        deviceId = getIntent().getStringExtra("deviceId");
        // Nothing to edit until the plan has been read from the device.
        if (plan == null || plan.getPlan() == null || plan.getPlan().getWeek_sect() == null) {
            Show.toast(this, R.string.get_failed);
            finish();
            return;
        }

        findViewById(R.id.back_btn).setOnClickListener(this);
        findViewById(R.id.menu_btn1).setOnClickListener(this);
        findViewById(R.id.ll_week).setOnClickListener(this);
        findViewById(R.id.btn_copy).setOnClickListener(this);
        weekText = findViewById(R.id.tv_week);

        RecyclerView recycler = findViewById(R.id.recycler);
        recycler.setLayoutManager(new LinearLayoutManager(this));
        adapter = new ScheduleAdapter(R.layout.item_schedule);
        adapter.bindToRecyclerView(recycler);
        // Each checkbox flips its flag in the schedule bean itself, and any value other than 1
        // counts as off: 1 becomes 0, while 0 or 2 becomes 1.
        adapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter a, View view, int position) {
                VideoPlanInfo.ValueBean.PlanBean.WeekSectBean.ScheduleBean item = adapter.getData().get(position);
                switch (view.getId()) {
                    case R.id.cb_general:
                        item.setEna_general(item.getEna_general() == 1 ? 0 : 1);
                        break;
                    case R.id.cb_alarm:
                        item.setEna_inputalarm(item.getEna_inputalarm() == 1 ? 0 : 1);
                        break;
                    case R.id.cb_motion:
                        item.setEna_motion(item.getEna_motion() == 1 ? 0 : 1);
                        break;
                    case R.id.cb_analy:
                        item.setEna_analyalarm(item.getEna_analyalarm() == 1 ? 0 : 1);
                        break;
                    case R.id.ll_time:
                        // The time row returns before the redraw, because the new times arrive
                        // later in onActivityResult together with this position.
                        SelectPlanTimeActivity.launchForResult(EditVideoPlanActivity.this, REQUEST_SELECT_TIME, position);
                        return;
                }
                adapter.notifyItemChanged(position);
            }
        });

        List<VideoPlanInfo.ValueBean.PlanBean.WeekSectBean> days = plan.getPlan().getWeek_sect();
        // Opens on the first day in the plan's own order; with no days it opens weekday 0, which
        // getDay then adds.
        showWeek(days.isEmpty() ? 0 : days.get(0).getWeek());
    }

    /**
     * The day's entry in the plan; a day the device did not send is added empty.
     */
    private VideoPlanInfo.ValueBean.PlanBean.WeekSectBean getDay(int week) {
        // A linear search in which the first entry with a matching week wins if the device sent
        // the same day twice.
        for (VideoPlanInfo.ValueBean.PlanBean.WeekSectBean day : plan.getPlan().getWeek_sect()) {
            if (day.getWeek() == week) {
                // A null list is replaced so the adapter always gets a real list it can edit in
                // place.
                if (day.getSchedule() == null) {
                    day.setSchedule(new ArrayList<VideoPlanInfo.ValueBean.PlanBean.WeekSectBean.ScheduleBean>());
                }
                return day;
            }
        }
        VideoPlanInfo.ValueBean.PlanBean.WeekSectBean day = new VideoPlanInfo.ValueBean.PlanBean.WeekSectBean();
        day.setWeek(week);
        day.setSchedule(new ArrayList<VideoPlanInfo.ValueBean.PlanBean.WeekSectBean.ScheduleBean>());
        // Added to the plan itself, so a day created just by viewing it is saved too, with no
        // schedules.
        plan.getPlan().getWeek_sect().add(day);
        return day;
    }

    private void showWeek(int week) {
        this.week = week;
        // week must be a valid index into R.array.weeks, or this lookup throws.
        weekText.setText(getResources().getStringArray(R.array.weeks)[week]);
        // The adapter edits the day's own list, so changes stay in the plan.
        adapter.setNewData(getDay(week).getSchedule());
    }

    /**
     * Each chosen day gets its own copy of the shown day's schedules.
     */
    private void copyToWeeks(List<MultipleSelectBean> weeks) {
        // The JSON round trip gives each target day its own deep copy, so later edits to one day
        // leave the others alone. The shown day is skipped and keeps the list the adapter holds.
        // For example, copying Monday to Monday and Wednesday replaces only Wednesday.
        Gson gson = new Gson();
        String schedules = gson.toJson(getDay(week).getSchedule());
        for (MultipleSelectBean bean : weeks) {
            if (bean.getIntValue() != week) {
                List<VideoPlanInfo.ValueBean.PlanBean.WeekSectBean.ScheduleBean> copy = gson.fromJson(schedules,
                        new TypeToken<List<VideoPlanInfo.ValueBean.PlanBean.WeekSectBean.ScheduleBean>>() {
                        }.getType());
                // The target's schedules are replaced outright, not merged; getDay adds the target
                // to the plan if it is missing.
                getDay(bean.getIntValue()).setSchedule(copy);
            }
        }
    }

    private void savePlan() {
        loadingDialog.show();
        // The device call blocks, so it runs off the main thread and reports back only through
        // handler.
        new Thread() {
            @Override
            public void run() {
                // LinkedHashMap keeps Operation, Request_Type and Value in that order in the JSON
                // it sends.
                Map<String, Object> request = new LinkedHashMap<String, Object>();
                request.put("Operation", 106);
                request.put("Request_Type", 1);
                request.put("Value", plan);
                String inputJson = new Gson().toJson(request);
                Log.d("CallCustomFunc", "inputJson:" + inputJson);
                byte[] bytes = app.getPlayerClient().CallCustomFunc(deviceId, 0x10203, inputJson.getBytes());
                // A null reply, or a reply whose Result is not 1, counts as a failure; trim drops
                // any whitespace around the reply text.
                VideoPlanInfo info = bytes == null ? null : JSON.parseObject(new String(bytes).trim(), VideoPlanInfo.class);
                handler.sendEmptyMessage(info != null && info.getResult() == 1 ? MSG_SAVE_SUCCESS : MSG_SAVE_FAILED);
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
            case R.id.btn_copy:
                SelectWeeksActivity.launch(this, REQUEST_COPY_WEEKS);
                break;
            case R.id.menu_btn1:
                savePlan();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker or one returning no data leaves the plan unchanged.
        if (resultCode != RESULT_OK || data == null) {
            return;
        }
        switch (requestCode) {
            case REQUEST_SELECT_WEEK:
                SingleSelectBean bean = data.getParcelableExtra("SelectWeek");
                showWeek(bean.getIntValue());
                break;
            case REQUEST_SELECT_TIME:
                int startTime = data.getIntExtra("startTime", 0);
                int endTime = data.getIntExtra("endTime", 0);
                int position = data.getIntExtra("position", 0);
                // A start equal to or after the end is refused with a toast and the row keeps its
                // old times, so 600 to 600 is rejected while 600 to 601 is stored.
                if (startTime >= endTime) {
                    Show.toast(this, R.string.start_big_end);
                } else {
                    adapter.getData().get(position).setStart_time(startTime);
                    adapter.getData().get(position).setEnd_time(endTime);
                    adapter.notifyItemChanged(position);
                }
                break;
            case REQUEST_COPY_WEEKS:
                // Each chosen day is then overwritten by copyToWeeks with the shown day's
                // schedules.
                ArrayList<MultipleSelectBean> weeks = data.getParcelableArrayListExtra("SelectWeeks");
                copyToWeeks(weeks);
                break;
        }
    }
}
