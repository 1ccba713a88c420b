package com.garlatia.entity;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.Player.Source.TDateTime;
import com.Player.Source.TVideoFile;
import com.eyeview.R;
import com.garlatia.fragment.PlaybackFragment;
import com.garlatia.utils.SeekTimeBar;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Multi-pane playback view: one VideoCanvas per device, onePageNum panes per page in a square
 * grid (a fling turns the page, a tap selects a pane), the selected pane drives the buttons and
 * the seek bar. State changes reach the StateChangeListener on the UI thread.
 */
public class PlayBackLayout extends ViewGroup {

    public VideoCanvas[] canvas = new VideoCanvas[0];
    public int index;
    private int onePageNum = 4;
    private int page;
    private boolean land;
    private boolean isRun = true;
    private boolean stoppedByDelay;
    private List<PlayNode> nodeList = new ArrayList<PlayNode>();
    private int[] states = new int[0];
    private boolean lastPlaying, lastRecording;

    private TextView titleView;
    private PlaybackFragment fgPlayBack;
    private StateChangeListener stateChangeListener;
    private SeekTimeBar seekBar;
    private TDateTime startTime, stopTime;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final GestureDetector gestureDetector;

    private final Runnable stateRunnable = new Runnable() {
        @Override
        public void run() {
            pollStates();
            if (isRun) {
                handler.postDelayed(this, 500);
            }
        }
    };

    private final Runnable delayedStop = new Runnable() {
        @Override
        public void run() {
            for (VideoCanvas c : canvas) {
                int state = c.getState();
                stoppedByDelay |= state == 1 || state == 2;
            }
            StopAll();
        }
    };

