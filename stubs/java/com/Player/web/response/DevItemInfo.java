/*
 * Stand-in for a reply type of the vendor's cloud account server client (not served by any
 * registry). Filled by the in-process server stand-in com.Player.web.websocket.ClientCore.
 */
package com.Player.web.response;

import java.io.Serializable;

/** One node of the account's device tree, as the list answers it. */
public class DevItemInfo implements Serializable {
    public String node_id;
    public String parent_node_id;
    public String node_name;
    /** 0 directory, 1 recorder (has channel children), 2 camera or a recorder's channel. */
    public int node_type;
    /** 0 directory, 1 camera, 2 recorder (a channel carries its recorder's 2). */
    public int dev_type;
    public int conn_mode;
    public int vendor_id;
    public String umid;
    public String ip;
    public int port;
    public String dev_user;
    public String dev_passaword;
    /** Channel count of the device (1 for a camera). */
    public int dev_ch_num;
    /** Channel number (0-based) of a channel node; 0 otherwise. */
    public int dev_ch_no;
    /** 1 online, 0 offline. */
    public int dev_state;
    /** 1 when alarm push is armed for the device. */
    public int alarm_state;
}
