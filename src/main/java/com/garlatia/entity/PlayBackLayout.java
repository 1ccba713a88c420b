package com.garlatia.entity;

import android.content.Context;
import android.util.AttributeSet;

import com.Player.Core.PlayerCore;
import com.Player.Source.TDateTime;
import com.Player.Source.TVideoFile;
import com.garlatia.fragment.PlaybackFragment;
import com.garlatia.utils.SeekTimeBar;

import java.util.Calendar;
import java.util.List;

/**
 * Multi-pane playback view: PlayLayout's grid of VideoCanvas panes, paging, gestures, selection,
 * buttons and state polling, where each pane plays its device's recordings of a range and the
 * selected pane drives the seek bar. State changes reach the StateChangeListener on the UI thread.
 */
public class PlayBackLayout extends PlayLayout {

    private PlaybackFragment fgPlayBack;
    private SeekTimeBar seekBar;
    private TDateTime startTime, stopTime;

    public PlayBackLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setFgPlayBack(PlaybackFragment fgPlayBack) {
        this.fgPlayBack = fgPlayBack;
    }

    /**
     * Builds a pane for each node; play starts the first page at once.
     */
    public void initeData(Context context, List<PlayNode> nodes, boolean play) {
        nodeList = nodes;
        rebuild();
        if (play) {
            playAllPage();
        }
    }

    /**
     * Makes the node's pane (adding one for a new node) the selected one and gives it the range;
     * playBack then plays it.
     */
    public void initeData(PlayNode node, TDateTime start, TDateTime stop, SeekTimeBar bar, int type,
                          VideoListResult videoList) {
        setRange(start, stop, bar);
        int i = indexOf(node.getDeviceId());
        if (i < 0) {
            i = addCanvas(node);
            states = new int[canvas.length];
        }
        canvas[i].setPlayBackData(start, stop, type, videoList);
        showPage(i / onePageNum);
        select(i);
    }

    /**
     * Stops the panes playing now on a worker thread, then builds the panes of the new nodes,
     * each with the recordings found for its device, and calls listener.complete on the UI thread.
     */
    public void initeData(final List<PlayNode> nodes, final TDateTime start, final TDateTime stop,
                          final SeekTimeBar bar, final int type, final List<VideoListResult> videoLists,
                          final StopLisenter listener) {
        stopThen(new Runnable() {
            @Override
            public void run() {
                nodeList = nodes;
                rebuild();
                setRange(start, stop, bar);
                for (VideoCanvas c : canvas) {
                    c.setPlayBackData(start, stop, type, findVideoList(videoLists, c.DevId));
                }
                select(0);
            }
        }, listener);
    }

    private VideoListResult findVideoList(List<VideoListResult> videoLists, String devId) {
        if (videoLists != null) {
            for (VideoListResult videoList : videoLists) {
                if (videoList != null && devId.equals(videoList.deviceId)) {
                    return videoList;
                }
            }
        }
        return null;
    }

    public static long toMillis(int year, int month, int day, int hour, int minute, int second) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(year, month - 1, day, hour, minute, second);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

    public static long toMillis(TDateTime time) {
        return toMillis(time.iYear, time.iMonth, time.iDay, time.iHour, time.iMinute, time.iSecond);
    }

    private void setRange(TDateTime start, TDateTime stop, SeekTimeBar bar) {
        startTime = start;
        stopTime = stop;
        seekBar = bar;
        if (seekBar != null) {
            seekBar.setOnSeekListener(new SeekTimeBar.OnSeekListener() {
                @Override
                public void onSeek(long timeMillis) {
                    if (index < canvas.length) {
                        canvas[index].seek(timeMillis);
                    }
                }
            });
        }
    }

    /**
     * Shows the selected pane's range and recorded spans on the seek bar.
     */
    @Override
    void selected(int old, int i) {
        if (seekBar == null || startTime == null || index >= canvas.length) {
            return;
        }
        seekBar.setTimeRange(toMillis(startTime), toMillis(stopTime));
        VideoListResult videoList = canvas[index].getVideoList();
        if (videoList != null) {
            for (TVideoFile f : videoList.files) {
                seekBar.addSegment(toMillis(f.syear, f.smonth, f.sday, f.shour, f.sminute, f.ssecond),
                        toMillis(f.eyear, f.emonth, f.eday, f.ehour, f.eminute, f.esecond));
            }
        }
    }

    /**
     * Connecting or playing (a buffering pane does not count here).
     */
    @Override
    boolean isActive(int state) {
        return state == PlayerCore.STATE_CONNECTING || state == PlayerCore.STATE_PLAYING;
    }

    /**
     * Playback leaves the nodes' states alone.
     */
    @Override
    void keepState(PlayNode node, int state) {
    }

    @Override
    public void setOnePageNum(int onePageNum) {
        this.onePageNum = Math.max(1, onePageNum);
        page = index / this.onePageNum;
        updateVisibility();
    }

    @Override
    void playPane(int i) {
        canvas[i].playBack();
    }

    public void playBack() {
        if (index < canvas.length) {
            canvas[index].playBack();
        }
        startGetState();
    }

    /**
     * Plays the page shown, without the live layout's restart of the run and a pending stop.
     */
    @Override
    public void playCurrentPage() {
        playPage();
    }

    public void playAllPage() {
        playPage();
    }

    /**
     * Pauses or resumes the selected pane; a stopped pane plays again.
     */
    @Override
    public void playAndStop() {
        if (index >= canvas.length) {
            return;
        }
        VideoCanvas c = canvas[index];
        int state = c.getState();
        if (state == PlayerCore.STATE_PLAYING) {
            c.setPause(c.isPlaying());
        } else if (state != PlayerCore.STATE_CONNECTING) {
            c.playBack();
        }
        startGetState();
    }

    @Override
    public void stopRun() {
        handler.removeCallbacks(stateRunnable);
        StopAll();
    }

    /**
     * Also moves the seek bar to the selected pane's play time while it plays.
     */
    @Override
    void pollStates() {
        super.pollStates();
        if (seekBar != null && index < canvas.length && states[index] == PlayerCore.STATE_PLAYING) {
            seekBar.setCurrentTime(canvas[index].getPlayTime());
        }
    }
}
