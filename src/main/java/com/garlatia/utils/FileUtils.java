package com.garlatia.utils;

import android.os.Build;

import com.garlatia.entity.Config;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileUtils {

    /**
     * Writes the phone and app versions to the feedback file that a feedback mail attaches, and
     * returns its path.
     */
    public static String getFeedbackFilePath() throws FileNotFoundException {
        File file = new File(Config.MEMORY_PATH, "feedback.txt");
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        try {
            out.write(("model: " + Build.MODEL + "\nandroid: " + Build.VERSION.RELEASE
                    + "\napp: " + AppConfig.versionName + "\n").getBytes());
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                out.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return file.getAbsolutePath();
    }
}
