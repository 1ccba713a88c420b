package com.garlatia;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * The app's push service. isRunning tells whether it runs; the home screens clear it on exit.
 */
public class PushService extends Service {
    public static boolean isRunning = false;

    @Override
    public void onCreate() {
        super.onCreate();
        isRunning = true;
    }

    @Override
    public void onDestroy() {
        isRunning = false;
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
