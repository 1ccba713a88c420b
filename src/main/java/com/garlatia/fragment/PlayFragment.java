/*
 * Shows live video from devices in a PlayLayout grid and wraps it in a menu bar for snapshot,
 * recording, stop, stop-all, audio, talk, PTZ, stream quality and alarm outputs. setPlayNodes or
 * addPlayNode fill nodeList or currentNode, and playAllNodes or playCurrentDevice hand them to
 * playLayout. PlayStateListener receives playback state back from the layout and keeps the buttons
 * in step with it. toggleControlView opens one control panel at a time; opening talk runs a device
 * version check, then an ability query, then a talk-type dialog, and opening alarm outputs loads
 * per-channel settings that a bubble menu can change. Lifecycle callbacks schedule delayed stops
 * on pause, stop and destroy, restart state polling on resume, and save the played node list on
 * stop.
 */
package com.garlatia.fragment;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.CycleInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.Player.Core.CoustomFun.Entity.CFResponse;
import com.Player.Core.PlayerClient;
import com.Player.Core.Utils.LogUtil;
import com.Player.Source.DevInfo;
import com.Player.Source.TAlarmSetInfor;
import com.Player.web.response.ResponseNewBaseDictionary;
import com.Player.web.websocket.ClientCore;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.garlatia.AcAddToPlay;
import com.garlatia.AcLogin;
import com.garlatia.AcNativeSetting;
import com.garlatia.AppMain;
import com.garlatia.entity.CanvasSelectListener;
import com.garlatia.entity.IModel;
import com.garlatia.entity.NodeMemory;
import com.garlatia.entity.PlayLayout;
import com.garlatia.entity.PlayNode;
import com.garlatia.entity.Show;
import com.garlatia.entity.StateChangeListener;
import com.garlatia.entity.StopLisenter;
import com.garlatia.entity.VideoCanvas;
import com.garlatia.entity.json.AlarmOutput;
import com.garlatia.entity.json.AlarmOutputSetting;
import com.garlatia.entity.json.DevAbilityLevel;
import com.garlatia.entity.json.ReqDevAbilityLevel;
import com.garlatia.ui.BubbleMenuDialog;
import com.garlatia.ui.ItemSelectorDialog;
import com.garlatia.ui.component.PageIndicatorView;
import com.garlatia.utils.CacheUtil;
import com.garlatia.utils.DevCommandSender;
import com.garlatia.utils.PermissionUtil;
import com.garlatia.utils.PrefUtils;
import com.garlatia.utils.PreferenceUtils;
import com.garlatia.utils.PtzController;
import com.slidingmenu.lib.SlidingMenu;
import com.xujiaji.happybubble.BubbleDialog;
import com.xujiaji.happybubble.BubbleLayout;
import com.draveza.PayDraveZaActivity;

import io.reactivex.functions.Consumer;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

/**
 * One listener object serves every menu button through onClick; both onCheckedChanged overloads
 * are bound but do no work beyond logging.
 */
