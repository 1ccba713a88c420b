package com.garlatia.entity;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.Player.Core.PlayerCore;
import com.eyeview.R;
import com.garlatia.ui.component.PageIndicatorView;

import java.util.ArrayList;
import java.util.List;

/**
 * The live multi-pane view: one VideoCanvas per node, onePageNum panes (1, 4, 9 or 16) per page
 * in a square grid. Only the page shown plays; a fling turns the page, a tap selects a pane, and
 * the selected pane takes the buttons (stop/play, sound, record, snapshot, stream type, PTZ,
 * talk). Pane states are polled and reach the StateChangeListener on the UI thread. The grid,
 * paging, gestures, selection, buttons and state polling serve PlayBackLayout too, which extends it.
 */
public class PlayLayout extends ViewGroup {

    public VideoCanvas[] canvas = new VideoCanvas[0];
    public int index;
    int onePageNum = 4;
    int page;
    private boolean land;
    boolean isRun = true;
    boolean stoppedByDelay;
    List<PlayNode> nodeList = new ArrayList<PlayNode>();
    int[] states = new int[0];
    private boolean lastPlaying, lastRecording;
    /** The pane whose device talk is open, or -1. */
    private int talkIndex = -1;

    private PageIndicatorView pageIndicatorView;
    private TextView titleView;
    private Handler refreshHandler;
    private ShowStopLayoutListener showListener;
    private StateChangeListener stateChangeListener;
    private CanvasSelectListener canvasSelectListener;

    final Handler handler = new Handler(Looper.getMainLooper());
    private final GestureDetector gestureDetector;

    public interface ShowStopLayoutListener {
        void isMoveVisibleListener(boolean visible);

        void showStateListener(boolean show);

        void isStop(boolean stop);
    }

