package com.garlatia.utils;

import android.os.Build;

import com.garlatia.entity.Config;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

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

    /**
     * Makes the folder if it is missing; true when it exists and can be written.
     */
    public static boolean checkDir(String dir) {
        File file = new File(dir);
        if (!file.exists()) {
            file.mkdirs();
        }
        return file.isDirectory() && file.canWrite();
    }

    public static boolean deleteFile(String path) {
        File file = new File(path);
        return file.isFile() && file.delete();
    }

    /**
     * The full paths of the files in the folder, in name order; empty when there are none.
     */
    public static List<String> listFiles(String dir) {
        List<String> paths = new ArrayList<String>();
        File[] files = new File(dir).listFiles();
        if (files != null) {
            Arrays.sort(files);
            for (File file : files) {
                if (file.isFile()) {
                    paths.add(file.getPath());
                }
            }
        }
        return paths;
    }
}
