/*
 * Stand-in for the vendor device SDK type com.Player.Source.TDemoDevInfo (not served by any registry):
 * one device of the demo device list.
 */
package com.Player.Source;

public class TDemoDevInfo {
    public int iConnMode;
    public int iVendorId;
    public String sCameraId;
    public String sConnParam;
    public String sDevName;
    public String sShareName;
    public String sPicLink;
}
