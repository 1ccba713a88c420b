/*
 * Stand-in for the vendor device SDK type com.Player.Source.TDevNodeInfor (not served by any registry):
 * the connection fields of a device-tree node.
 */
package com.Player.Source;

public class TDevNodeInfor {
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

    /** The node's connection fields, looked up in the current account's nodes; null if none. */
    public static TDevNodeInfor changeToTDevNodeInfor(String deviceId, int iConnMode) {
        return null;
    }
}
