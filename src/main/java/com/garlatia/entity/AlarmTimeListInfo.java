package com.garlatia.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Alarm time periods that apply on the chosen weekdays.
 */
public class AlarmTimeListInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * 7 flags, 1 = the weekday is chosen; index 0 is the first weekday checkbox.
     */
    private int[] weeks = new int[7];
    private List<AlarmTimeInfo> timeList = new ArrayList<AlarmTimeInfo>();

    /**
     * 默认: every weekday, the whole day.
     */
    public static AlarmTimeListInfo createAlarmTimeListInfo() {
        AlarmTimeListInfo info = new AlarmTimeListInfo();
        info.setWeeks(new int[]{1, 1, 1, 1, 1, 1, 1});
        List<AlarmTimeInfo> list = new ArrayList<AlarmTimeInfo>();
        list.add(AlarmTimeInfo.createAlarmTimeInfo1());
        list.add(AlarmTimeInfo.createAlarmTimeInfo2());
        info.setTimeList(list);
        return info;
    }

    public int[] getWeeks() {
        return weeks;
    }

    public void setWeeks(int[] weeks) {
        this.weeks = weeks.clone();
    }

    public List<AlarmTimeInfo> getTimeList() {
        return timeList;
    }

    public void setTimeList(List<AlarmTimeInfo> timeList) {
        this.timeList = new ArrayList<AlarmTimeInfo>(timeList);
    }
}
