/*
 * Stand-in for the vendor device SDK type com.Player.Source.TSearchDevInfo (not served by any registry):
 * a device answering the LAN search (PlayerSearchCore).
 */
package com.Player.Source;

public class TSearchDevInfo {
    public String sDevId;
    public String sDevName;
    public String sIpaddr_1;
    public int iDevPort;
    public int usChNum;
}
