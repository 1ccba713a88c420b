/*
 * Part of the stand-in for the vendor's device SDK (not served by any registry): the cameras and
 * recorders themselves, kept in com.Player.StubStore's "devices" key (see the README for the
 * DEVICE fields). A device is found by a node id of the current account's tree (through the
 * node's umid, else its ip and port; a recorder's channel node through its recorder), by its
 * umid, or by "ip:port" / ip. Every change is written into the store.
 */
package com.Player.Core;

import com.Player.StubStore;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public final class StubDevices {

    private StubDevices() {
    }

    /** The nodes of the current account; of every account while nobody is logged in. */
    public static List<JSONObject> nodes() {
        synchronized (StubStore.class) {
            List<JSONObject> list = new ArrayList<>();
            String user = StubStore.data().getString("current_user");
            JSONArray accounts = StubStore.array("accounts");
            for (int i = 0; i < accounts.size(); i++) {
                JSONObject a = accounts.getJSONObject(i);
                JSONArray nodes = a.getJSONArray("nodes");
                if (nodes != null && (user == null || user.equals(a.getString("user")))) {
                    for (int j = 0; j < nodes.size(); j++) {
                        list.add(nodes.getJSONObject(j));
                    }
                }
            }
            return list;
        }
    }

    public static JSONObject node(String nodeId) {
        if (nodeId == null) {
            return null;
        }
        for (JSONObject n : nodes()) {
            if (nodeId.equals(n.getString("node_id"))) {
                return n;
            }
        }
        return null;
    }

    /** The node, or for a channel node without connection fields its recorder. */
    public static JSONObject connectionNode(JSONObject node) {
        if (node != null && isEmpty(node.getString("umid")) && isEmpty(node.getString("ip"))) {
            JSONObject parent = node(node.getString("parent_id"));
            if (parent != null) {
                return parent;
            }
        }
        return node;
    }

    /** The channel a node id stands for: a recorder's channel node its number, else -1 (all). */
    public static int channel(String id) {
        JSONObject n = node(id);
        if (n == null || !n.containsKey("channel")) {
            return -1;
        }
        JSONObject parent = node(n.getString("parent_id"));
        return parent != null && parent.getIntValue("node_type") == 1 ? n.getIntValue("channel") : -1;
    }

    public static JSONObject byUmid(String umid) {
        if (isEmpty(umid)) {
            return null;
        }
        synchronized (StubStore.class) {
            JSONArray devices = StubStore.array("devices");
            for (int i = 0; i < devices.size(); i++) {
                if (umid.equals(devices.getJSONObject(i).getString("umid"))) {
                    return devices.getJSONObject(i);
                }
            }
            return null;
        }
    }

    /** The device at ip and port, else the only one at that ip answering on another port. */
    public static JSONObject byAddress(String ip, int port) {
        if (isEmpty(ip)) {
            return null;
        }
        synchronized (StubStore.class) {
            JSONArray devices = StubStore.array("devices");
            JSONObject sameIp = null;
            int count = 0;
            for (int i = 0; i < devices.size(); i++) {
                JSONObject d = devices.getJSONObject(i);
                if (ip.equals(d.getString("ip"))) {
                    if (port == d.getIntValue("port")) {
                        return d;
                    }
                    sameIp = d;
                    count++;
                }
            }
            return count == 1 ? sameIp : null;
        }
    }

    /** The device behind a node, by its umid, else by its ip and port. */
    public static JSONObject ofNode(JSONObject node) {
        node = connectionNode(node);
        if (node == null) {
            return null;
        }
        JSONObject dev = byUmid(node.getString("umid"));
        return dev != null ? dev : byAddress(node.getString("ip"), node.getIntValue("port"));
    }

    /** The device for a node id, a umid or an "ip:port" text; null when none answers. */
    public static JSONObject find(String id) {
        if (isEmpty(id)) {
            return null;
        }
        JSONObject n = node(id);
        if (n != null) {
            return ofNode(n);
        }
        JSONObject dev = byUmid(id);
        if (dev != null) {
            return dev;
        }
        int colon = id.lastIndexOf(':');
        if (colon > 0) {
            try {
                return byAddress(id.substring(0, colon), Integer.parseInt(id.substring(colon + 1)));
            } catch (NumberFormatException e) {
                return null;
            }
        }
        return byAddress(id, -1);
    }

    /** The user and password the node (or its recorder) holds for its device. */
    public static String[] credentials(String id) {
        JSONObject n = connectionNode(node(id));
        if (n == null) {
            return new String[]{"admin", ""};
        }
        return new String[]{n.containsKey("dev_user") ? n.getString("dev_user") : "admin",
                n.containsKey("dev_password") ? n.getString("dev_password") : ""};
    }

    public static boolean online(JSONObject dev) {
        return dev != null && !Boolean.FALSE.equals(dev.getBoolean("online"));
    }

    public static String user(JSONObject dev) {
        return dev.containsKey("user") ? dev.getString("user") : "admin";
    }

    public static String password(JSONObject dev) {
        return dev.containsKey("password") ? dev.getString("password") : "";
    }

    /**
     * 0 when the device is there, online and takes login {user, password} (null = no login);
     * else PlayerClient.ERROR_NO_DEVICE, ERROR_OFFLINE or the login's error.
     */
    public static int reach(JSONObject dev, String[] login) {
        if (dev == null) {
            return PlayerClient.ERROR_NO_DEVICE;
        }
        if (!online(dev)) {
            return PlayerClient.ERROR_OFFLINE;
        }
        return login == null ? 0 : login(dev, login[0], login[1]);
    }

    /** 0 when the device takes user and password, -101 for an unknown user, -102 for a wrong password. */
    public static int login(JSONObject dev, String user, String pwd) {
        if (!user(dev).equals(user == null ? "" : user)) {
            return -101;
        }
        return password(dev).equals(pwd == null ? "" : pwd) ? 0 : -102;
    }

    /** Stores the public fields of value under key of the device. */
    public static void put(JSONObject dev, String key, Object value) {
        synchronized (StubStore.class) {
            dev.put(key, JSON.toJSON(value));
        }
    }

    /** Fills the public fields of out from the device's object under key; false when it has none. */
    public static boolean get(JSONObject dev, String key, Object out) {
        JSONObject o;
        synchronized (StubStore.class) {
            o = dev.getJSONObject(key);
            if (o == null) {
                return false;
            }
            o = (JSONObject) o.clone();
        }
        Object filled = o.toJavaObject(out.getClass());
        for (java.lang.reflect.Field f : out.getClass().getFields()) {
            if (!java.lang.reflect.Modifier.isStatic(f.getModifiers())) {
                try {
                    f.set(out, f.get(filled));
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        return true;
    }

    /**
     * Answers a custom-function request {"Operation":N,"Request_Type":0 read|1 write[,"Value":{..}]}.
     * The device keeps one value per Operation (per Operation and Channel when the request's
     * Value names a Channel and the device keeps that Operation per channel) in "functions".
     * A read answers {"Operation","Request_Type","Result":1,"Value":kept} or Result 0 when it
     * keeps nothing for it; a write merges Value into what it keeps (a Channel entry of a kept
     * "Channels" list is updated in place) and answers Result 1.
     */
    public static String customFunction(JSONObject dev, byte[] request) {
        JSONObject req;
        try {
            req = JSON.parseObject(new String(request, StandardCharsets.UTF_8).trim());
        } catch (Exception e) {
            req = null;
        }
        JSONObject reply = new JSONObject(true);
        if (req == null || !req.containsKey("Operation")) {
            reply.put("Result", 0);
            return reply.toJSONString();
        }
        int op = req.getIntValue("Operation");
        int type = req.getIntValue("Request_Type");
        reply.put("Operation", op);
        reply.put("Request_Type", type);
        JSONObject value = req.get("Value") instanceof JSONObject ? req.getJSONObject("Value") : null;
        synchronized (StubStore.class) {
            JSONObject functions = StubStore.object(dev, "functions");
            String key = String.valueOf(op);
            if (value != null && value.containsKey("Channel")
                    && functions.containsKey(op + ":" + value.getIntValue("Channel"))) {
                key = op + ":" + value.getIntValue("Channel");
            }
            Object kept = functions.get(key);
            if (type == 0) {
                reply.put("Result", kept == null ? 0 : 1);
                if (kept != null) {
                    reply.put("Value", JSON.parse(JSON.toJSONString(kept)));
                }
            } else {
                if (kept instanceof JSONObject && value != null) {
                    JSONObject k = (JSONObject) kept;
                    JSONArray channels = k.getJSONArray("Channels");
                    if (channels != null && value.containsKey("Channel")) {
                        for (int i = 0; i < channels.size(); i++) {
                            if (channels.getJSONObject(i).getIntValue("Channel") == value.getIntValue("Channel")) {
                                channels.getJSONObject(i).putAll(value);
                            }
                        }
                    } else {
                        k.putAll(value);
                    }
                } else {
                    functions.put(key, value != null ? value : req.get("Value"));
                }
                reply.put("Result", 1);
            }
        }
        return reply.toJSONString();
    }

    /** The device's recordings of channel (-1 = all) overlapping start..end, in the seed's order. */
    public static List<JSONObject> recordings(JSONObject dev, int channel, Calendar start, Calendar end,
                                       int fileType, int createMode, int alarmEvent) {
        List<JSONObject> list = new ArrayList<>();
        synchronized (StubStore.class) {
            JSONArray recs = dev.getJSONArray("recordings");
            for (int i = 0; recs != null && i < recs.size(); i++) {
                JSONObject r = recs.getJSONObject(i);
                Calendar s = time(r.getString("start"));
                Calendar e = time(r.getString("end"));
                if ((channel < 0 || r.getIntValue("channel") == channel)
                        && s.before(end) && e.after(start)
                        && r.getIntValue("type") == fileType
                        && (createMode <= 0 || r.getIntValue("create_mode") == createMode)
                        && (alarmEvent <= 0 || r.getIntValue("alarm_event") == alarmEvent)) {
                    list.add(r);
                }
            }
        }
        return list;
    }

    /** The recording with this file name on any device, with its device; null when none. */
    public static JSONObject[] recording(String fileName) {
        synchronized (StubStore.class) {
            JSONArray devices = StubStore.array("devices");
            for (int i = 0; i < devices.size(); i++) {
                JSONArray recs = devices.getJSONObject(i).getJSONArray("recordings");
                for (int j = 0; recs != null && j < recs.size(); j++) {
                    if (recs.getJSONObject(j).getString("file").equals(fileName)) {
                        return new JSONObject[]{devices.getJSONObject(i), recs.getJSONObject(j)};
                    }
                }
            }
            return null;
        }
    }

    /** "yyyy-MM-dd HH:mm:ss" as a local time. */
    public static Calendar time(String text) {
        Calendar c = Calendar.getInstance();
        c.clear();
        String[] p = text.trim().split("[- :]");
        c.set(Integer.parseInt(p[0]), Integer.parseInt(p[1]) - 1, Integer.parseInt(p[2]),
                Integer.parseInt(p[3]), Integer.parseInt(p[4]), Integer.parseInt(p[5]));
        return c;
    }

    public static Calendar time(int year, int month, int day, int hour, int minute, int second) {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(year, month - 1, day, hour, minute, second);
        return c;
    }

    /** Remembers a call made to the device (PTZ, talk, audio) under key. */
    public static void remember(JSONObject dev, String key, Object value) {
        synchronized (StubStore.class) {
            dev.put(key, value);
        }
    }

    public static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }
}
