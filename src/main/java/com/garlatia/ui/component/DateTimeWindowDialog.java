/*
 * Shows the same year, month, day, hour and minute wheels as a plain Dialog, with its own sure and
 * cancel buttons and a title from the caller, anchored to the bottom of the screen. The
 * constructor inflates the layout and configures every wheel from the current time, but the view
 * is attached only in onCreate. The year and month wheels rebuild the day wheel's range when they
 * change, using the 31-day and 30-day month lists and the Gregorian leap rule for February.
 * Pressing sure turns wheel indexes into calendar values in notifyResult and passes them to the
 * listener, and either button then dismisses the dialog.
 */
package com.garlatia.ui.component;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.eyeview.R;
import com.garlatia.ui.wheelview.NumericWheelAdapter;
import com.garlatia.ui.wheelview.OnWheelChangedListener;
import com.garlatia.ui.wheelview.WheelView;

import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

/**
 * ## 日期时间选择弹窗（DateTimeWindowDialog）
 * ### 摘要
 * 日期时间选择弹窗
 * ### Java 类 (包名 + 类名)
 * com.garlatia.ui.component.DateTimeWindowDialog
 * ### 布局文件 (如果有)
 * time_layout.xml
 */
public class DateTimeWindowDialog extends Dialog implements View.OnClickListener {

    public LayoutInflater inflater;
    /**
     * The callback interface used to indicate the user is done filling in
     * the time (they clicked on the sure button).
     */
    public interface DateTimeWindowListener {

        /**
         * @param hour   0~23
         */
        void onDateTimeSet(int year, int month, int day, int hour, int minute);
    }

    final WheelView yearWheel;
    final WheelView monthWheel;
    final WheelView dayWheel;
    final WheelView hourWheel;
    final WheelView minuteWheel;

    /**
     * Built in the constructor and attached in onCreate, so setTitleText and the wheel lookups
     * depend on it being inflated first.
     */
    public View contentView = null;


    /**
     * 2000~2100
     */
    public int startYear = 2000;
    public int endYear = 2100;

    private final DateTimeWindowListener listener;

    private final Calendar calendar;

    private int selectedDay;
    private int selectedMonth;
    private int selectedHour;
    private int selectedMinute;
    private int selectedYear;

    public Context context;


    /**
     * theme is passed to Dialog. startYear is stored as given, while endYear is raised to at least
     * the current year.
     */
    public DateTimeWindowDialog(Context context, int theme, int startYear, int endYear, String title, DateTimeWindowListener listener) {
        super(context, theme);
        this.context = context;
        this.startYear = startYear;
        this.calendar = Calendar.getInstance();
        final int baseYear = calendar.get(Calendar.YEAR);
        final int currentMonth = calendar.get(Calendar.MONTH);
        final int currentDay = calendar.get(Calendar.DAY_OF_MONTH);
        final int currentHour = calendar.get(Calendar.HOUR_OF_DAY);
        final int currentMinute = calendar.get(Calendar.MINUTE);
        // The local endYear is reassigned too, so the year adapter below uses the raised value.
        // For example, 2000 to 2010 in the year 2030 becomes 2000 to 2030.
        this.endYear = endYear = Math.max(endYear, baseYear);
        this.listener = listener;
        this.setTitle("日期时间选择");
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        contentView = inflater.inflate(R.layout.time_layout, null);

        // Needs contentView, so it must run after the inflate above.
        setTitleText(title);

        Button sureButton = contentView.findViewById(R.id.btn_sure);
        Button cancelButton = contentView.findViewById(R.id.btn_cancel);

        // Both buttons go to onClick, which tells them apart by view id.
        sureButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);

        int textSize = (int) context.getResources().getDimension(R.dimen.wheel_text_size);

