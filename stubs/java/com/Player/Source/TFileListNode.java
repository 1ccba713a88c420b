/*
 * Stand-in for the vendor SDK's device-tree node (not served by any registry): one node of the
 * account's tree that the cloud server stand-in (com.Player.web.websocket.ClientCore) keeps.
 * Serializable, since the app passes it in Intents inside its PlayNode.
 */
package com.Player.Source;

import java.io.Serializable;

public class TFileListNode implements Serializable {
    private static final long serialVersionUID = 1L;

    public String dwNodeId;
    public String dwParentNodeId;
    public String sNodeName;
    /** umid of the device ("" for a directory or a direct device without one). */
    public String sDevId;
    /** 0 directory, 1 recorder (has channel children), 2 camera or a recorder's channel. */
    public int iNodeType;
    /** The node's dev_type: 0 directory, 1 camera, 2 recorder (its channels carry 2 too). */
    public int id_type;
    public int usVendorId;
    public int iConnMode;
    /** 1 online, 0 offline. */
    public int ucDevState;
    /** 1 when alarm push is armed. */
    public int ucIfArming;
}
