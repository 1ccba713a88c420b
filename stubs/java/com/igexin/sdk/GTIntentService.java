/*
 * Stand-in for the Getui push SDK's intent-service base (not served by any registry): the push
 * server delivers a message by starting the app's service with the bytes in the "payload" extra,
 * which reach onReceivePayload on the main thread.
 */
package com.igexin.sdk;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

public abstract class GTIntentService extends Service {
    public static final String EXTRA_PAYLOAD = "payload";

    public abstract void onReceivePayload(Context context, byte[] payload);

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && intent.getByteArrayExtra(EXTRA_PAYLOAD) != null) {
            onReceivePayload(this, intent.getByteArrayExtra(EXTRA_PAYLOAD));
        }
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
