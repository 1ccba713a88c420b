package com.garlatia.utils;

import com.garlatia.entity.MessageInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.util.List;

/**
 * Saves a message list to a file in the format XmlWriter.writeEvents writes; ListFileReader reads
 * it back.
 */
public class ListFileWriter {

    /**
     * Replaces the file at path (its folder is made when missing). Returns false when it cannot be
     * written.
     */
    public static boolean writeMessages(String path, List<MessageInfo> messages) {
        File file = new File(path);
        File folder = file.getParentFile();
        if (folder != null && !folder.exists()) {
            folder.mkdirs();
        }
        OutputStreamWriter out = null;
        try {
            out = new OutputStreamWriter(new FileOutputStream(file), "UTF-8");
            boolean written = XmlWriter.writeEvents(messages, out);
            out.flush();
            return written;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
