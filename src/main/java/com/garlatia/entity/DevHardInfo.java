package com.garlatia.entity;

/**
 * The device's hardware information (custom function Operation 7): SYS_Build is the firmware
 * build date, "YYYY-MM-DD...".
 */
public class DevHardInfo {
    public String SYS_Build;
}
