package com.garlatia.utils;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ImageView;

/**
 * Pinch and double-tap zoom of an ImageView. attach shows the view's picture fitted and centred;
 * the owner hands the view's touch events to onTouch. While enabled, two fingers scale the
 * picture about their midpoint, one finger drags a zoomed picture, and a double tap switches
 * between the fitted size and twice that size.
 */
public class ZoomController {
    private static final float MAX_SCALE = 4f;
    private static final float DOUBLE_TAP_SCALE = 2f;

    public boolean enabled = true;

    private ImageView view;
    private final Matrix base = new Matrix();
    private final Matrix matrix = new Matrix();
    /** The zoom relative to the fitted picture. */
    private float scale = 1f;
    private float lastDistance;
    private float lastX;
    private float lastY;
    private float downX;
    private float downY;
    private boolean moved;
    /** When the last tap ended, -1 when the next touch cannot be a double tap. */
    private long lastTapTime = -1;

    private ZoomController(ImageView view) {
        this.view = view;
    }

    public static ZoomController attach(ImageView view) {
        ZoomController controller = new ZoomController(view);
        controller.fit();
        return controller;
    }

    /** Shows the picture fitted and centred; left as the layout shows it until the view has a size. */
    private boolean fit() {
        Drawable drawable = view.getDrawable();
        int width = view.getWidth() - view.getPaddingLeft() - view.getPaddingRight();
        int height = view.getHeight() - view.getPaddingTop() - view.getPaddingBottom();
        if (drawable == null || width <= 0 || height <= 0
                || drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
            return false;
        }
        base.setRectToRect(new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight()),
                new RectF(0, 0, width, height), Matrix.ScaleToFit.CENTER);
        base.postTranslate(view.getPaddingLeft(), view.getPaddingTop());
        matrix.set(base);
        scale = 1f;
        view.setScaleType(ImageView.ScaleType.MATRIX);
        view.setImageMatrix(matrix);
        return true;
    }

    public boolean onTouch(View v, MotionEvent event) {
        if (!enabled || view == null) {
            return false;
        }
        if (view.getScaleType() != ImageView.ScaleType.MATRIX && !fit()) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (lastTapTime >= 0
                        && event.getEventTime() - lastTapTime <= ViewConfiguration.getDoubleTapTimeout()) {
                    zoomTo(scale > 1f ? 1f : DOUBLE_TAP_SCALE, event.getX(), event.getY());
                    moved = true;
                } else {
                    moved = false;
                }
                lastTapTime = -1;
                downX = lastX = event.getX();
                downY = lastY = event.getY();
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                lastDistance = distance(event);
                moved = true;
                break;
            case MotionEvent.ACTION_MOVE:
                if (event.getPointerCount() >= 2) {
                    float distance = distance(event);
                    if (lastDistance > 0 && distance > 0) {
                        zoomTo(scale * distance / lastDistance, (event.getX(0) + event.getX(1)) / 2,
                                (event.getY(0) + event.getY(1)) / 2);
                    }
                    lastDistance = distance;
                } else {
                    if (Math.hypot(event.getX() - downX, event.getY() - downY)
                            > ViewConfiguration.get(view.getContext()).getScaledTouchSlop()) {
                        moved = true;
                    }
                    if (scale > 1f) {
                        matrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
                        view.setImageMatrix(matrix);
                    }
                    lastX = event.getX();
                    lastY = event.getY();
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // the finger left on the picture goes on dragging it
                int kept = event.getActionIndex() == 0 ? 1 : 0;
                lastX = event.getX(kept);
                lastY = event.getY(kept);
                lastDistance = 0;
                break;
            case MotionEvent.ACTION_UP:
                if (!moved) {
                    lastTapTime = event.getEventTime();
                }
                break;
            default:
                break;
        }
        return true;
    }

    private static float distance(MotionEvent event) {
        return (float) Math.hypot(event.getX(0) - event.getX(1), event.getY(0) - event.getY(1));
    }

    /** Scales to target (between the fitted size and MAX_SCALE) about the point x, y of the view. */
    private void zoomTo(float target, float x, float y) {
        target = Math.max(1f, Math.min(MAX_SCALE, target));
        if (target == 1f) {
            matrix.set(base);
        } else {
            matrix.postScale(target / scale, target / scale, x, y);
        }
        scale = target;
        view.setImageMatrix(matrix);
    }

    public void release() {
        view = null;
    }
}
