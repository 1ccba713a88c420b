/*
 * Answers whether the app shows Chinese by asking PermissionUtil.isChineseLocale with the context
 * given at construction.
 */
package com.garlatia.entity;

import android.content.Context;

import com.garlatia.utils.PermissionUtil;

/**
 * The language the app shows.
 */
public class LanguageInfo {

    private final Context context;

    public LanguageInfo(Context context) {
        this.context = context;
    }

    public boolean isZh() {
        return PermissionUtil.isChineseLocale(context);
    }
}
