/*
 * Stand-in for a reply type of the vendor's cloud account server client (not served by any
 * registry). Filled by the in-process server stand-in com.Player.web.websocket.ClientCore.
 */
package com.Player.web.response;

public class ResponseCommon {
    public Header h;
    /** True when the login was the local (no account) login. */
    public boolean isLocalLogin;

    public ResponseCommon() {
    }

    public ResponseCommon(int code) {
        h = new Header(code);
    }
}
