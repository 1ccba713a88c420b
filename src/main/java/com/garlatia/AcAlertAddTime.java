/*
 * Lets the user pick weekdays from seven checkboxes and shows two preset alarm times in a list.
 * Save turns the checkbox states into a 0/1 array and stores it with the time list in the static
 * alarmTimeListInfo. It then returns RESULT_OK without any intent data, so the caller has to read
 * that static field.
 */
package com.garlatia;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;

import com.eyeview.R;
import com.garlatia.adapter.AlarmTimeAdapter;
import com.garlatia.entity.AlarmTimeInfo;
import com.garlatia.entity.AlarmTimeListInfo;

import java.util.ArrayList;
import java.util.List;

public class AcAlertAddTime extends Activity implements CompoundButton.OnCheckedChangeListener {
	ListView listView;
	AlarmTimeAdapter alarmTimeAdapter;
	public List<AlarmTimeInfo> timeList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_alert_add_time);
		listView = findViewById(R.id.lvLive);
		// Index i ties together checkBoxes, weekCheckIds and weekStates, so all three must keep
		// the same seven-slot order.
		for (int i = 0; i < 7; i++) {
			checkBoxes[i] = findViewById(weekCheckIds[i]);
			checkBoxes[i].setOnCheckedChangeListener(this);
		}
		timeList = new ArrayList<AlarmTimeInfo>();
		timeList.add(AlarmTimeInfo.createAlarmTimeInfo1());
		timeList.add(AlarmTimeInfo.createAlarmTimeInfo2());
		alarmTimeAdapter = new AlarmTimeAdapter(this, timeList);
		listView.setAdapter(alarmTimeAdapter);
		findViewById(R.id.back_btn).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.save_btn).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Each save builds a new object that replaces whatever an earlier save stored.
				alarmTimeListInfo = new AlarmTimeListInfo();
				for (int i = 0; i < weekCheckIds.length; i++) {
					if (checkBoxes[i].isChecked()) {
						// For example, with only the first and last boxes checked, weekStates
						// becomes {1,0,0,0,0,0,1}.
						weekStates[i] = 1;
					} else {
						weekStates[i] = 0;
					}
				}
				alarmTimeListInfo.setWeeks(weekStates);
				alarmTimeListInfo.setTimeList(timeList);
				setResult(RESULT_OK);
				finish();
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * Static, so the saved selection outlives this screen and is where the caller finds it after
	 * RESULT_OK.
	 */
	public static AlarmTimeListInfo alarmTimeListInfo;
	CheckBox[] checkBoxes = new CheckBox[7];
	int[] weekCheckIds = new int[] { R.id.rb_1, R.id.rb_2, R.id.rb_3,
			R.id.rb_4, R.id.rb_5, R.id.rb_6, R.id.rb_7 };
	int[] weekStates = new int[7];

	/**
	 * Intentionally empty: the boxes are read only when save is pressed.
	 */
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
	}

}
