/*
 * Draws the items of a WheelAdapter in a column, with the current item in the middle in black and
 * its neighbours in grey. A vertical drag builds up scrollOffset; each whole item height of offset
 * moves the current item through setCurrentItem, which wraps or clamps the index and tells the
 * listeners. On release the wheel snaps to the nearest item and the offset returns to zero. Width
 * comes from the adapter's longest item plus the label, and height comes from five item rows.
 */
package com.garlatia.ui.wheelview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A vertical wheel picker: the current item in the middle, its neighbours above and below;
 * dragging up or down moves the current item.
 */
public class WheelView extends View {

    /**
     * Rows the measured height makes room for.
     */
    private static final int VISIBLE_ITEMS = 5;

    /**
     * Text size in pixels.
     */
    public int textSize = 24;

    private WheelAdapter adapter;
    private int currentItem;
    private boolean cyclic;
    private String label;
    /**
     * Called on every change of the current item, whether from a drag or a call to setCurrentItem.
     */
    private final List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();

    private final Paint itemPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint selectedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float lastTouchY;
    /**
     * Pixels the drag has moved beyond the last whole-item step; positive means dragged down.
     */
    private float scrollOffset;

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WheelView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        itemPaint.setColor(Color.GRAY);
        itemPaint.setTextAlign(Paint.Align.CENTER);
        selectedPaint.setColor(Color.BLACK);
        selectedPaint.setTextAlign(Paint.Align.CENTER);
    }

    /**
     * Replaces the items; a current item past the new end moves to the last item.
     */
    public void setAdapter(WheelAdapter adapter) {
        this.adapter = adapter;
        int count = adapter != null ? adapter.getItemsCount() : 0;
        // Keeps the index inside the new items; an empty or null adapter leaves currentItem as it
        // is.
        if (count > 0 && currentItem >= count) {
            setCurrentItem(count - 1);
        }
        // Width depends on the adapter's maximum length, so a new measure is needed.
        requestLayout();
        invalidate();
    }

    public WheelAdapter getAdapter() {
        return adapter;
    }

    public void setCyclic(boolean cyclic) {
        this.cyclic = cyclic;
        invalidate();
    }

    public void setLabel(String label) {
        this.label = label;
        invalidate();
    }

    public int getCurrentItem() {
        return currentItem;
    }

    /**
     * An index outside the items wraps round on a cyclic wheel and is clamped otherwise. The
     * changing listeners hear of each change.
     */
    public void setCurrentItem(int index) {
        if (adapter == null || adapter.getItemsCount() == 0) {
            return;
        }
        int count = adapter.getItemsCount();
        if (index < 0 || index >= count) {
            // Cyclic, with 12 items: -1 becomes ((-1 % 12) + 12) % 12 = 11. Not cyclic: 15 clamps
            // to 11 and -1 clamps to 0.
            index = cyclic ? ((index % count) + count) % count : Math.max(0, Math.min(index, count - 1));
        }
        // Listeners and redraw run only on a real change.
        if (index != currentItem) {
            int old = currentItem;
            currentItem = index;
            for (OnWheelChangedListener listener : changingListeners) {
                listener.onChanged(this, old, index);
            }
            invalidate();
        }
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        changingListeners.add(listener);
    }

    private int itemHeight() {
        // Each row is twice the text size: 48 px when textSize is 24.
        return textSize * 2;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        itemPaint.setTextSize(textSize);
        // Counts characters: the adapter's longest item, or 2 with no adapter, plus the label and
        // one space.
        int chars = (adapter != null ? adapter.getMaximumLength() : 2) + (label != null ? label.length() + 1 : 0);
        // The width of a "0" times that count, plus padding and one text size of margin.
        int width = (int) (itemPaint.measureText("0") * chars) + getPaddingLeft() + getPaddingRight() + textSize;
        int height = itemHeight() * VISIBLE_ITEMS + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (adapter == null || adapter.getItemsCount() == 0) {
            return;
        }
        itemPaint.setTextSize(textSize);
        selectedPaint.setTextSize(textSize);
        int count = adapter.getItemsCount();
        float centerX = getWidth() / 2f;
        // The drag offset shifts every row, so the items follow the finger between whole steps.
        float centerY = getHeight() / 2f + scrollOffset;
        // i runs from -3 to 3, one row beyond each side of the five visible rows, so a neighbour
        // is already drawn as it slides in.
        for (int i = -VISIBLE_ITEMS / 2 - 1; i <= VISIBLE_ITEMS / 2 + 1; i++) {
            int index = currentItem + i;
            if (index < 0 || index >= count) {
                // On a wheel that is not cyclic, rows past either end are left empty.
                if (!cyclic) {
                    continue;
                }
                index = ((index % count) + count) % count;
            }
            String text = adapter.getItem(index);
            if (i == 0 && label != null) {
                text = text + label;
            }
            // textSize / 3 lowers the baseline so the text sits near the row's centre.
            canvas.drawText(text, centerX, centerY + i * itemHeight() + textSize / 3f, i == 0 ? selectedPaint : itemPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || adapter == null) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastTouchY = event.getY();
                // Keeps parent scroll containers from taking over the drag.
                getParent().requestDisallowInterceptTouchEvent(true);
                return true;
            case MotionEvent.ACTION_MOVE:
                scrollOffset += event.getY() - lastTouchY;
                lastTouchY = event.getY();
                // Example with textSize 24 (row 48): a 100 px downward drag gives 2 steps, leaves
                // an offset of 4, and moves the current item back by 2, since dragging down shows
                // earlier items.
                int steps = (int) (scrollOffset / itemHeight());
                if (steps != 0) {
                    scrollOffset -= steps * itemHeight();
                    setCurrentItem(currentItem - steps);
                }
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Snap: more than half a row left over moves one more item in the drag's
                // direction.
                if (Math.abs(scrollOffset) > itemHeight() / 2f) {
                    setCurrentItem(currentItem - (int) Math.signum(scrollOffset));
                }
                // Every release ends with the wheel lined up on a row.
                scrollOffset = 0;
                invalidate();
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }
}
