/*
 * Lists the app's non-directory nodes as a multiple-choice list and collects the checked ones when
 * OK is pressed. Without playback the selection is returned at once. With playback, start and end
 * times are picked through date-time dialogs that write into the startTime and endTime fields.
 * searchRecords then runs the record search on a worker thread and posts back to the main-looper
 * handler, which closes the progress dialog and returns the result. The OK handler relies on nodes
 * being filled in the same order as the list rows.
 */
package com.garlatia;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;

import com.Player.Core.PlayerSearchCore;
import com.Player.Source.Date_Time;
import com.Player.Source.TDateTime;
import com.Player.Source.TVideoFile;
import com.eyeview.R;
import com.garlatia.entity.PlayBackLayout;
import com.garlatia.entity.PlayNode;
import com.garlatia.entity.Show;
import com.garlatia.entity.VideoListResult;
import com.garlatia.ui.component.DateTimeWindowDialog;
import com.garlatia.ui.component.ProgressMessageDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Picks devices to add to the live view ("playList"), or with "isPlayBack" devices, a time range
 * and a stream to play back: the recordings of each device in the range are searched first and
 * handed back with the choice ("playNode", "startDateTime", "endTDateTime", "tmpStreamType",
 * "vedioList").
 */
public class AcAddToPlay extends Activity implements View.OnClickListener {

