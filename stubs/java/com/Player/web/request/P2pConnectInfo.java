/*
 * Stand-in for a request type of the vendor's cloud account server client (not served by any
 * registry): how the push server reaches a device (ClientCore.alarmSettings(P2pConnectInfo[])).
 */
package com.Player.web.request;

public class P2pConnectInfo {
    public String umid;
    public String user;
    public String passwd;
    public String dev_name;
    /** From ClientCore.encryptDevId. */
    public String dev_id;
    public int channel;
}
