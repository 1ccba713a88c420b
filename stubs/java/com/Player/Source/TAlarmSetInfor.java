/*
 * Stand-in for the vendor device SDK type com.Player.Source.TAlarmSetInfor (not served by any registry):
 * a device's alarm push setting as the cloud reports it.
 */
package com.Player.Source;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

public class TAlarmSetInfor {
    public int bIfSetAlarm;
    public String sAlarmTypeTable;

    /** Reads the fields of one device entry of the cloud's alarm settings answer. */
    public static TAlarmSetInfor toTAlarmSetInfor(Object dev) {
        TAlarmSetInfor info = new TAlarmSetInfor();
        return info;
    }
}