    public PlayBackLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                select(canvasAt(e.getX(), e.getY()));
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                if (Math.abs(velocityX) > Math.abs(velocityY)) {
                    showPage(page + (velocityX < 0 ? 1 : -1));
                }
                return true;
            }
        });
    }

    public void setTitleView(TextView titleView) {
        this.titleView = titleView;
    }

    public void setFgPlayBack(PlaybackFragment fgPlayBack) {
        this.fgPlayBack = fgPlayBack;
    }

    public void setStateChangeListener(StateChangeListener stateChangeListener) {
        this.stateChangeListener = stateChangeListener;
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
            i = canvas.length;
            VideoCanvas[] grown = new VideoCanvas[i + 1];
            System.arraycopy(canvas, 0, grown, 0, i);
            grown[i] = newCanvas(node);
            canvas = grown;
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
        final VideoCanvas[] old = canvas;
        new Thread() {
            @Override
            public void run() {
                for (VideoCanvas c : old) {
                    c.stop();
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        nodeList = nodes;
                        rebuild();
                        setRange(start, stop, bar);
                        for (VideoCanvas c : canvas) {
                            c.setPlayBackData(start, stop, type, findVideoList(videoLists, c.DevId));
                        }
                        select(0);
                        listener.complete(canvas.length > 0 ? canvas[0] : null);
                    }
                });
            }
        }.start();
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

    private VideoCanvas newCanvas(PlayNode node) {
        VideoCanvas c = new VideoCanvas(getContext());
        c.setNode(node);
        addView(c);
        return c;
    }

    private void rebuild() {
        removeAllViews();
        canvas = new VideoCanvas[nodeList.size()];
        for (int i = 0; i < canvas.length; i++) {
            canvas[i] = newCanvas(nodeList.get(i));
        }
        states = new int[canvas.length];
        index = 0;
        page = 0;
        updateVisibility();
    }

    private int indexOf(String devId) {
        for (int i = 0; i < canvas.length; i++) {
            if (devId.equals(canvas[i].DevId)) {
                return i;
            }
        }
        return -1;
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
    private void refreshSeekBar() {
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

    private void select(int i) {
        if (i < 0 || i >= canvas.length) {
            return;
        }
        if (index < canvas.length) {
            canvas[index].setBackgroundColor(Color.BLACK);
        }
        index = i;
        VideoCanvas c = canvas[i];
        c.setBackgroundColor(Color.GREEN);
        if (titleView != null && c.getNode() != null) {
            titleView.setText(c.getNode().getName());
        }
        refreshSeekBar();
        lastPlaying = c.isPlaying();
        lastRecording = c.isRecording();
        if (stateChangeListener != null) {
            stateChangeListener.isPlaying(i, lastPlaying);
            stateChangeListener.isRecord(i, lastRecording);
            stateChangeListener.isAudio(i, c.isAudio());
        }
        if (land) {
            updateVisibility();
        }
    }

    private int pageCount() {
        return Math.max(1, (canvas.length + onePageNum - 1) / onePageNum);
    }

    /**
     * Turns to page p: the panes of the old page stop and, while running, the new page plays.
     */
    private void showPage(int p) {
        if (p < 0 || p >= pageCount() || p == page) {
            return;
        }
        boolean playing = false;
        for (int i = page * onePageNum; i < Math.min(canvas.length, (page + 1) * onePageNum); i++) {
            playing |= canvas[i].getState() == 1 || canvas[i].getState() == 2;
            canvas[i].stop();
        }
        page = p;
        updateVisibility();
        select(page * onePageNum);
        if (playing && isRun) {
            playAllPage();
        }
    }

    private void updateVisibility() {
        for (int i = 0; i < canvas.length; i++) {
            boolean shown = land ? i == index : i / onePageNum == page;
            canvas[i].setVisibility(shown ? View.VISIBLE : View.GONE);
        }
        requestLayout();
    }

    private int canvasAt(float x, float y) {
        for (int i = 0; i < canvas.length; i++) {
            VideoCanvas c = canvas[i];
            if (c.getVisibility() == View.VISIBLE && x >= c.getLeft() && x < c.getRight()
                    && y >= c.getTop() && y < c.getBottom()) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return gestureDetector.onTouchEvent(event);
    }

    private int columns() {
        return land ? 1 : (int) Math.ceil(Math.sqrt(onePageNum));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        int height = getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);
        setMeasuredDimension(width, height);
        int columns = columns();
        for (VideoCanvas c : canvas) {
            c.measure(MeasureSpec.makeMeasureSpec(width / columns, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(height / columns, MeasureSpec.EXACTLY));
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int columns = columns();
        int cellWidth = (r - l) / columns;
        int cellHeight = (b - t) / columns;
        for (int i = 0; i < canvas.length; i++) {
            int position = land ? 0 : i % onePageNum;
            int x = position % columns * cellWidth;
            int y = position / columns * cellHeight;
            canvas[i].layout(x, y, x + cellWidth, y + cellHeight);
        }
    }

    public void setOnePageNum(int onePageNum) {
        this.onePageNum = Math.max(1, onePageNum);
        page = index / this.onePageNum;
        updateVisibility();
    }

    public void setLand(boolean land) {
        this.land = land;
        updateVisibility();
    }

    public void playBack() {
        if (index < canvas.length) {
            canvas[index].playBack();
        }
        startGetState();
    }

    public void playAllPage() {
        for (int i = page * onePageNum; i < Math.min(canvas.length, (page + 1) * onePageNum); i++) {
            canvas[i].playBack();
        }
        startGetState();
    }

    public void PlayAll() {
        playAllPage();
    }

    public void StopAll() {
        for (VideoCanvas c : canvas) {
            c.stop();
        }
        pollStates();
    }

    /**
     * Pauses or resumes the selected pane; a stopped pane plays again.
     */
    public void playAndStop() {
        if (index >= canvas.length) {
            return;
        }
        VideoCanvas c = canvas[index];
        int state = c.getState();
        if (state == 2) {
            c.setPause(c.isPlaying());
        } else if (state != 1) {
            c.playBack();
        }
        startGetState();
    }

    public void setIsAudio(boolean audio) {
        if (index < canvas.length) {
            canvas[index].setAudio(audio);
            if (stateChangeListener != null) {
                stateChangeListener.isAudio(index, audio);
            }
        }
    }

    public void setAudio() {
        if (index < canvas.length) {
            setIsAudio(!canvas[index].isAudio());
        }
    }

    /**
     * Starts or stops recording the selected pane; returns whether it records now.
     */
    public boolean record() {
        if (index >= canvas.length) {
            return false;
        }
        lastRecording = canvas[index].record();
        if (stateChangeListener != null) {
            stateChangeListener.isRecord(index, lastRecording);
        }
        return lastRecording;
    }

    public void snap() {
        if (index < canvas.length) {
            String path = canvas[index].snap();
            Show.toast(getContext(), path != null ? R.string.playback_snap_saved
                    : R.string.playback_snap_failed);
        }
    }

    /**
     * stop true stops every pane after delay ms (they play again on stopDelayed(false, 0) if they
     * were playing); false cancels a pending stop.
     */
    public void stopDelayed(boolean stop, int delay) {
        handler.removeCallbacks(delayedStop);
        if (stop) {
            handler.postDelayed(delayedStop, delay);
        } else if (stoppedByDelay) {
            stoppedByDelay = false;
            if (isRun) {
                playAllPage();
            }
        }
    }

    public void stopRun() {
        handler.removeCallbacks(stateRunnable);
        StopAll();
    }

    public void setRun(boolean run) {
        isRun = run;
    }

    public long getDataCount() {
        long count = 0;
        for (VideoCanvas c : canvas) {
            count += c.getDataCount();
        }
        return count;
    }

    public void startGetState() {
        handler.removeCallbacks(stateRunnable);
        handler.post(stateRunnable);
    }

    /**
     * Shows each pane's state text and reports what changed: every pane's state, and the
     * selected pane's playing and recording flags and play time.
     */
    private void pollStates() {
        for (int i = 0; i < canvas.length; i++) {
            int state = canvas[i].getState();
            if (state != states[i]) {
                states[i] = state;
                String text = VideoCanvas.getStateText(getContext(), state);
                canvas[i].showState(text);
                if (stateChangeListener != null) {
                    PlayNode node = canvas[i].getNode();
                    stateChangeListener.stateChange(i, state, text,
                            node == null ? "" : node.getName(), 0);
                }
            }
        }
        if (index >= canvas.length) {
            return;
        }
        VideoCanvas c = canvas[index];
        if (c.isPlaying() != lastPlaying) {
            lastPlaying = !lastPlaying;
            if (stateChangeListener != null) {
                stateChangeListener.isPlaying(index, lastPlaying);
            }
        }
        if (c.isRecording() != lastRecording) {
            lastRecording = !lastRecording;
            if (stateChangeListener != null) {
                stateChangeListener.isRecord(index, lastRecording);
            }
        }
        if (seekBar != null && states[index] == 2) {
            seekBar.setCurrentTime(c.getPlayTime());
        }
    }
}
