package com.garlatia;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;

import com.Player.Core.PlayerClient;
import com.Player.Core.UtilHelper;
import com.Player.web.websocket.ClientCore;
import com.garlatia.entity.MessageInfo;
import com.garlatia.entity.PlayNode;
import com.garlatia.entity.UserInfo;
import com.garlatia.utils.NodeUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The application: the shared device and cloud clients, the account's device tree, the logged-in
 * user and what the screens share while the process lives.
 */
public class AppMain extends Application {

    private ClientCore clientCore;
    private PlayerClient playerClient;
    private List<PlayNode> playNodes = new ArrayList<PlayNode>();
    private UserInfo userInfo;
    /** Home screen style: 0 AcMain, 1 AcMainStyle. */
    private int homeStyle;
    /** Bytes played in this session. */
    private long playedBytes;
    private List<MessageInfo> pushMessages = new ArrayList<MessageInfo>();
    private final ArrayList<MessageInfo> messages = new ArrayList<MessageInfo>();
    private final UtilHelper utilHelper = new UtilHelper();

    @Override
    public void onCreate() {
        super.onCreate();
        getPlayerClient();
    }

    public void setClientCore(ClientCore clientCore) {
        this.clientCore = clientCore;
    }

    public PlayerClient getPlayerClient() {
        if (playerClient == null) {
            playerClient = new PlayerClient();
            NodeUtils.playerClient = playerClient;
        }
        return playerClient;
    }

    /**
     * Drops the client after a logout; the next getPlayerClient makes a new one.
     */
    public void clearPlayerClient() {
        playerClient = null;
    }

    public UtilHelper getUtilHelper() {
        return utilHelper;
    }

    /**
     * The account's whole device tree (the list itself, not a copy).
     */
    public List<PlayNode> getPlayNodes() {
        return playNodes;
    }

    public void setPlayNodes(List<PlayNode> playNodes) {
        this.playNodes = playNodes != null ? playNodes : new ArrayList<PlayNode>();
    }

    /**
     * A new list of the tree's nodes in display order.
     */
    public List<PlayNode> getSortedNodes() {
        List<PlayNode> sorted = new ArrayList<PlayNode>(playNodes);
        NodeUtils.sortNodes(sorted);
        return sorted;
    }

    /**
     * The rows of the device list, in display order: directories, devices, and the channels of
     * the recorders that are expanded.
     */
    public List<PlayNode> getVisibleNodes() {
        List<PlayNode> visible = new ArrayList<PlayNode>();
        for (PlayNode node : getSortedNodes()) {
            PlayNode parent = NodeUtils.findPlayNode(playNodes, node.getParentId());
            if (parent == null || !parent.IsDvr() || parent.isExanble) {
                visible.add(node);
            }
        }
        return visible;
    }

    public UserInfo getUserInfo() {
        return userInfo;
    }

    public void setUserInfo(UserInfo userInfo) {
        this.userInfo = userInfo;
    }

    public int getHomeStyle() {
        return homeStyle;
    }

    public void setHomeStyle(int homeStyle) {
        this.homeStyle = homeStyle;
    }

    public long getPlayedBytes() {
        return playedBytes;
    }

    public void setPlayedBytes(long playedBytes) {
        this.playedBytes = playedBytes;
    }

    public List<MessageInfo> getPushMessages() {
        return pushMessages;
    }

    public void setPushMessages(List<MessageInfo> pushMessages) {
        this.pushMessages = pushMessages;
    }

    /**
     * System messages.
     */
    public ArrayList<MessageInfo> getMessages() {
        return messages;
    }

    public boolean isAppInForeground(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = manager.getRunningAppProcesses();
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo process : processes) {
                if (process.processName.equals(context.getPackageName())) {
                    return process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
                }
            }
        }
        return false;
    }
}
