/*
 * Plays back recorded video for one device or for every device in a list, handing the actual
 * playback to a PlayBackLayout and keeping the toolbar, title and window mode in step with what
 * that layout reports. Devices enter through setPlayNodes or addPlayNode, the view must exist
 * (onCreateView runs initView and then initPlayer) before either start method is called, and
 * onCreate must run first because initPlayer reads the preferences it opens. Each start method
 * then asks the cloud service about the expiry of the listed devices' umids and may show a renewal
 * dialog, which can be held back for the rest of a day. Rotation, lifecycle callbacks and the
 * saved rows-per-page value all feed back into the same layout.
 */
package com.garlatia.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.Player.Source.TDateTime;
import com.Player.web.response.ResponseNewBaseDictionary;
import com.Player.web.websocket.ClientCore;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.eyeview.R;
import com.garlatia.AcAddToPlay;
import com.garlatia.AppMain;
import com.garlatia.entity.PlayBackLayout;
import com.garlatia.entity.PlayNode;
import com.garlatia.entity.StateChangeListener;
import com.garlatia.entity.StopLisenter;
import com.garlatia.entity.VideoCanvas;
import com.garlatia.entity.VideoListResult;
import com.garlatia.ui.component.ConfirmDialog;
import com.garlatia.utils.SeekTimeBar;
import com.garlatia.utils.PreferenceUtils;
import com.garlatia.utils.PermissionUtil;
import com.slidingmenu.lib.SlidingMenu;
import com.draveza.PayDraveZaActivity;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

/**
 * Video Playback
 */
