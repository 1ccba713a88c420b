/*
 * Stand-in for the vendor device SDK type com.Player.Source.TSourceFrame (not served by any registry):
 * one media frame handed over by the HLS parser natives (field names are read by JNI).
 */
package com.Player.Source;

public class TSourceFrame {
    public int EncodeType;
    public int iVideoFrameRate;
    public int iAudioSampleRate;
    public int iFrameFlag;
    public int iStatue;
    public int iPTS;
    public byte[] iData;
}
