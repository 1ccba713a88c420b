package com.garlatia.entity.json;

/**
 * Network settings of a device (custom function 2306867, Operation 1). fastjson reads and writes
 * the public fields under these exact names.
 */
public class DevIpInfo {
    public int Net_DHCP;
    public String Net_IPAddr;
    public String Net_Netmask;
    public String Net_Gateway;
    public String Net_PreferredDNS;
    public String Net_SpareDNS;
    public int Net_TCPPort;
    public int Net_HTTPPort;
    public int Net_ClientPort;
    public int Net_MTU;
}
