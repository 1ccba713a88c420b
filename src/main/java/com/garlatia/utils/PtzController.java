/*
 * Binds every key in the KEYS table to this one touch listener. onTouch finds the table row for
 * the touched view. On press it swaps in the held background and sends the row's code through
 * PlayLayout.setPTZ. On release or cancel it restores the rest background and sends a stop. The
 * moving flag is shared by onTouch, stop and hide, so a stop goes out only after a press, and hide
 * can end a movement if the panel closes while a key is still held.
 */
package com.garlatia.utils;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RadioGroup;

import com.eyeview.R;
import com.garlatia.entity.PlayLayout;

/**
 * The PTZ panel of the live view: while a key is held its code (direction, zoom, focus or
 * aperture) goes to the selected pane's device at the step saved in settings ("progresslength");
 * releasing it sends stop (code 0).
 */
public class PtzController implements View.OnTouchListener {
    /** Key id, PTZ code, background at rest and while held (0: none). */
    private static final int[][] KEYS = {
            {R.id.btn_up, 9, R.drawable.btn_up_0, R.drawable.btn_up_1},
            {R.id.btn_down, 10, R.drawable.btn_down_0, R.drawable.btn_down_1},
            {R.id.btn_left, 11, R.drawable.btn_left_0, R.drawable.btn_left_1},
            {R.id.btn_right, 12, R.drawable.btn_right_0, R.drawable.btn_right_1},
            {R.id.btn_left_up, 35, R.drawable.btn_left_up_0, R.drawable.btn_left_up_1},
            {R.id.btn_right_up, 36, R.drawable.btn_right_up_0, R.drawable.btn_right_up_1},
            {R.id.btn_left_down, 37, R.drawable.btn_left_down_0, R.drawable.btn_left_down_1},
            {R.id.btn_right_down, 38, R.drawable.btn_right_down_0, R.drawable.btn_right_down_1},
            {R.id.btn_zoom_add, 13, 0, 0},
            {R.id.btn_zoom_sub, 14, 0, 0},
            {R.id.btn_foucos_add, 7, R.drawable.btn_focus_add, R.drawable.btn_focus_add_h},
            {R.id.btn_foucos_sub, 8, R.drawable.btn_focus_sub, R.drawable.btn_focus_sub_h},
            {R.id.btn_aperture_add, 5, R.drawable.btn_aperture_add, R.drawable.btn_aperture_add_h},
            {R.id.btn_aperture_sub, 6, R.drawable.btn_aperture_sub, R.drawable.btn_aperture_sub_h},
    };

    private final Context context;
    private final RadioGroup panel;
    private final PlayLayout playLayout;
    private boolean moving;

    public PtzController(Context context, RadioGroup panel, PlayLayout playLayout) {
        this.context = context;
        this.panel = panel;
        this.playLayout = playLayout;
        for (int[] key : KEYS) {
            // Precondition: each id in KEYS must exist under panel, because the found view is used
            // without a check.
            panel.findViewById(key[0]).setOnTouchListener(this);
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        for (int[] key : KEYS) {
            if (key[0] != v.getId()) {
                continue;
            }
            int action = event.getAction();
            if (action == MotionEvent.ACTION_DOWN) {
                // Rows with 0 in a background column (the two zoom keys) keep the background their
                // layout gives them.
                if (key[3] != 0) {
                    v.setBackgroundResource(key[3]);
                }
                moving = true;
                // The step is read on every press, so a new "progresslength" value takes effect on
                // the next press without rebuilding the controller. If none is saved, 4 is used.
                playLayout.setPTZ(key[1], PrefUtils.getInt(context, "progresslength", 4));
            } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                if (key[2] != 0) {
                    v.setBackgroundResource(key[2]);
                }
                // Going through stop, rather than calling setPTZ directly, keeps a second release
                // or cancel from sending another stop.
                stop();
            }
        }
        // Every event is consumed, even for a view not in the table, so the view keeps the gesture
        // and its matching UP or CANCEL arrives here.
        return true;
    }

    private void stop() {
        if (moving) {
            moving = false;
            playLayout.setPTZ(0, 0);
        }
    }

    /**
     * Closes the panel, stopping a movement still running.
     */
    public void hide() {
        stop();
        panel.setVisibility(View.GONE);
    }
}
