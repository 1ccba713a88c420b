/*
 * Stand-in for a reply type of the vendor's cloud account server client (not served by any
 * registry). Filled by the in-process server stand-in com.Player.web.websocket.ClientCore.
 */
package com.Player.web.response;

/** Online state of one device, by umid. */
public class DevState {
    public String dev_id;
    /** 1 online, 0 offline. */
    public int state;
}