public class PlaybackFragment extends Fragment implements
        View.OnClickListener, RadioGroup.OnCheckedChangeListener {

    /**
     * Preference key for the rows-per-page value, which is stored in a preferences file named
     * after this class.
     */
    private static final String ROW_TOTAL_KEY = "ROW_TOTAL";
    public static final int ROW_TOTAL_DEFAULT = 4;
    /**
     * Static, so the last state code reported by any instance's listener is visible to all code
     * without a fragment reference.
     */
    public static int playState = 0;
    /**
     * Also static; applyOrientation sets it on every configuration pass.
     */
    public static boolean isLandscape;

    Activity activity;
    LayoutInflater layoutInflater;
    ViewGroup container;

    private ImageButton playButton;
    private ImageButton soundButton;
    private ImageButton stopAllButton;

    ImageButton snapButton;
    ImageButton recordButton;

    /**
     * Holds the same activity as the activity field but is assigned in onCreateView, so it is the
     * one used by the player, dialogs and intents.
     */
    private Activity activityContext;
    public AppMain appMain;

    public PlayBackLayout playBackLayout;

    private SlidingMenu slidingMenu;

    TextView titleText;
    TextView stateText;
    TextView stateText2;
    SeekTimeBar seekBar;

    private View titleLayout;
    private View menuLayout;
    private View rootView;
    private Button addButton;
    private Button menuButton;

    private String defaultTitle;
    /**
     * True after the stop-all button has stopped every stream; it picks which branch the next
     * stop-all click takes.
     */
    private boolean allStopped;
    /**
     * Node last accepted by addPlayNode; startPlayBack plays only this one.
     */
    private PlayNode currentNode;
    private SharedPreferences preferences;
    private List<PlayNode> playNodes;

    final String logTag = "FgPlayBack--->";
    /**
     * The list starts with room for 16 nodes and is never set back to null here, so the null
     * checks below only guard against that.
     */
    public PlaybackFragment() {
        playNodes = new ArrayList<PlayNode>(16);
    }

    /**
     * Copies the given elements into this fragment's own list, so later changes to the caller's
     * list are not seen; a null argument makes addAll throw a NullPointerException, and
     * currentNode is left as it was.
     */
    public void setPlayNodes(List<PlayNode> playNodes) {
        if(this.playNodes == null) {
            this.playNodes = new ArrayList<PlayNode>();
        }

        this.playNodes.clear();
        this.playNodes.addAll(playNodes);
    }

    /**
     * Rejects a node whose device id is already in the list and returns false; otherwise appends
     * it, makes it the node that startPlayBack will play, and returns true.
     */
    public boolean addPlayNode(PlayNode playNode) {
        if(this.playNodes == null) {
            this.playNodes = new ArrayList<PlayNode>();
        }

        for (PlayNode oldNode : playNodes) {
            if(oldNode.getDeviceId().equals(playNode.getDeviceId())) {
                return false;
            }
        }

        playNodes.add(playNode);
        currentNode = playNode;
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = getActivity();
        appMain = (AppMain) activity.getApplicationContext();
        defaultTitle = getString(R.string.main_category_live);
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        preferences = activity.getSharedPreferences(getClass().getName(), Context.MODE_PRIVATE);
        Log.i("slide", logTag +"--->onCreate");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Log.i("slide", "ActivityFragment->onCreateView");
        this.layoutInflater = inflater;
        this.container = container;
        activityContext = getActivity();
        appMain = (AppMain) activityContext.getApplicationContext();


        // The inflated view is kept across view re-creation, so initView and initPlayer run only
        // once per fragment instance.
        if(rootView == null) {
            initView(inflater, container);
        }

        Log.i("ActivityFragment", logTag + "--->onCreateView");
        ViewGroup parent = (ViewGroup) rootView.getParent();

        // A view may have only one parent, so the kept view is detached from its old container
        // before being returned, or Android would throw when attaching it again.
        if (parent != null) {
            parent.removeView(rootView);
        }
        return rootView;
    }


    private void initView(LayoutInflater inflater, ViewGroup container) {
        // Inflated with attachToRoot false because the fragment manager adds the returned view to
        // the container itself.
        rootView = inflater.inflate(R.layout.fg_playback, container, false);

        titleText = rootView.findViewById(R.id.tv_title);
        titleLayout = rootView.findViewById(R.id.title_layout);

        menuButton = rootView.findViewById(R.id.menu_btn);
        addButton = rootView.findViewById(R.id.menu_btn1);
        stateText = rootView.findViewById(R.id.tvState);
        stateText2 = rootView.findViewById(R.id.tvState1);
        menuButton.setOnClickListener(this);
        addButton.setOnClickListener(this);
        menuLayout = rootView.findViewById(R.id.menu_layout);

        snapButton = rootView.findViewById(R.id.btn_snap);
        recordButton = rootView.findViewById(R.id.btn_record);
        playButton = rootView.findViewById(R.id.playview_cloud_stop);
        soundButton = rootView.findViewById(R.id.playview_cloud_sound);
        stopAllButton = rootView.findViewById(R.id.playview_cloud_stop_all);
        seekBar = rootView.findViewById(R.id.seekbar);

        playButton.setOnClickListener(this);
        soundButton.setOnClickListener(this);
        snapButton.setOnClickListener(this);
        recordButton.setOnClickListener(this);

        stopAllButton.setOnClickListener(this);
        // Must come last, since initPlayer looks up the play layout in rootView and hands it
        // titleText.
        initPlayer();
    }

    public void startPlayBack(TDateTime startTime, TDateTime stopTime, int timeZoneType,
                              VideoListResult videoListResult) {
        // Without a node from addPlayNode there is nothing to play, so the call does nothing and
        // no expiry query is sent.
        if(currentNode == null) {
            return;
        }

        // Puts the stop-all toggle back to its playing state so the next click stops rather than
        // resumes.
        resetStopAllState();
        playBackLayout.initeData(currentNode,  startTime, stopTime, seekBar, timeZoneType, videoListResult);
        titleText.setText(currentNode.getName());
        playBackLayout.playBack();
        // Single-device playback always begins with sound off; the sound icon follows through the
        // isAudio callback.
        playBackLayout.setIsAudio(false);
        queryExpireState();
    }

    public void startPlayBackAll(TDateTime startTime, TDateTime stopTime, int timeZoneType,
                                 List<VideoListResult> videoListResults) {
        // Title and page playback are set in the callback rather than right away, so they happen
        // only after the layout calls complete on the StopLisenter.
        if(playNodes == null) {
            return;
        }

        resetStopAllState();
        playBackLayout.initeData(playNodes, startTime, stopTime, seekBar, timeZoneType,
                videoListResults, new StopLisenter() {
                    @Override
                    public void complete(VideoCanvas videoCanvas) {
                        if (playNodes.size() > 0) {
                            // The first node's name stands for the whole group; with an empty list
                            // the default title is shown.
                            titleText.setText(playNodes.get(0).getName());
                        } else {
                            titleText.setText(defaultTitle);
                        }

                        playBackLayout.playAllPage();
                    }
                });

        queryExpireState();
    }

    class PlaybackStateListener implements StateChangeListener {
        /**
         * Maps a state code to display text, for example -102 gives the password error text and 10
         * gives buffering; any code not listed, such as 5, falls back to the connect-fail text.
         */
        String stateToString(int state) {
            if (state == 1)
                return activity.getString(R.string.connecting);
            if (state == 2)
                return activity.getString(R.string.playing);
            if (state == 3)
                return activity.getString(R.string.connect_fail);
            if (state == 4)
                return activity.getString(R.string.stop);
            if (state == -102)
                return activity.getString(R.string.passworderro);
            if (state == -101)
                return activity.getString(R.string.usererro);
            if (state == -111)
                return activity
                        .getString(R.string.NPC_D_MPI_MON_ERROR_REJECT_ACCESS);
            if (state == 0)
                return activity.getString(R.string.ready);
            if (state == 10)
                return activity.getString(R.string.buffering);
            return activity.getString(R.string.connect_fail);
        }

        @Override
        public void stateChange(int userData, int chid, String err,
                                String listenPort, int mLen) {
            // The chid argument carries the state code; only code 2 lets the sensor rotate the
            // screen, every other code locks it to portrait, so leaving the playing state returns
            // the screen to portrait.
            playState = chid;
            if (chid == 2)
                activityContext
                        .setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
            else
                activityContext
                        .setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        @Override
        public void isTalk(int isAdmin, boolean isListening) {
        }

        @Override
        public void isRecord(int isAdmin, boolean isRecord) {
            // Only the icon changes here; the record button click relies on this callback to show
            // the recording state.
            if(isRecord) {
                recordButton.setImageResource(R.drawable.playback_cut_stay);
            } else {

                recordButton.setImageResource(R.drawable.playback_cut);
            }
        }

        @Override
        public void isAudio(int isAdmin, boolean isAudio) {
            if(isAudio) {
                soundButton.setImageResource(R.drawable.playview_cloud_sound_h);
            } else {
                soundButton.setImageResource(R.drawable.playview_cloud_sound);
            }
        }

        @Override
        public void isPlaying(int isAdmin, boolean isPlaying) {
            // A true value shows the playview_play drawable and false shows playview_puase.
            if(isPlaying) {
                playButton.setImageResource(R.drawable.playview_play);
            } else {
                playButton.setImageResource(R.drawable.playview_puase);
            }
        }

        @Override
        public void showControlBtn(int isAdmin, boolean isShow) {
            Log.w(logTag + "isShow", "isShow :---->" + isShow);
        }

        @Override
        public void isMainStream(int isAdmin, int eHistoryStream) {
        }
    }

    public void initPlayer() {

        playBackLayout = rootView.findViewById(R.id.play_layout);
        playBackLayout.setTitleView(titleText);
        playBackLayout.setFgPlayBack(this);
        playBackLayout.setStateChangeListener(new PlaybackStateListener());
        // Passes false for the last argument and the current node list, which is usually still
        // empty at this point since the view is built before any start call.
        playBackLayout.initeData(activityContext, playNodes, false);

        // Falls back to 4 rows per page when no value has been saved by setRowTotal.
        int rowTotal = preferences.getInt(ROW_TOTAL_KEY, ROW_TOTAL_DEFAULT);
        playBackLayout.setOnePageNum(rowTotal);
        // Applied once with the current configuration so a fragment created in landscape starts in
        // full-screen mode without waiting for a change.
        applyOrientation(getResources().getConfiguration());
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        applyOrientation(newConfig);
    }

    public void applyOrientation(Configuration newConfig) {
        // Landscape hides the title and menu bars, closes the sliding menu to its content and
        // turns off swiping so a swipe cannot open it over the video; portrait shows the bars and
        // turns swiping back on.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            isLandscape = true;
            titleLayout.setVisibility(View.GONE);
            menuLayout.setVisibility(View.GONE);
            if (slidingMenu != null) {
                slidingMenu.showContent();
                slidingMenu.setSlidingEnabled(false);
            }
            setFullScreen(isLandscape);
            playBackLayout.setLand(isLandscape);
        } else {
            isLandscape = false;
            titleLayout.setVisibility(View.VISIBLE);
            menuLayout.setVisibility(View.VISIBLE);
            if (slidingMenu != null) {slidingMenu.setSlidingEnabled(true);}
            setFullScreen(isLandscape);
            playBackLayout.setLand(isLandscape);
        }
    }

    public void setFullScreen(boolean isFullScreen) {
        Window myWindow = activity.getWindow();
        WindowManager.LayoutParams param = myWindow.getAttributes();

        // FLAG_FULLSCREEN is changed through the window attributes, while FLAG_LAYOUT_NO_LIMITS,
        // which lets content be laid out past the screen decorations, is added or cleared
        // alongside it so both go on or off together.
        if (!isFullScreen) {
            param.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
            myWindow.setAttributes(param);
            myWindow.clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        } else {
            param.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
            myWindow.setAttributes(param);
            myWindow.addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        }
    }

    public void resetStopAllState() {
        allStopped = false;
        stopAllButton.setImageResource(R.drawable.liveview_stop);
    }

    @Override
    public void onPause() {
        if(playBackLayout != null) {
            // Asks the layout to stop with a 5000 ms delay, and onResume calls stopDelayed with
            // false and 0 on the same layout.
            playBackLayout.stopDelayed(true, 5000);
        }
        super.onPause();
        Log.i("ActivityFragment", logTag + "--->onPause");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // 开关录像
            case R.id.btn_record:
                try {
                    // record returns whether recording is now on; only the off case resets the
                    // icon here, and the on icon comes from the isRecord callback.
                    boolean isRecording = playBackLayout.record();
                    if (!isRecording) {
                        recordButton
                                .setImageResource(R.drawable.playback_cut);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

                break;
            case R.id.btn_snap:
                try {
                    playBackLayout.snap();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

            case R.id.playview_cloud_stop:
                playBackLayout.playAndStop();
                break;

            case R.id.playview_cloud_stop_all:
                // Toggles: from the stopped state it plays every stream again and shows the stop
                // icon, otherwise it stops them all and shows the play icon, so two clicks restore
                // the starting state.
                if (allStopped) {
                    playBackLayout.PlayAll();
                    allStopped = false;
                    stopAllButton.setImageResource(R.drawable.liveview_stop);
                } else {
                    allStopped = true;
                    playBackLayout.StopAll();
                    stopAllButton.setImageResource(R.drawable.liveview_play);
                }
                break;

            case R.id.playview_cloud_sound:
                playBackLayout.setAudio();
                break;

            case R.id.menu_btn1:
                // Started through the host activity with request code 3, so its result goes to the
                // activity's onActivityResult, not to this fragment's.
                getActivity().startActivityForResult(new Intent(activityContext, AcAddToPlay.class).putExtra("isPlayBack", true), 3);
                break;
            case R.id.menu_btn:
                if (slidingMenu != null) {
                    slidingMenu.toggle();
                }
                break;
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
    }

    /**
     * Saves the value synchronously with commit; the layout reads it only in initPlayer, so a new
     * value is applied when the player is next set up.
     */
    public void setRowTotal(int rowTotal) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt(ROW_TOTAL_KEY, rowTotal);
        editor.commit();
    }

    public void stopPlayback() {
        playBackLayout.stopRun();
        // The title is reset only while the fragment is visible.
        if(this.isVisible()) {
            titleText.setText(defaultTitle);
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
        super.onStop();
        Log.i("slide", logTag +"--->onStop");
    }

    /**
     * Returns 0 when the player was never set up, so onDestroy can call it safely before the view
     * exists.
     */
    public long getDataCount(){
        if (playBackLayout == null)
            return 0;
        return playBackLayout.getDataCount();
    }

    public  void  stopPlaying(){
        // Clears the run flag first, then stops after only 100 ms, much sooner than the 5000 ms
        // used by onPause and onDestroy.
        playBackLayout.setRun(false);
        playBackLayout.stopDelayed(true, 100);
    }
    @Override
    public void onResume() {
        Log.i("ActivityFragment", logTag +"--->onResume");
        if(playBackLayout != null) {
            // Calls stopDelayed with false and 0 before polling the state again with
            // startGetState.
            playBackLayout.stopDelayed(false,0);
            playBackLayout.startGetState();
        }
        super.onResume();

    }

    @Override
    public void onStart() {
        Log.i("ActivityFragment", logTag +"--->onStart");
        super.onStart();
    }

    @Override
    public void onDestroy() {

        if (playBackLayout != null) {
            playBackLayout.stopDelayed(true, 5000);
        }
        Log.i("ActivityFragment", logTag +"--->onDestroy");

        super.onDestroy();
        // Runs after super.onDestroy so the application receives the layout's byte count as the
        // fragment goes away.
        appMain.setPlayedBytes(getDataCount());
    }

    @Override
    public void onDestroyView() {
        Log.i("ActivityFragment", logTag +"--->onDestroyView");

        super.onDestroyView();
    }

    @Override
    public View getView() {
        Log.i("ActivityFragment", logTag +"--->getView");
        return super.getView();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 4660 is the request code that showExpireDialog uses when it starts the activity from its
        // confirm button, so a return from there repeats the expiry check.
        if(requestCode == 4660) {
            // 从支付页面返回
            queryExpireState();
        }
    }

    /**
     * 当回放的设备时长到期，会提示
     */
    public void queryExpireState() {
        // 一天提示一次
        String oldTime = PreferenceUtils.getString(activityContext, "showTipTime", null);

        // Days are compared as formatted yyyy-MM-dd strings, so a check is skipped only when the
        // saved string equals today's; a missing or empty value always lets the query run.
        Date dt = new Date();
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        String newTime = simpleDateFormat.format(dt);
        if(!TextUtils.isEmpty(oldTime) && newTime.equals(oldTime)) {
            return;
        }

        // Collects the umid of each node in list order; an empty list still sends a query with an
        // empty uids array.
        String[] uids = new String[playNodes.size()];
        int i = 0;
        for (PlayNode node : playNodes) {
            uids[i++] = node.umid;
        }

        queryUidState(uids);
    }

    /**
     * Sends a JSON body holding the user's full name as user_id and the umids as a uids array; the
     * Handler is built with the current thread's looper, so the reply is handled on that thread,
     * normally the UI thread.
     */
    public void queryUidState(String[] uids) {
        JSONObject msgObj = new JSONObject();
        msgObj.put("user_id", ClientCore.getInstance().getUserInfo().getFullName());
        JSONArray uidArray = new JSONArray();
        uidArray.addAll(Arrays.asList(uids));
        msgObj.put("uids", uidArray);

        String msg = msgObj.toJSONString();
        ClientCore.getInstance().sendCloudJsonStr("/iot/uid/date/query", msg, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                ResponseNewBaseDictionary recvDirectory = (ResponseNewBaseDictionary) msg.obj;
                // A missing reply or any code other than 200 ends handling without showing
                // anything.
                if( recvDirectory == null || recvDirectory.code != 200) {
                    return;
                }

                JSONArray stateItemArray = JSON.parseArray(recvDirectory.data.toString());
                if(stateItemArray.size() <= 0) {
                    return;
                }

                // Only the first returned item is checked
                JSONObject stateItem = stateItemArray.getJSONObject(0);
                String uid = stateItem.getString("uid");
                int uidState = stateItem.getInteger("state");
                String expire_date = stateItem.getString("expire_date");

                // State 2 shows the dialog with false passed to setCancelVisible and note type 1,
                // state 3 passes true with note type 0, and any other state shows nothing.
                switch (uidState) {
                    case 2:
                        showExpireDialog(uid, expire_date, false, 1);
                        break;
                    case 3:
                        showExpireDialog(uid, expire_date, true, 0);
                        break;
                }
            }
        });


    }

    public void showExpireDialog(final String uid, String dateString, boolean state, int noteType) {
        ConfirmDialog expireDialog = new ConfirmDialog(activityContext);
        expireDialog.setUmid(uid);

        // Outside a Chinese locale the server's yyyy-MM-dd HH:mm:ss text is rewritten as
        // MM/dd/yyyy HH:mm:ss; if parsing fails the string is shown unchanged.
        if(!PermissionUtil.isChineseLocale((Context) activityContext)) {
            try {
                Date date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(dateString);
                dateString = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss").format(date);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        expireDialog.setDate(dateString);
        expireDialog.setCancelVisible(state);
        expireDialog.setNoteType(noteType);

        expireDialog.setListener(new ConfirmDialog.ConfirmListener() {
            @Override
            public void onConfirmClick(View v) {
                switch (v.getId()) {
                    // Cancel stores today's date under showTipTime, which is the only place that
                    // key is written, so queryExpireState stays silent for the rest of the day
                    // only after a cancel.
                    case R.id.bt_cancel:

                        Date dt = new Date();
                        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
                        String newTime = simpleDateFormat.format(dt);
                        PreferenceUtils.putString(activityContext, "showTipTime", newTime);
                        break;
                    case R.id.bt_confirm:
                        Intent confirmIntent = new Intent(activityContext, PayDraveZaActivity.class);
                        confirmIntent.putExtra("umid", uid);
                        confirmIntent.putExtra("channel", 1);
                        confirmIntent.putExtra("pt", "103");
                        // Started from the fragment rather than the activity so the result comes
                        // back to this fragment's onActivityResult under request code 4660.
                        startActivityForResult(confirmIntent, 4660);
                        break;
                }
            }
        });

        expireDialog.show();
    }
}
