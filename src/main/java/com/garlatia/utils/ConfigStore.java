package com.garlatia.utils;

import android.content.Context;

/**
 * Values preset in the build: a string resource named by the key (as local_mode is), or "" when
 * the build sets none.
 */
public class ConfigStore {

    public static String getValue(Context context, String key) {
        int id = context.getResources().getIdentifier(key, "string", context.getPackageName());
        return id == 0 ? "" : context.getString(id);
    }
}
