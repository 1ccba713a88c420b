// Stand-in for the HappyBubble library's BubbleLayout (com.xujiaji.happybubble), which no registry
// serves: a plain bubble background (rounded box with a pointed "look" toward the clicked view)
// around its child.
package com.xujiaji.happybubble;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.widget.FrameLayout;

public class BubbleLayout extends FrameLayout {

    /** The side the look points out of; BubbleDialog sets it from its Position. */
    enum Look { LEFT, TOP, RIGHT, BOTTOM }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private final RectF box = new RectF();
    private int bubbleColor = Color.WHITE;
    private int shadowColor = Color.GRAY;
    private int lookLength;
    private int lookWidth;
    private int bubbleRadius;
    private Look look = Look.BOTTOM;

    public BubbleLayout(Context context) {
        super(context);
        float density = context.getResources().getDisplayMetrics().density;
        lookLength = (int) (12 * density);
        lookWidth = (int) (12 * density);
        bubbleRadius = (int) (8 * density);
        setWillNotDraw(false);
        updatePadding();
    }

    public void setBubbleColor(int bubbleColor) {
        this.bubbleColor = bubbleColor;
        invalidate();
    }

    public void setShadowColor(int shadowColor) {
        this.shadowColor = shadowColor;
        invalidate();
    }

    public void setLookLength(int lookLength) {
        this.lookLength = lookLength;
        updatePadding();
    }

    public void setLookWidth(int lookWidth) {
        this.lookWidth = lookWidth;
        invalidate();
    }

    public void setBubbleRadius(int bubbleRadius) {
        this.bubbleRadius = bubbleRadius;
        updatePadding();
    }

    void setLook(Look look) {
        this.look = look;
        updatePadding();
    }

    private void updatePadding() {
        int p = bubbleRadius / 2;
        setPadding(p + (look == Look.LEFT ? lookLength : 0), p + (look == Look.TOP ? lookLength : 0),
                p + (look == Look.RIGHT ? lookLength : 0), p + (look == Look.BOTTOM ? lookLength : 0));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = getWidth(), h = getHeight();
        box.set(look == Look.LEFT ? lookLength : 0, look == Look.TOP ? lookLength : 0,
                w - (look == Look.RIGHT ? lookLength : 0), h - (look == Look.BOTTOM ? lookLength : 0));
        path.reset();
        path.addRoundRect(box, bubbleRadius, bubbleRadius, Path.Direction.CW);
        float half = lookWidth / 2f;
        // The look always sits at the middle of its side, unlike the library, which places it at a
        // settable look position.
        switch (look) {
            case TOP:
                path.moveTo(w / 2 - half, box.top);
                path.lineTo(w / 2, 0);
                path.lineTo(w / 2 + half, box.top);
                break;
            case BOTTOM:
                path.moveTo(w / 2 - half, box.bottom);
                path.lineTo(w / 2, h);
                path.lineTo(w / 2 + half, box.bottom);
                break;
            case LEFT:
                path.moveTo(box.left, h / 2 - half);
                path.lineTo(0, h / 2);
                path.lineTo(box.left, h / 2 + half);
                break;
            default:
                path.moveTo(box.right, h / 2 - half);
                path.lineTo(w, h / 2);
                path.lineTo(box.right, h / 2 + half);
                break;
        }
        path.close();
        paint.setColor(bubbleColor);
        paint.setShadowLayer(bubbleRadius / 2f, 0, 0, shadowColor);
        canvas.drawPath(path, paint);
        super.onDraw(canvas);
    }
}
