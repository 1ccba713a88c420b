package com.garlatia.entity.json;

/**
 * General settings of a device (custom function 2306867, Operation 3). Each code is the position
 * in the matching R.array.
 */
public class DevGeneralInfo {
    public int DateFormat;
    public int Separator;
    public int TimeFormat;
    public int Language;
    public int VideoFormat;
    public int Harddisk;
    public int BootWizard;
    public DevGeneralSysTimeInfo SystemTime;
}
