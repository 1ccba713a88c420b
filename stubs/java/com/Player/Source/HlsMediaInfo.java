/*
 * Stand-in for the vendor device SDK type com.Player.Source.HlsMediaInfo (not served by any registry):
 * the media info the HLS parser natives fill (field names are read by JNI).
 */
package com.Player.Source;

public class HlsMediaInfo {
    public int iVideoCodecId;
    public int iVideoFrameRate;
    public int iAudioCodecId;
    public int iAudioSampleRate;
}
