package com.garlatia.utils;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.Player.Core.PlayerClient;
import com.Player.Source.TFileListNode;
import com.Player.Source.TVideoFile;
import com.Player.web.response.DevItemInfo;
import com.Player.web.response.ResponseAddNode;
import com.Player.web.response.ResponseCommon;
import com.Player.web.response.ResponseDevList;
import com.Player.web.websocket.ClientCore;
import com.garlatia.AppMain;
import com.garlatia.entity.PlayNode;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * The account's device tree: lookups, display order, the channels to play, and changes made on
 * the cloud server.
 */
public class NodeUtils {

    /** The id of the device whose recordings were searched last. */
    public static String searchedDeviceId = "";
    /** The record file picked in the search results. */
    public static TVideoFile selectedFile;
    /** The shared device client (AppMain's). */
    public static PlayerClient playerClient;

    private static final int TIMEOUT_SECONDS = 10;

    /**
     * The node with that node id, or null.
     */
    public static PlayNode findPlayNode(List<PlayNode> nodes, String nodeId) {
        if (nodes == null || nodeId == null) {
            return null;
        }
        for (PlayNode node : nodes) {
            if (nodeId.equals(node.node.dwNodeId)) {
                return node;
            }
        }
        return null;
    }

    /**
     * The directory with that node id, or null (the root).
     */
    public static PlayNode getParentNode(String parentId, List<PlayNode> nodes) {
        PlayNode node = findPlayNode(nodes, parentId);
        return node != null && node.IsDirectory() ? node : null;
    }

    /**
     * Puts the tree in display order, in place: each node followed by its children (directories
     * first, otherwise in the server's order), and counts each node's children.
     */
    public static void sortNodes(List<PlayNode> nodes) {
        List<PlayNode> sorted = new ArrayList<PlayNode>(nodes.size());
        List<PlayNode> roots = new ArrayList<PlayNode>();
        for (PlayNode node : nodes) {
            if (findPlayNode(nodes, node.getParentId()) == null) {
                roots.add(node);
            }
        }
        for (PlayNode root : directoriesFirst(roots)) {
            addWithChildren(root, nodes, sorted);
        }
        nodes.clear();
        nodes.addAll(sorted);
    }

    private static void addWithChildren(PlayNode node, List<PlayNode> all, List<PlayNode> out) {
        out.add(node);
        List<PlayNode> children = new ArrayList<PlayNode>();
        for (PlayNode child : all) {
            if (node.getDeviceId().equals(child.getParentId())) {
                children.add(child);
            }
        }
        node.setChildrenCount(children.size());
        for (PlayNode child : directoriesFirst(children)) {
            addWithChildren(child, all, out);
        }
    }

    private static List<PlayNode> directoriesFirst(List<PlayNode> nodes) {
        List<PlayNode> ordered = new ArrayList<PlayNode>();
        for (PlayNode node : nodes) {
            if (node.IsDirectory()) {
                ordered.add(node);
            }
        }
        for (PlayNode node : nodes) {
            if (!node.IsDirectory()) {
                ordered.add(node);
            }
        }
        return ordered;
    }

    /**
     * The cameras to play for a clicked node: a camera itself, else every camera under it (a
     * recorder's channels, a directory's devices).
     */
    public static List<PlayNode> getNodesToPlay(PlayNode clicked, List<PlayNode> allNodes) {
        List<PlayNode> result = new ArrayList<PlayNode>();
        if (clicked.isCamera()) {
            result.add(clicked);
            return result;
        }
        for (PlayNode node : allNodes) {
            if (clicked.getDeviceId().equals(node.getParentId())) {
                result.addAll(getNodesToPlay(node, allNodes));
            }
        }
        return result;
    }

    /**
     * Whether the device answers the client.
     */
    public static boolean canConnect(PlayerClient client, String deviceId) {
        boolean connected = client.CameraConnect(deviceId) == 1;
        client.CameraDisconnect();
        return connected;
    }

    /**
     * Adds a directory under parent (null: the root) on the server. Blocks; true on success.
     */
    public static boolean addDirectory(PlayerClient client, final TFileListNode parent, final String name) {
        Object reply = request(new Request() {
            @Override
            public void send(Handler handler) {
                ClientCore.getInstance().addNodeInfo(parent == null ? "0" : parent.dwNodeId, name, 0, 0, 0,
                        "", "", 0, "", "", 0, 0, 0, handler);
            }
        });
        return reply instanceof ResponseAddNode && ((ResponseAddNode) reply).h.e == 200;
    }

    /**
     * Renames a node on the server. Blocks; true on success.
     */
    public static boolean modifyNodeName(PlayerClient client, final TFileListNode node, final String name) {
        Object reply = request(new Request() {
            @Override
            public void send(Handler handler) {
                ClientCore.getInstance().modifyNodeInfo(node.dwNodeId, name, node.iNodeType, node.id_type,
                        node.usVendorId, node.sDevId, "", 0, "", "", 0, 0, "", 0, handler);
            }
        });
        return reply instanceof ResponseCommon && ((ResponseCommon) reply).h.e == 200;
    }

    /**
     * Fetches the account's tree again into the app. Blocks; the app keeps its list on failure.
     */
    public static void reloadNodeList(PlayerClient client, AppMain app) {
        Object reply = request(new Request() {
            @Override
            public void send(Handler handler) {
                ClientCore.getInstance().getNodeList("", 0, 0, handler);
            }
        });
        if (reply instanceof ResponseDevList && ((ResponseDevList) reply).h.e == 200) {
            List<PlayNode> nodes = new ArrayList<PlayNode>();
            for (DevItemInfo info : ((ResponseDevList) reply).b.nodes) {
                nodes.add(PlayNode.ChangeData(info));
            }
            sortNodes(nodes);
            app.setPlayNodes(nodes);
        }
    }

    private interface Request {
        void send(Handler handler);
    }

    /**
     * Sends a cloud request whose answer comes to a Handler and waits for it; null on timeout.
     */
    private static Object request(Request request) {
        HandlerThread thread = new HandlerThread("NodeUtils");
        thread.start();
        final Object[] reply = new Object[1];
        final CountDownLatch latch = new CountDownLatch(1);
        request.send(new Handler(thread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                reply[0] = msg.obj;
                latch.countDown();
            }
        });
        try {
            latch.await(TIMEOUT_SECONDS, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        thread.quit();
        return reply[0];
    }
}
