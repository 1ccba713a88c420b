package com.garlatia.entity;

import com.Player.Source.TFileListNode;
import com.Player.web.response.DevItemInfo;

import java.io.Serializable;

/**
 * One node of the account's device tree (a directory, a recorder, or a camera or recorder
 * channel) with what the app keeps about it.
 */
public class PlayNode implements Serializable {

    private static final long serialVersionUID = 1L;

    public TFileListNode node;
    public String umid;
    public String dev_user;
    /** Channel count of the device. */
    public int dev_ch_num;
    /** Channel number (0-based) of a channel. */
    public int dev_ch_no;
    public String ip;
    public String port;
    /** A recorder whose channels are shown. */
    public boolean isExanble;
    public boolean isFavorite;
    public boolean isSelectToPlay;
    /** Play state, as StateChangeListener reports it. */
    public int nodeState;
    private int childrenCount;

    public static PlayNode ChangeData(DevItemInfo info) {
        PlayNode playNode = new PlayNode();
        TFileListNode node = new TFileListNode();
        node.dwNodeId = info.node_id;
        node.dwParentNodeId = info.parent_node_id;
        node.sNodeName = info.node_name;
        node.sDevId = info.umid;
        node.iNodeType = info.node_type;
        node.id_type = info.dev_type;
        node.usVendorId = info.vendor_id;
        node.iConnMode = info.conn_mode;
        node.ucDevState = info.dev_state;
        node.ucIfArming = info.alarm_state;
        playNode.node = node;
        playNode.umid = info.umid;
        playNode.dev_user = info.dev_user;
        playNode.dev_ch_num = info.dev_ch_num;
        playNode.dev_ch_no = info.dev_ch_no;
        playNode.ip = info.ip;
        playNode.port = String.valueOf(info.port);
        return playNode;
    }

    public TFileListNode getNode() {
        return node;
    }

    /**
     * The id the device SDK and the screens know the node by ("currentId").
     */
    public String getDeviceId() {
        return node.dwNodeId;
    }

    public String getName() {
        return node.sNodeName;
    }

    public String getParentId() {
        return node.dwParentNodeId;
    }

    public boolean IsDirectory() {
        return node.iNodeType == 0;
    }

    public boolean IsDvr() {
        return node.iNodeType == 1;
    }

    public boolean isCamera() {
        return node.iNodeType == 2;
    }

    public boolean isOnline() {
        return node.ucDevState == 1;
    }

    public int getChildrenCount() {
        return childrenCount;
    }

    public void setChildrenCount(int childrenCount) {
        this.childrenCount = childrenCount;
    }
}
