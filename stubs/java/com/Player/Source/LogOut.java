/*
 * Stand-in for the vendor device SDK type com.Player.Source.LogOut (not served by any
 * registry): the SDK's log file, which the app attaches to its feedback mail.
 */
package com.Player.Source;

import android.content.Context;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class LogOut {
    private static File currentFile;

    /** Opens today's log file in dir (null = the app's files folder) and notes the start. */
    public static synchronized void IniteWriteLog(Context context, String dir) {
        File folder = dir != null ? new File(dir) : new File(context.getFilesDir(), "log");
        folder.mkdirs();
        currentFile = new File(folder, "sdk_" + new SimpleDateFormat("yyyyMMdd").format(new Date()) + ".log");
        try {
            FileWriter w = new FileWriter(currentFile, true);
            try {
                w.write(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()) + " log started\n");
            } finally {
                w.close();
            }
        } catch (IOException e) {
            currentFile = null;
        }
    }

    /** The log file's path; FileNotFoundException before IniteWriteLog or when it is gone. */
    public static synchronized String getCurrentFile() throws FileNotFoundException {
        if (currentFile == null || !currentFile.isFile()) {
            throw new FileNotFoundException("no SDK log file");
        }
        return currentFile.getAbsolutePath();
    }
}
