/*
 * Stand-in for the vendor device SDK type com.Player.Source.LogOut (not served by any registry):
 * the SDK's log file writer.
 */
package com.Player.Source;

import android.content.Context;

import java.io.FileNotFoundException;

public class LogOut {

    public static void IniteWriteLog(Context context, String dir) {
    }

    public static String getCurrentFile() throws FileNotFoundException {
        throw new FileNotFoundException("no log file");
    }
}
