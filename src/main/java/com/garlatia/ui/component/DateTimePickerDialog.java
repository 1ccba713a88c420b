/*
 * Presents a five-wheel picker for year, month, day, hour and minute inside an AlertDialog, and
 * reports the chosen values to a DateTimeListener when OK is pressed. The constructor builds all
 * wheels from the current time, then attaches change listeners to the year and month wheels. Those
 * listeners rebuild the day wheel's range for 31-day months, 30-day months and February under the
 * Gregorian leap rule. Wheel positions are indexes, and onClick turns them back into calendar
 * numbers by adding startYear to the year index and one to the month and day indexes. The negative
 * button has no listener and only closes the dialog.
 */
package com.garlatia.ui.component;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;

import com.eyeview.R;
import com.garlatia.ui.wheelview.NumericWheelAdapter;
import com.garlatia.ui.wheelview.OnWheelChangedListener;
import com.garlatia.ui.wheelview.WheelView;

import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

/**
 * ## 日期时间选择弹窗（DateTimePickerDialog）
 * ### 摘要
 * 日期时间选择弹窗
 * ### Java 类 (包名 + 类名)
 * com.garlatia.ui.component.DateTimePickerDialog
 * ### 布局文件 (如果有)
 * time_layout.xml
 */
public class DateTimePickerDialog extends AlertDialog implements DialogInterface.OnClickListener {
    /**
     * The callback interface used to indicate the user is done filling in
     * the time (they clicked on the OK button).
     */
    public interface DateTimeListener {

        /**
         * @param hour   0~23
         */
        void onDateTimeSet(int year, int month, int day, int hour, int minute);
    }

    /**
     * Assigned in the constructor. The change listeners read monthWheel, dayWheel and yearWheel
     * only at callback time, and they are attached after every wheel is set.
     */
    final WheelView yearWheel;
    final WheelView monthWheel;
    final WheelView dayWheel;
    final WheelView hourWheel;
    final WheelView minuteWheel;

    /**
     * 2000~2100
     */
    public int startYear = 2000;
    public int endYear = 2100;

    private final DateTimeListener listener;

    private final Calendar calendar;

    private int day;
    private int month;
    private int hour;
    private int minute;
    private int year;

    public DateTimePickerDialog(Context context, DateTimeListener listener) {
        // Uses the 2000 to 2100 range, though the end year is still raised to the current year if
        // that is later.
        this(context, 2000, 2100, listener);
    }

    public DateTimePickerDialog(Context context, int startYear, int endYear, DateTimeListener listener) {
        super(context);
        this.startYear = startYear;
        this.calendar = Calendar.getInstance();
        // The current date and time seed the starting wheel positions, and Calendar.MONTH is
        // zero-based, which matches the month wheel index directly.
        final int baseYear = calendar.get(Calendar.YEAR);
        final int currentMonth = calendar.get(Calendar.MONTH);
        final int currentDay = calendar.get(Calendar.DAY_OF_MONTH);
        final int currentHour = calendar.get(Calendar.HOUR_OF_DAY);
        final int currentMinute = calendar.get(Calendar.MINUTE);
        // Raising endYear to at least the current year keeps the current year on the wheel when
        // startYear is not later. For example, a range of 2000 to 2010 in the year 2030 becomes
        // 2000 to 2030.
        this.endYear = endYear = Math.max(endYear, baseYear);
        this.listener = listener;
        // Only the positive button routes to this class's onClick, while the negative one passes
        // null, so Android just dismisses the dialog.
        this.setButton(context.getText(R.string.ok), this);
        this.setButton2(context.getText(R.string.negative), (OnClickListener) null);
        this.setTitle("日期时间选择");
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = inflater.inflate(R.layout.time_layout, null);

        int textSize = (int) context.getResources().getDimension(R.dimen.wheel_text_size);

        yearWheel = v.findViewById(R.id.year);
        OnWheelChangedListener yearListener = new OnWheelChangedListener() {

            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                // Combines the new year with the month wheel's current month. For example, index
                // 24 with startYear 2000 gives 2024, which is divisible by 4 but not by 100, so
                // February gets days 1 to 29.
                int sYear = newValue + startYear;
                if (longMonthList.contains(String.valueOf(monthWheel.getCurrentItem() + 1)))
                    dayWheel.setAdapter(new NumericWheelAdapter(1, 31));
                else if (shortMonthList.contains(String.valueOf(monthWheel.getCurrentItem() + 1)))
                    dayWheel.setAdapter(new NumericWheelAdapter(1, 30));
                else if ((sYear % 4 == 0 && sYear % 100 != 0)
                        || sYear % 400 == 0)
                    dayWheel.setAdapter(new NumericWheelAdapter(1, 29));
                else
                    dayWheel.setAdapter(new NumericWheelAdapter(1, 28));
            }
        };

        yearWheel.setAdapter(new NumericWheelAdapter(startYear, endYear));
        yearWheel.setCyclic(true);
        yearWheel.setLabel("年");
        yearWheel.setCurrentItem(baseYear - startYear);

