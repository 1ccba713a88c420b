package com.garlatia.entity.json;

/**
 * Device clock inside DevGeneralInfo. Month is 0-based, as Calendar.MONTH.
 */
public class DevGeneralSysTimeInfo {
    public int Year;
    public int Month;
    public int Day;
    public int Hour;
    public int Minute;
    public int Second;
}
