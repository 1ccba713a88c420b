package com.garlatia.entity;

import java.io.Serializable;

/**
 * One alarm time period of a day, from start to end in minutes of the day.
 */
public class AlarmTimeInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    private int startMinute;
    private int endMinute;

    public AlarmTimeInfo(int startMinute, int endMinute) {
        this.startMinute = startMinute;
        this.endMinute = endMinute;
    }

    /**
     * 默认时间段一 00:00-12:00
     */
    public static AlarmTimeInfo createAlarmTimeInfo1() {
        return new AlarmTimeInfo(0, 12 * 60);
    }

    /**
     * 默认时间段二 12:00-24:00
     */
    public static AlarmTimeInfo createAlarmTimeInfo2() {
        return new AlarmTimeInfo(12 * 60, 24 * 60);
    }

    /**
     * "HH:mm-HH:mm"
     */
    @Override
    public String toString() {
        return String.format("%02d:%02d-%02d:%02d", startMinute / 60, startMinute % 60,
                endMinute / 60, endMinute % 60);
    }
}
