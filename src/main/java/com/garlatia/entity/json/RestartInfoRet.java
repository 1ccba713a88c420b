package com.garlatia.entity.json;

/**
 * The device's reply to a restart request: Result 1 means the device accepted it.
 */
public class RestartInfoRet {
    public int Result;
}
