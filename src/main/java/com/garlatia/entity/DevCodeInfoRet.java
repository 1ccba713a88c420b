package com.garlatia.entity;

/**
 * Device reply to an Operation 2 request; Result 1 means success.
 */
public class DevCodeInfoRet {
    public int Result;
    public DevCodeInfo Value;
}
