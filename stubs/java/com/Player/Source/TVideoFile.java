/*
 * Stand-in for the vendor device SDK type com.Player.Source.TVideoFile (not served by any registry):
 * one recorded file on a device (start and end times, name, size), passed in Intents.
 */
package com.Player.Source;

import java.io.Serializable;

public class TVideoFile implements Serializable {
    private static final long serialVersionUID = 1L;
    public int Channel;
    public int syear, smonth, sday, shour, sminute, ssecond;
    public int eyear, emonth, eday, ehour, eminute, esecond;
    public String FileName;
    public int nFileSize;
    public int nFileType;
    public int nParam1;
    public int nParam2;
    public int iAlarmEvent;
    public int iCreateMode;
}
