/*
 * Stand-in for the vendor device SDK type com.Player.Source.TDownFrame (not served by any registry):
 * one block of a file downloaded from a device.
 */
package com.Player.Source;

public class TDownFrame {
    public byte[] iData;
}