        monthWheel = v.findViewById(R.id.month);
        OnWheelChangedListener monthListener = new OnWheelChangedListener() {

            public void onChanged(WheelView wheel, int oldValue, int newValue) {

                // Month index 0 is January. February is in neither list and falls to the leap test
                // on the year wheel's current year, so 1900 gives 28 days and 2000, divisible by
                // 400, gives 29.
                int sMonth = newValue + 1;
                if (longMonthList.contains(String.valueOf(sMonth)))
                    dayWheel.setAdapter(new NumericWheelAdapter(1, 31));
                else if (shortMonthList.contains(String.valueOf(sMonth)))
                    dayWheel.setAdapter(new NumericWheelAdapter(1, 30));
                else if (((yearWheel.getCurrentItem() + startYear) % 4 == 0 && (yearWheel.getCurrentItem() + startYear) % 100 != 0)
                        || (yearWheel.getCurrentItem() + startYear) % 400 == 0)
                    dayWheel.setAdapter(new NumericWheelAdapter(1, 29));
                else
                    dayWheel.setAdapter(new NumericWheelAdapter(1, 28));
            }
        };

        monthWheel.setAdapter(new NumericWheelAdapter(1, 12));
        monthWheel.setCyclic(true);
        monthWheel.setLabel("月");
        monthWheel.setCurrentItem(currentMonth);
        dayWheel = v.findViewById(R.id.day);
        dayWheel.setCyclic(true);
        // Sets the first day range before the listeners are attached, using the same month lists
        // and leap rule as the callbacks.
        if (longMonthList.contains(String.valueOf(currentMonth + 1))) {
            dayWheel.setAdapter(new NumericWheelAdapter(1, 31));
        } else if (shortMonthList.contains(String.valueOf(currentMonth + 1))) {
            dayWheel.setAdapter(new NumericWheelAdapter(1, 30));
        } else {
            if (((baseYear % 4 == 0) && (baseYear % 100 != 0))
                    || (baseYear % 400 == 0))
                dayWheel.setAdapter(new NumericWheelAdapter(1, 29));
            else
                dayWheel.setAdapter(new NumericWheelAdapter(1,
                        28));
        }
        dayWheel.setLabel("日");
        // The day item is the day of month minus one, so the 15th is item 14.
        dayWheel.setCurrentItem(currentDay - 1);

        hourWheel = v.findViewById(R.id.hour);
        hourWheel.setAdapter(new NumericWheelAdapter(0, 23));
        hourWheel.setCyclic(true);
        hourWheel.setLabel("时");
        hourWheel.setCurrentItem(currentHour);

        minuteWheel = v.findViewById(R.id.mins);
        // Minutes are shown zero-padded to two digits, for example 5 as 05, while the index still
        // equals the minute.
        minuteWheel.setAdapter(new NumericWheelAdapter(0, 59, "%02d"));
        minuteWheel.setCyclic(true);
        minuteWheel.setLabel("分");
        minuteWheel.setCurrentItem(currentMinute);


        // Listeners are added after all starting setCurrentItem calls, so setting the starting
        // positions cannot reach them.
        yearWheel.addChangingListener(yearListener);
        monthWheel.addChangingListener(monthListener);
        dayWheel.textSize = textSize;
        hourWheel.textSize = textSize;
        minuteWheel.textSize = textSize;
        monthWheel.textSize = textSize;
        yearWheel.textSize = textSize;
        setView(v);
    }

    /**
     * 根据屏幕宽度返回对应的数值
     */
    public static int getDialogPadding(WindowManager windowManager) {
        // Picks a padding value from the default display width in pixels, with inclusive upper
        // bounds. For example, 480 gives 22, 720 gives 28 and 1080 gives 30.
        int width = windowManager.getDefaultDisplay().getWidth();
        if (width <= 240) {
            return 10;
        } else if (width <= 320) {
            return 12;
        } else if (width <= 480) {
            return 22;
        } else if (width <= 540) {
            return 24;
        } else if (width <= 800) {
            return 28;
        } else {
            return 30;
        }
    }

    /**
     * Month numbers with 31 days, as strings, which the listeners compare against String.valueOf
     * of the month number.
     */
    String[] longMonths = {"1", "3", "5",
            "7", "8", "10", "12"};
    /**
     * Months with 30 days. February is left out, so it reaches the leap-year branch.
     */
    String[] shortMonths = {"4", "6", "9",
            "11"};
    /**
     * Field initializers run after the superclass constructor but before the constructor body, so
     * these lists exist when the constructor uses them. Arrays.asList gives fixed-size views
     * backed by the arrays above.
     */
    final List<String> longMonthList = Arrays.asList(longMonths);
    final List<String> shortMonthList = Arrays.asList(shortMonths);


    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Ignores which, since only the positive button is wired here. For example, indexes 24, 1,
        // 28, 9 and 5 with startYear 2000 give year 2024, month 2, day 29, hour 9 and minute 5.
        year = yearWheel.getCurrentItem() + startYear;
        month = monthWheel.getCurrentItem() + 1;
        day = dayWheel.getCurrentItem() + 1;
        hour = hourWheel.getCurrentItem();
        minute = minuteWheel.getCurrentItem();
        if (listener != null) {
            listener.onDateTimeSet(year, month, day, hour, minute);
        }
    }

}
