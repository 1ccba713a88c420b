/*
 * Static get and put helpers over one SharedPreferences file, opened lazily by whichever call
 * comes first and then cached for the process. Every put uses apply, which updates the in-memory
 * values at once and writes to disk in the background, so a following get already sees the new
 * value.
 */
package com.garlatia.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 保存xml文件
 */
public class PreferenceUtils {

    /**
     * Read once when the class is initialised, so the file name is whatever accountId held then; a
     * later change of account keeps using the same file.
     */
    public static final String PREFS_NAME = AppConfig.accountId;
    /**
     * Key constants shared with callers; the get and put methods accept any key.
     */
    public static final String MONTH_DATA = "month_data";
    public static final String HISTORY_DATA = "history_data";
    public static final String DAY_DATA = "day_data";

    public static final String DAY = "day";
    public static final String MONTH = "month";
    /**
     * Cached after the first call, so only the first caller's Context opens the file and later
     * Context arguments are ignored.
     */
    private static SharedPreferences prefs = null;

    public static void putString(Context context, String key, String value) {
        if (prefs == null)
            prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        prefs.edit().putString(key, value).apply();
    }

    public static void putInt(Context context, String key, int value) {
        if (prefs == null)
            prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        prefs.edit().putInt(key, value).apply();
    }

    public static void putFloat(Context context, String key, float value) {
        if (prefs == null)
            prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        prefs.edit().putFloat(key, value).apply();
    }

    public static void putBoolean(Context context, String key, boolean value) {
        if (prefs == null)
            prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        prefs.edit().putBoolean(key, value).apply();
    }

    public static void putLong(Context context, String key, long value) {
        if (prefs == null)
            prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        prefs.edit().putLong(key, value).apply();
    }

    /**
     * Returns defValue when the key is missing; a key stored with another type makes
     * SharedPreferences throw ClassCastException.
     */
    public static int getInt(Context context, String key, int defValue) {
        if (prefs == null)
            prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        return prefs.getInt(key, defValue);
    }

    public static String getString(Context context, String key, String defValue) {
        if (prefs == null)
            prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        return prefs.getString(key, defValue);
    }

    public static boolean getBoolean(Context context, String key, boolean defValue) {
        if (prefs == null)
            prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        return prefs.getBoolean(key, defValue);
    }

    public static long getLong(Context context, String key, long defValue) {
        if (prefs == null)
            prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        return prefs.getLong(key, defValue);
    }

    public static float getFloat(Context context, String key, float defValue) {
        if (prefs == null)
            prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);

        return prefs.getFloat(key, defValue);
    }

}
