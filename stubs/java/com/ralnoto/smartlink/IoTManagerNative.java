/*
 * Stand-in for the native smart-link library (Wi-Fi provisioning broadcast to a camera), which no
 * registry serves. It decodes what SmartConnectHelper hands it and keeps it in the shared store
 * (com.Player.StubStore) under "smart_link": {"ssid", "prop" ("2" + password), "mode", "running"},
 * where the camera side (or a test) reads what was sent. Both calls answer 0 (success).
 */
package com.ralnoto.smartlink;

import com.Player.StubStore;
import com.alibaba.fastjson.JSONObject;

import java.nio.charset.Charset;

public class IoTManagerNative {

    public static int StartSmartConnection(byte[] ssid, int ssidLen, byte[] prop, int propLen, byte mode) {
        JSONObject link = StubStore.object("smart_link");
        synchronized (StubStore.class) {
            link.put("ssid", decode(ssid, ssidLen));
            link.put("prop", decode(prop, propLen));
            link.put("mode", (int) mode);
            link.put("running", true);
        }
        return 0;
    }

    public static int StopSmartConnection() {
        JSONObject link = StubStore.object("smart_link");
        synchronized (StubStore.class) {
            link.put("running", false);
        }
        return 0;
    }

    /** The caller passes the buffer with a length that may run past the text: stop at the first 0. */
    private static String decode(byte[] buf, int len) {
        int n = 0;
        int max = Math.min(len, buf.length);
        while (n < max && buf[n] != 0) {
            n++;
        }
        return new String(buf, 0, n, Charset.forName("GBK"));
    }
}
