package com.garlatia.entity.json;

/**
 * Device reply to an Operation 3 read; Result 1 means success.
 */
public class DevGeneralInfoRet {
    public int Result;
    public DevGeneralInfo Value;
}
