/*
 * Part of the stand-ins for the vendor's cloud server and devices (not served by any registry).
 * It holds what those would already hold: the JSON seed named by the system property
 * "stub.store" (a file path; unset = empty). Every change the stand-ins make stays in this
 * in-memory copy for the process. reset() drops it, so the next call reads the seed again.
 */
package com.Player;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public final class StubStore {
    private static JSONObject data;

    private StubStore() {
    }

    public static synchronized JSONObject data() {
        if (data == null) {
            String path = System.getProperty("stub.store");
            data = new JSONObject();
            if (path != null && new File(path).isFile()) {
                try {
                    data = JSON.parseObject(new String(Files.readAllBytes(new File(path).toPath()),
                            StandardCharsets.UTF_8));
                } catch (Exception e) {
                    throw new IllegalStateException("stub.store: cannot read " + path, e);
                }
            }
        }
        return data;
    }

    /** The array under key, made empty when the seed has none. */
    public static synchronized JSONArray array(String key) {
        return array(data(), key);
    }

    /** The object under key, made empty when the seed has none. */
    public static synchronized JSONObject object(String key) {
        return object(data(), key);
    }

    /** The array under key of owner (a part of the store), made empty when it has none. */
    public static synchronized JSONArray array(JSONObject owner, String key) {
        JSONArray a = owner.getJSONArray(key);
        if (a == null) {
            a = new JSONArray();
            owner.put(key, a);
        }
        return a;
    }

    /** The object under key of owner (a part of the store), made empty when it has none. */
    public static synchronized JSONObject object(JSONObject owner, String key) {
        JSONObject o = owner.getJSONObject(key);
        if (o == null) {
            o = new JSONObject();
            owner.put(key, o);
        }
        return o;
    }

    public static synchronized void reset() {
        data = null;
    }
}
