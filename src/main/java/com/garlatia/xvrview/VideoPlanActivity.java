/*
 * Shows a channel's recording plan as seven per-day time views and starts the screens that change
 * the channel or edit the plan. loadPlan runs a device request on a background thread and hands
 * the parsed plan, or a failure, to the Handler. The Handler runs on the thread that created the
 * activity, dismisses the loading dialog and draws the plan. planValue, channelIndex and currentId
 * are shared by these steps. A result from either child screen triggers loadPlan again, so the
 * display is refreshed after each change.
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
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.Player.Core.PlayerClient;
import com.alibaba.fastjson.JSON;
import com.eyeview.R;
import com.google.gson.Gson;
import com.garlatia.AppMain;
import com.garlatia.entity.PlayNode;
import com.garlatia.entity.Show;
import com.garlatia.entity.SingleSelectBean;
import com.garlatia.entity.json.ChannelInfoReq;
import com.garlatia.entity.json.VideoPlanInfo;
import com.garlatia.ui.VideoPlanTimeView;
import com.garlatia.ui.component.ProgressMessageDialog;
import com.garlatia.utils.NodeUtils;

import java.util.ArrayList;

public class VideoPlanActivity extends Activity implements View.OnClickListener {


    /**
     * Request codes that onActivityResult uses to tell the channel picker apart from the plan
     * editor.
     */
    public static final int REQUEST_SELECT_CHANNEL = 101;
    public static final int REQUEST_EDIT_PLAN = 102;
    private AppMain app;
    /**
     * The last plan that loaded successfully. It stays null until a load succeeds and keeps its
     * old value when a later load fails.
     */
    private VideoPlanInfo.ValueBean planValue;
    private ProgressMessageDialog loadingDialog;
    private String currentId;
    private int channelIndex = 0;
    private TextView channelText;
    private PlayNode playNode;
    private final int MSG_LOAD_SUCCESS = 1;
    private final int MSG_LOAD_FAILED = 2;
    /**
     * Indexed by the week number in the plan data, with slots 0 to 6 filled in bindViews.
     */
    private VideoPlanTimeView[] weekViews = new VideoPlanTimeView[7];


    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Dismisses before the switch, so the dialog closes whether the load succeeded or
            // failed.
            loadingDialog.dismiss();
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_LOAD_SUCCESS:
                    // Stored before drawing so that editPlan later passes the same plan on to the
                    // editor.
                    planValue = (VideoPlanInfo.ValueBean) msg.obj;
                    showPlan(planValue);
                    break;
                case MSG_LOAD_FAILED:
                    Show.toast(VideoPlanActivity.this, R.string.get_failed);
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_plan);
        app = (AppMain) getApplicationContext();
        loadingDialog = new ProgressMessageDialog(this);
        currentId = getIntent().getStringExtra("currentId");
        // Zero-based channel number; the label adds one, so iChNo 0 shows as channel 1.
        channelIndex = getIntent().getIntExtra("iChNo", 0);
        String dwNodeId = getIntent().getStringExtra("dwNodeId");
        // May be null if no node matches; selectChannel then does nothing.
        playNode = NodeUtils.findPlayNode(app.getPlayNodes(), dwNodeId);
        bindViews();
        loadPlan();
    }

    private void bindViews() {

        findViewById(R.id.back_btn).setOnClickListener(this);
        findViewById(R.id.menu_btn1).setOnClickListener(this);
        findViewById(R.id.ll_channel).setOnClickListener(this);
        channelText = findViewById(R.id.tv_channel);
        // index 0 holds the seventh view
        weekViews[1] = findViewById(R.id.videoPlanTimeView_1);
        weekViews[2] = findViewById(R.id.videoPlanTimeView_2);
        weekViews[3] = findViewById(R.id.videoPlanTimeView_3);
        weekViews[4] = findViewById(R.id.videoPlanTimeView_4);
        weekViews[5] = findViewById(R.id.videoPlanTimeView_5);
        weekViews[6] = findViewById(R.id.videoPlanTimeView_6);
        weekViews[0] = findViewById(R.id.videoPlanTimeView_7);

    }

    /**
     * Clears every day before applying the plan, so a day that is missing from the new data shows
     * empty instead of keeping the previous channel's schedule.
     */
    private void showPlan(VideoPlanInfo.ValueBean planInfo) {

        for (VideoPlanTimeView weekView : weekViews) {
            weekView.setSchedules(null);
        }
        for (VideoPlanInfo.ValueBean.PlanBean.WeekSectBean weekSectBean : planInfo.getPlan().getWeek_sect()) {
            // Each week value must be 0 to 6, or the array access throws.
            weekViews[weekSectBean.getWeek()].setSchedules(weekSectBean.getSchedule());
        }

    }

    private void loadPlan() {


        // The label is updated at once, before the request finishes, so it shows the new channel
        // while the load is still running.
        channelText.setText(getString(R.string.channel) + (channelIndex + 1));
        loadingDialog.show();
        new Thread() {
            @Override
            public void run() {

                // With no currentId, no request is made and the load counts as failed.
                if (!TextUtils.isEmpty(currentId)) {

                    PlayerClient playerClient = app.getPlayerClient();
                    ChannelInfoReq channelInfoReq = new ChannelInfoReq();
                    channelInfoReq.setOperation(106);
                    channelInfoReq.setRequest_Type(0);
                    ChannelInfoReq.ValueBean valueBean = new ChannelInfoReq.ValueBean();
                    valueBean.setChannel(channelIndex);
                    channelInfoReq.setValue(valueBean);
                    String inputJson = new Gson().toJson(channelInfoReq);
                    Log.d("CallCustomFunc", "inputJson:" + inputJson);
                    // Sends the Gson JSON as the platform's default-charset bytes to the device
                    // identified by currentId; a null reply counts as failure.
                    byte[] bytes = playerClient.CallCustomFunc(currentId, 0x10203, inputJson.getBytes());
                    if (bytes != null) {
                        // Decoded with the default charset and trimmed before parsing, so leading
                        // and trailing whitespace or control characters in the reply do not reach
                        // the JSON parser.
                        String channelInfoRep = new String(bytes).trim();
                        Log.d("CallCustomFunc", "CallCustomFunc" + ":" + channelInfoRep);
                        VideoPlanInfo info = JSON.parseObject(channelInfoRep, VideoPlanInfo.class);
                        // Only a parsed reply whose result is 1 counts as success; anything else,
                        // including a null parse, reports failure.
                        if (info != null && info.getResult() == 1) {
                            Log.d("channelInfoRep", "" + info.toString());
                            // Only the value part of the reply goes to the Handler, which casts it
                            // back to ValueBean.
                            handler.sendMessage(Message.obtain(handler, MSG_LOAD_SUCCESS, info.getValue()));
                        } else {
                            handler.sendEmptyMessage(MSG_LOAD_FAILED);
                        }
                    } else {
                        handler.sendEmptyMessage(MSG_LOAD_FAILED);
                    }

                } else {
                    handler.sendEmptyMessage(MSG_LOAD_FAILED);
                }
                super.run();
            }
        }.start();

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_btn:
                finish();
                break;
            case R.id.ll_channel:
                selectChannel();
                break;
            case R.id.menu_btn1:
                editPlan();
                break;
        }
    }

    private void selectChannel() {
        if (playNode != null) {
            ArrayList<Integer> list = new ArrayList<>();
            // Offers the channel numbers 0 to dev_ch_num - 1; a node with zero channels gives an
            // empty list.
            for (int i = 0; i < playNode.dev_ch_num; i++) {
                list.add(i);
            }
            SelectChannelActivity.launch(this, REQUEST_SELECT_CHANNEL, list);
        }
    }


    private void editPlan() {

        // Passes whatever planValue holds at this moment, which is null if no load has succeeded
        // yet.
        EditVideoPlanActivity.launch(this, REQUEST_EDIT_PLAN, planValue, currentId);

    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Canceled results are ignored, so backing out of either child screen leaves the current
        // plan and channel as they were.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {

                case REQUEST_SELECT_CHANNEL:
                    SingleSelectBean bean = data.getParcelableExtra("SelectChannel");
                    // The picker's int value becomes the new zero-based channel, and the plan is
                    // fetched again for it.
                    channelIndex = bean.getIntValue();
                    loadPlan();
                    break;
                case REQUEST_EDIT_PLAN:
                    // Reloads from the device instead of using data from the editor, so the
                    // display shows what the device now holds.
                    loadPlan();
                    break;
            }
        }
    }
}
