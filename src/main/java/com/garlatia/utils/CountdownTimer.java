package com.garlatia.utils;

import android.os.Handler;
import android.os.Looper;
import android.widget.TextView;

/**
 * Counts down on a TextView: shows text + the seconds left, one step each second, and calls the
 * listener when the count reaches 0. Must be started on the main thread.
 */
public class CountdownTimer {
    private final TextView view;
    private final String text;
    private final int step;
    private int left;
    private CountdownListener listener;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public CountdownTimer(TextView view, String text, int count, int step) {
        this.view = view;
        this.text = text;
        this.left = count;
        this.step = step;
    }

    public void setListener(CountdownListener listener) {
        this.listener = listener;
    }

    public void start() {
        view.setText(text + left);
        handler.postDelayed(tick, 1000L * step);
    }

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            left -= step;
            if (left > 0) {
                view.setText(text + left);
                handler.postDelayed(this, 1000L * step);
            } else {
                view.setText(text + 0);
                if (listener != null) {
                    listener.onFinish();
                }
            }
        }
    };

    public interface CountdownListener {
        void onFinish();
    }
}
