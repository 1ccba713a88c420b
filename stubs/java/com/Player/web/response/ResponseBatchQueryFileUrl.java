/*
 * Stand-in for a reply type of the vendor's cloud account server client (not served by any
 * registry). Filled by the in-process server stand-in com.Player.web.websocket.ClientCore.
 */
package com.Player.web.response;

public class ResponseBatchQueryFileUrl {
    public Header h;
    public Body b;

    public static class Body {
        public CloudFiles[] file_list;
    }
}
