// Stand-in for the HappyBubble library's BubbleDialog (com.xujiaji.happybubble), which no registry
// serves: a Dialog shown beside the clicked view, its content wrapped in a BubbleLayout whose look
// points at that view.
package com.xujiaji.happybubble;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

public class BubbleDialog extends Dialog {

    /** Where the bubble sits relative to the clicked view. */
    public enum Position { LEFT, TOP, RIGHT, BOTTOM }

    private BubbleLayout bubbleLayout;
    private View contentView;
    private View clickedView;
    private Position position = Position.TOP;
    private boolean calBar;

    public BubbleDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        bubbleLayout = new BubbleLayout(context);
    }

    /** true: the clicked view's screen position is corrected for the status bar above the window. */
    public BubbleDialog calBar(boolean calBar) {
        this.calBar = calBar;
        return this;
    }

    public BubbleDialog setTransParentBackground() {
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        return this;
    }

    public BubbleDialog setPosition(Position position) {
        this.position = position;
        return this;
    }

    public BubbleDialog setBubbleLayout(BubbleLayout bubbleLayout) {
        this.bubbleLayout = bubbleLayout;
        return this;
    }

    public BubbleDialog setClickedView(View clickedView) {
        this.clickedView = clickedView;
        return this;
    }

    public BubbleDialog addContentView(View contentView) {
        this.contentView = contentView;
        return this;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (contentView != null) {
            if (contentView.getParent() != null) {
                ((ViewGroup) contentView.getParent()).removeView(contentView);
            }
            bubbleLayout.addView(contentView);
        }
        // The look points back at the view: a bubble on top looks down, one on the left looks right.
        bubbleLayout.setLook(BubbleLayout.Look.values()[(position.ordinal() + 2) % 4]);
        setContentView(bubbleLayout);
    }

    @Override
    protected void onStart() {
        super.onStart();
        Window window = getWindow();
        window.setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        if (clickedView == null) {
            return;
        }
        bubbleLayout.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        int w = bubbleLayout.getMeasuredWidth();
        int h = bubbleLayout.getMeasuredHeight();
        int[] at = new int[2];
        clickedView.getLocationOnScreen(at);
        if (calBar) {
            at[1] -= statusBarHeight();
        }
        int vw = clickedView.getWidth();
        int vh = clickedView.getHeight();
        WindowManager.LayoutParams params = window.getAttributes();
        params.gravity = Gravity.TOP | Gravity.START;
        switch (position) {
            case LEFT:
                params.x = at[0] - w;
                params.y = at[1] + vh / 2 - h / 2;
                break;
            case RIGHT:
                params.x = at[0] + vw;
                params.y = at[1] + vh / 2 - h / 2;
                break;
            case BOTTOM:
                params.x = at[0] + vw / 2 - w / 2;
                params.y = at[1] + vh;
                break;
            default:
                params.x = at[0] + vw / 2 - w / 2;
                params.y = at[1] - h;
                break;
        }
        // Only the direction of the look is set in this stub, with the bubble centred on the
        // clicked view's middle. The library's BubbleDialog also shifts the look along the
        // bubble's edge so that it lines up with the clicked view.
        window.setAttributes(params);
    }

    private int statusBarHeight() {
        int id = getContext().getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? getContext().getResources().getDimensionPixelSize(id) : 0;
    }
}
