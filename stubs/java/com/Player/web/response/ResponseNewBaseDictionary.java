/*
 * Stand-in for a reply type of the vendor's cloud account server client (not served by any
 * registry). Filled by the in-process server stand-in com.Player.web.websocket.ClientCore.
 */
package com.Player.web.response;

/** Reply of a JSON request (sendCloudJsonStr): code 200 is success; data is JSON (fastjson). */
public class ResponseNewBaseDictionary {
    public int code;
    public Object data;
}
