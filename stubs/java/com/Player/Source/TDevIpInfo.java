/*
 * Stand-in for the vendor device SDK type com.Player.Source.TDevIpInfo (not served by any registry):
 * a device's IP configuration.
 */
package com.Player.Source;

public class TDevIpInfo {
    public int bDhcpEnable;
    public String sIpaddr;
    public String sNetmask;
    public String sGateway;
    public String sDns1;
    public String sDns2;

    @Override
    public String toString() {
        return "dhcp=" + bDhcpEnable + ",ip=" + sIpaddr + ",mask=" + sNetmask + ",gateway=" + sGateway
                + ",dns=" + sDns1 + "," + sDns2;
    }
}
