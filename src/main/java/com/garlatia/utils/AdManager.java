package com.garlatia.utils;

import android.content.Context;

import com.bytedance.sdk.openadsdk.TTAdNative;

/**
 * The app's one entry to the ad SDK: it makes the loaders the screens request ads with.
 */
public class AdManager {
    private static final AdManager INSTANCE = new AdManager();

    public static AdManager get() {
        return INSTANCE;
    }

    public TTAdNative createAdNative(Context context) {
        return new TTAdNative(context.getApplicationContext());
    }
}