public class PlayFragment extends Fragment implements
        View.OnClickListener,
        CheckBox.OnCheckedChangeListener,
        RadioGroup.OnCheckedChangeListener {
    final String LOG_TAG = "FgPlay--->";
    /**
     * Static, so every instance and every other class reading it sees the orientation last applied
     * by applyOrientation.
     */
    public static boolean isLandscape;
    private static final String ROW_TOTAL_KEY = "ROW_TOTAL";
    /**
     * Holds the most recent state code passed to PlayStateListener.stateChange, whichever canvas
     * reported it.
     */
    public static int playState;
    //录音权限状态
    private static int recordPermission = -2;
    public PlayLayout playLayout;
    public boolean loaded;
    View alarmOutputView;
    //底部菜单 实况相关功能按钮
    ImageButton ptzButton;
    ImageButton snapButton;
    CheckBox recordButton;
    private ImageButton stopAllButton;
    private ImageButton stopButton;
    private ImageButton soundButton;
    private ImageButton talkButton;
    private ImageButton alarmButton;
    private ImageButton streamButton;
    private ImageButton talkPressButton;
    private Button hideMenuButton;
    //实况切换按钮
    RadioButton pageOneButton;
    RadioButton pageFourButton;
    RadioButton pageNineButton;
    RadioButton pageSixteenButton;
    RadioButton qualityHighButton;
    RadioButton qualityClearButton;
    //实况通道 反馈
    public int selectedIndex = -1;
    public int pageCount = 0;
    RadioGroup streamGroup;
    RadioGroup ptzGroup;
    RadioGroup pageLayoutGroup;
    PageIndicatorView pageIndicatorView;
    /**
     * Sent with speed 0 when a PTZ button is released, which ends the command started on press.
     */
    public static final byte PTZ_NONE = 0;

    /**
     * The direction codes below, and the aperture, focus and zoom codes, pass unchanged to
     * playLayout.setPTZ. handlePtzTouch sends the eight direction codes at ptzSpeed and the lens
     * codes at a fixed speed of 2.
     */
    public static final byte PTZ_LEFT = 11;
    public static final byte PTZ_RIGHT = 12;
    public static final byte PTZ_UP = 9;
    public static final byte PTZ_DOWN = 10;

    public static final byte PTZ_LEFT_UP = 35;
    public static final byte PTZ_RIGHT_UP = 36;
    public static final byte PTZ_LEFT_DOWN = 37;
    public static final byte PTZ_RIGHT_DOWN = 38;
    //光圈
    public static final byte PTZ_APERTURE_SUB = 6;
    public static final byte PTZ_APERTURE_ADD = 5;
    //焦距
    public static final byte PTZ_FOCUS_ADD = 7;
    public static final byte PTZ_FOCUS_SUB = 8;
    //倍率
    public static final byte PTZ_ZOOM_ADD = 13;
    public static final byte PTZ_ZOOM_SUB = 14;
    private android.support.v7.widget.RecyclerView alarmRecycler;
    private com.garlatia.adapter.AlarmOutputAdapter alarmAdapter;
    private com.garlatia.ui.component.ProgressMessageDialog loadingDialog;
    private AlarmOutput.ValueBean alarmOutputValue;
    LayoutInflater layoutInflater;
    ViewGroup container;
    public AppMain appMain;
    private Activity activity;

    /**
     * Canvases per page used when preferences hold no ROW_TOTAL value yet.
     */
    public static final int DEFAULT_PAGE_NUM = 4;
    /**
     * A private preference file named after this class; its only key here is ROW_TOTAL, written by
     * saveRowTotal and read in initPlayLayout.
     */
    private SharedPreferences prefs;

    // 对讲类型
    private int talkType;
    private View alarmCloseView;
    private View alarmOpenView;
    private View alarmAutoView;
    private BubbleMenuDialog alarmPopup;
    private byte[] ptzCodes = new byte[]{PTZ_UP, PTZ_DOWN, PTZ_LEFT, PTZ_RIGHT, PTZ_APERTURE_SUB,
            PTZ_APERTURE_ADD, PTZ_FOCUS_ADD, PTZ_FOCUS_SUB, PTZ_ZOOM_ADD, PTZ_ZOOM_SUB};
    TAlarmSetInfor alarmSetInfo;
    Activity hostActivity;

    public boolean isDebugMode = false;

    /**
     * Built during field initialisation, so it is tied to the looper of the thread that creates
     * the fragment. The background version check and DevCommandSender results post back through
     * it.
     */
    private Handler mainHandler = new Handler();

    /**
     * Parent id of the node on the selected canvas as of the last state change. It starts empty,
     * so a node whose parent id is also empty never counts as a change.
     */
    private String parentId = "";
    /**
     * Written from a runnable that checkDeviceVersion posts to mainHandler, and read when the talk
     * button is pressed.
     */
    private volatile boolean useOldTalk = true;
    TextView tvState;
    TextView tvState1;
    private boolean isTalking = false;

    private String liveTitle;
    private View rootView;
    PtzController ptzPopup;
    NodeMemory nodeMemory;
    private Button ptzDownButton;
    private Button ptzUpButton;
    private Button ptzRightButton;
    private Button ptzLeftButton;
    private Button ptzLeftDownButton;
    private Button ptzLeftUpButton;
    private Button ptzRightUpButton;
    private Button ptzRightDownButton;
    private Button focusAddButton;
    private Button focusSubButton;
    private Button apertureAddButton;
    private Button apertureSubButton;
    private View titleLayout;
    private View menuLayout;
    private View infoLayout;
    private Button menuButton;
    private Button addButton;
    TextView titleView;
    /**
     * Injected through setSlidingMenu and may stay null, so each use checks it first.
     */
    private SlidingMenu slidingMenu;
    /**
     * 是否已全部停止
     */
    private boolean isAllStopped;
    //播放所有节点
    private List<PlayNode> nodeList = new ArrayList<>(16);
    //单个设备
    private PlayNode currentNode;

    /**
     * Replaces the contents with a copy of devNodes and records the starting canvas. Playback does
     * not start here; playAllNodes must be called afterwards.
     */
    public void setPlayNodes(List<PlayNode> devNodes, int index) {
        if (nodeList == null) {
            nodeList = new ArrayList<>();
        }
        nodeList.clear();
        nodeList.addAll(devNodes);
        selectedIndex = index;
    }

    /**
     * Rejects a node whose device id is already in the list, comparing with equals: if the list
     * holds a node with id "A", another "A" returns false and leaves currentNode and selectedIndex
     * as they were. Only an accepted node becomes currentNode.
     */
    public boolean addPlayNode(PlayNode devNode, int index) {
        if (nodeList == null) {
            nodeList = new ArrayList<>();
        }
        //遍历是否有相同设备
        for (PlayNode playNode : nodeList) {
            if (playNode.getDeviceId().equals(devNode.getDeviceId())) {
                return false;
            }
        }
        //设置当前设备
        nodeList.add(devNode);
        currentNode = devNode;
        //设置当前选中通道
        selectedIndex = index;
        return true;
    }

    public void setCurrentNode(PlayNode curNode) {
        this.currentNode = curNode;
    }

    public PlayNode getCurrentNode() {
        return currentNode;
    }

    @SuppressLint("HandlerLeak")
    Handler refreshHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            refreshPlay();
            super.handleMessage(msg);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        hostActivity = getActivity();
        loadingDialog = new com.garlatia.ui.component.ProgressMessageDialog(getActivity());
        AcNativeSetting.fluentMode = PrefUtils.getInt(hostActivity, "fluent", 0);
        liveTitle = getString(com.eyeview.R.string.main_category_live);
        hostActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        prefs = hostActivity.getSharedPreferences(getClass().getName(), Context.MODE_PRIVATE);
        activity = getActivity();
        appMain = (AppMain) activity.getApplicationContext();
        recordPermission = PermissionUtil.checkPermission(activity, Manifest.permission.RECORD_AUDIO);
        Log.i("slide", "ActivityFragment-->onCreate");
        Log.i("SpecialTest", "ActivityFragment of FgPlay---->1onCreate");
    }

    public void initData() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.i("slide", "ActivityFragment->onCreateView");
        layoutInflater = inflater;
        this.container = container;
        appMain = (AppMain) activity.getApplicationContext();
        if (rootView == null) {
            initViews(inflater, container);
        }
        Log.i("ActivityFragment", "ActivityFragment-->onCreateView");
        Log.i("SpecialTest", "ActivityFragment of FgPlay---->1onCreateView");
        initData();
        // A View can have only one parent. The cached rootView may still be attached to the
        // previous container, and returning it without removing it first would make the
        // framework's addView throw.
        ViewGroup parent = ((ViewGroup) rootView.getParent());
        if (parent != null) {
            parent.removeView(rootView);
        }
        return rootView;
    }

    public PlayLayout getPlayLayout() {
        return playLayout;
    }

    /**
     * Wobbles the view by up to 15 degrees about its centre. CycleInterpolator(3) swings it back
     * and forth three times within each 1000 ms pass; the pass starts 2000 ms after startAnimation
     * and repeats without end.
     */
    private void startRotateAnimation(View view) {
        CycleInterpolator cycleInterpolator = new CycleInterpolator(3);
        RotateAnimation rotate = new

                RotateAnimation(0, 15, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        rotate.setStartOffset(2000);
        rotate.setDuration(1000);
        rotate.setRepeatCount(RotateAnimation.INFINITE);
        rotate.setInterpolator(cycleInterpolator);
        view.startAnimation(rotate);
    }

    /**
     * Binds every control and its listener, sets up the alarm output list as a horizontal
     * RecyclerView, and finishes with initPlayLayout. That call must come last because it reads
     * rootView and the buttons bound here.
     */
    private void initViews(LayoutInflater inflater, ViewGroup container) {
        rootView = inflater.inflate(com.eyeview.R.layout.fragment_play_xvrview, container, false);
        titleView = rootView.findViewById(com.eyeview.R.id.tv_title);
        titleLayout = rootView.findViewById(com.eyeview.R.id.title_layout);
        menuButton = rootView.findViewById(com.eyeview.R.id.menu_btn);
        startRotateAnimation(menuButton);
        addButton = rootView.findViewById(com.eyeview.R.id.menu_btn1);
        hideMenuButton = rootView.findViewById(com.eyeview.R.id.btn_hide_menu);
        tvState = rootView.findViewById(com.eyeview.R.id.tvState);
        tvState1 = rootView.findViewById(com.eyeview.R.id.tvState1);
        menuButton.setOnClickListener(this);
        addButton.setOnClickListener(this);
        hideMenuButton.setOnClickListener(this);
        infoLayout = rootView.findViewById(com.eyeview.R.id.rl_include_info);
        menuLayout = rootView.findViewById(com.eyeview.R.id.menu_layout);
        snapButton = rootView.findViewById(com.eyeview.R.id.btn_snap);
        recordButton = rootView.findViewById(com.eyeview.R.id.btn_record);
        ptzButton = rootView.findViewById(com.eyeview.R.id.playview_cloud_ptz);
        stopButton = rootView.findViewById(com.eyeview.R.id.playview_cloud_stop);
        stopAllButton = rootView.findViewById(com.eyeview.R.id.playview_cloud_stop_all);
        soundButton = rootView.findViewById(com.eyeview.R.id.playview_cloud_sound);
        alarmButton = rootView.findViewById(com.eyeview.R.id.playview_alarm_output);
        talkButton = rootView.findViewById(com.eyeview.R.id.playview_cloud_talk);
        streamButton = rootView.findViewById(com.eyeview.R.id.playview_cloud_stream);
        talkPressButton = rootView.findViewById(com.eyeview.R.id.talk);
        ptzGroup = rootView.findViewById(com.eyeview.R.id.layoutPTZ);
        alarmOutputView = rootView.findViewById(com.eyeview.R.id.layoutAlarmOutput);
        streamGroup = rootView.findViewById(com.eyeview.R.id.layoutStream);
        pageLayoutGroup = rootView.findViewById(com.eyeview.R.id.layoutpageindicator);
        pageOneButton = rootView.findViewById(com.eyeview.R.id.liveview_page_one_img);
        pageFourButton = rootView.findViewById(com.eyeview.R.id.liveview_page_four_img);
        pageNineButton = rootView.findViewById(com.eyeview.R.id.liveview_page_nine_img);
        pageSixteenButton = rootView.findViewById(com.eyeview.R.id.liveview_page_sixteen_img);
        qualityHighButton = rootView.findViewById(com.eyeview.R.id.quality_high);
        qualityClearButton = rootView.findViewById(com.eyeview.R.id.quality_clear);
        qualityHighButton.setOnClickListener(this);
        qualityClearButton.setOnClickListener(this);
        pageOneButton.setOnClickListener(this);
        pageFourButton.setOnClickListener(this);
        pageNineButton.setOnClickListener(this);
        pageSixteenButton.setOnClickListener(this);
        pageLayoutGroup.setOnCheckedChangeListener(this);
        // A touch listener rather than a click listener, so pressing and releasing can start and
        // stop recording separately.
        talkPressButton.setOnTouchListener(new PtzTouchListener());
        stopButton.setOnClickListener(this);
        stopAllButton.setOnClickListener(this);
        soundButton.setOnClickListener(this);
        alarmButton.setOnClickListener(this);
        talkButton.setOnClickListener(this);
        snapButton.setOnClickListener(this);
        ptzButton.setOnClickListener(this);
        recordButton.setOnClickListener(this);
        streamButton.setOnClickListener(this);
        alarmRecycler = rootView.findViewById(com.eyeview.R.id.recycler);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        alarmRecycler.setLayoutManager(layoutManager);
        alarmAdapter = new com.garlatia.adapter.AlarmOutputAdapter(com.eyeview.R.layout.item_alarm_out_put);
        alarmAdapter.bindToRecyclerView(alarmRecycler);
        // The tapped row's adapter position is used directly as the channel number. The bubble
        // menu maps close to 0, open to 2 and auto to 1, and each choice goes to setAlarmOutput.
        alarmAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                BubbleLayout bubbleLayout = new BubbleLayout(getActivity()); // 点击后弹出的气泡布局
                bubbleLayout.setBubbleColor(getResources().getColor(com.eyeview.R.color.black_alpha_192)); // 背景颜色
                bubbleLayout.setShadowColor(Color.TRANSPARENT);
                bubbleLayout.setLookLength(com.garlatia.utils.DimenUtils.dp2px(getActivity(), 20)); // 气泡尖的长度
                bubbleLayout.setLookWidth(com.garlatia.utils.DimenUtils.dp2px(getActivity(), 16)); // 气泡尖的宽度
                bubbleLayout.setBubbleRadius(com.garlatia.utils.DimenUtils.dp2px(getActivity(), 6)); // 气泡部分的外圆角
                alarmPopup = (BubbleMenuDialog) new BubbleMenuDialog(getActivity(), com.eyeview.R.layout.layout_alarm)
                        .setPosition(BubbleDialog.Position.TOP).setBubbleLayout(bubbleLayout).setClickedView(view);
                alarmPopup.setListener(new BubbleMenuDialog.ItemClickListener() {
                    @Override
                    public void onItemClick(int id) {
                        alarmPopup.dismiss();
                        switch (id) {
                            case com.eyeview.R.id.mv_close2:
                                setAlarmOutput(position, 0);
                                break;
                            case com.eyeview.R.id.mv_open:
                                setAlarmOutput(position, 2);
                                break;
                            case com.eyeview.R.id.mv_auto:
                                setAlarmOutput(position, 1);
                                break;
                        }
                    }
                });

                alarmPopup.setClickViews(new int[]{com.eyeview.R.id.mv_close2,
                        com.eyeview.R.id.mv_open, com.eyeview.R.id.mv_auto
                });
                alarmPopup.show();

                // The views exist only after show() inflates the popup, hence the lookups here.
                // The cached channel whose number equals the tapped position gets its current mode
                // highlighted: enable 0 marks close, 1 marks auto, 2 marks open, and any other
                // value marks nothing.
                alarmCloseView = alarmPopup.findViewById(com.eyeview.R.id.mv_close2);
                alarmOpenView = alarmPopup.findViewById(com.eyeview.R.id.mv_open);
                alarmAutoView = alarmPopup.findViewById(com.eyeview.R.id.mv_auto);
                for (AlarmOutput.ValueBean.ChannelsBean channel : alarmOutputValue.getChannels()) {
                    if (channel.getChannel() == position)
                        switch (channel.getEnable()) {
                            case 0:
                                alarmCloseView.setActivated(true);
                                break;
                            case 1:
                                alarmAutoView.setActivated(true);

                                break;
                            case 2:
                                alarmOpenView.setActivated(true);

                                break;
                        }
                }
            }
        });
        initPlayLayout();
    }

    /**
     * Single-device path. The layout is set up for currentNode at selectedIndex, the title shows
     * the node name, and playback starts with audio off. Nothing happens when currentNode is null.
     */
    public void playCurrentDevice() {
        if (currentNode != null) {
            playLayout.initeData(currentNode, selectedIndex);
            titleView.setText(currentNode.getName());
            resetRecordButton();
            playLayout.play();
            playLayout.setIsAudio(false);
            showTipIfNeeded();
        }
    }

    /**
     * setChecked only moves the radio selection. It fires the RadioGroup listener, which just
     * logs, and not onClick, so the page size itself is not changed here.
     */
    public void playAllNodes() {
        if (nodeList != null) {
            resetRecordButton();
            if (nodeList.size() == 1) {
                pageOneButton.setChecked(true);
            }
            // Once the layout reports the canvas stopped, the complete callback plays the current
            // page.
            playLayout.initeData(activity, nodeList, false, selectedIndex, new StopLisenter() {
                @Override
                public void complete(VideoCanvas canvas) {
                    playLayout.playCurrentPage();
                }
            });
            showTipIfNeeded();
        }
    }

    /**
     * Shows the expiry tip at most once per day after the user cancels it. Cancel stores today's
     * yyyy-MM-dd string under showTipTime, and a later call that formats the same string returns
     * before querying. Otherwise every node's umid goes into one query, and an empty nodeList
     * sends an empty array.
     */
    public void showTipIfNeeded() {
        String showTipTime = PreferenceUtils.getString(activity, "showTipTime", null);
        Date date = new Date();
        DateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        String today = format.format(date);
        if (!TextUtils.isEmpty(showTipTime) && today.equals(showTipTime)) {
            return;
        }
        int i = 0;
        String[] umids = new String[nodeList.size()];
        for (PlayNode playNode : nodeList) {
            umids[i] = playNode.umid;
            i++;
        }
        queryExpireDates(umids);
    }

    /**
     * Sends {"user_id": full name, "uids": [...]} to the cloud endpoint, and the result arrives on
     * the handler created here. Only the first entry of the response is read. State 2 opens a
     * dialog without a cancel button and note type 1, state 3 opens a cancelable one with note
     * type 0, and any other state, a null response or a code other than 200 shows nothing.
     */
    public void queryExpireDates(final String[] umids) {
        final JSONObject keyValue = new JSONObject();
        keyValue.put("user_id", ClientCore.getInstance().getUserInfo().getFullName());
        JSONArray jsonArray = new JSONArray();
        jsonArray.addAll(Arrays.asList(umids));
        keyValue.put("uids", jsonArray);
        ClientCore.getInstance().sendCloudJsonStr("/iot/uid/date/query", keyValue.toJSONString(),
                new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        ResponseNewBaseDictionary response = (ResponseNewBaseDictionary) msg.obj;
                        if (response == null || response.code != 200) {
                            return;
                        }
                        JSONArray uids = JSON.parseArray(response.data.toString());
                        if (uids.size() <= 0) {
                            return;
                        }
                        JSONObject uid = uids.getJSONObject(0);
                        String umid = uid.getString("uid");
                        int status = uid.getInteger("state");
                        String date = uid.getString("expire_date");
                        if (status == 2) {
                            showExpireDialog(umid, date, false, 1);
                        } else if (status == 3) {
                            showExpireDialog(umid, date, true, 0);
                        }
                    }
                });
    }

    /**
     * Outside a Chinese locale, a date in yyyy-MM-dd HH:mm:ss is rewritten as MM/dd/yyyy HH:mm:ss,
     * keeping the time. If parsing fails, the raw string is shown. When cancel is hidden, the user
     * cannot set the once-a-day suppression from this dialog.
     */
    public void showExpireDialog(final String umid, String date, boolean cancel, int type) {
        com.garlatia.ui.component.ConfirmDialog dialog = new com.garlatia.ui.component.ConfirmDialog(activity);
        dialog.setUmid(umid);
        if (!PermissionUtil.isChineseLocale((Context) activity)) {
            try {
                DateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                date = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss").format(format.parse(date));
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        dialog.setDate(date);
        dialog.setCancelVisible(cancel);
        dialog.setNoteType(type);
        dialog.setListener(new com.garlatia.ui.component.ConfirmDialog.ConfirmListener() {
            @Override
            public void onConfirmClick(View view) {
                switch (view.getId()) {
                    // Saving today's date here is what lets showTipIfNeeded skip the query for the
                    // rest of the day.
                    case com.eyeview.R.id.bt_cancel:
                        Date date1 = new Date();
                        DateFormat format = new SimpleDateFormat("yyyy-MM-dd");
                        final String today = format.format(date1);
                        PreferenceUtils.putString(activity, "showTipTime", today);
                        break;
                    case com.eyeview.R.id.bt_confirm:
                        // Passes the umid with channel 1 and pt "103". The result code 0x1234 is
                        // delivered to this fragment's onActivityResult because the fragment
                        // starts the activity.
                        Intent intent = new Intent(activity, PayDraveZaActivity.class);
                        intent.putExtra("umid", umid);
                        intent.putExtra("channel", 1);
                        intent.putExtra("pt", "103");
                        startActivityForResult(intent, 0x1234);
                        break;
                }
            }
        });
        dialog.show();
    }

    /**
     * Gives playLayout its views, handler and listeners before the first initeData, which runs
     * with index -1. The saved canvases-per-page value is then applied, defaulting to 4.
     * applyOrientation runs last so the first layout already matches the current orientation.
     */
    public void initPlayLayout() {
        playLayout = rootView.findViewById(com.eyeview.R.id.play_layout);
        pageIndicatorView = rootView.findViewById(com.eyeview.R.id.pageindicator);
        playLayout.setFgPlay(this);
        playLayout.setPageIndicatorView(pageIndicatorView);
        playLayout.setRefreshListhandler(refreshHandler);
        playLayout.setTitleView(titleView);
        playLayout.setShowListener(new ShowStopListener());
        playLayout.setStateChangeListener(new PlayStateListener());
        playLayout.setCanvasSelectListener(new CanvasSelectListener() {
            @Override
            public void onCanvasSelect(int oldIndex, int index) {
                // A real change of canvas closes any open control panel and turns talk off on the
                // previous canvas; tapping the same canvas again changes nothing.
                if (oldIndex != index) {
                    showDefaultControls();
                    playLayout.setPPT(oldIndex, false);
                }
            }
        });
        playLayout.initeData(activity, nodeList, -1, false);
        int rowTotal = prefs.getInt(ROW_TOTAL_KEY, DEFAULT_PAGE_NUM);
        playLayout.setOnePageNum(rowTotal);
        applyOrientation(getResources().getConfiguration());
        Log.e("onCanvasSelect", "index: 0");
    }

    /**
     * Checks the radio matching a page size; a count other than 1, 4, 9 or 16 leaves the radios
     * unchanged.
     */
    public void checkPageRadio(int onePageNum) {
        switch (onePageNum) {
            case 1:
                pageOneButton.setChecked(true);
                break;
            case 4:
                pageFourButton.setChecked(true);
                break;
            case 9:
                pageNineButton.setChecked(true);
                break;
            case 16:
                pageSixteenButton.setChecked(true);
                break;
        }
    }

    /**
     * 矫正button的上间距
     */
    void adjustButtonTop(Button bt, Rect rect, int mrTopdef) {
        FrameLayout.LayoutParams btLayoutParams = (FrameLayout.LayoutParams) bt.getLayoutParams();
        int newMrTop = (rect.bottom - mrTopdef * 2 - bt.getHeight()) / 4 + mrTopdef;
        Log.d("getDrawingRect", "getDrawingRect heiht:" + newMrTop);
        btLayoutParams.setMargins(btLayoutParams.leftMargin, newMrTop, btLayoutParams.rightMargin, btLayoutParams.bottomMargin);
        bt.setLayoutParams(btLayoutParams);
    }

    /**
     * 矫正button的下间距
     */
    void adjustButtonBottom(Button bt, Rect rect, int mrTopdef) {
        FrameLayout.LayoutParams btLayoutParams = (FrameLayout.LayoutParams) bt.getLayoutParams();
        int newMrBottom = (rect.bottom - mrTopdef * 2 - bt.getHeight()) / 4 + mrTopdef;
        Log.d("getDrawingRect", "getDrawingRect heiht:" + newMrBottom);
        btLayoutParams.setMargins(btLayoutParams.leftMargin, btLayoutParams.topMargin,
                btLayoutParams.rightMargin, newMrBottom);
        bt.setLayoutParams(btLayoutParams);

    }

    /**
     * Maps each PTZ button id to its button, its normal and pressed drawables and its PTZ code,
     * and routes the talk button to recorder control. Returning true consumes the gesture, which
     * keeps ACTION_UP arriving at the same view. Any exception inside is swallowed.
     */
    public class PtzTouchListener implements View.OnTouchListener {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            int action = event.getAction();
            try {
                switch (v.getId()) {
                    case com.eyeview.R.id.btn_up:
                        handlePtzTouch(ptzUpButton, com.eyeview.R.drawable.btn_up_0, com.eyeview.R.drawable.btn_up_1, action, PTZ_UP);
                        break;
                    case com.eyeview.R.id.btn_down:
                        handlePtzTouch(ptzDownButton, com.eyeview.R.drawable.btn_down_0, com.eyeview.R.drawable.btn_down_1, action, PTZ_DOWN);
                        break;
                    case com.eyeview.R.id.btn_left:
                        handlePtzTouch(ptzLeftButton, com.eyeview.R.drawable.btn_left_0, com.eyeview.R.drawable.btn_left_1, action, PTZ_LEFT);
                        break;
                    case com.eyeview.R.id.btn_right:
                        handlePtzTouch(ptzRightButton, com.eyeview.R.drawable.btn_right_0, com.eyeview.R.drawable.btn_right_1, action, PTZ_RIGHT);
                        break;
                    case com.eyeview.R.id.btn_left_up:
                        handlePtzTouch(ptzLeftUpButton, com.eyeview.R.drawable.btn_left_up_0, com.eyeview.R.drawable.btn_left_up_1, action, PTZ_LEFT_UP);
                        break;
                    case com.eyeview.R.id.btn_right_up:
                        handlePtzTouch(ptzRightUpButton, com.eyeview.R.drawable.btn_right_up_0, com.eyeview.R.drawable.btn_right_up_1, action, PTZ_RIGHT_UP);
                        break;
                    case com.eyeview.R.id.btn_left_down:
                        handlePtzTouch(ptzLeftDownButton, com.eyeview.R.drawable.btn_left_down_0, com.eyeview.R.drawable.btn_left_down_1, action, PTZ_LEFT_DOWN);
                        break;
                    case com.eyeview.R.id.btn_right_down:
                        handlePtzTouch(ptzRightDownButton, com.eyeview.R.drawable.btn_right_down_0, com.eyeview.R.drawable.btn_right_down_1, action, PTZ_RIGHT_DOWN);
                        break;
                    case com.eyeview.R.id.btn_foucos_sub:
                        handlePtzTouch(focusSubButton, com.eyeview.R.drawable.btn_focus_sub, com.eyeview.R.drawable.btn_focus_sub_h, action, PTZ_FOCUS_SUB);
                        break;
                    case com.eyeview.R.id.btn_foucos_add:
                        handlePtzTouch(focusAddButton, com.eyeview.R.drawable.btn_focus_add, com.eyeview.R.drawable.btn_focus_add_h, action, PTZ_FOCUS_ADD);
                        break;
                    case com.eyeview.R.id.btn_aperture_sub:
                        handlePtzTouch(apertureSubButton, com.eyeview.R.drawable.btn_aperture_sub, com.eyeview.R.drawable.btn_aperture_sub_h, action, PTZ_APERTURE_SUB);
                        break;
                    case com.eyeview.R.id.btn_aperture_add:
                        handlePtzTouch(apertureAddButton, com.eyeview.R.drawable.btn_aperture_add, com.eyeview.R.drawable.btn_aperture_add_h, action, PTZ_APERTURE_ADD);
                        break;
                    case com.eyeview.R.id.talk:
                        // Pressing swaps to the highlighted icon and turns the recorder on;
                        // lifting restores the icon and turns it off. Other actions, such as
                        // moves, do nothing.
                        if (action == MotionEvent.ACTION_DOWN) {
                            talkPressButton.setImageResource(com.eyeview.R.drawable.talk_h);
                            if (useOldTalk) {
                                playLayout.SetRecorder(true);
                                Log.e(LOG_TAG, "playLayout.setPPT(true);");
                            } else {
                                playLayout.SetRecorder(true);
                                Log.e(LOG_TAG, "playLayout.setPPT(true,nodeList.get(playLayout.index).dev_ch_no,talkModel);");
                            }
                        } else if (action == MotionEvent.ACTION_UP) {
                            talkPressButton.setImageResource(com.eyeview.R.drawable.talk);
                            playLayout.SetRecorder(false);
                        }
                        break;
                }
            } catch (Exception e) {
            }

            return true;
        }

    }

    /**
     * On press the pressed drawable is shown and the code is sent: direction codes at ptzSpeed,
     * lens codes at speed 2. On release the normal drawable returns and PTZ_NONE with speed 0 is
     * sent. Other touch actions send nothing.
     */
    private void handlePtzTouch(View button, int normalRes, int pressedRes, int action, byte ptzCode) {
        if (action == MotionEvent.ACTION_DOWN) {
            button.setBackgroundResource(pressedRes);
            if (ptzCode == PTZ_DOWN || ptzCode == PTZ_UP || ptzCode == PTZ_LEFT || ptzCode == PTZ_RIGHT
                    || ptzCode == PTZ_LEFT_UP || ptzCode == PTZ_RIGHT_UP || ptzCode == PTZ_LEFT_DOWN || ptzCode == PTZ_RIGHT_DOWN) {
                System.out.println("\u951f\u65a4\u62f7\u951f\u65a4\u62f7\u951f\u65a4\u62f7\u53f0\u951f\u65a4\u62f7\u951f\u7b4b\uff1a"
                        + ptzCode + ",\u951f\u65a4\u62f7\u53f0\u951f\u65a4\u62f7\u951f\u65a4\u62f7\u951f\u65a4\u62f7"
                        + ptzSpeed);
                playLayout.setPTZ(ptzCode, ptzSpeed);
            } else {
                playLayout.setPTZ(ptzCode, 2);
                System.out.println("\u951f\u65a4\u62f7\u951f\u65a4\u62f7\u951f\u65a4\u62f7\u53f0\u951f\u65a4\u62f7\u951f\u7b4b\uff1a"
                        + ptzCode + ",\u951f\u65a4\u62f7\u53f0\u951f\u65a4\u62f7\u951f\u65a4\u62f7\u951f\u65a4\u62f70");
            }
        } else if (action == MotionEvent.ACTION_UP) {
            button.setBackgroundResource(normalRes);
            playLayout.setPTZ(PTZ_NONE, 0);
        }
    }

    /**
     * Read in onResume from the progresslength preference, default 3, so it stays 0 until the
     * first resume.
     */
    private int ptzSpeed;

    /**
     * Same press and release protocol as handlePtzTouch without changing any drawable, except that
     * lens codes are also sent at ptzSpeed.
     */
    private void sendPtzCommand(int action, byte ptzCode) {
        if (action == MotionEvent.ACTION_DOWN) {
            if (ptzCode == PTZ_DOWN || ptzCode == PTZ_UP || ptzCode == PTZ_LEFT || ptzCode == PTZ_RIGHT
                    || ptzCode == PTZ_LEFT_UP || ptzCode == PTZ_RIGHT_UP || ptzCode == PTZ_LEFT_DOWN || ptzCode == PTZ_RIGHT_DOWN) {
                playLayout.setPTZ(ptzCode, ptzSpeed);
            } else {
                playLayout.setPTZ(ptzCode, ptzSpeed);
                System.out.println("\u951f\u65a4\u62f7\u951f\u65a4\u62f7\u951f\u65a4\u62f7\u53f0\u951f\u65a4\u62f7\u951f\u7b4b\uff1a"
                        + ptzCode + ",\u951f\u65a4\u62f7\u53f0\u951f\u65a4\u62f7\u951f\u65a4\u62f7\u951f\u65a4\u62f70");
            }
        } else if (action == MotionEvent.ACTION_UP) {
            playLayout.setPTZ(PTZ_NONE, 0);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        applyOrientation(newConfig);
        if (playLayout.isPPT()) {
            playLayout.SetRecorder(false);
            talkPressButton.setImageResource(com.eyeview.R.drawable.talk);

        }
    }

    /**
     * Masks the screen size bits; LARGE and XLARGE both count as large.
     */
    public static boolean isLargeScreen(Context context) {
        if ((context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK)
                >= Configuration.SCREENLAYOUT_SIZE_LARGE) {
            return true;
        }
        return false;
    }

    /**
     * Tracks whether the title bar and menu bar are hidden; the hide-menu button flips it and
     * applyOrientation resets it.
     */
    private boolean isControlsHidden;


    /**
     * In landscape, large screens keep the bars visible, while smaller ones hide them behind the
     * hide-menu button. Either way the sliding menu is closed and locked and the window goes full
     * screen. Portrait restores the bars, unlocks sliding and leaves full screen. playLayout is
     * told the orientation in both cases.
     */
    public void applyOrientation(Configuration newConfig) {
        if (newConfig.orientation == newConfig.ORIENTATION_LANDSCAPE) {
            isLandscape = true;
            if (isLargeScreen(activity)) {
                hideMenuButton.setVisibility(View.GONE);
                titleLayout.setVisibility(View.VISIBLE);
                menuLayout.setVisibility(View.VISIBLE);
                isControlsHidden = false;
            } else {
                hideMenuButton.setVisibility(View.VISIBLE);
                titleLayout.setVisibility(View.GONE);
                menuLayout.setVisibility(View.GONE);
                isControlsHidden = true;
            }

            if (slidingMenu != null) {
                slidingMenu.showContent();
                slidingMenu.setSlidingEnabled(false);
            }
            setFullScreen(isLandscape);
            playLayout.setLand(isLandscape);
        } else {
            isLandscape = false;
            hideMenuButton.setVisibility(View.GONE);
            titleLayout.setVisibility(View.VISIBLE);
            menuLayout.setVisibility(View.VISIBLE);
            isControlsHidden = false;
            if (slidingMenu != null) {
                slidingMenu.setSlidingEnabled(true);
            }
            setFullScreen(isLandscape);
            playLayout.setLand(isLandscape);
        }
    }

    /**
     * FLAG_FULLSCREEN is changed through the attribute mask and applied with setAttributes.
     * FLAG_LAYOUT_NO_LIMITS, which lets the window extend past the screen decorations, is added or
     * cleared to match.
     */
    public void setFullScreen(boolean isLandscape) {
        Window myWindow = hostActivity.getWindow();
        WindowManager.LayoutParams params = myWindow.getAttributes();
        if (!isLandscape) {
            params.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
            myWindow.setAttributes(params);
            myWindow.clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        } else {
            params.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
            myWindow.setAttributes(params);
            myWindow.addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        }
    }

    @Override
    public void onPause() {
        if (playLayout != null) {
            playLayout.stopDelayed(true, 5000);
        }
        super.onPause();
        Log.i("ActivityFragment", "ActivityFragment-->onPause");
        Log.i("SpecialTest", "ActivityFragment of FgPlay---->1onPause");
    }

    @Override
    @SuppressLint("CheckResult")
    public void onClick(View view) {
        switch (view.getId()) {
            case com.eyeview.R.id.liveview_page_four_img:
                playLayout.setOnePageNum(4);
                saveRowTotal(4);
                break;
            case com.eyeview.R.id.liveview_page_nine_img:
                playLayout.setOnePageNum(9);
                saveRowTotal(9);
                break;
            case com.eyeview.R.id.liveview_page_sixteen_img:
                playLayout.setOnePageNum(16);
                saveRowTotal(16);
                break;
            case com.eyeview.R.id.liveview_page_one_img:
                playLayout.setOnePageOneNum(playLayout.index);
                saveRowTotal(1);
                break;
            case com.eyeview.R.id.menu_btn:
                if (slidingMenu != null) {
                    slidingMenu.toggle();
                }
                break;
            case com.eyeview.R.id.menu_btn1:
                // Started on the activity, so its result goes to the activity and not to this
                // fragment's onActivityResult.
                getActivity().startActivityForResult(new Intent(activity, AcAddToPlay.class), 1);
                break;
            case com.eyeview.R.id.btn_hide_menu:
                if (!isControlsHidden) {
                    titleLayout.setVisibility(View.GONE);
                    menuLayout.setVisibility(View.GONE);
                    isControlsHidden = true;
                } else {
                    titleLayout.setVisibility(View.VISIBLE);
                    menuLayout.setVisibility(View.VISIBLE);
                    isControlsHidden = false;
                }
                break;
            case com.eyeview.R.id.btn_snap:
                try {
                    playLayout.snap();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            // A CheckBox toggles itself on click, so it is unchecked again when record() reports
            // failure; otherwise isRecord callbacks keep it in sync.
            case com.eyeview.R.id.btn_record:
                try {
                    if (!playLayout.record())
                        recordButton.setChecked(false);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case com.eyeview.R.id.playview_cloud_ptz:
                toggleControlView(ptzGroup);
                break;
            case com.eyeview.R.id.playview_cloud_stop:
                playLayout.playAndStop();
                break;
            case com.eyeview.R.id.playview_cloud_stop_all:
                // Toggles between stopping and resuming every canvas; the icon shows the action
                // the next tap will take.
                if (isAllStopped) {
                    playLayout.PlayAll();
                    isAllStopped = false;
                    stopAllButton.setImageResource(com.eyeview.R.drawable.liveview_stop);
                } else {
                    isAllStopped = true;
                    playLayout.StopAll();
                    stopAllButton.setImageResource(com.eyeview.R.drawable.liveview_play);
                }
                break;
            case com.eyeview.R.id.playview_cloud_sound:
                playLayout.setAudio();
                break;
            case com.eyeview.R.id.playview_cloud_talk:
                Log.d("FgPlay", "Current Permission of phone RECORD_AUDIO state is " + recordPermission);
                // 1 表示已授权，0 表示需要申请
                if (recordPermission == 1) {
                    toggleControlView(talkPressButton);
                } else if (recordPermission == 0) {
                    com.tbruyelle.rxpermissions2.RxPermissions rxPermissions = new com.tbruyelle.rxpermissions2.RxPermissions(getActivity());
                    rxPermissions.request(Manifest.permission.RECORD_AUDIO).subscribe(new Consumer<Boolean>() {
                        @Override
                        public void accept(Boolean granted) throws Exception {
                            if (granted) {
                                Show.toast(getContext(), getResources().getString(com.eyeview.R.string.permission_record_note_2));
                                recordPermission = 1;
                                toggleControlView(talkPressButton);
                            } else {
                                // 未授权
                                Show.toast(getContext(), getResources().getString(com.eyeview.R.string.permission_record_note_3));
                            }
                        }
                    });
                } else {
                    Show.toast(getContext(), getString(com.eyeview.R.string.permission_record_note_1));
                }
                break;
            case com.eyeview.R.id.playview_alarm_output:
                toggleControlView(alarmOutputView);
                break;
            case com.eyeview.R.id.playview_cloud_stream:
                toggleControlView(streamGroup);
                break;
            // Type 0 is chosen by the high button and 1 by the clear button; stateChange later
            // sets the radio from getStreamType.
            case com.eyeview.R.id.quality_high:
                playLayout.setMediaStreamType(0);
                break;
            case com.eyeview.R.id.quality_clear:
                playLayout.setMediaStreamType(1);
                break;
            case com.eyeview.R.id.playview_cloud_aperture:
            case com.eyeview.R.id.playview_cloud_control:
                break;
            case com.eyeview.R.id.playview_cloud_last:
                break;
            case com.eyeview.R.id.playview_cloud_next:
                break;
            default:
                break;
        }
    }

    void onViewSelected(View view) {
    }

    /**
     * Needs a playing canvas. CameraGetDevInfo runs off the main thread on the selected canvas's
     * device, and the outcome is posted to mainHandler. A version below 536 (535, say) uses the
     * old talk path; 536 or above goes on to loadDevAbility. A failed query shows a toast and
     * resets the controls. The client disconnects right after the post.
     */
    private void checkDeviceVersion() {
        try {
            if (!playLayout.isPlayed()) {
                return;
            }
            DevInfo devInfo = new DevInfo();
            PlayerClient client = new PlayerClient();
            loadingDialog.show();
            DevCommandSender.runInBackground(new Runnable() {
                @Override
                public void run() {
                    try {
                        final int result = client.CameraGetDevInfo(playLayout.canvas[playLayout.index].DevId, devInfo);
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (result == 0) {
                                    loadingDialog.dismiss();
                                    LogUtil.LOGE("devVersion: " + devInfo.usDevVerNo);
                                    if (devInfo.usDevVerNo < 536) {
                                        useOldTalk = true;
                                        playLayout.setPPTNoRecorderCollect();
                                    } else {
                                        useOldTalk = false;
                                        loadDevAbility();
                                    }
                                } else {
                                    loadingDialog.dismiss();
                                    Show.toast(getActivity(), com.eyeview.R.string.get_dev_version_failed);
                                    showDefaultControls();
                                }
                            }
                        });
                        client.CameraDisconnect();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Asks the selected canvas's device for its ability levels with operation 109 and request type
     * 0. Result 1 leads to the talk-type dialog for the current node's channel. A failed send
     * passes its integer straight to Show.toast, and any other result shows connect_fail; both
     * close the talk panel.
     */
    private void loadDevAbility() {
        loadingDialog.show();
        ReqDevAbilityLevel abilityRequest = new ReqDevAbilityLevel();
        abilityRequest.setOperation(109);
        abilityRequest.setRequest_Type(0);
        LogUtil.LOGE("getDevAbilityLevel: " + playLayout.canvas[playLayout.index].DevId);
        DevCommandSender.sendCommand(playLayout.canvas[playLayout.index].DevId, abilityRequest.toBytes(), mainHandler, new IModel.ResultListener() {
            @Override
            public void onFailed(Object obj) {
                int out = (Integer) obj;
                loadingDialog.dismiss();
                Show.toast(activity, out);
                showDefaultControls();
            }

            @Override
            public void onSucceed(Object obj) {
                CFResponse cfResponse = (CFResponse) obj;
                loadingDialog.dismiss();
                LogUtil.LOGE("getDevAbilityLevel" + cfResponse.responseJson + "   " + cfResponse.ret);
                DevAbilityLevel devAbilityLevel = JSON.parseObject(cfResponse.responseJson, DevAbilityLevel.class);
                if (devAbilityLevel.getResult() == 1) {
                    List<Integer> talkLocal = devAbilityLevel.getValue().getTalk_Local();
                    List<Integer> talkRadio = devAbilityLevel.getValue().getTalk_Radio();
                    List<Integer> talkFrontEnd = devAbilityLevel.getValue().getTalk_Front_End();
                    showTalkTypeDialog(nodeList.get(playLayout.index).dev_ch_no, talkLocal, talkRadio, talkFrontEnd);
                } else {
                    Show.toast(activity, com.eyeview.R.string.connect_fail);
                    showDefaultControls();
                }
            }
        });
    }

    /**
     * Each list is indexed by channel, and a value of 1 means that talk mode is supported. For
     * example, channel 1 with talkLocal [1,0], talkRadio [0,1] and talkFrontEnd null offers only
     * radio talk. A list too short for the channel throws, which is caught and shown as
     * data_error. With no supported mode the panel closes.
     */
    private void showTalkTypeDialog(final int channel, final List<Integer> talkLocal, List<Integer> talkRadio, List<Integer> talkFrontEnd) {
        try {
            List<String> talkTypes = new LinkedList<>();
            if (talkLocal != null) {
                if (talkLocal.get(channel) == 1) {
                    talkTypes.add(getString(com.eyeview.R.string.dev_talk));
                }
            }
            if (talkRadio != null) {
                if (talkRadio.get(channel) == 1) {
                    talkTypes.add(getString(com.eyeview.R.string.radio_talk));
                }
            }
            if (talkFrontEnd != null) {
                if (talkFrontEnd.get(channel) == 1) {
                    talkTypes.add(getString(com.eyeview.R.string.front_end_talk));
                }
            }
            if (talkTypes.size() <= 0) {
                Show.toast(activity, com.eyeview.R.string.device_not_support);
                showDefaultControls();
                return;
            }
            final String[] items = talkTypes.toArray(new String[]{});
            ItemSelectorDialog dialog = new ItemSelectorDialog("", items);
            dialog.setItemSelectListener(new ItemSelectorDialog.ItemSelectListener() {
                @Override
                public void onItemSelected(int which) {
                    try {
                        // The chosen label is matched against the same strings to recover the
                        // mode: device talk 0, radio 1, front end 2.
                        if (items[which].equals(getString(com.eyeview.R.string.dev_talk))) {
                            talkType = 0;
                        }
                        if (items[which].equals(getString(com.eyeview.R.string.radio_talk))) {
                            talkType = 1;
                        }
                        if (items[which].equals(getString(com.eyeview.R.string.front_end_talk))) {
                            talkType = 2;
                        }
                        playLayout.setPPTNoRecorderCollect(nodeList.get(playLayout.index).dev_ch_no, talkType);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            });

            dialog.setCancelListener(new ItemSelectorDialog.CancelListener() {
                @Override
                public void onCancel() {
                    showDefaultControls();
                }
            });
            dialog.show(getChildFragmentManager(), LOG_TAG);
        } catch (Exception e) {
            e.printStackTrace();
            Show.toast(activity, com.eyeview.R.string.data_error);
        }
    }

    /**
     * Clears the stop-all flag and restores its stop icon; each play path calls it before
     * starting.
     */
    public void resetRecordButton() {
        isAllStopped = false;
        stopAllButton.setImageResource(com.eyeview.R.drawable.liveview_stop);
    }

    /**
     * Opening a panel needs a playing canvas and hides the other panels and the page selector. PTZ
     * also forces a single-canvas layout and creates its controller on first use. Talk starts the
     * version check instead of turning talk off. Closing an open panel restores the default
     * controls and turns talk off.
     */
    void toggleControlView(View view) {
        if (view.getVisibility() == View.GONE) {
            if (!playLayout.isPlayed()) {
                Show.toast(activity, com.eyeview.R.string.noPlay);
                return;
            }
            Log.d("showContolView", "true");
            view.setVisibility(View.VISIBLE);
            if (view.equals(ptzGroup)) {
                if (ptzPopup == null) {
                    ptzPopup = new PtzController(getActivity(), ptzGroup, playLayout);
                }
                playLayout.setOnePageOneNum(playLayout.index);
                pageOneButton.setChecked(true);
                talkButton.setImageResource(com.eyeview.R.drawable.playview_cloud_talk);
                ptzButton.setImageResource(com.eyeview.R.drawable.liveview_ptz_sel);
                alarmButton.setImageResource(com.eyeview.R.drawable.ic_alarm);
                streamButton.setImageResource(com.eyeview.R.drawable.liveview_quality);
                pageLayoutGroup.setVisibility(View.GONE);
                streamGroup.setVisibility(View.GONE);
                alarmOutputView.setVisibility(View.GONE);
                talkPressButton.setVisibility(View.GONE);
                playLayout.setPPT(false);
            } else if (view.equals(streamGroup)) {
                talkButton.setImageResource(com.eyeview.R.drawable.playview_cloud_talk);
                ptzButton.setImageResource(com.eyeview.R.drawable.liveview_ptz);
                alarmButton.setImageResource(com.eyeview.R.drawable.ic_alarm);
                streamButton.setImageResource(com.eyeview.R.drawable.liveview_quality_sel);
                ptzGroup.setVisibility(View.GONE);
                alarmOutputView.setVisibility(View.GONE);
                pageLayoutGroup.setVisibility(View.GONE);
                talkPressButton.setVisibility(View.GONE);
                playLayout.setPPT(false);
            } else if (view.equals(talkPressButton)) {
                talkButton.setImageResource(com.eyeview.R.drawable.playview_cloud_talk_h);
                ptzButton.setImageResource(com.eyeview.R.drawable.liveview_ptz);
                alarmButton.setImageResource(com.eyeview.R.drawable.ic_alarm);
                streamButton.setImageResource(com.eyeview.R.drawable.liveview_quality);
                ptzGroup.setVisibility(View.GONE);
                streamGroup.setVisibility(View.GONE);
                pageLayoutGroup.setVisibility(View.GONE);
                alarmOutputView.setVisibility(View.GONE);
                checkDeviceVersion();
            } else if (view.equals(alarmOutputView)) {
                talkButton.setImageResource(com.eyeview.R.drawable.playview_cloud_talk);
                ptzButton.setImageResource(com.eyeview.R.drawable.liveview_ptz);
                alarmButton.setImageResource(com.eyeview.R.drawable.ic_alarm_sel);
                streamButton.setImageResource(com.eyeview.R.drawable.liveview_quality);
                ptzGroup.setVisibility(View.GONE);
                streamGroup.setVisibility(View.GONE);
                talkPressButton.setVisibility(View.GONE);
                pageLayoutGroup.setVisibility(View.GONE);
                loadAlarmOutput();
                playLayout.setPPT(false);
            }
        } else {
            if (view.equals(ptzGroup)) {
                // Only the PTZ panel has a controller to hide; it exists because the panel can
                // only be visible after being opened once.
                ptzPopup.hide();
            }
            showDefaultControls();
            Log.d("showContolView", "false");
            playLayout.setPPT(false);
        }
    }

    /**
     * Restores every menu icon, hides all four panels and shows the page selector again. Panel
     * closes and failed talk or ability queries all return here.
     */
    private void showDefaultControls() {
        talkButton.setImageResource(com.eyeview.R.drawable.playview_cloud_talk);
        ptzButton.setImageResource(com.eyeview.R.drawable.liveview_ptz);
        alarmButton.setImageResource(com.eyeview.R.drawable.ic_alarm);
        streamButton.setImageResource(com.eyeview.R.drawable.liveview_quality);
        ptzGroup.setVisibility(View.GONE);
        alarmOutputView.setVisibility(View.GONE);
        streamGroup.setVisibility(View.GONE);
        talkPressButton.setVisibility(View.GONE);
        pageLayoutGroup.setVisibility(View.VISIBLE);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        Log.i("SpecialTest", "ActivityFragment of FgPlay---->1onCheckedChanged");
    }

    class ShowStopListener implements PlayLayout.ShowStopLayoutListener {
        boolean isMoving = false;//是否有在滑动
        boolean isStopped = false;

        @Override
        public void isMoveVisibleListener(boolean v) {

        }

        @Override
        public void showStateListener(boolean v) {
        }

        @Override
        public void isStop(boolean v) {
        }
    }

    /**
     * commit() writes synchronously, so the value is stored before the click handler returns.
     */
    public void saveRowTotal(int rowTotal) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(ROW_TOTAL_KEY, rowTotal);
        editor.commit();
    }

    /**
     * The channel's enable value is written into a copy of the cached channel list, and the copy
     * replaces alarmOutputValue only when the device answers with result 1, so a refusal or a
     * failed send leaves the cache as it was. With no cached value, taps do nothing.
     */
    private void setAlarmOutput(final int channel, final int enable) {
        if (alarmOutputValue == null) {
            return;
        }
        loadingDialog.show();
        AlarmOutputSetting alarmOutputSetting = new AlarmOutputSetting();
        // Operation 105 with request type 1 writes a setting; loadAlarmOutput reads with the same
        // operation and type 0.
        alarmOutputSetting.setOperation(105);
        alarmOutputSetting.setRequest_Type(1);
        AlarmOutputSetting.ValueBean valueBean = new AlarmOutputSetting.ValueBean();
        valueBean.setChannel(channel);
        valueBean.setEnable(enable);
        alarmOutputSetting.setValue(valueBean);
        final AlarmOutput.ValueBean value = JSON.parseObject(JSON.toJSONString(alarmOutputValue), AlarmOutput.ValueBean.class);
        for (AlarmOutput.ValueBean.ChannelsBean channelBean : value.getChannels()) {
            if (channelBean.getChannel() == channel) {
                channelBean.setEnable(enable);
            }
        }
        DevCommandSender.sendCommand(playLayout.canvas[playLayout.index].DevId, alarmOutputSetting.toBytes(), mainHandler, new IModel.ResultListener() {
            @Override
            public void onSucceed(Object obj) {
                CFResponse cfResponse = (CFResponse) obj;
                loadingDialog.dismiss();
                LogUtil.LOGE("baseReqCommand" + cfResponse.responseJson + "   " + cfResponse.ret);
                AlarmOutputSetting alarmOutputSetting = JSON.parseObject(cfResponse.responseJson, AlarmOutputSetting.class);
                // A result other than 1 only closes the loading dialog, with no message.
                if (alarmOutputSetting.getResult() == 1 && alarmRecycler != null) {
                    alarmOutputValue = value;
                    alarmAdapter.setNewData(alarmOutputValue.getChannels());
                    Show.toast(activity, com.eyeview.R.string.modify_success);
                }
            }

            @Override
            public void onFailed(Object obj) {
                int out = (Integer) obj;
                loadingDialog.dismiss();
                Show.toast(activity, out);
            }
        });
    }

    /**
     * The cache is cleared before sending, so a refused or failed read leaves it null and later
     * menu taps in setAlarmOutput do nothing. Only result 1 fills it. A failed send also empties
     * the list so stale channels are not shown.
     */
    private void loadAlarmOutput() {
        alarmOutputValue = null;
        loadingDialog.show();
        AlarmOutput alarmOutputQuery = new AlarmOutput();
        alarmOutputQuery.setOperation(105);
        alarmOutputQuery.setRequest_Type(0);
        AlarmOutput.ValueBean valueBean = new AlarmOutput.ValueBean();
        valueBean.setChannels(new ArrayList<AlarmOutput.ValueBean.ChannelsBean>());
        alarmOutputQuery.setValue(valueBean);
        LogUtil.LOGE("getAlarmOutputSetting: " + playLayout.canvas[playLayout.index].DevId);
        DevCommandSender.sendCommand(playLayout.canvas[playLayout.index].DevId, alarmOutputQuery.toBytes(), mainHandler, new IModel.ResultListener() {
            @Override
            public void onSucceed(Object obj) {
                CFResponse cfResponse = (CFResponse) obj;
                loadingDialog.dismiss();
                LogUtil.LOGE("baseReqCommand" + cfResponse.responseJson + "   " + cfResponse.ret);
                AlarmOutput alarmOutput = JSON.parseObject(cfResponse.responseJson, AlarmOutput.class);
                if (alarmOutput.getResult() == 1) {
                    alarmOutputValue = alarmOutput.getValue();
                }
                if (alarmOutputValue == null) {
                    Show.toast(activity, com.eyeview.R.string.connect_fail);
                    return;
                }
                if (alarmRecycler != null) {
                    alarmAdapter.setNewData(alarmOutputValue.getChannels());
                }
            }

            @Override
            public void onFailed(Object obj) {
                int out = (Integer) obj;
                alarmAdapter.setNewData(new ArrayList<AlarmOutput.ValueBean.ChannelsBean>());
                loadingDialog.dismiss();
                Show.toast(activity, out);
            }
        });
    }

    /**
     * Stops the run loop of the layout; the title goes back to the live label only while the
     * fragment is visible.
     */
    public void stopAndReset() {
        playLayout.stopRun();
        if (isVisible()) {
            titleView.setText(liveTitle);
        }

    }

    /**
     * Receives playback callbacks from playLayout and mirrors them on the menu buttons.
     */
    class PlayStateListener implements StateChangeListener {

        /**
         * Turns a state code into a display string: 0 ready, 1 connecting, 2 playing, 3 connect
         * failure, 4 stopped, 10 buffering, and -101, -102 and -111 specific errors. Any other
         * code also reads as connect failure.
         */
        String getStateText(int state) {
            String text = "";
            if (state == 1) {
                text = hostActivity.getString(com.eyeview.R.string.connecting);
            } else if (state == 2) {
                text = hostActivity.getString(com.eyeview.R.string.playing);
            } else if (state == 3) {
                text = hostActivity.getString(com.eyeview.R.string.connect_fail);
            } else if (state == 4) {
                text = hostActivity.getString(com.eyeview.R.string.stop);
            } else if (state == -102) {
                text = hostActivity.getString(com.eyeview.R.string.passworderro);
            } else if (state == -101) {
                text = hostActivity.getString(com.eyeview.R.string.usererro);
            } else if (state == -111) {
                text = hostActivity.getString(com.eyeview.R.string.NPC_D_MPI_MON_ERROR_REJECT_ACCESS);
            } else if (state == 0) {
                text = hostActivity.getString(com.eyeview.R.string.ready);
            } else if (state == 10) {
                text = hostActivity.getString(com.eyeview.R.string.buffering);
            } else {
                text = hostActivity.getString(com.eyeview.R.string.connect_fail);
            }
            return text;
        }

        @Override
        public void stateChange(int index, int state, String stateString, String texttitle, int flag) {
            playState = state;
            if (state != 0 && state != 4) {
                isAllStopped = false;
            }
            if (playLayout.getStreamType() == 1) {
                qualityClearButton.setChecked(true);
            } else {
                qualityHighButton.setChecked(true);
            }
            // Alarm outputs are reloaded only when the selected canvas's node has a different
            // parent id and the alarm panel is open; a canvas with no node stops here.
            PlayNode node = playLayout.canvas[playLayout.index].getNode();
            if (node == null || parentId.equals(node.getParentId())) {
                return;
            }
            parentId = node.getParentId();
            LogUtil.LOGE("parentId: " + parentId);
            if (alarmOutputView.getVisibility() == View.VISIBLE) {
                loadAlarmOutput();
            }
        }

        @Override
        public void isMainStream(int index, int flag) {
        }

        @Override
        public void isPlaying(int index, boolean flag) {
            // The icon shows the action a tap on the stop button will take, not the current state.
            if (flag) {
                //播放中
                stopButton.setImageResource(com.eyeview.R.drawable.playview_play);
            } else {
                //停止
                stopButton.setImageResource(com.eyeview.R.drawable.playview_puase);
            }
        }

        @Override
        public void isRecord(int index, boolean flag) {
            recordButton.setChecked(flag);
        }

        @Override
        public void isTalk(int index, boolean flag) {
        }

        @Override
        public void isAudio(int index, boolean flag) {
            if (flag) {
                soundButton.setImageResource(com.eyeview.R.drawable.playview_cloud_sound_h);
            } else {
                soundButton.setImageResource(com.eyeview.R.drawable.playview_cloud_sound);
            }
        }

        @Override
        public void showControlBtn(int index, boolean isShow) {
            Log.w("FgPlay--->isShow", "isShow :---->" + isShow);
        }
    }

    public SlidingMenu getSlidingMenu() {
        return slidingMenu;
    }

    public void setSlidingMenu(SlidingMenu slidingMenu) {
        this.slidingMenu = slidingMenu;
    }

    @Override
    public void onStop() {
        if (playLayout == null) {
            return;
        }
        List<PlayNode> playNodes = playLayout.getNodeList();
        if (nodeMemory == null) {
            nodeMemory = new NodeMemory();
        }
        if (nodeMemory.nodeList == null) {
            nodeMemory.nodeList = new ArrayList<>();
            nodeMemory.nodeList.clear();
        }
        Log.i("NodeMemory", "NodeMemory-->toPlay : " + playNodes);
        nodeMemory.nodeList = playNodes;
        CacheUtil.saveObject(nodeMemory, AcLogin.memoryFilePath);
        Log.i("NodeMemory", "NodeMemory-->toPlay : " + nodeMemory);

        playLayout.stopDelayed(true, 5000);
        super.onStop();
        Log.i("slide", "ActivityFragment-->onStop");

        Log.i("SpecialTest", "ActivityFragment of FgPlay---->1onStop");
    }

    /**
     * Returns 0 when no layout was ever built; otherwise returns what playLayout.getDataCount
     * reports.
     */
    public long getDataCount() {
        if (playLayout == null) {
            return 0;
        }
        return playLayout.getDataCount();

    }

    /**
     * This stops almost at once, with a 100 ms delay instead of the usual 5000 ms. A tab whose
     * view was never made has nothing to stop.
     */
    public void stopRun() {
        if (playLayout == null) {
            return;
        }
        playLayout.setRun(false);
        playLayout.stopDelayed(true, 100);
    }

    @Override
    public void onResume() {
        Log.i("ActivityFragment", "ActivityFragment-->onResume");
        Log.i("SpecialTest", "ActivityFragment of FgPlay---->1onResume");
        ptzSpeed = PrefUtils.getInt(hostActivity, "progresslength", 3);
        if (playLayout != null) {
            playLayout.stopDelayed(false, 0);
            playLayout.startGetState();
        }
        super.onResume();
    }

    public void refreshPlay() {
    }

    @Override
    public void onStart() {
        Log.i("ActivityFragment", "ActivityFragment-->onStart");
        Log.i("SpecialTest", "ActivityFragment of FgPlay---->1onStart");
        super.onStart();
    }

    @Override
    public void onDestroy() {
        if (playLayout != null) {
            playLayout.stopDelayed(true, 5000);
        }
        Log.i("ActivityFragment", "ActivityFragment-->onDestroy");
        Log.i("SpecialTest", "ActivityFragment of FgPlay---->1onDestroy");
        super.onDestroy();
        appMain.setPlayedBytes(getDataCount());
    }

    @Override
    public void onDestroyView() {
        Log.i("ActivityFragment", "ActivityFragment-->onDestroyView");
        Log.i("SpecialTest", "ActivityFragment of FgPlay---->1onDestroyView");
        super.onDestroyView();
    }

    @Override
    public View getView() {
        Log.i("ActivityFragment", "ActivityFragment-->getView");
        return super.getView();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 0x1234 is the request code used when opening PayDraveZaActivity from the expiry
        // dialog. Returning from that screen re-runs the expiry check, so the tip can appear again
        // unless it was dismissed with cancel today.
        if (requestCode == 0x1234) {
            showTipIfNeeded();
        }
    }
}
