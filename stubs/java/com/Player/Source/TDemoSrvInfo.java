/*
 * Stand-in for the vendor device SDK type com.Player.Source.TDemoSrvInfo (not served by any registry):
 * the stream server of the demo device list.
 */
package com.Player.Source;

public class TDemoSrvInfo {
    public int iDevNum;
    public int iStreamSrvPort;
    public String sStreamSrvIpaddr;
}
