/*
 * Loads saved login settings. getXml reads a whole file into a String as UTF-8, and parseXml pulls
 * server, username, password and remember from the Item element into the public fields. Pass
 * getXml's result to parseXml. The fields keep their defaults, "" and false, until an Item element
 * is parsed.
 */
package com.garlatia.entity;

import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.StringReader;

/**
 * Reads the login file that AcLogin.saveLoginFile writes:
 * {@code <root><Item server="" username="" password="" imsi="" remember=""/></root>}.
 */
public class ConfigXml {

    /**
     * Defaults to "" so callers get an empty text, not null, when no Item is found.
     */
    public String server = "";
    public String username = "";
    public String password = "";
    public boolean remember;

    public String getXml(String path) throws IOException {
        File file = new File(path);
        // The buffer is sized from the file's length at the moment of the call.
        byte[] data = new byte[(int) file.length()];
        FileInputStream in = new FileInputStream(file);
        try {
            int read = 0;
            // A single read may return fewer bytes than asked, so the loop keeps reading until the
            // buffer is full.
            while (read < data.length) {
                int n = in.read(data, read, data.length - read);
                // A negative count means end of file, so reading stops even if the buffer is not
                // yet full.
                if (n < 0) {
                    break;
                }
                read += n;
            }
        } finally {
            // The finally block closes the stream even when a read throws.
            in.close();
        }
        return new String(data, "UTF-8");
    }

    public void parseXml(String xml) throws Exception {
        XmlPullParser parser = Xml.newPullParser();
        parser.setInput(new StringReader(xml));
        // Walks every event to the end of the document, so if several Item elements appear, the
        // last one's values win.
        for (int type = parser.getEventType(); type != XmlPullParser.END_DOCUMENT; type = parser.next()) {
            if (type == XmlPullParser.START_TAG && "Item".equals(parser.getName())) {
                server = valueOf(parser.getAttributeValue(null, "server"));
                username = valueOf(parser.getAttributeValue(null, "username"));
                password = valueOf(parser.getAttributeValue(null, "password"));
                // Only the exact text "true" sets remember; a missing attribute, "TRUE" or any
                // other value gives false.
                remember = "true".equals(parser.getAttributeValue(null, "remember"));
            }
        }
    }

    /**
     * Turns a missing attribute, which the parser reports as null, into "".
     */
    private static String valueOf(String attribute) {
        return attribute == null ? "" : attribute;
    }
}
