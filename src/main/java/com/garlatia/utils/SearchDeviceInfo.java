package com.garlatia.utils;

import java.io.Serializable;

/**
 * A device found by the LAN search (AcSearchDevice hands it back as the "node" extra).
 */
public class SearchDeviceInfo implements Serializable {
    private static final long serialVersionUID = 1L;
    public String sDevName;
    public String sDevId;
    public String sIpaddr_1;
    public int iDevPort;
    public int usChNum;
}
