/*
 * Walks the saved XML with a pull parser, making one MessageInfo for each Event start tag and
 * filling it from the AlarmId, Name and New tags that come after it.
 */
package com.garlatia.utils;

import android.util.Xml;

import com.garlatia.entity.MessageInfo;

import org.xmlpull.v1.XmlPullParser;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads a message list saved by ListFileWriter (XmlWriter.writeEvents format) back: each message's
 * alarm id, name and read state.
 */
public class ListFileReader {

    /**
     * Never null: empty when the file is missing or cannot be read.
     */
    public static List<MessageInfo> readMessages(String path) {
        List<MessageInfo> messages = new ArrayList<MessageInfo>();
        File file = new File(path);
        if (!file.exists()) {
            return messages;
        }
        InputStream in = null;
        try {
            in = new FileInputStream(file);
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(in, "UTF-8");
            // Stays null until the first Event tag, so matching tags that appear before any Event
            // are ignored.
            MessageInfo message = null;
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event != XmlPullParser.START_TAG) {
                    continue;
                }
                String tag = parser.getName();
                if ("Event".equals(tag)) {
                    message = new MessageInfo();
                    // The message joins the list as soon as its Event tag opens, so later child
                    // tags fill that same object, and an Event with no children still yields an
                    // entry with unset fields.
                    messages.add(message);
                } else if (message != null && "AlarmId".equals(tag)) {
                    message.setAlarmId(parser.nextText());
                } else if (message != null && "Name".equals(tag)) {
                    message.setName(parser.nextText());
                } else if (message != null && "New".equals(tag)) {
                    // parseBoolean answers true only for the text "true" in any letter case;
                    // anything else, including empty text, leaves the message marked not new.
                    message.setNew(Boolean.parseBoolean(parser.nextText()));
                }
            }
        } catch (Exception e) {
            // Because messages are added as they are met, a file cut off midway still returns
            // every message read before the error.
            e.printStackTrace();
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return messages;
    }
}
