/*
 * Stand-in for a reply type of the vendor's cloud account server client (not served by any
 * registry). Filled by the in-process server stand-in com.Player.web.websocket.ClientCore.
 */
package com.Player.web.response;

public class ResponseDeviceSuperPasswordInfo {
    public Header h;
    public Body b;

    public static class Body {
        /** Filled for a type 0 request; types 1 and 2 send it by email or message instead. */
        public String super_password;
    }
}
