/*
 * Tracks one finger drag from the list's top. While the drag goes on, the header's top padding
 * grows to half of it and the header text shows pull or release. Releasing past PULL_DISTANCE sets
 * refreshing, keeps the header showing and calls the listener once; onRefreshComplete clears the
 * flag and collapses the header. Every event is still passed to ListView, so normal scrolling
 * keeps working.
 */
package com.garlatia.ui.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.eyeview.R;

/**
 * ListView with one header row for pull-to-refresh: pulling down from the top past the header's
 * height and letting go calls the OnRefreshListener; onRefreshComplete hides the header again.
 * Adapter item i is list position i + 1.
 */
public class PullListView extends ListView {
    /**
     * How far (px) a pull must go before a release refreshes.
     */
    private static final int PULL_DISTANCE = 80;

    private final View headerView;
    private final TextView headerText;
    private OnRefreshListener refreshListener;
    private boolean refreshing;
    /**
     * Negative means no pull is being tracked; otherwise it is the finger's y where tracking
     * began.
     */
    private float startY = -1;

    public PullListView(Context context) {
        this(context, null);
    }

    public PullListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        headerView = LayoutInflater.from(context).inflate(R.layout.layout_pull_list_header, this, false);
        headerText = headerView.findViewById(R.id.tv_pull_state);
        // The header is added as a row that cannot be selected, which is why adapter item i sits
        // at list position i + 1.
        addHeaderView(headerView, null, false);
        // Starts collapsed, with the text hidden.
        showHeader(0);
    }

    public void setonRefreshListener(OnRefreshListener listener) {
        this.refreshListener = listener;
    }

    /**
     * Ends the refresh started by a pull and hides the header.
     */
    public void onRefreshComplete() {
        refreshing = false;
        showHeader(0);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Only a touch that begins with the first row showing can start a pull.
                startY = getFirstVisiblePosition() == 0 ? ev.getY() : -1;
                break;
            case MotionEvent.ACTION_MOVE:
                // A drag that began further down starts being tracked once the list reaches its
                // top.
                if (startY < 0 && getFirstVisiblePosition() == 0) {
                    startY = ev.getY();
                }
                if (startY >= 0 && !refreshing) {
                    float pulled = ev.getY() - startY;
                    // The header grows by half the finger distance: a 100 px pull sets padding 50
                    // and, being at least 80, shows the release text.
                    showHeader(pulled > 0 ? (int) pulled / 2 : 0);
                    headerText.setText(pulled >= PULL_DISTANCE ? R.string.alarms_pull_release : R.string.alarms_pull_down);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (startY >= 0 && !refreshing) {
                    // Only ACTION_UP past the threshold refreshes; ACTION_CANCEL always collapses
                    // the header.
                    if (ev.getAction() == MotionEvent.ACTION_UP && ev.getY() - startY >= PULL_DISTANCE) {
                        // While refreshing is set, moves and releases leave the header alone until
                        // onRefreshComplete.
                        refreshing = true;
                        headerText.setText(R.string.alarms_refreshing);
                        if (refreshListener != null) {
                            refreshListener.onRefresh();
                        }
                    } else {
                        showHeader(0);
                    }
                }
                // Reset on every release, so each pull is measured from its own start.
                startY = -1;
                break;
        }
        // Returning what ListView returns keeps normal scrolling and clicks working under the
        // pull.
        return super.onTouchEvent(ev);
    }

    private void showHeader(int height) {
        headerView.setPadding(0, height, 0, 0);
        // The text stays visible while refreshing even if the padding is 0.
        headerText.setVisibility(height > 0 || refreshing ? View.VISIBLE : View.GONE);
    }

    public interface OnRefreshListener {
        void onRefresh();
    }
}
