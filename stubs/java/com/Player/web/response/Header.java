/*
 * Stand-in for a reply type of the vendor's cloud account server client (not served by any
 * registry). Filled by the in-process server stand-in com.Player.web.websocket.ClientCore.
 */
package com.Player.web.response;

public class Header {
    /** Result code: 200 ok; 406 unknown user; 512 wrong password; other codes fail. */
    public int e;

    public Header() {
    }

    public Header(int e) {
        this.e = e;
    }
}
