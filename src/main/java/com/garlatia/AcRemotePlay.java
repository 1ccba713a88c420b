/*
 * Plays back one device's recordings in a PlayBackLayout, driven from the launching intent.
 * onCreate wires the views and the state listener, then calls play(), which a subclass can replace
 * to choose the title, device and file or range; both paths end in startPlay. startPlay looks the
 * device up in the application's node tree and turns a given file into its own start and end
 * times. It then sets up the layout and starts playback. The play/pause button toggles the layout,
 * its icon follows the layout's isPlaying callback, and onDestroy stops the layout.
 */
package com.garlatia;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.Player.Source.TDateTime;
import com.Player.Source.TVideoFile;
import com.eyeview.R;
import com.garlatia.entity.PlayBackLayout;
import com.garlatia.entity.PlayNode;
import com.garlatia.entity.Show;
import com.garlatia.entity.StateChangeListener;
import com.garlatia.entity.VideoListResult;
import com.garlatia.utils.NodeUtils;
import com.garlatia.utils.SeekTimeBar;

import java.util.ArrayList;
import java.util.List;

/**
 * Plays one device's recordings: the range in "startTime"/"endTime", or the file tapped in
 * AcRemoteSearchList. "currentId" is the device, "title" the screen title.
 */
public class AcRemotePlay extends Activity implements View.OnClickListener {

    PlayBackLayout playBackLayout;
    SeekTimeBar seekBar;
    ImageButton playButton;
    TextView titleView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_remote_play);
        titleView = findViewById(R.id.tv_title);
        playBackLayout = findViewById(R.id.play_layout);
        seekBar = findViewById(R.id.seekbar);
        playButton = findViewById(R.id.playview_cloud_stop);
        playButton.setOnClickListener(this);
        findViewById(R.id.back_btn).setOnClickListener(this);
        playBackLayout.setStateChangeListener(new PlayStateListener());
        // Called last, after every view and the listener are set, because startPlay writes the
        // title and drives playBackLayout and seekBar.
        play();
    }

    protected void play() {
        // The search screens give a range; the list screen gives none and leaves its file in
        // AcRemoteSearchList.selectedFile.
        TDateTime start = (TDateTime) getIntent().getSerializableExtra("startTime");
        // A non-null start passes null as the file, so the range is used. With no start,
        // AcRemoteSearchList.selectedFile is passed, and startPlay then replaces both start and
        // end with that file's times.
        startPlay(getIntent().getStringExtra("title"), getIntent().getStringExtra("currentId"),
                start == null ? AcRemoteSearchList.selectedFile : null, start,
                (TDateTime) getIntent().getSerializableExtra("endTime"));
    }

    /**
     * Copies six ints into a new TDateTime one field each, for example a file's shour, sminute and
     * ssecond become iHour, iMinute and iSecond; no range check is made.
     */
    static TDateTime toTime(int year, int month, int day, int hour, int minute, int second) {
        TDateTime time = new TDateTime();
        time.iYear = year;
        time.iMonth = month;
        time.iDay = day;
        time.iHour = hour;
        time.iMinute = minute;
        time.iSecond = second;
        return time;
    }

    /**
     * Plays the device over the range, or over the file's own span when a file is given.
     */
    protected void startPlay(String title, String deviceId, TVideoFile file, TDateTime start,
                             TDateTime end) {
        titleView.setText(title);
        PlayNode node = NodeUtils.findPlayNode(((AppMain) getApplicationContext()).getPlayNodes(), deviceId);
        // Stops with a toast when the device id is not in the tree, or when there is neither a
        // file nor a start time to play.
        if (node == null || (file == null && start == null)) {
            Show.toast(this, R.string.no_device_selected);
            return;
        }
        VideoListResult videoList = new VideoListResult();
        videoList.deviceId = deviceId;
        // A file overrides any range: its s* fields give start, its e* fields give end, and it
        // becomes the only entry in videoList.
        if (file != null) {
            start = toTime(file.syear, file.smonth, file.sday, file.shour, file.sminute, file.ssecond);
            end = toTime(file.eyear, file.emonth, file.eday, file.ehour, file.eminute, file.esecond);
            videoList.files.add(file);
        }
        // The layout first gets a one-node list and one view per page. It then gets the node, the
        // range, the seek bar, index 0 and the file list before playBack runs.
        List<PlayNode> nodes = new ArrayList<PlayNode>();
        nodes.add(node);
        playBackLayout.initeData(this, nodes, false);
        playBackLayout.setOnePageNum(1);
        playBackLayout.initeData(node, start, end, seekBar, 0, videoList);
        playBackLayout.playBack();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_btn:
                finish();
                break;
            case R.id.playview_cloud_stop:
                playBackLayout.playAndStop();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // Clears the layout's run flag and stops its playback before the activity goes away.
        playBackLayout.setRun(false);
        playBackLayout.stopRun();
        super.onDestroy();
    }

    /**
     * Only isPlaying acts, showing playview_play while playing and playview_puase otherwise; the
     * other callbacks do nothing.
     */
    class PlayStateListener implements StateChangeListener {
        @Override
        public void stateChange(int index, int state, String stateString, String title, int flag) {
        }

        @Override
        public void isMainStream(int index, int flag) {
        }

        @Override
        public void isPlaying(int index, boolean playing) {
            playButton.setImageResource(playing ? R.drawable.playview_play : R.drawable.playview_puase);
        }

        @Override
        public void isRecord(int index, boolean recording) {
        }

        @Override
        public void isTalk(int index, boolean talking) {
        }

        @Override
        public void isAudio(int index, boolean audio) {
        }

        @Override
        public void showControlBtn(int index, boolean show) {
        }
    }
}
