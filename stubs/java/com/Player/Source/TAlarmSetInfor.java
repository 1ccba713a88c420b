/*
 * Stand-in for the vendor device SDK type com.Player.Source.TAlarmSetInfor (not served by any
 * registry): a device's alarm push setting as the cloud server reports it.
 */
package com.Player.Source;

import com.Player.web.response.DevAlarmSetting;

public class TAlarmSetInfor {
    /** 1 when alarm push is armed. */
    public int bIfSetAlarm;
    /** Comma-separated alarm type codes pushed. */
    public String sAlarmTypeTable;

    /** One device entry of the cloud's alarm settings answer. */
    public static TAlarmSetInfor toTAlarmSetInfor(DevAlarmSetting dev) {
        TAlarmSetInfor info = new TAlarmSetInfor();
        info.bIfSetAlarm = dev.if_set_alarm;
        info.sAlarmTypeTable = dev.alarm_types == null ? "" : dev.alarm_types;
        return info;
    }
}
