package com.garlatia.entity.json;

/**
 * Device clock inside DevGeneralInfo. Month is 1-based (1 is January).
 */
public class DevGeneralSysTimeInfo {
    public int Year;
    public int Month;
    public int Day;
    public int Hour;
    public int Minute;
    public int Second;
}
