/*
 * Lets the user pick a device, a start and end time and, in file mode, an event type, then either
 * opens remote playback for that range or searches the device for recorded files. The timeMode
 * flag, set by the two mode buttons, decides which of these the search button does. In file mode
 * startSearch shows a progress dialog and runs searchRecordFiles on a new thread. That thread
 * fills the static searchResults list and posts a message code to handler, which dismisses the
 * dialog and shows a toast or opens the result screen. Start and end times are static, so every
 * instance shares them.
 */
package com.garlatia.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;

import com.Player.Core.PlayerQueryFile;
import com.Player.Core.PlayerSearchCore;
import com.Player.Source.Date_Time;
import com.Player.Source.TDateTime;
import com.Player.Source.TVideoFile;
import com.eyeview.R;
import com.garlatia.AcRemotePlay;
import com.garlatia.AcSearchRecordResult;
import com.garlatia.AppMain;
import com.garlatia.adapter.DeviceListAdapter;
import com.garlatia.entity.PlayNode;
import com.garlatia.entity.Show;
import com.garlatia.ui.component.DateTimeWindowDialog;
import com.garlatia.ui.component.ProgressMessageDialog;
import com.garlatia.utils.NodeUtils;
import com.slidingmenu.lib.SlidingMenu;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class RemoteSearchFragment extends Fragment implements View.OnClickListener,
        AdapterView.OnItemSelectedListener {

    private View rootView;

    private FragmentActivity activity;

    private SlidingMenu slidingMenu;

    private Button timeButton;

    private Button fileButton;

    private Button searchButton;

    private Spinner eventSpinner;

    private ArrayAdapter<String> eventAdapter;


    /**
     * Message codes that the search thread sends to handler; the two not-found codes produce the
     * same toast, and only MSG_RESULT_READY opens the result screen.
     */
    private static final int MSG_RESULT_READY = 2;
    private static final int MSG_NOT_FOUND_SEARCH = 3;
    private static final int MSG_NOT_FOUND_QUERY = 4;
    private ProgressMessageDialog loadingDialog;

    EditText startEdit;
    EditText endEdit;
    DateTimeWindowDialog startDialog;
    DateTimeWindowDialog endDialog;
    public ListView deviceList;
    public View headerView;
    public View headerRow;
    public ImageView expandIcon;
    public AppMain appMain;

    DeviceListAdapter deviceAdapter;
    PlayerSearchCore searchCore;
    PlayerQueryFile queryFile;

    final String keyName = "NAME";
    final String keyId = "ID";
    /**
     * Filter value chosen in onItemSelected; 0xff stands for the first spinner entry and is sent
     * to the device as 0, while any other value is passed through unchanged.
     */
    private int eventType = 0xff;

    private boolean destroyed = false;

    /**
     * Starts true so that the toggleDeviceList call in initView flips it and leaves the device
     * list collapsed on first display.
     */
    boolean expanded = true;
    /**
     * Static, so they are shared by all instances of this fragment; isTimeRangeValid re-parses
     * them from the edit boxes before each search or playback.
     */
    public static TDateTime startTime, endTime;
    /**
     * Epoch milliseconds of startTime in the default time zone, recomputed only by initDateTimes
     * and the start-time dialog, never by the end-time dialog or isTimeRangeValid.
     */
    public static long startMillis;
    /**
     * The four event bits 0x100, 0x200, 0x400 and 0x800 all fall inside this mask, so ANDing an
     * event value with it keeps exactly those bits.
     */
    public static int ALARM_EVENT_MASK = 0xff00;
    public static int ALARM_EVENT_MOTION = 0x100;
    public static int ALARM_EVENT_VIDEO_LOSS = 0x200;
    public static int ALARM_EVENT_SENSOR = 0x400;
    public static int ALARM_EVENT_MANUAL = 0x800;

    /**
     * False selects file search and true selects time-range playback; it is changed only by the
     * two mode buttons in onClick.
     */
    private boolean timeMode = false;

    /**
     * Filled by searchRecordFiles or queryRecordFiles on a worker thread and cleared at the start
     * of each run; it is static, so the list outlives this fragment instance.
     */
    public static List<TVideoFile> searchResults;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = getActivity();
        // Cached here because toggleDeviceList reads the sorted device nodes from it when
        // expanding the list.
        appMain = (AppMain) activity.getApplication();
    }

    public SlidingMenu getSlidingMenu() {
        return slidingMenu;
    }

    public void setSlidingMenu(SlidingMenu slidingMenu) {
        this.slidingMenu = slidingMenu;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The inflated view is kept across calls, so listeners, adapters and the chosen times
        // survive when the fragment's view is recreated.
        if (rootView == null) {
            initView(inflater, container);
        }
        // Detach the cached view from its previous parent before reusing it
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }

        return rootView;
    }

    @Override
    public void onPause() {
        Log.w("onPause", "onPause----->FgRemoteSearch");
        super.onPause();

    }

    @Override
    public void onResume() {
        Log.w("onResume", "onResume--------->FgRemoteSearch");
        super.onResume();
    }

    private void initView(LayoutInflater inflater, ViewGroup container) {
        rootView = inflater.inflate(R.layout.ac_remote_search, container, false);
        startEdit = rootView.findViewById(R.id.et_start);
        endEdit = rootView.findViewById(R.id.et_end);
        timeButton = rootView.findViewById(R.id.btn_time);
        fileButton = rootView.findViewById(R.id.btn_file);
        deviceList = rootView.findViewById(R.id.lv_device);

        // The listener is registered before the slidingMenu check, so the button still reacts when
        // visible; onClick guards against a null menu.
        rootView.findViewById(R.id.menu_btn).setOnClickListener(this);

        if (slidingMenu != null) {
            rootView.findViewById(R.id.menu_btn).setOnClickListener(this);
        } else {
            rootView.findViewById(R.id.menu_btn).setVisibility(
                    View.GONE);
        }

        endEdit.setOnClickListener(this);
        startEdit.setOnClickListener(this);
        timeButton.setOnClickListener(this);
        fileButton.setOnClickListener(this);
        searchButton = rootView.findViewById(R.id.search_btn);
        searchButton.setOnClickListener(this);

        // Must run after startEdit and endEdit are found, since it writes the default times into
        // them.
        initDateTimes();


        headerView = LayoutInflater.from(activity).inflate(
                R.layout.layout_device_list_header, null);
        headerRow = headerView.findViewById(R.id.list_header);
        expandIcon = headerView.findViewById(R.id.img_expand);
        headerRow.setOnClickListener(this);
        deviceList.addHeaderView(headerView);
        deviceAdapter = new DeviceListAdapter(activity);
        deviceList.setAdapter(deviceAdapter);
        // expanded is still true here, so this call collapses the list and clears the adapter's
        // nodes.
        toggleDeviceList();

        eventSpinner = rootView.findViewById(R.id.sp_event);
        eventAdapter = new ArrayAdapter<String>(activity,
                android.R.layout.simple_spinner_item, getResources()
                .getStringArray(R.array.record_event_type));
        eventAdapter
                .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        eventSpinner.setAdapter(eventAdapter);
        eventSpinner.setOnItemSelectedListener(this);
        // Position 0 maps to eventType 0xff in onItemSelected, so a new view starts with no event
        // filter.
        eventSpinner.setSelection(0);

        // Same widget state as the btn_file branch in onClick, so the screen opens in file-search
        // mode, matching timeMode's default of false.
        rootView.findViewById(R.id.lay_event_type).setVisibility(View.VISIBLE);
        timeButton.setBackgroundResource(R.drawable.item3);
        fileButton.setBackgroundResource(R.drawable.item3_h);
        searchButton.setText(getString(R.string.search_hint));
    }

    /**
     * Sets the end time to now and the start time to midnight of the day one hour ago. For
     * example, at 00:30 the start becomes midnight of the previous day, while at 14:30 it is
     * midnight of today.
     */
    void initDateTimes() {
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH) + 1;
        int day = calendar.get(Calendar.DATE);
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);

        startTime = new TDateTime();
        endTime = new TDateTime();
        endTime.iYear = (short) year;
        endTime.iMonth = (short) month;
        endTime.iDay = (byte) day;
        endTime.iHour = (byte) hour;
        endTime.iMinute = (byte) minute;
        endTime.iSecond = (byte) calendar.get(Calendar.SECOND);

        // Subtracting an hour before reading the date is what moves the start to the previous day
        // when the current time is before 01:00.
        calendar.add(Calendar.HOUR_OF_DAY, -1);
        startTime.iYear = calendar.get(Calendar.YEAR);
        startTime.iMonth = calendar.get(Calendar.MONTH) + 1;
        startTime.iDay = calendar.get(Calendar.DATE);
        startTime.iHour = 0;
        startTime.iMinute = 0;
        startTime.iSecond = 0;

        try {
            Calendar startCal = Calendar.getInstance();
            DateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
            // Builds a yyyyMMddHHmmss string with zero-padded fields, for example year, 3, 7, 0, 0
            // gives year + "0307000000", so that the formatter above can parse it into a Calendar.
            String startStr = startTime.iYear + String.format("%02d", startTime.iMonth) + String.format("%02d", startTime.iDay)
                    + String.format("%02d", startTime.iHour) + String.format("%02d", startTime.iMinute) + "00";
            startCal.setTime(sdf.parse(startStr));

            startMillis = startCal.getTimeInMillis();
        } catch (ParseException e) {
            e.printStackTrace();
        }

        startEdit.setText(formatDateTime(startTime));
        endEdit.setText(formatDateTime(endTime));
        appMain = (AppMain) activity.getApplicationContext();

    }

    /**
     * Flips the expanded state. Expanding reloads the sorted nodes from appMain into the adapter;
     * collapsing clears the adapter's list and refreshes it, so the selected device is read from
     * whatever nodes are currently loaded.
     */
    public void toggleDeviceList() {
        if (!expanded) {
            expanded = true;
            List<PlayNode> sortedNodes = appMain.getSortedNodes();
            deviceAdapter.setNodes(sortedNodes);
            expandIcon.setImageResource(R.drawable.expand);

        } else {
            expanded = false;
            deviceAdapter.nodes.clear();
            deviceAdapter.notifyDataSetChanged();
            expandIcon.setImageResource(R.drawable.unexpand);

        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.list_header:
                toggleDeviceList();
                break;

            case R.id.btn_file:
                rootView.findViewById(R.id.lay_event_type).setVisibility(
                        View.VISIBLE);
                timeButton.setBackgroundResource(R.drawable.item3);
                fileButton.setBackgroundResource(R.drawable.item3_h);
                searchButton.setText(getString(R.string.search_hint));
                timeMode = false;
                break;

            // Hides the event-type row because the playback intent built for time mode carries no
            // event filter.
            case R.id.btn_time:
                rootView.findViewById(R.id.lay_event_type).setVisibility(
                        View.GONE);
                timeButton.setBackgroundResource(R.drawable.item3_h);
                fileButton.setBackgroundResource(R.drawable.item3);
                searchButton.setText(getString(R.string.start_remote_play));
                timeMode = true;
                break;

            case R.id.et_start:
                // Each dialog is built on first use and then reused, so its listener keeps writing
                // into the static startTime.
                if (startDialog == null) {
                    startDialog = new DateTimeWindowDialog(activity,
                            R.style.MMTheme_DataSheet, 2000, 2025,
                            getString(R.string.start_time),
                            new DateTimeWindowDialog.DateTimeWindowListener() {
                                @Override
                                public void onDateTimeSet(int year, int month,
                                                          int day, int hour, int minute) {
                                    startTime.iYear = (short) year;
                                    startTime.iMonth = (short) month;
                                    startTime.iDay = (byte) day;
                                    startTime.iHour = (byte) hour;
                                    startTime.iMinute = (byte) minute;
                                    // Seconds are always reset to zero because the dialog returns
                                    // only year to minute, and startMillis is then recomputed from
                                    // the new values.
                                    startTime.iSecond = 0;

                                    try {
                                        Calendar startCal = Calendar
                                                .getInstance();
                                        DateFormat sdf = new SimpleDateFormat(
                                                "yyyyMMddHHmmss");
                                        String startStr = startTime.iYear + String.format("%02d", startTime.iMonth) + String.format("%02d", startTime.iDay)
                                                + String.format("%02d", startTime.iHour) + String.format("%02d", startTime.iMinute) + "00";
                                        startCal.setTime(sdf.parse(startStr));

                                        startMillis = startCal.getTimeInMillis();
                                    } catch (ParseException e) {
                                        e.printStackTrace();
                                    }

                                    startEdit.setText(formatDateTime(startTime));
                                }
                            });
                }
                startDialog.show();

                break;

            case R.id.et_end:
                if (endDialog == null) {
                    endDialog = new DateTimeWindowDialog(activity,
                            R.style.MMTheme_DataSheet, 2000, 2025,
                            getString(R.string.end_time),
                            new DateTimeWindowDialog.DateTimeWindowListener() {
                                @Override
                                public void onDateTimeSet(int year, int month,
                                                          int day, int hour, int minute) {
                                    endTime.iYear = (short) year;
                                    endTime.iMonth = (short) month;
                                    endTime.iDay = (byte) day;
                                    endTime.iHour = (byte) hour;
                                    endTime.iMinute = (byte) minute;
                                    endTime.iSecond = 0;

                                    endEdit.setText(formatDateTime(endTime));
                                }
                            });
                }
                endDialog.show();
                break;

            case R.id.search_btn:
                // Runs first because isTimeRangeValid re-parses both edit boxes into startTime and
                // endTime, which both branches below then use.
                if (!isTimeRangeValid()) {
                    Show.toast(activity, R.string.start_big_end);
                    return;
                }
                // An empty or null id from the adapter means no device is selected, and neither
                // playback nor search starts.
                if (TextUtils.isEmpty(deviceAdapter.getSelectedId())) {
                    Show.toast(activity, R.string.no_device_selected);

                    return;
                }
                if (timeMode) {
                    Intent intent = new Intent(activity, AcRemotePlay.class);
                    intent.putExtra("currentId", deviceAdapter.getSelectedId());
                    intent.putExtra("title", deviceAdapter.getSelectedName());
                    intent.putExtra("startTime", startTime);
                    intent.putExtra("endTime", endTime);
                    startActivity(intent);
                } else {
                    startSearch();
                }
                break;

            case R.id.menu_btn:
                if (slidingMenu != null) {
                    slidingMenu.toggle();
                }
                break;

            default:
                break;
        }
    }

    /**
     * Produces the "yyyy-MM-dd HH:mm" text that isTimeRangeValid later parses back; seconds are
     * dropped, so any seconds in endTime are lost on the next parse.
     */
    public String formatDateTime(TDateTime time) {
        return time.iYear + "-" + String.format("%02d", time.iMonth) + "-"
                + String.format("%02d", time.iDay) + " "
                + String.format("%02d", time.iHour) + ":"
                + String.format("%02d", time.iMinute);
    }

    /**
     * Parses both edit boxes in the formatDateTime layout back into the static times, then
     * compares year, month, day and finally minutes of the day. Equal times are rejected because
     * the last test uses >=. For example, 09:05 gives 545 and 10:00 gives 600, so that range is
     * accepted.
     */
    private boolean isTimeRangeValid() {
        String start = startEdit.getText().toString();
        String end = endEdit.getText().toString();
        startTime.iYear = Integer.parseInt(start.split("\\-")[0]);
        startTime.iMonth = Integer.parseInt(start.split("\\-")[1]);
        // Splitting on "-" leaves "dd HH:mm" in the third part; its first two characters are the
        // day.
        startTime.iDay = Integer.parseInt(start.split("\\-")[2].substring(0, 2)
                .trim());
        // The part before ":" ends with the two-digit hour, so its last two characters are taken;
        // the part after ":" is the minute.
        startTime.iHour = Integer.parseInt(start.split("\\:")[0]
                .substring(start.split("\\:")[0].length() - 2));
        startTime.iMinute = Integer.parseInt(start.split("\\:")[1]);

        endTime.iYear = Integer.parseInt(end.split("\\-")[0]);
        endTime.iMonth = Integer.parseInt(end.split("\\-")[1]);
        endTime.iDay = Integer.parseInt(end.split("\\-")[2].substring(0, 2)
                .trim());
        endTime.iHour = Integer.parseInt(end.split("\\:")[0]
                .substring(end.split("\\:")[0].length() - 2));
        endTime.iMinute = Integer.parseInt(end.split("\\:")[1]);

        if (startTime.iYear > endTime.iYear) {
            return false;
        } else if (startTime.iYear == endTime.iYear) {
            if (startTime.iMonth > endTime.iMonth) {
                return false;
            } else if (startTime.iMonth == endTime.iMonth) {
                if (startTime.iDay > endTime.iDay) {
                    return false;
                } else if (startTime.iDay == endTime.iDay) {
                    if (startTime.iHour * 60 + startTime.iMinute >= endTime.iHour
                            * 60 + endTime.iMinute) {
                        return false;
                    }
                }
            }
        }

        return true;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position,
                               long id) {
        // Maps the spinner position to the device event code; for example, position 2 selects 4
        // and position 3 selects 2. Positions outside 0 to 4 leave the previous value unchanged.
        switch (position) {
            case 0:
                eventType = 0xff;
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
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    /**
     * Runs on the looper of the thread that creates the fragment, so the search thread's messages
     * are handled there. Each message first dismisses loadingDialog, which startSearch creates
     * before the thread starts.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            loadingDialog.dismiss();
            switch (msg.what) {
                case MSG_NOT_FOUND_SEARCH:
                    Show.toast(activity, R.string.not_found_record);
                    break;
                case MSG_NOT_FOUND_QUERY:
                    Show.toast(activity, R.string.not_found_record);
                    break;
                case MSG_RESULT_READY:
                    // Passes only the device name; the found files themselves stay in the static
                    // searchResults list.
                    activity.startActivity(new Intent(activity, AcSearchRecordResult.class).putExtra("deviceName",deviceAdapter.getSelectedName()));
                    break;
            }
        }
    };

    /**
     * Copies the fields into the device's Date_Time form, narrowing year and month to short and
     * the other fields to byte.
     */
    public Date_Time convertToDeviceTime(TDateTime time) {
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
     * The dialog and its searching message are set up only once and reused on later searches; the
     * blocking device search then runs off the calling thread.
     */
    public void startSearch() {
        if (loadingDialog == null) {
            loadingDialog = new ProgressMessageDialog(activity);
            loadingDialog.showMessageRes(R.string.searching);
        }
        loadingDialog.show();

        new Thread() {
            @Override
            public void run() {
                searchRecordFiles(deviceAdapter.getSelectedId());
            }
        }.start();
    }

    /**
     * Queries picture files for the device over the current start and end times, with every create
     * mode and alarm event. It reports results through handler in the same way as
     * searchRecordFiles, but releases the query object only after the loop.
     */
    public void queryRecordFiles(String deviceId) {
        if (searchResults == null) {
            searchResults = new ArrayList<TVideoFile>();
        } else {
            searchResults.clear();
        }
        // Records which device the current results belong to, before any files are collected.
        NodeUtils.searchedDeviceId = deviceId;

        queryFile = new PlayerQueryFile();
        Date_Time sTime = convertToDeviceTime(startTime);
        Date_Time eTime = convertToDeviceTime(endTime);
        long ret = queryFile.QueryFile(deviceId, -1, sTime, eTime, PlayerQueryFile.NPC_D_MON_FILE_TYPE_PICTRUE,
                PlayerQueryFile.NPC_D_MON_FILE_CREATE_MODE_ALL, PlayerQueryFile.NPC_D_MON_ALARM_EVENT_ALL);

        System.out.println("查找设备号：" + deviceId + "(" + sTime.hour + ":" + sTime.minute + "--" + eTime.hour + ":" + eTime.minute + ")" + ",ret=" + ret);

        // A return value of zero or less skips the loop and reports MSG_NOT_FOUND_SEARCH;
        // otherwise files are read one by one until GetNextRecFile returns null.
        if (ret > 0) {
            while (true) {
                TVideoFile tvfile = queryFile.GetNextRecFile();
                if (tvfile == null) {
                    System.out.println("查找结点结束");
                    if (searchResults.size() == 0) {
                        handler.sendEmptyMessage(MSG_NOT_FOUND_QUERY);
                    } else {
                        handler.sendEmptyMessage(MSG_RESULT_READY);
                    }
                    break;
                }
                // Each entry is stored as a field-by-field copy made by copyVideoFile, not as the
                // object returned by the iterator.
                searchResults.add(copyVideoFile(tvfile));
                String sTimeFile = tvfile.shour + ":" + tvfile.sminute + ":" + tvfile.ssecond;
                String eTimeFile = tvfile.ehour + ":" + tvfile.eminute + ":" + tvfile.esecond;
                System.out.println("videofilename is:" + tvfile.FileName + " " + tvfile.nFileSize + " " + sTimeFile + "--" + eTimeFile + "  " + "时长：" + getFileDuration(tvfile));
            }
        } else {
            handler.sendEmptyMessage(MSG_NOT_FOUND_SEARCH);
        }

        queryFile.Release();
    }

    /**
     * Searches recorded files for the device between startTime and endTime using the selected
     * event filter, and is called on the worker thread started by startSearch. Every path releases
     * searchCore before posting exactly one message to handler.
     */
    public void searchRecordFiles(String deviceId) {
        if (searchResults == null) {
            searchResults = new ArrayList<TVideoFile>();
        } else {
            searchResults.clear();
        }

        NodeUtils.searchedDeviceId = deviceId;

        searchCore = new PlayerSearchCore(activity);
        Date_Time sTime = convertToDeviceTime(startTime);
        Date_Time eTime = convertToDeviceTime(endTime);
        Log.i("SearchRecFileEx", "SearchRecFileEx data sTime:" + sTime + ",eTime" + eTime);
        // An eventType of 0xff, meaning the first spinner entry, is sent as 0; any other code is
        // passed as is.
        long ret = searchCore.SearchRecFile(deviceId, sTime, eTime, 0, 0, eventType == 0xff ? 0 : eventType);

        System.out.println("查找设备号：" + deviceId + "(" + sTime.hour + ":" + sTime.minute + "--" + eTime.hour + ":" + eTime.minute + ")" + ",ret=" + ret);

        if (ret > 0) {
            while (true) {
                TVideoFile tvfile = searchCore.GetNextRecFile();
                if (tvfile == null) {
                    System.out.println("查找结点结束");
                    // Released before the message is sent, and the method returns here, so the
                    // Release and MSG_NOT_FOUND_SEARCH below run only when ret is zero or less.
                    searchCore.Release();
                    if (searchResults.size() == 0) {
                        handler.sendEmptyMessage(MSG_NOT_FOUND_QUERY);
                    } else {
                        handler.sendEmptyMessage(MSG_RESULT_READY);
                    }
                    return;
                }
                searchResults.add(copyVideoFile(tvfile));
                String sTimeFile = tvfile.shour + ":" + tvfile.sminute + ":" + tvfile.ssecond;
                String eTimeFile = tvfile.ehour + ":" + tvfile.eminute + ":" + tvfile.esecond;
                System.out.println("videofilename is:" + tvfile.FileName + " " + tvfile.nFileSize + " " + sTimeFile + "--" + eTimeFile + "  " + "时长：" + getFileDuration(tvfile));
            }
        }
        searchCore.Release();
        handler.sendEmptyMessage(MSG_NOT_FOUND_SEARCH);
    }

    /**
     * Returns the length in seconds from the differences of day, hour, minute and second; a
     * negative part is offset by a larger unit. For example, start 10:59:50 and end 11:00:10 on
     * the same day give 3600 - 3540 - 40 = 20. Month and year differences are not included.
     */
    public int getFileDuration(TVideoFile file) {
        int duration = (file.eday - file.sday) * 24 * 3600;
        duration += (file.ehour - file.shour) * 3600;
        duration += (file.eminute - file.sminute) * 60;
        duration += (file.esecond - file.ssecond);
        return duration;
    }

    /**
     * Builds a new TVideoFile with the channel, name, size, type, parameters, alarm event, create
     * mode and start and end fields copied from the given one.
     */
    public TVideoFile copyVideoFile(TVideoFile file) {
        TVideoFile newFile = new TVideoFile();
        newFile.Channel = file.Channel;
        newFile.eday = file.eday;
        newFile.ehour = file.ehour;
        newFile.eminute = file.eminute;
        newFile.emonth = file.emonth;
        newFile.eminute = file.eminute;
        newFile.esecond = file.esecond;
        newFile.eyear = file.eyear;
        newFile.FileName = file.FileName;
        newFile.nFileSize = file.nFileSize;
        newFile.nFileType = file.nFileType;
        newFile.nParam1 = file.nParam1;
        newFile.nParam2 = file.nParam2;
        newFile.sday = file.sday;
        newFile.shour = file.shour;
        newFile.sminute = file.sminute;
        newFile.smonth = file.smonth;
        newFile.ssecond = file.ssecond;
        newFile.syear = file.syear;
        newFile.iAlarmEvent = file.iAlarmEvent;
        newFile.iCreateMode = file.iCreateMode;
        return newFile;
    }

    @Override
    public void onDestroy() {
        destroyed = true;
        super.onDestroy();
    }
}
