/*
 * Part of the stand-in for the vendor's cloud account server (not served by any registry): the
 * accounts and device trees that server keeps, in com.Player.StubStore's "accounts" key.
 * ClientCore answers the app with it; the device stand-in may use it to find a node.
 *
 * NODE = { "node_id", "parent_id" ("0" = root), "name", "node_type", "dev_type", "conn_mode",
 *          "umid", "ip", "port", "dev_user", "dev_password", "channels", "channel", "vendor_id",
 *          "stream_type", "state" }
 *   node_type: 0 directory, 1 recorder (its channels are child nodes), 2 camera or a recorder's
 *              channel (then its parent is the recorder and "channel" is its 0-based number).
 *   dev_type:  0 directory, 1 camera, 2 recorder (a recorder's channels carry 2 too).
 *   A recorder keeps one channel child per channel ("channels"); missing ones are made (named
 *   "CH<n>") and extra ones dropped, and each child carries its recorder's connection fields.
 */
package com.Player.web;

import com.Player.StubStore;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

public final class CloudAccounts {
    public static final int DIRECTORY = 0;
    public static final int RECORDER = 1;
    public static final int CAMERA = 2;

    /** Fields a recorder's channel takes from its recorder. */
    private static final String[] SHARED = {"dev_type", "conn_mode", "umid", "ip", "port", "dev_user",
            "dev_password", "channels", "vendor_id", "stream_type", "state"};

    private CloudAccounts() {
    }

    public static String currentUser() {
        synchronized (StubStore.class) {
            return StubStore.data().getString("current_user");
        }
    }

    public static JSONObject account(String user) {
        synchronized (StubStore.class) {
            if (user == null) {
                return null;
            }
            JSONArray accounts = StubStore.array("accounts");
            for (int i = 0; i < accounts.size(); i++) {
                JSONObject a = accounts.getJSONObject(i);
                if (user.equals(a.getString("user"))) {
                    return a;
                }
            }
            return null;
        }
    }

    /** The account logged in now, or null. */
    public static JSONObject currentAccount() {
        return account(currentUser());
    }

    /** The account's nodes, with every recorder's channel children in place. */
    public static JSONArray nodes(JSONObject account) {
        synchronized (StubStore.class) {
            JSONArray nodes = StubStore.array(account, "nodes");
            syncChannels(nodes);
            return nodes;
        }
    }

    public static JSONObject findNode(JSONArray nodes, String nodeId) {
        for (int i = 0; i < nodes.size(); i++) {
            JSONObject n = nodes.getJSONObject(i);
            if (n.getString("node_id") != null && n.getString("node_id").equals(nodeId)) {
                return n;
            }
        }
        return null;
    }

    public static String parentOf(JSONObject node) {
        String p = node.getString("parent_id");
        return p == null || p.isEmpty() ? "0" : p;
    }

    /** Adds node under parentId ("0", "" or null = root) with a new id. */
    public static void addNode(JSONObject account, String parentId, JSONObject node) {
        synchronized (StubStore.class) {
            node.put("node_id", newNodeId());
            node.put("parent_id", parentId == null || parentId.isEmpty() ? "0" : parentId);
            StubStore.array(account, "nodes").add(node);
            syncChannels(StubStore.array(account, "nodes"));
        }
    }

    /** Removes the node and everything under it. */
    public static void deleteNode(JSONArray nodes, JSONObject node) {
        synchronized (StubStore.class) {
            StubStore.data().put("node_seq", maxNodeId());
            List<String> gone = new ArrayList<>();
            gone.add(node.getString("node_id"));
            for (int k = 0; k < gone.size(); k++) {
                for (int i = nodes.size() - 1; i >= 0; i--) {
                    JSONObject n = nodes.getJSONObject(i);
                    if (gone.get(k).equals(n.getString("node_id"))) {
                        nodes.remove(i);
                    } else if (gone.get(k).equals(parentOf(n)) && !gone.contains(n.getString("node_id"))) {
                        gone.add(n.getString("node_id"));
                    }
                }
            }
        }
    }

