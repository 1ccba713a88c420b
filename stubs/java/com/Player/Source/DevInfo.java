/*
 * Stand-in for the vendor device SDK type com.Player.Source.DevInfo (not served by any registry):
 * a device's information; usDevVerNo is its firmware version number.
 */
package com.Player.Source;

public class DevInfo {
    public int usDevVerNo;
}
