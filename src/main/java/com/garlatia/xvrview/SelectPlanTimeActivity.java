/*
 * Lets the user pick a start and an end time of day on two 24-hour pickers and returns both to the
 * caller as seconds since midnight. It also returns the position it was launched with.
 * launchForResult puts the position in the intent and onCreate reads it back. onCreate then binds
 * the pickers and sets their starting values. The picker listeners keep startTime and endTime in
 * step with every change, and the confirm button copies all three values into the result intent.
 */
package com.garlatia.xvrview;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.TimePicker;

import com.eyeview.R;
import com.garlatia.utils.TimeFormatter;

public class SelectPlanTimeActivity extends Activity {

    private TimePicker startPicker;
    private TimePicker endPicker;
    /**
     * Seconds since midnight. For example, 08:30 gives 8*3600 + 30*60 = 30600, and the latest
     * picker value, 23:59, gives 86340.
     */
    private int startTime;
    private int endTime;
    /**
     * Passed back unchanged in the result and never used here; it is 0 when the launching intent
     * has no "position" extra.
     */
    private int position;

    public static void launchForResult(Activity activity, int requestCode, int position) {
        Intent intent = new Intent(activity, SelectPlanTimeActivity.class);
        intent.putExtra("position", position);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_plan_time);
        position = getIntent().getIntExtra("position", 0);
        bindViews();
        // Has to run after bindViews, because it reads and writes the picker fields that bindViews
        // assigns.
        setDefaultTimes();

    }

    private void bindViews() {

        startPicker = findViewById(R.id.tp_start);
        startPicker.setIs24HourView(true);
        startPicker.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
            @Override
            public void onTimeChanged(TimePicker view, int hour, int minute) {
                // Fires on every change, so the field always holds the last value shown, with no
                // separate read on confirm.
                startTime = hour * 3600 + minute * 60;
            }
        });

        endPicker = findViewById(R.id.tp_end);
        endPicker.setIs24HourView(true);
        endPicker.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
            @Override
            public void onTimeChanged(TimePicker view, int hour, int minute) {
                endTime = hour * 3600 + minute * 60;
            }
        });

        findViewById(R.id.back_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closes without setResult, so the caller receives RESULT_CANCELED and no times.
                finish();
            }
        });

        findViewById(R.id.menu_btn1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.putExtra("startTime", startTime);
                intent.putExtra("endTime", endTime);
                intent.putExtra("position", position);
                // Sends whatever the two fields hold; the code does not compare start with end.
                setResult(RESULT_OK, intent);
                finish();
            }
        });

    }

    private void setDefaultTimes() {
        // setHour, setMinute, getHour and getMinute exist only from API 23. On those devices the
        // pickers start at 00:00 and 23:59, giving startTime 0 and endTime 86340.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            startPicker.setHour(0);
            startPicker.setMinute(0);
            startTime = startPicker.getHour() * 3600 + startPicker.getMinute() * 60;

            endPicker.setHour(23);
            endPicker.setMinute(59);
            endTime = endPicker.getHour() * 3600 + endPicker.getMinute() * 60;
        } else {
            // Older devices leave the pickers as they are, and both values come from the same
            // TimeFormatter hour and minute calls.
            startTime = TimeFormatter.getHour() * 3600 + TimeFormatter.getMinute() * 60;
            endTime = TimeFormatter.getHour() * 3600 + TimeFormatter.getMinute() * 60;
        }
    }

}
