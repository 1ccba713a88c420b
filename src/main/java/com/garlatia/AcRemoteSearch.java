/*
 * Lets the user pick a device and a time window, then opens AcRemotePlay for that window. onCreate
 * wires the clicks and calls initTimes, which fills the static startTime and endTime with the last
 * 24 hours. It then adds a collapsible header to the device list and fills the event spinner. The
 * two pickers write straight into startTime and endTime. The search button checks them with
 * isTimeRangeValid and sends them, with the adapter's selected device, to AcRemotePlay. initTimes
 * must run first: the pickers and the search path use the TDateTime objects it creates, and it
 * sets app, which toggleDeviceList reads when it expands the list.
 */
package com.garlatia;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;

import com.Player.Source.TDateTime;
import com.Player.Source.TVideoFile;
import com.eyeview.R;
import com.garlatia.adapter.DeviceListAdapter;
import com.garlatia.entity.PlayNode;
import com.garlatia.entity.Show;
import com.garlatia.ui.component.DateTimeWindowDialog;

import java.util.Calendar;
import java.util.List;

public class AcRemoteSearch extends Activity implements View.OnClickListener, AdapterView.OnItemSelectedListener {

	EditText startEdit, endEdit;
	DateTimeWindowDialog startPicker,endPicker;

	private Spinner eventSpinner;
	public ListView deviceList;
	public View headerView;
	public View listHeader;
	public ImageView expandIcon;
	
	DeviceListAdapter deviceAdapter;
	
	private ArrayAdapter<String> eventAdapter;
	
	/**
	 * These are static, so they are shared by every instance. Each onCreate replaces both through
	 * initTimes.
	 */
	public static TDateTime startTime;
	public static TDateTime endTime;
	/**
	 * AcRemoteSearchList builds its adapter from this list and indexes it by the tapped position.
	 */
	public static List<TVideoFile> searchResults;
	
	private String deviceId;
	
	final String keyName = "NAME";
	final String keyId = "ID";

	public AppMain app;
	
	/**
	 * The default 255 matches what onItemSelected sets for spinner position 0, so the value is the
	 * same whether or not the listener has fired yet.
	 */
	private int eventType = 255;
	
	private boolean destroyed = false;
	
