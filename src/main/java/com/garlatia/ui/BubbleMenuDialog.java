/*
 * Shows an inflated layout inside a transparent bubble popup placed at the top. Views registered
 * through setClickViews all share this dialog as their click listener, and each tap forwards the
 * tapped view's id to one ItemClickListener.
 */
package com.garlatia.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.xujiaji.happybubble.BubbleDialog;

public class BubbleMenuDialog extends BubbleDialog implements View.OnClickListener {

    private View contentView;

    private ItemClickListener listener;

    public BubbleMenuDialog(Context context, int layoutRes) {
        super(context);
        calBar(true);
        setTransParentBackground();
        setPosition(Position.TOP);
        contentView = LayoutInflater.from(context).inflate(layoutRes, null);
        addContentView(contentView);
    }

    @Override
    public void onClick(View v) {
        if(listener!=null)
            listener.onItemClick(v.getId());
    }

    /**
     * Call this after construction with ids that exist in the inflated layout. An id that is not
     * found there makes findViewById return null, and the call then throws.
     */
    public void setClickViews(int ...viewIds) {
        for (int viewId : viewIds) {
            contentView.findViewById(viewId).setOnClickListener(this);
        }
    }




    public void setListener(ItemClickListener listener) {
        this.listener = listener;
    }

    public interface ItemClickListener {
        void onItemClick(int viewId);
    }
}
