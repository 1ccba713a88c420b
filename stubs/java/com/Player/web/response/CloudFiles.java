/*
 * Stand-in for a reply type of the vendor's cloud account server client (not served by any
 * registry). Filled by the in-process server stand-in com.Player.web.websocket.ClientCore.
 */
package com.Player.web.response;

/** A cloud file id and its URL. */
public class CloudFiles {
    public String file_id;
    public String url;
}
