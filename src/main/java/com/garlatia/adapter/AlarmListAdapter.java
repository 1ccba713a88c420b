/*
 * Lists AlarmTimeListInfo entries, one row each, from the list given to the constructor. That list
 * is kept by reference, not copied, so the caller's changes appear once notifyDataSetChanged is
 * called. Each row joins the names of the chosen weekdays with single spaces and the entry's time
 * periods with ", ".
 */
package com.garlatia.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.eyeview.R;
import com.garlatia.entity.AlarmTimeInfo;
import com.garlatia.entity.AlarmTimeListInfo;

import java.util.List;

/**
 * One row per alarm time entry: its chosen weekdays and its time periods.
 */
public class AlarmListAdapter extends BaseAdapter {
    /**
     * Weekday names by index, paired with the 7 flags of AlarmTimeListInfo.getWeeks(), so index 0
     * names the first flag.
     */
    private static final int[] WEEK_NAMES = {R.string.alarms_week_1, R.string.alarms_week_2,
            R.string.alarms_week_3, R.string.alarms_week_4, R.string.alarms_week_5,
            R.string.alarms_week_6, R.string.alarms_week_7};

    private Activity activity;
    private List<AlarmTimeListInfo> alarmTimes;
    private LayoutInflater inflater;

    public AlarmListAdapter(Activity activity, List<AlarmTimeListInfo> alarmTimes) {
        this.activity = activity;
        this.alarmTimes = alarmTimes;
        this.inflater = LayoutInflater.from(activity);
    }

    @Override
    public int getCount() {
        return alarmTimes.size();
    }

    @Override
    public Object getItem(int position) {
        return alarmTimes.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_alarm_list, parent, false);
        }
        AlarmTimeListInfo info = alarmTimes.get(position);
        // Example: weeks {1,0,1,0,0,0,0} gives the names at index 0 and 2 with one space between
        // them, while all zeros gives an empty text.
        StringBuilder weeks = new StringBuilder();
        for (int i = 0; i < WEEK_NAMES.length; i++) {
            // Only the value 1 counts as chosen. getWeeks() must hold at least 7 entries, or this
            // index throws ArrayIndexOutOfBoundsException.
            if (info.getWeeks()[i] == 1) {
                // A separator is added only when the builder already has text, so the result never
                // starts with a space.
                weeks.append(weeks.length() > 0 ? " " : "").append(activity.getString(WEEK_NAMES[i]));
            }
        }
        StringBuilder periods = new StringBuilder();
        for (AlarmTimeInfo time : info.getTimeList()) {
            // Each period prints through AlarmTimeInfo.toString, so the default two periods read
            // "00:00-12:00, 12:00-24:00".
            periods.append(periods.length() > 0 ? ", " : "").append(time.toString());
        }
        ((TextView) convertView.findViewById(R.id.tv_alarm_weeks)).setText(weeks.toString());
        ((TextView) convertView.findViewById(R.id.tv_alarm_periods)).setText(periods.toString());
        return convertView;
    }
}
