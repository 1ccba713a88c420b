/*
 * Stand-in for a reply type of the vendor's cloud account server client (not served by any
 * registry). Filled by the in-process server stand-in com.Player.web.websocket.ClientCore.
 */
package com.Player.web.response;

public class ResponseServer {
    public Header h;
    public Body b;

    public static class Body {
        /** Address of the pay server with its scheme, e.g. "http://127.0.0.1". */
        public String pay_ip;
        public int pay_port;
    }
}
