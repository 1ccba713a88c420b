/*
 * Stand-in for a reply type of the vendor's cloud account server client (not served by any
 * registry). Filled by the in-process server stand-in com.Player.web.websocket.ClientCore.
 */
package com.Player.web.response;

/** Alarm push setting of one device, as queryAlarmSettings answers it. */
public class DevAlarmSetting {
    /** 1 when alarm push is armed. */
    public int if_set_alarm;
    /** Comma-separated alarm type codes pushed, e.g. "1,2,3,4,5"; "" when disarmed. */
    public String alarm_types;
}
