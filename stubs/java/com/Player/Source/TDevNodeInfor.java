/*
 * Stand-in for the vendor device SDK type com.Player.Source.TDevNodeInfor (not served by any
 * registry): the connection fields of a node of the account's device tree.
 */
package com.Player.Source;

import com.Player.Core.StubDevices;
import com.Player.StubStore;
import com.alibaba.fastjson.JSONObject;

public class TDevNodeInfor {
    /** The channel of a recorder's channel node, else the device's channel count. */
    public int iChNo;
    public int dwVendorId;
    public int streamtype;
    public int iConnMode;
    public String pAddress;
    public int devport;
    public String pDevId;
    public String pDevUser;
    public String pDevPwd;
    public String sNodeName;

    /**
     * The connection fields of the node with this id in the current account's tree (a recorder's
     * channel takes them from its recorder); null when there is no such node.
     */
    public static TDevNodeInfor changeToTDevNodeInfor(String deviceId, int iConnMode) {
        JSONObject node = StubDevices.node(deviceId);
        if (node == null) {
            return null;
        }
        TDevNodeInfor info = new TDevNodeInfor();
        synchronized (StubStore.class) {
            JSONObject conn = StubDevices.connectionNode(node);
            int channel = StubDevices.channel(deviceId);
            info.sNodeName = node.getString("name");
            info.iChNo = channel >= 0 ? channel : Math.max(1, conn.getIntValue("channels"));
            info.iConnMode = conn.containsKey("conn_mode") ? conn.getIntValue("conn_mode") : iConnMode;
            info.dwVendorId = conn.getIntValue("vendor_id");
            info.streamtype = conn.getIntValue("stream_type");
            info.pAddress = conn.getString("ip");
            info.devport = conn.getIntValue("port");
            info.pDevId = conn.getString("umid");
            info.pDevUser = conn.getString("dev_user");
            info.pDevPwd = conn.containsKey("dev_password") ? conn.getString("dev_password") : "";
        }
        return info;
    }
}
