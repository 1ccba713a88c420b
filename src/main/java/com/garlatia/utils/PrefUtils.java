/*
 * Static typed accessors over the default SharedPreferences. Each get reads one value and falls
 * back to the default the caller passes. Each put writes one value and saves it in the background
 * with apply, which reports no failure to the caller.
 */
package com.garlatia.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * The app-wide settings (theme, head type, privacy consent, PTZ speed, data counts...), all in
 * the app's default preference file.
 */
public class PrefUtils {

    /**
     * The application context is used so every caller reaches the same default file, whichever
     * Activity or View context it passes.
     */
    private static SharedPreferences prefs(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
    }

    public static int getInt(Context context, String key, int defValue) {
        return prefs(context).getInt(key, defValue);
    }

    public static void putInt(Context context, String key, int value) {
        prefs(context).edit().putInt(key, value).apply();
    }

    public static boolean getBoolean(Context context, String key, boolean defValue) {
        return prefs(context).getBoolean(key, defValue);
    }

    public static void putBoolean(Context context, String key, boolean value) {
        prefs(context).edit().putBoolean(key, value).apply();
    }

    public static long getLong(Context context, String key, long defValue) {
        return prefs(context).getLong(key, defValue);
    }

    public static void putLong(Context context, String key, long value) {
        prefs(context).edit().putLong(key, value).apply();
    }
}
