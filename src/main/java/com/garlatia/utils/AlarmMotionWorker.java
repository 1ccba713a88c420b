/*
 * A thread whose run only posts an empty message with what value 8 to the handler passed in; the
 * activity argument is not kept.
 */
package com.garlatia.utils;

import android.os.Handler;

import com.Player.Core.PlayerClient;
import com.garlatia.AcAlarmMotionDetect;

public class AlarmMotionWorker extends Thread {
    String deviceName;
    PlayerClient playerClient;
    Handler handler;
    String streamUrl;

    public AlarmMotionWorker(AcAlarmMotionDetect activity, Handler callbackHandler) {
        handler = callbackHandler;
    }

    @Override
    public void run() {
        handler.sendEmptyMessage(8);
        super.run();
    }
}
