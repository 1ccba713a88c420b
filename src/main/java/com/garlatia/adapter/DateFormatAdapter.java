/*
 * Supplies one row per date-format string to an AdapterView, with getCount and getItem reading the
 * list directly and the position used as the item id. Each row inflates the general-config layout
 * or reuses the recycled view, then wires its date-format spinner with two listeners that share
 * the static spinnerTouched flag: a touch sets it and every selection callback clears it again.
 */
package com.garlatia.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.DigitalClock;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TimePicker;

import com.eyeview.R;
import com.garlatia.ui.component.ProgressMessageDialog;

import java.util.List;

public class DateFormatAdapter extends BaseAdapter {
	private Context context;
	private List<String> dateFormats;

	public DateFormatAdapter(Context context, List<String> dateFormats) {
		this.context = context;
		this.dateFormats = dateFormats;
	}

	@Override
	public int getCount() {
		return dateFormats.size();
	}

	@Override
	public Object getItem(int position) {
		return dateFormats.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = LayoutInflater.from(context);
		View view;

		if (convertView == null)
			view = inflater.inflate(R.layout.ac_dev_general_config, null);
		else
			view = convertView;

		// The holder is local to this call and never set as the view's tag, so the spinner lookup
		// and both listeners are redone on every bind, recycled view or not.
		DateFormatHolder holder = new DateFormatHolder();

		holder.dateFormatSpinner = view.findViewById(R.id.sp_date_format);
		holder.dateFormatSpinner.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				spinnerTouched = true;
				// Returning false leaves the touch unconsumed, so the spinner still opens as
				// usual.
				return false;
			}
		});

		holder.dateFormatSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				if (spinnerTouched) {

				}
				spinnerTouched = false;
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		return view;
	}

	/**
	 * Static, so one flag is shared by every row and every adapter instance; the last touch on any
	 * date-format spinner decides it.
	 */
	private static boolean spinnerTouched = false;

	static class DateFormatHolder {
		private DatePicker datePicker;
		private TimePicker timePicker;
		private EditText nameEdit;
		private DigitalClock clock;
		private Spinner timeFormatSpinner;
		private Spinner dateFormatSpinner;
		private Spinner timeZoneSpinner;
		private Spinner languageSpinner;
		private Spinner resolutionSpinner;
		private Spinner videoFormatSpinner;
		private CheckBox enableCheckBox;
		private Button saveButton;
		public ProgressMessageDialog dialog;
	}
}