    /** A node id never given before (the store's "node_seq" remembers the last one). */
    private static String newNodeId() {
        long id = maxNodeId() + 1;
        StubStore.data().put("node_seq", id);
        return String.valueOf(id);
    }

    private static long maxNodeId() {
        long max = Math.max(100, StubStore.data().getLongValue("node_seq"));
        JSONArray accounts = StubStore.array("accounts");
        for (int i = 0; i < accounts.size(); i++) {
            JSONArray nodes = StubStore.array(accounts.getJSONObject(i), "nodes");
            for (int j = 0; j < nodes.size(); j++) {
                try {
                    max = Math.max(max, Long.parseLong(nodes.getJSONObject(j).getString("node_id")));
                } catch (NumberFormatException e) {
                    // ids that are not numbers take no part in numbering
                }
            }
        }
        return max;
    }

    /** Makes each recorder's channel children match its channel count and connection fields. */
    public static void syncChannels(JSONArray nodes) {
        List<JSONObject> recorders = new ArrayList<>();
        for (int i = 0; i < nodes.size(); i++) {
            if (nodes.getJSONObject(i).getIntValue("node_type") == RECORDER) {
                recorders.add(nodes.getJSONObject(i));
            }
        }
        for (JSONObject rec : recorders) {
            List<JSONObject> children = new ArrayList<>();
            for (int j = 0; j < nodes.size(); j++) {
                JSONObject n = nodes.getJSONObject(j);
                if (rec.getString("node_id").equals(parentOf(n)) && n.getIntValue("node_type") == CAMERA) {
                    children.add(n);
                }
            }
            if (!rec.containsKey("channels")) {
                rec.put("channels", Math.max(1, children.size()));
            }
            int count = rec.getIntValue("channels");
            for (int c = 0; c < children.size(); c++) {
                if (!children.get(c).containsKey("channel")) {
                    children.get(c).put("channel", c);
                }
            }
            for (int ch = 0; ch < count; ch++) {
                JSONObject child = null;
                for (JSONObject n : children) {
                    if (n.getIntValue("channel") == ch) {
                        child = n;
                    }
                }
                if (child == null) {
                    child = new JSONObject();
                    child.put("node_id", newNodeId());
                    child.put("parent_id", rec.getString("node_id"));
                    child.put("name", "CH" + (ch + 1));
                    child.put("node_type", CAMERA);
                    child.put("channel", ch);
                    nodes.add(child);
                }
                for (String key : SHARED) {
                    child.put(key, rec.get(key));
                }
            }
            for (int j = nodes.size() - 1; j >= 0; j--) {
                if (children.contains(nodes.get(j)) && nodes.getJSONObject(j).getIntValue("channel") >= count) {
                    deleteNode(nodes, nodes.getJSONObject(j));
                }
            }
        }
    }

    /**
     * 1 when the device is online: a device of the "devices" key with the node's umid (or, for a
     * node without umid, its ip and port) is online unless it says "online": false; a node whose
     * device is not there keeps its own "state".
     */
    public static int state(JSONObject node) {
        synchronized (StubStore.class) {
            JSONObject dev = device(node.getString("umid"), node.getString("ip"), node.getIntValue("port"));
            if (dev != null) {
                return Boolean.FALSE.equals(dev.getBoolean("online")) ? 0 : 1;
            }
            return node.getIntValue("state");
        }
    }

    /** The device of the "devices" key with this umid, else (no umid) with this ip and port. */
    public static JSONObject device(String umid, String ip, int port) {
        JSONArray devices = StubStore.array("devices");
        for (int i = 0; i < devices.size(); i++) {
            JSONObject d = devices.getJSONObject(i);
            if (umid != null && !umid.isEmpty()) {
                if (umid.equals(d.getString("umid"))) {
                    return d;
                }
            } else if (ip != null && ip.equals(d.getString("ip")) && port == d.getIntValue("port")) {
                return d;
            }
        }
        return null;
    }
}
