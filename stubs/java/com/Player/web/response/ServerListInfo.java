/*
 * Stand-in for a reply type of the vendor's cloud account server client (not served by any
 * registry). Filled by the in-process server stand-in com.Player.web.websocket.ClientCore.
 */
package com.Player.web.response;

/** One entry of the server list. */
public class ServerListInfo {
    public String name;
    public String ip;
    public int port;
}
