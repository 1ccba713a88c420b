package com.garlatia.entity.json;

import com.alibaba.fastjson.JSON;
import com.garlatia.entity.DevHardInfo;

/**
 * The device's reply to the hardware information request: Result 1 is success.
 */
public class DevHardInfoRet {
    public int Result;
    public DevHardInfo Value;

    @Override
    public String toString() {
        return JSON.toJSONString(this);
    }
}