        yearWheel = contentView.findViewById(R.id.year);
        OnWheelChangedListener yearListener = new OnWheelChangedListener() {

            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                // The day count follows the month wheel's current month and the new year. For
                // example, February in 2100 gives 28 days, because 2100 is divisible by 100 but
                // not by 400.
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
        // The year index is the year minus startYear. endYear was raised to the current year, so
        // the wheel always holds it.
        yearWheel.setCurrentItem(baseYear - startYear);

        monthWheel = contentView.findViewById(R.id.month);
        OnWheelChangedListener monthListener = new OnWheelChangedListener() {

            public void onChanged(WheelView wheel, int oldValue, int newValue) {

                // Index 0 is January. For month 2, the year is the year wheel's current item plus
                // startYear.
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
        dayWheel = contentView.findViewById(R.id.day);
        dayWheel.setCyclic(true);
        // The starting day range is chosen from the current month and year before any listener is
        // attached.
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
        // The day item is the day of month minus one, so the 31st is item 30.
        dayWheel.setCurrentItem(currentDay - 1);

        hourWheel = contentView.findViewById(R.id.hour);
        hourWheel.setAdapter(new NumericWheelAdapter(0, 23));
        hourWheel.setCyclic(true);
        hourWheel.setLabel("时");
        hourWheel.setCurrentItem(currentHour);

        minuteWheel = contentView.findViewById(R.id.mins);
        minuteWheel.setAdapter(new NumericWheelAdapter(0, 59, "%02d"));
        minuteWheel.setCyclic(true);
        minuteWheel.setLabel("分");
        minuteWheel.setCurrentItem(currentMinute);


        // Attached after the starting positions are set, so those calls are not routed through the
        // day-range rebuild.
        yearWheel.addChangingListener(yearListener);
        monthWheel.addChangingListener(monthListener);
        dayWheel.textSize = textSize;
        hourWheel.textSize = textSize;
        minuteWheel.textSize = textSize;
        monthWheel.textSize = textSize;
        yearWheel.textSize = textSize;
    }

    /**
     * Replaces the title text in the inflated layout. This works before and after showing, because
     * contentView is created in the constructor.
     */
    public void setTitleText(String title) {
        TextView titleTextView = contentView.findViewById(R.id.title);
        titleTextView.setText(title);
    }

    String[] longMonths = {"1", "3", "5",
            "7", "8", "10", "12"};
    String[] shortMonths = {"4", "6", "9",
            "11"};
    final List<String> longMonthList = Arrays.asList(longMonths);
    final List<String> shortMonthList = Arrays.asList(shortMonths);


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // contentView is set in the constructor, so this check only matters if a caller clears the
        // public field.
        if (contentView != null) {
            this.setContentView(contentView);
            WindowManager.LayoutParams params = this.getWindow().getAttributes();
            // With BOTTOM gravity, y is measured from the bottom edge, and an x of 0 leaves the
            // horizontal position unshifted.
            params.x = 0;
            //设置弹窗固定在屏幕下方
            params.y = -1000;
            params.gravity = Gravity.BOTTOM;
            // Passes the edited attributes back so the window applies them.
            this.onWindowAttributesChanged(params);
            //设置点击外围消散
            this.setCanceledOnTouchOutside(true);
        }
    }

    int reserved;
    public int reserved2;
    public int reserved3;
    @Override
    public void onClick(View v) {
        // Cancel only breaks. Sure runs notifyResult and falls into default, which only breaks, so
        // both buttons reach the dismiss below.
        switch (v.getId()) {
            case R.id.btn_cancel:

                break;
            case R.id.btn_sure:
                notifyResult();
            default:
                break;
        }
        DateTimeWindowDialog.this.dismiss();

    }

    public void notifyResult() {
        // Turns indexes into values. For example, items 30, 11, 30, 23 and 59 with startYear 2000
        // give year 2030, month 12, day 31, hour 23 and minute 59.
        selectedYear = yearWheel.getCurrentItem() + startYear;
        selectedMonth = monthWheel.getCurrentItem() + 1;
        selectedDay = dayWheel.getCurrentItem() + 1;
        selectedHour = hourWheel.getCurrentItem();
        selectedMinute = minuteWheel.getCurrentItem();
        // The values are stored in fields even without a listener, and with none set nothing is
        // reported.
        if (listener != null) {
            listener.onDateTimeSet(selectedYear, selectedMonth, selectedDay, selectedHour, selectedMinute);
        }
    }

}
