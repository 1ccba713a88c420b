/*
 * Stand-in for the push SDK's setup class (not served by any registry): init registers this phone
 * with the push server, which gives it a client id (kept in com.Player.StubStore under
 * "push": {"client_id"}, read by com.igexin.sdk.PushManager); a seeded id is kept.
 */
package com.push.sdk.config;

import android.content.Context;

import com.Player.StubStore;

import java.util.UUID;

public class PushConfig {

    public static void init(Context context) {
        synchronized (StubStore.class) {
            if (StubStore.object("push").getString("client_id") == null) {
                StubStore.object("push").put("client_id", UUID.randomUUID().toString().replace("-", ""));
            }
        }
    }
}
