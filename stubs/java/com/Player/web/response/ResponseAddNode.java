/*
 * Stand-in for a reply type of the vendor's cloud account server client (not served by any
 * registry): the reply to ClientCore.addNodeInfo, carrying the new node's id.
 */
package com.Player.web.response;

public class ResponseAddNode extends ResponseCommon {
    public Body b;

    public static class Body {
        public String node_id;
    }
}
