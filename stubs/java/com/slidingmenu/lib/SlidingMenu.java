// Stand-in for the SlidingMenu library (com.slidingmenu.lib), which no registry serves: a small
// working sliding menu. The behind view (the menu) lies under the content; opening the menu slides
// the content aside by the behind width. A swipe opens or closes it, as do toggle/showContent.
package com.slidingmenu.lib;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {

    public static final int LEFT = 0;
    public static final int RIGHT = 1;
    public static final int TOUCHMODE_MARGIN = 0;
    public static final int TOUCHMODE_FULLSCREEN = 1;

    private final FrameLayout behindFrame;
    private final FrameLayout contentFrame;
    private int mode = LEFT;
    private int touchModeAbove = TOUCHMODE_MARGIN;
    private int behindWidth;
    private int marginThreshold;
    private float fadeDegree;
    private boolean slidingEnabled = true;
    private boolean menuShowing;
    private float downX;
    private boolean decided;
    private final int touchSlop;

    public SlidingMenu(Context context) {
        super(context);
        behindFrame = new FrameLayout(context);
        contentFrame = new FrameLayout(context);
        addView(behindFrame, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        addView(contentFrame, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        behindFrame.setVisibility(View.INVISIBLE);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        marginThreshold = (int) (48 * context.getResources().getDisplayMetrics().density);
    }

    /** Used by SlidingFragmentActivity. */
    public void setContent(View view) {
        contentFrame.removeAllViews();
        contentFrame.addView(view, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /** Used by SlidingFragmentActivity. */
    public void setMenu(View view) {
        behindFrame.removeAllViews();
        behindFrame.addView(view, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        applyBehindWidth();
    }

    public void setMode(int mode) {
        this.mode = mode;
        applyBehindWidth();
        update();
    }

    public void setFadeDegree(float fadeDegree) {
        this.fadeDegree = fadeDegree;
        update();
    }

    public void setTouchModeAbove(int touchModeAbove) {
        this.touchModeAbove = touchModeAbove;
    }

    public void setBehindWidth(int behindWidth) {
        this.behindWidth = behindWidth;
        applyBehindWidth();
        update();
    }

    public void setTouchmodeMarginThreshold(int marginThreshold) {
        this.marginThreshold = marginThreshold;
    }

    public void setSlidingEnabled(boolean slidingEnabled) {
        this.slidingEnabled = slidingEnabled;
    }

    /**
     * The content jumps straight to its open or closed place, unlike the library, which slides it
     * there with an animation.
     */
    public void toggle() {
        menuShowing = !menuShowing;
        update();
    }

    public void showContent() {
        menuShowing = false;
        update();
    }

    private void applyBehindWidth() {
        LayoutParams lp = (LayoutParams) behindFrame.getLayoutParams();
        lp.width = behindWidth > 0 ? behindWidth : ViewGroup.LayoutParams.MATCH_PARENT;
        lp.gravity = mode == RIGHT ? android.view.Gravity.END : android.view.Gravity.START;
        behindFrame.setLayoutParams(lp);
    }

    private void update() {
        int width = behindWidth > 0 ? behindWidth : getWidth();
        behindFrame.setVisibility(menuShowing ? View.VISIBLE : View.INVISIBLE);
        contentFrame.setTranslationX(menuShowing ? (mode == RIGHT ? -width : width) : 0);
        // The fade dims the content while the menu shows, unlike the library, where the fade
        // degree darkens the menu behind.
        contentFrame.setAlpha(menuShowing ? 1 - fadeDegree : 1);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!slidingEnabled) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                decided = false;
                // A tap on the content beside an open menu closes it.
                return menuShowing && onContent(downX);
            case MotionEvent.ACTION_MOVE:
                float dx = mode == RIGHT ? downX - ev.getX() : ev.getX() - downX;
                return (!menuShowing && dx > touchSlop && mayOpenFrom(downX)) || (menuShowing && dx < -touchSlop);
            default:
                return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!slidingEnabled) {
            return false;
        }
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            downX = ev.getX();
            decided = false;
            return true;
        }
        // One gesture opens or closes the menu at most once.
        if (!decided && (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_MOVE)) {
            float dx = mode == RIGHT ? downX - ev.getX() : ev.getX() - downX;
            if (!menuShowing && dx > touchSlop && mayOpenFrom(downX)) {
                toggle();
                decided = true;
            } else if (menuShowing && (dx < -touchSlop || (action == MotionEvent.ACTION_UP && onContent(ev.getX())))) {
                showContent();
                decided = true;
            }
        }
        return true;
    }

    private boolean mayOpenFrom(float x) {
        if (touchModeAbove == TOUCHMODE_FULLSCREEN) {
            return true;
        }
        return mode == RIGHT ? x >= getWidth() - marginThreshold : x <= marginThreshold;
    }

    private boolean onContent(float x) {
        int width = behindWidth > 0 ? behindWidth : getWidth();
        return mode == RIGHT ? x < getWidth() - width : x > width;
    }
}
