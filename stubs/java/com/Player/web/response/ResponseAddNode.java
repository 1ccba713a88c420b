/*
 * Stand-in for a reply type of the vendor's cloud account server client (not served by any
 * registry): the reply to ClientCore.addNodeInfo.
 */
package com.Player.web.response;

public class ResponseAddNode extends ResponseCommon {
}
