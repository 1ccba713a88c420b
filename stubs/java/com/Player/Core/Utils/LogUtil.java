/*
 * Stand-in for the vendor device SDK's com.Player.Core.Utils.LogUtil (not served by any
 * registry): writes the SDK's error log lines to Android's log.
 */
package com.Player.Core.Utils;

import android.util.Log;

public class LogUtil {

    public static void LOGE(String msg) {
        Log.e("PlayerSDK", String.valueOf(msg));
    }
}
