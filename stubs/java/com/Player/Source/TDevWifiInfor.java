/*
 * Stand-in for the vendor device SDK type com.Player.Source.TDevWifiInfor (not served by any registry):
 * the Wi-Fi network a device joins.
 */
package com.Player.Source;

public class TDevWifiInfor {
    public int bEnable;
    public int bDhcpEnable;
    public int bFieldEnable_AuthType;
    public String sWifiSSID;
    public String sWifiPwd;
}
