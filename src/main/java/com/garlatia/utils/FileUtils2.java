package com.garlatia.utils;

import java.io.File;

public class FileUtils2 {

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
}