	/**
	 * Starts true, so the toggleDeviceList call in onCreate takes the collapse branch and the
	 * screen opens with an empty device list.
	 */
	boolean expanded = true;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_remote_search);
		startEdit = findViewById(R.id.et_start);
		endEdit = findViewById(R.id.et_end);
		deviceList = findViewById(R.id.lv_device);
		// On search, this value is replaced by the adapter's selected id.
		deviceId = getIntent().getStringExtra("currentId");
		
		findViewById(R.id.back_btn).setOnClickListener(this);
		endEdit.setOnClickListener(this);
		startEdit.setOnClickListener(this);
		findViewById(R.id.search_btn).setOnClickListener(this);

		initTimes();
		
		// The header stays in the ListView even when the adapter is emptied, so tapping it can
		// always expand the list again.
		headerView = LayoutInflater.from(this).inflate(R.layout.layout_device_list_header, null);
		listHeader = headerView.findViewById(R.id.list_header);
		expandIcon = headerView.findViewById(R.id.img_expand);
		listHeader.setOnClickListener(this);
		
		deviceList.addHeaderView(headerView);
		
		deviceAdapter = new DeviceListAdapter(this);
		deviceList.setAdapter(deviceAdapter);
		// Collapses the list here, because expanded starts true.
		toggleDeviceList();
		
		eventSpinner = findViewById(R.id.sp_event);
		
		eventAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, getResources().getStringArray(R.array.record_event_type));
        eventAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        eventSpinner.setAdapter(eventAdapter);
        eventSpinner.setOnItemSelectedListener(this);
        // Position 0 maps to eventType 255 in onItemSelected, the same as the field's default.
        eventSpinner.setSelection(0);
		
	}
	
	/**
	 * Sets end to now and start to the same hour and minute one calendar day earlier. Minutes are
	 * zero-padded in the text but hours are not: at 9 hours and 5 minutes both fields end in
	 * "9:05".
	 */
	void initTimes() {
		Calendar c = Calendar.getInstance();
		int year = c.get(Calendar.YEAR);
		int month = c.get(Calendar.MONTH) + 1;  // 0-11
		int day = c.get(Calendar.DAY_OF_MONTH);
		int hour = c.get(Calendar.HOUR_OF_DAY);
		int min = c.get(Calendar.MINUTE);

		
		startTime = new TDateTime();
		endTime = new TDateTime();
		endTime.iYear = (short) year;
		endTime.iMonth = (short) month;
		endTime.iDay = (byte) day;
		endTime.iHour = (byte) hour;
		endTime.iMinute = (byte) min;
		endTime.iSecond = (byte) c.get(Calendar.SECOND);
		
		// Calendar.add rolls the month and year as needed, so on day 1 of a month the start falls
		// on the last day of the previous month.
		c.add(Calendar.DAY_OF_MONTH, -1);   // add -1 day
		
		startTime.iYear = c.get(Calendar.YEAR);
		startTime.iMonth = c.get(Calendar.MONTH) + 1;  // 0-11
		startTime.iDay = c.get(Calendar.DAY_OF_MONTH);
		
		// Hour and minute are taken from before the subtraction, so start is exactly one day
		// before end, to the minute.
		startTime.iHour = hour;
		startTime.iMinute = min;
		startTime.iSecond = c.get(Calendar.SECOND);

		startEdit.setText(startTime.iYear + "-" + startTime.iMonth + "-" + startTime.iDay + " "
				+ hour + ":" + String.format("%02d", min));
		endEdit.setText(year + "-" + month + "-" + day + " " + hour + ":" + String.format("%02d", min));
		
		// app is set here because toggleDeviceList needs it whenever it expands the list.
		app = (AppMain) getApplicationContext();

	}


	/**
	 * Expanding reloads the nodes from app.getSortedNodes each time. Collapsing clears the
	 * adapter's own list in place and notifies, so the header row stays.
	 */
	public void toggleDeviceList(){
		if(!expanded){
			expanded = true;
			List<PlayNode> sortedNodes = app.getSortedNodes();
			deviceAdapter.setNodes(sortedNodes);
			expandIcon.setImageResource(R.drawable.expand);
		}else{
			expanded = false;
			deviceAdapter.nodes.clear();
			deviceAdapter.notifyDataSetChanged();
			expandIcon.setImageResource(R.drawable.unexpand);
		}
	}

	@Override
	protected void onResume() {

		super.onResume();
	}

	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_btn:
			finish();
			break;
		case R.id.et_end:
			if(endPicker == null){
				// Created once and reused. Picks run from 2000 to 2025, or to this year when later, and
				// write straight into the shared endTime with seconds set to 0.
				endPicker = new DateTimeWindowDialog(AcRemoteSearch.this, R.style.MMTheme_DataSheet, 2000,2025,getString(R.string.end_time), new DateTimeWindowDialog.DateTimeWindowListener(){

					@Override
					public void onDateTimeSet(int year, int month, int day, int hour,int minute) {
						endEdit.setText(year + "-" + month + "-" + day + " " + hour + ":" + String.format("%02d", minute));
						endTime.iYear = (short) year;
						endTime.iMonth = (short) month;
						endTime.iDay = (byte) day;
						endTime.iHour = (byte) hour;
						endTime.iMinute = (byte) minute;
						endTime.iSecond = (byte) 0;
					}		
				});
			}
			endPicker.show();
			break;
			
		case R.id.et_start:
			// Like endPicker, this is built once with the same year range, and each pick resets
			// seconds to 0.
			if(startPicker == null){
				startPicker = new DateTimeWindowDialog(AcRemoteSearch.this, R.style.MMTheme_DataSheet, 2000,2025,getString(R.string.start_time), new DateTimeWindowDialog.DateTimeWindowListener(){

					@Override
					public void onDateTimeSet(int year, int month, int day, int hour,int minute) {
						startTime.iYear = (short) year;
						startTime.iMonth = (short) month;
						startTime.iDay = (byte) day;
						startTime.iHour = (byte) hour;
						startTime.iMinute = (byte) minute;
						startTime.iSecond = (byte) 0;
						startEdit.setText(year + "-" + month + "-" + day + " " + hour + ":" + String.format("%02d", minute));
					}	
					
				});
			}
			startPicker.show();
			break;
		case R.id.list_header:
			toggleDeviceList();
			break;
		case R.id.search_btn:
			// The time range is checked before the device selection, so an invalid range shows its
			// toast even when no device is selected.
			if (!isTimeRangeValid()) {
				Show.toast(this, R.string.start_big_end);
				return;
			}

			// The selection comes from the adapter, not from the "currentId" extra this activity
			// received.
			deviceId = deviceAdapter.getSelectedId(); 
			if(TextUtils.isEmpty(deviceId)){		
				Show.toast(this, R.string.no_device_selected);
				return;
			}
			
			Intent intent = new Intent(this, AcRemotePlay.class);
			intent.putExtra("title", deviceAdapter.getSelectedName());
			intent.putExtra("currentId", deviceId);
			intent.putExtra("startTime", startTime);
			intent.putExtra("endTime", endTime);
			startActivity(intent);

			break;
		default:
			break;
		}

	}

	/**
	 * Compares year, then month, then day, then minutes of the day; seconds are ignored. On the
	 * same day, start 10:30 and end 10:30 give 630 >= 630, so the range is rejected; end 10:31
	 * gives 630 < 631, so it is accepted. When the start month is smaller, the range is accepted
	 * without looking at days.
	 */
	private boolean isTimeRangeValid() {
		if (startTime.iYear > endTime.iYear) {
			return false;
		} else if (startTime.iYear == endTime.iYear) {
			if (startTime.iMonth > endTime.iMonth) {
				return false;
			} else if (startTime.iMonth == endTime.iMonth) {
				if (startTime.iDay > endTime.iDay) {
					return false;
				} else if (startTime.iDay == endTime.iDay) {
					if (startTime.iHour * 60 + startTime.iMinute >= endTime.iHour * 60
							+ endTime.iMinute) {
						return false;
					}
				}
			}
		}
		return true;
	}

	@Override
	public void onItemSelected(AdapterView<?> adapter, View view, int position,
			long id) {
		// Maps spinner positions to codes: 0 to 255, 1 to 1, 2 to 4, 3 to 2, 4 to 8. Any other
		// position keeps the previous eventType.
		switch (position) {
		case 0:
			eventType = 255;
			break;
		case 1:
			eventType = 1;
			break;
		case 2:
			eventType = 4;
			break;
		case 3:
			eventType = 2;
			break;			
		case 4:
			eventType = 8;
			break;			
		default:
			break;
		}		
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
		
	}
	
	@Override
	protected void onDestroy() {
		destroyed = true;
		super.onDestroy();
	}

}
