/*
 * Stand-in for the vendor device SDK type com.Player.Source.TAlarmSetInfor (not served by any
 * registry): a device's alarm push setting as the cloud server reports it.
 */
package com.Player.Source;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

public class TAlarmSetInfor {
    /** 1 when alarm push is armed. */
    public int bIfSetAlarm;
    /** Comma-separated alarm type codes pushed. */
    public String sAlarmTypeTable;

    /** Reads one device entry of the cloud's alarm settings answer (its if_set_alarm and alarm_types). */
    public static TAlarmSetInfor toTAlarmSetInfor(Object dev) {
        TAlarmSetInfor info = new TAlarmSetInfor();
        JSONObject o = (JSONObject) JSON.toJSON(dev);
        info.bIfSetAlarm = o.getIntValue("if_set_alarm");
        info.sAlarmTypeTable = o.containsKey("alarm_types") ? o.getString("alarm_types") : "";
        return info;
    }
}
