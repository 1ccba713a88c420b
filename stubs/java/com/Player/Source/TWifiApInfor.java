/*
 * Stand-in for the vendor device SDK type com.Player.Source.TWifiApInfor (not served by any registry):
 * a Wi-Fi access point a device sees (iRSSI 0-100).
 */
package com.Player.Source;

public class TWifiApInfor {
    public String sSSID;
    public int iRSSI;
}
