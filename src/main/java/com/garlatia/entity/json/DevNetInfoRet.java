package com.garlatia.entity.json;

/**
 * Device reply to an Operation 1 request; Result 1 means success.
 */
public class DevNetInfoRet {
    public int Result;
    public DevIpInfo Value;
}
