package com.garlatia.utils;

import java.util.Calendar;
import java.util.Locale;

/**
 * Times of day.
 */
public class TimeFormatter {

    public static int getHour() {
        return Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
    }

    public static int getMinute() {
        return Calendar.getInstance().get(Calendar.MINUTE);
    }

    /**
     * Seconds of the day as "HH:mm", e.g. 30600 gives "08:30" and 86400 gives "24:00".
     */
    public static String format(int secondsOfDay) {
        return String.format(Locale.US, "%02d:%02d", secondsOfDay / 3600, secondsOfDay % 3600 / 60);
    }
}
