/*
 * Custom View that maps a millisecond range linearly onto its width. setTimeRange resets the range
 * and the spans, addSegment adds green spans, setCurrentTime moves the red mark, and onDraw paints
 * them all through xOf. Touches go the other way, through timeAt. The dragging flag, set while a
 * finger is down, makes setCurrentTime ignore playback updates so they cannot pull the mark from
 * under the finger. Only ACTION_UP calls the OnSeekListener. Call setTimeRange before addSegment,
 * because it clears the spans.
 */
package com.garlatia.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Playback time bar: the chosen time range from left to right, the recorded spans on it and the
 * current play time. Dragging moves the mark; lifting the finger reports the time under it.
 */
public class SeekTimeBar extends View {

    public interface OnSeekListener {
        void onSeek(long timeMillis);
    }

    private long startMillis, endMillis, currentMillis;
    /**
     * Each element is a two-item array {start, end} in milliseconds. Spans are drawn in the order
     * added, and a span outside the range maps to x values beyond 0 or the width.
     */
    private final List<long[]> segments = new ArrayList<long[]>();
    private OnSeekListener seekListener;
    private boolean dragging;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss");

    public SeekTimeBar(Context context) {
        super(context);
    }

    public SeekTimeBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Sets the range shown and clears the recorded spans; the mark goes to the start.
     */
    public void setTimeRange(long startMillis, long endMillis) {
        this.startMillis = startMillis;
        this.endMillis = endMillis;
        currentMillis = startMillis;
        segments.clear();
        invalidate();
    }

    public void addSegment(long startMillis, long endMillis) {
        segments.add(new long[]{startMillis, endMillis});
        invalidate();
    }

    /**
     * Ignored while the user drags the mark.
     */
    public void setCurrentTime(long timeMillis) {
        if (dragging) {
            return;
        }
        currentMillis = timeMillis;
        invalidate();
    }

    public void setOnSeekListener(OnSeekListener seekListener) {
        this.seekListener = seekListener;
    }

    private float xOf(long time) {
        // An empty or inverted range maps every time to x 0, which avoids dividing by zero.
        if (endMillis <= startMillis) {
            return 0;
        }
        // Linear map: with a range of 0 to 60000 ms on a 600 px bar, 15000 ms lands at x 150.
        return (float) (time - startMillis) * getWidth() / (endMillis - startMillis);
    }

    private long timeAt(float x) {
        // The ratio is clamped to 0..1, so a finger past either end still gives the start or end
        // time, and Math.max(1, ...) guards a zero width. For example, x 150 on 600 px with range
        // 0..60000 gives 15000.
        float ratio = Math.max(0, Math.min(1, x / Math.max(1, getWidth())));
        return startMillis + (long) (ratio * (endMillis - startMillis));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float middle = getHeight() / 2f;
        paint.setColor(Color.GRAY);
        canvas.drawRect(0, middle - 2, getWidth(), middle + 2, paint);
        paint.setColor(Color.GREEN);
        for (long[] segment : segments) {
            canvas.drawRect(xOf(segment[0]), middle - 6, xOf(segment[1]), middle + 6, paint);
        }
        // Without a valid range the track and spans are still painted, but the mark and its label
        // are skipped.
        if (endMillis <= startMillis) {
            return;
        }
        float x = xOf(currentMillis);
        paint.setColor(Color.RED);
        canvas.drawRect(x - 2, 0, x + 2, getHeight(), paint);
        paint.setColor(Color.DKGRAY);
        // The label is a third of the view's height tall, with its baseline 4 px above the bottom
        // edge.
        paint.setTextSize(getHeight() / 3f);
        // SimpleDateFormat formats the label in the phone's default time zone.
        canvas.drawText(timeFormat.format(new Date(currentMillis)), 4, getHeight() - 4, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false when there is no valid range leaves the gesture to other views.
        if (endMillis <= startMillis) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                dragging = true;
                currentMillis = timeAt(event.getX());
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
                dragging = false;
                currentMillis = timeAt(event.getX());
                invalidate();
                if (seekListener != null) {
                    seekListener.onSeek(currentMillis);
                }
                return true;
            // A cancelled drag reports nothing and leaves the mark where the finger last was,
            // until the next setCurrentTime moves it.
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                return true;
        }
        return super.onTouchEvent(event);
    }
}