    final Runnable stateRunnable = new Runnable() {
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
                stoppedByDelay |= isActive(c.getState());
            }
            StopAll();
        }
    };

    public PlayLayout(Context context, AttributeSet attrs) {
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

    /**
     * The fragment showing the layout; the layout needs nothing of it (it reports through its
     * listeners).
     */
    public void setFgPlay(Fragment fgPlay) {
    }

    public void setPageIndicatorView(PageIndicatorView pageIndicatorView) {
        this.pageIndicatorView = pageIndicatorView;
        updateVisibility();
    }

    public void setRefreshListhandler(Handler refreshHandler) {
        this.refreshHandler = refreshHandler;
    }

    public void setTitleView(TextView titleView) {
        this.titleView = titleView;
    }

    public void setShowListener(ShowStopLayoutListener showListener) {
        this.showListener = showListener;
    }

    public void setStateChangeListener(StateChangeListener stateChangeListener) {
        this.stateChangeListener = stateChangeListener;
    }

    public void setCanvasSelectListener(CanvasSelectListener canvasSelectListener) {
        this.canvasSelectListener = canvasSelectListener;
    }

    /**
     * Builds a pane for each node (the panes shown before stop) and selects selectedIndex (the
     * first pane when it is out of range); play starts the page of the selected pane.
     */
    public void initeData(Context context, List<PlayNode> nodes, int selectedIndex, boolean play) {
        for (int i = 0; i < canvas.length; i++) {
            stopPane(i);
        }
        nodeList = new ArrayList<PlayNode>(nodes);
        stoppedByDelay = false;
        rebuild();
        select(selectedIndex >= 0 && selectedIndex < canvas.length ? selectedIndex : 0);
        if (play) {
            playCurrentPage();
        }
        if (refreshHandler != null) {
            refreshHandler.sendEmptyMessage(0);
        }
    }

    /**
     * Stops the panes playing now on a worker thread, then builds the panes of the nodes (a
     * single node gets one pane per page) and calls listener.complete with the selected pane (null
     * when there is none) on the UI thread.
     */
    public void initeData(final Context context, List<PlayNode> nodes, final boolean play,
                          final int selectedIndex, final StopLisenter listener) {
        final List<PlayNode> newNodes = new ArrayList<PlayNode>(nodes);
        stopThen(new Runnable() {
            @Override
            public void run() {
                if (newNodes.size() == 1) {
                    setOnePageNum(1);
                }
                initeData(context, newNodes, selectedIndex, play);
            }
        }, listener);
    }

    /**
     * Stops the panes playing now on a worker thread, then runs build and calls listener.complete
     * with the selected pane (null when there is none) on the UI thread.
     */
    void stopThen(final Runnable build, final StopLisenter listener) {
        final VideoCanvas[] old = canvas;
        closeTalk();
        new Thread() {
            @Override
            public void run() {
                for (VideoCanvas c : old) {
                    c.stop();
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        build.run();
                        listener.complete(canvas.length > 0 ? canvas[index] : null);
                    }
                });
            }
        }.start();
    }

    /**
     * Makes the node's pane (adding one for a node not shown yet) the selected one and shows its
     * page; play then plays it.
     */
    public void initeData(PlayNode node, int selectedIndex) {
        int i = indexOf(node.getDeviceId());
        if (i < 0) {
            i = addCanvas(node);
            int[] grownStates = new int[i + 1];
            System.arraycopy(states, 0, grownStates, 0, i);
            states = grownStates;
            nodeList.add(node);
        }
        if (selectedIndex >= 0 && selectedIndex < canvas.length) {
            i = selectedIndex;
        }
        showPage(i / onePageNum);
        updateVisibility();
        select(i);
    }

    public List<PlayNode> getNodeList() {
        return nodeList;
    }

    /**
     * The nodes that play (or buffer), with their states: what is played again on the next start.
     */
    public List<PlayNode> getMemoryNodeList() {
        List<PlayNode> playing = new ArrayList<PlayNode>();
        for (PlayNode node : nodeList) {
            if (node.nodeState == PlayerCore.STATE_PLAYING || node.nodeState == 10) {
                playing.add(node);
            }
        }
        return playing;
    }

    private VideoCanvas newCanvas(PlayNode node) {
        VideoCanvas c = new VideoCanvas(getContext());
        c.setNode(node);
        addView(c);
        return c;
    }

    /**
     * Adds a pane for the node after the others; returns its index.
     */
    int addCanvas(PlayNode node) {
        VideoCanvas[] grown = new VideoCanvas[canvas.length + 1];
        System.arraycopy(canvas, 0, grown, 0, canvas.length);
        grown[canvas.length] = newCanvas(node);
        canvas = grown;
        return canvas.length - 1;
    }

    /**
     * One pane for each node of nodeList; the first page shows, index 0.
     */
    void rebuild() {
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

    int indexOf(String devId) {
        for (int i = 0; i < canvas.length; i++) {
            if (devId.equals(canvas[i].DevId)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Whether a pane in this state plays or is on its way to (connecting, playing, buffering).
     */
    boolean isActive(int state) {
        return state == PlayerCore.STATE_CONNECTING || state == PlayerCore.STATE_PLAYING || state == 10;
    }

    void select(int i) {
        if (i < 0 || i >= canvas.length) {
            return;
        }
        int old = index;
        if (old < canvas.length) {
            canvas[old].setBackgroundColor(Color.BLACK);
        }
        index = i;
        VideoCanvas c = canvas[i];
        c.setBackgroundColor(Color.GREEN);
        if (titleView != null && c.getNode() != null) {
            titleView.setText(c.getNode().getName());
        }
        selected(old, i);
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

    /**
     * Pane i took the selection from pane old: tells the CanvasSelectListener.
     */
    void selected(int old, int i) {
        if (canvasSelectListener != null) {
            canvasSelectListener.onCanvasSelect(old, i);
        }
    }

    private int pageCount() {
        return Math.max(1, (canvas.length + onePageNum - 1) / onePageNum);
    }

    private boolean onPage(int i) {
        return i / onePageNum == page;
    }

    /**
     * Shows onePageNum panes per page at page p: the panes that leave the screen stop and, when
     * one of the old page played, the panes of the new page play.
     */
    private void showPanes(int onePageNum, int p) {
        boolean playing = false;
        boolean[] shown = new boolean[canvas.length];
        for (int i = 0; i < canvas.length; i++) {
            shown[i] = onPage(i);
            playing |= shown[i] && isActive(canvas[i].getState());
        }
        this.onePageNum = Math.max(1, onePageNum);
        page = Math.min(p, pageCount() - 1);
        for (int i = 0; i < canvas.length; i++) {
            if (shown[i] && !onPage(i)) {
                stopPane(i);
            }
        }
        updateVisibility();
        if (playing && isRun) {
            playCurrentPage();
        }
    }

    void showPage(int p) {
        if (p < 0 || p >= pageCount() || p == page) {
            return;
        }
        showPanes(onePageNum, p);
        select(page * onePageNum);
    }

    void updateVisibility() {
        for (int i = 0; i < canvas.length; i++) {
            boolean shown = land ? i == index : onPage(i);
            canvas[i].setVisibility(shown ? View.VISIBLE : View.GONE);
        }
        if (pageIndicatorView != null) {
            pageIndicatorView.setTotalPage(pageCount());
            pageIndicatorView.setCurrentPage(page);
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

    /**
     * onePageNum panes per page, on the page of the selected pane.
     */
    public void setOnePageNum(int onePageNum) {
        showPanes(onePageNum, index / Math.max(1, onePageNum));
    }

    /**
     * One pane per page, showing the pane canvasIndex.
     */
    public void setOnePageOneNum(int canvasIndex) {
        showPanes(1, canvasIndex);
        select(canvasIndex);
    }

    public void setLand(boolean land) {
        this.land = land;
        updateVisibility();
    }

    void playPane(int i) {
        VideoCanvas c = canvas[i];
        if (c.DevId == null || isActive(c.getState())) {
            return;
        }
        c.player.Play(c.DevId, c.player.GetStreamType());
        if (c.isAudio()) {
            c.player.OpenAudio();
        }
    }

    private void stopPane(int i) {
        if (i == talkIndex) {
            closeTalk();
        }
        canvas[i].stop();
    }

    /**
     * Plays the selected pane; an explicit play cancels a pending delayed stop.
     */
    public void play() {
        isRun = true;
        stoppedByDelay = false;
        handler.removeCallbacks(delayedStop);
        if (index < canvas.length) {
            playPane(index);
        }
        startGetState();
    }

    public void playCurrentPage() {
        isRun = true;
        stoppedByDelay = false;
        handler.removeCallbacks(delayedStop);
        playPage();
    }

    /**
     * Plays each pane of the page shown and polls their states.
     */
    void playPage() {
        for (int i = page * onePageNum; i < Math.min(canvas.length, (page + 1) * onePageNum); i++) {
            playPane(i);
        }
        startGetState();
    }

    public void PlayAll() {
        playCurrentPage();
        if (showListener != null) {
            showListener.isStop(false);
        }
    }

    public void StopAll() {
        for (int i = 0; i < canvas.length; i++) {
            stopPane(i);
        }
        if (showListener != null) {
            showListener.isStop(true);
        }
        pollStates();
    }

    /**
     * Stops the selected pane when it plays or connects, else plays it.
     */
    public void playAndStop() {
        if (index >= canvas.length) {
            return;
        }
        if (isActive(canvas[index].getState())) {
            stopPane(index);
            pollStates();
        } else {
            play();
        }
    }

    public boolean isPlayed() {
        return index < canvas.length && canvas[index].getState() == PlayerCore.STATE_PLAYING;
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
                playCurrentPage();
            }
        }
    }

    public void stopRun() {
        handler.removeCallbacks(stateRunnable);
        handler.removeCallbacks(delayedStop);
        StopAll();
    }

    public void setRun(boolean run) {
        isRun = run;
    }

    public void startGetState() {
        handler.removeCallbacks(stateRunnable);
        handler.post(stateRunnable);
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
     * Starts or stops recording the selected pane into the user's folder; returns whether it
     * records now.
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

    /**
     * Saves the selected pane's picture into the user's folder and tells whether it did.
     */
    public void snap() {
        if (index < canvas.length) {
            String path = canvas[index].snap();
            Show.toast(getContext(), path != null ? R.string.live_snap_saved : R.string.live_snap_failed);
        }
    }

    /**
     * Stream type of the selected pane (0 main/high, 1 sub/clear); a playing pane plays again in
     * the new type.
     */
    public void setMediaStreamType(int streamType) {
        if (index >= canvas.length) {
            return;
        }
        VideoCanvas c = canvas[index];
        c.player.SetStreamType(streamType);
        if (isActive(c.getState())) {
            c.stop();
            playPane(index);
        }
        if (stateChangeListener != null) {
            stateChangeListener.isMainStream(index, streamType);
        }
    }

    public int getStreamType() {
        return index < canvas.length ? canvas[index].player.GetStreamType() : 0;
    }

    public long getDataCount() {
        long count = 0;
        for (VideoCanvas c : canvas) {
            count += c.getDataCount();
        }
        return count;
    }

    /**
     * Sends a PTZ code (0 stop) at speed to the selected pane's device.
     */
    public void setPTZ(int code, int speed) {
        if (index < canvas.length) {
            canvas[index].player.SetPtz(code, speed);
        }
    }

    /**
     * Opens talk to the selected pane's device the old way: its channel, device talk.
     */
    public void setPPTNoRecorderCollect() {
        if (index < canvas.length && canvas[index].getNode() != null) {
            setPPTNoRecorderCollect(canvas[index].getNode().dev_ch_no, 0);
        }
    }

    /**
     * Opens talk of talkType (0 device, 1 radio, 2 front end) to channel of the selected pane's
     * device; SetRecorder then sends the microphone.
     */
    public void setPPTNoRecorderCollect(int channel, int talkType) {
        closeTalk();
        if (index < canvas.length && canvas[index].player.StartTalk(channel, talkType) == 0) {
            talkIndex = index;
            if (stateChangeListener != null) {
                stateChangeListener.isTalk(index, true);
            }
        }
    }

    public void setPPT(boolean ppt) {
        setPPT(index, ppt);
    }

    /**
     * Opens (the old way) or closes talk on pane i.
     */
    public void setPPT(int i, boolean ppt) {
        if (!ppt) {
            if (i == talkIndex) {
                closeTalk();
            }
        } else if (i >= 0 && i < canvas.length) {
            select(i);
            setPPTNoRecorderCollect();
        }
    }

    public boolean isPPT() {
        return talkIndex >= 0;
    }

    private void closeTalk() {
        if (talkIndex >= 0 && talkIndex < canvas.length) {
            canvas[talkIndex].player.StopTalk();
            if (stateChangeListener != null) {
                stateChangeListener.isTalk(talkIndex, false);
            }
        }
        talkIndex = -1;
    }

    /**
     * Starts or stops sending the microphone over the open talk.
     */
    public void SetRecorder(boolean recording) {
        if (talkIndex >= 0 && talkIndex < canvas.length) {
            canvas[talkIndex].player.SetTalkMic(recording);
        }
    }

    /**
     * Shows each pane's state text, keeps it on the pane's node (unless a delayed stop paused it)
     * and reports what changed: every pane's state, and the selected pane's playing and recording.
     */
    void pollStates() {
        for (int i = 0; i < canvas.length; i++) {
            int state = canvas[i].getState();
            PlayNode node = canvas[i].getNode();
            keepState(node, state);
            if (state != states[i]) {
                states[i] = state;
                String text = VideoCanvas.getStateText(getContext(), state);
                canvas[i].showState(text);
                if (stateChangeListener != null) {
                    stateChangeListener.stateChange(i, state, text, node == null ? "" : node.getName(), 0);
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
    }

    /**
     * Keeps the state on the pane's node, unless a delayed stop paused it.
     */
    void keepState(PlayNode node, int state) {
        if (node != null && !stoppedByDelay) {
            node.nodeState = state;
        }
    }
}