    ListView deviceList;
    EditText startEdit, endEdit;
    RadioGroup streamGroup;
    boolean isPlayBack;
    /**
     * Holds only the non-directory nodes, in row order, so list position i maps to nodes.get(i).
     */
    List<PlayNode> nodes = new ArrayList<PlayNode>();
    TDateTime startTime = new TDateTime(), endTime = new TDateTime();
    ProgressMessageDialog loadingDialog;
    /**
     * Bound to the main looper so the search thread can post its result back to the thread where
     * dialogs and finish() must run.
     */
    final Handler handler = new Handler(Looper.getMainLooper());

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_add_to_play);
        isPlayBack = getIntent().getBooleanExtra("isPlayBack", false);
        deviceList = findViewById(R.id.lv_device);
        startEdit = findViewById(R.id.et_start);
        endEdit = findViewById(R.id.et_end);
        streamGroup = findViewById(R.id.rg_stream);
        findViewById(R.id.back_btn).setOnClickListener(this);
        findViewById(R.id.btn_ok).setOnClickListener(this);
        startEdit.setOnClickListener(this);
        endEdit.setOnClickListener(this);
        findViewById(R.id.lay_playback).setVisibility(isPlayBack ? View.VISIBLE : View.GONE);

        List<String> names = new ArrayList<String>();
        for (PlayNode node : ((AppMain) getApplicationContext()).getSortedNodes()) {
            if (!node.IsDirectory()) {
                nodes.add(node);
                names.add(node.getName());
            }
        }
        deviceList.setAdapter(new ArrayAdapter<String>(this,
                android.R.layout.simple_list_item_multiple_choice, names));

        // Default range: today from midnight to now.
        Calendar calendar = Calendar.getInstance();
        // endTime is filled before the calendar is moved back to midnight; doing these steps the
        // other way round would make both ends midnight.
        setTime(endTime, calendar);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        setTime(startTime, calendar);
        startEdit.setText(formatTime(startTime));
        endEdit.setText(formatTime(endTime));
    }

    /**
     * Copies a Calendar into a TDateTime and adds one to the 0-based Calendar month, so a calendar
     * month of 2 is stored as 3.
     */
    static void setTime(TDateTime time, Calendar calendar) {
        time.iYear = calendar.get(Calendar.YEAR);
        time.iMonth = calendar.get(Calendar.MONTH) + 1;
        time.iDay = calendar.get(Calendar.DAY_OF_MONTH);
        time.iHour = calendar.get(Calendar.HOUR_OF_DAY);
        time.iMinute = calendar.get(Calendar.MINUTE);
        time.iSecond = calendar.get(Calendar.SECOND);
    }

    /**
     * Shows the time to the minute and drops seconds; for example, hour 9 and minute 5 print as
     * "09:05" after the zero-padded date.
     */
    static String formatTime(TDateTime time) {
        return String.format("%04d-%02d-%02d %02d:%02d", time.iYear, time.iMonth, time.iDay,
                time.iHour, time.iMinute);
    }

    /**
     * Narrows each field for the search call: year and month to short, the rest to byte, which
     * holds any day, hour, minute or second value.
     */
    static Date_Time toDeviceTime(TDateTime time) {
        Date_Time dt = new Date_Time();
        dt.year = (short) time.iYear;
        dt.month = (short) time.iMonth;
        dt.day = (byte) time.iDay;
        dt.hour = (byte) time.iHour;
        dt.minute = (byte) time.iMinute;
        dt.second = (byte) time.iSecond;
        return dt;
    }

    /**
     * The listener edits the given TDateTime in place, so startTime or endTime itself changes and
     * the later range check and extras see the picked value. Seconds are reset to 0 and the edit
     * text is refreshed.
     */
    void pickTime(final TDateTime time, final EditText edit, int title) {
        new DateTimeWindowDialog(this, R.style.MMTheme_DataSheet, 2000,
                Calendar.getInstance().get(Calendar.YEAR), getString(title),
                new DateTimeWindowDialog.DateTimeWindowListener() {
                    @Override
                    public void onDateTimeSet(int year, int month, int day, int hour, int minute) {
                        time.iYear = year;
                        time.iMonth = month;
                        time.iDay = day;
                        time.iHour = hour;
                        time.iMinute = minute;
                        time.iSecond = 0;
                        edit.setText(formatTime(time));
                    }
                }).show();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_btn:
                finish();
                break;
            case R.id.et_start:
                pickTime(startTime, startEdit, R.string.start_time);
                break;
            case R.id.et_end:
                pickTime(endTime, endEdit, R.string.end_time);
                break;
            case R.id.btn_ok:
                ArrayList<PlayNode> selected = new ArrayList<PlayNode>();
                // Positions missing from the array read as false, so unchecked rows are skipped.
                // The indices line up with nodes because both lists were filled in the same loop.
                SparseBooleanArray checked = deviceList.getCheckedItemPositions();
                for (int i = 0; i < nodes.size(); i++) {
                    if (checked.get(i)) {
                        selected.add(nodes.get(i));
                    }
                }
                if (selected.isEmpty()) {
                    Show.toast(this, R.string.no_device_selected);
                } else if (!isPlayBack) {
                    setResult(RESULT_OK, new Intent().putExtra("playList", selected));
                    finish();
                } else if (PlayBackLayout.toMillis(startTime) >= PlayBackLayout.toMillis(endTime)) {
                    Show.toast(this, R.string.start_big_end);
                } else {
                    searchRecords(selected);
                }
                break;
        }
    }

    /**
     * Searches each device's recordings of the range on a worker thread; with none found at all
     * the screen stays and says so.
     */
    void searchRecords(final ArrayList<PlayNode> selected) {
        // The dialog is built once and reused on later searches.
        if (loadingDialog == null) {
            loadingDialog = new ProgressMessageDialog(this);
            loadingDialog.showMessageRes(R.string.searching);
        }
        loadingDialog.show();
        // Read on the UI thread before the worker starts: the sub-stream button gives 1, any other
        // choice gives 0.
        final int streamType = streamGroup.getCheckedRadioButtonId() == R.id.rb_sub ? 1 : 0;
        new Thread() {
            @Override
            public void run() {
                final ArrayList<VideoListResult> videoLists = new ArrayList<VideoListResult>();
                int found = 0;
                for (PlayNode node : selected) {
                    VideoListResult videoList = new VideoListResult();
                    videoList.deviceId = node.getDeviceId();
                    // A fresh search core is made for each device and released after its files are
                    // drained.
                    PlayerSearchCore searchCore = new PlayerSearchCore(AcAddToPlay.this);
                    // Files are read only when SearchRecFile returns more than 0; GetNextRecFile
                    // is then called until it returns null.
                    if (searchCore.SearchRecFile(node.getDeviceId(), toDeviceTime(startTime),
                            toDeviceTime(endTime), 0, 0, 0) > 0) {
                        TVideoFile file;
                        while ((file = searchCore.GetNextRecFile()) != null) {
                            videoList.files.add(file);
                        }
                    }
                    searchCore.Release();
                    found += videoList.files.size();
                    // A device with no files still adds an empty entry, so videoLists keeps one
                    // entry per selected node, in the same order.
                    videoLists.add(videoList);
                }
                // Only a total of zero blocks the result. With three devices holding 0, 2 and 0
                // files, found is 2 and all three lists are returned.
                final boolean none = found == 0;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        loadingDialog.dismiss();
                        if (none) {
                            Show.toast(AcAddToPlay.this, R.string.not_found_record);
                            return;
                        }
                        setResult(RESULT_OK, new Intent().putExtra("playNode", selected)
                                .putExtra("startDateTime", startTime)
                                .putExtra("endTDateTime", endTime)
                                .putExtra("tmpStreamType", streamType)
                                .putExtra("vedioList", videoLists));
                        finish();
                    }
                });
            }
        }.start();
    }
}
