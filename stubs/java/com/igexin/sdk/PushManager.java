/*
 * Stand-in for the Getui push SDK's PushManager (not served by any registry): the client id this
 * phone has with the push server, given by com.push.sdk.config.PushConfig.init (kept in
 * com.Player.StubStore under "push": {"client_id"}); null until then.
 */
package com.igexin.sdk;

import android.content.Context;

import com.Player.StubStore;

public class PushManager {
    private static final PushManager INSTANCE = new PushManager();

    public static PushManager getInstance() {
        return INSTANCE;
    }

    public String getClientid(Context context) {
        synchronized (StubStore.class) {
            return StubStore.object("push").getString("client_id");
        }
    }
}
