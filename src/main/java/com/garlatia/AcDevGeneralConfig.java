/*
 * Reads a device's general settings and system clock through the player client's custom-function
 * call, shows them in spinners and text fields, and writes the edited values back. onCreate finds
 * the play node named by the "currentId" extra and keeps either direct-address or cloud-id
 * connection details, then builds the views and starts fetchConfig. fetchConfig and pushConfig
 * send their JSON on background threads and post the outcome to the handler, so every view change
 * happens on the main thread. Save copies spinner positions and the picked date and time into
 * devGeneralInfo before pushConfig sends it.
 */
package com.garlatia;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextClock;
import android.widget.TimePicker;

import com.Player.Core.PlayerClient;
import com.Player.Source.TDevNodeInfor;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.eyeview.R;
import com.garlatia.entity.PlayNode;
import com.garlatia.entity.Show;
import com.garlatia.entity.json.DevGeneralInfo;
import com.garlatia.entity.json.DevGeneralInfoRet;
import com.garlatia.entity.json.DevGeneralSysTimeInfo;
import com.garlatia.entity.json.DevNetInfoRet;
import com.garlatia.ui.component.ProgressMessageDialog;
import com.garlatia.utils.NodeUtils;

import java.util.Calendar;

/**
 * The activity is its own listener for clicks, touches and spinner selections, so each interface
 * has one method shared by several views and dispatched on the view id.
 */
public class AcDevGeneralConfig extends Activity implements View.OnClickListener, View.OnTouchListener,
        AdapterView.OnItemSelectedListener {

    private AppMain appMain;
    private String currentId;
    /**
     * Set once in onCreate; both worker threads read devNodeInfo.iConnMode to choose which
     * CallCustomFunc overload to call.
     */
    PlayNode playNode;
    TDevNodeInfor devNodeInfo;
    /**
     * vendorId, devAddress and devPort are filled only in direct-connect mode and cloudId only in
     * cloud mode; the fields of the other mode keep their defaults.
     */
    public int vendorId;
    public String devAddress;
    public int devPort;
    public String devUser;
    public String devPassword;
    public String cloudId;
    /**
     * devGeneralInfo holds the settings last received from the device and is the object pushConfig
     * serialises; sysTime ends up pointing at its SystemTime, so a save edits those objects in
     * place.
     */
    private DevGeneralInfo previousInfo, devGeneralInfo;
    private DevGeneralSysTimeInfo previousSysTime, sysTime;
    /**
     * Hold the display text of the chosen spinner items and are written only by loadDefaultOptions
     * and onItemSelected. Being static, they are shared by every instance of this activity. Saving
     * reads spinner positions, not these strings.
     */
    private static String selectedDateFormat, selectedDateSeparator, selectedTimeFormat,
            selectedLanguage, selectedVideoType, selectedWhileFull;
    /**
     * Set by onTouch and cleared after every onItemSelected, so a selection caused by setSelection
     * in populateViews, with no touch before it, does not overwrite the selected strings.
     */
    static boolean userTouched = false;
    /**
     * Message codes sent from the worker threads to the handler: 1 and 2 for reading, 3 and 4 for
     * writing.
     */
    public static final int MSG_GET_FAILED = 1;
    public static final int MSG_GET_OK = 2;
    public static final int MSG_SET_FAILED = 3;
    public static final int MSG_SET_OK = 4;
    /**
     * Created lazily by showLoading and dismissed by the handler before any message is handled.
     */
    public ProgressMessageDialog loadingDialog;
    /**
     * Every int field starts at zero, with or without the initialiser; initCalendar then replaces
     * them all. selectedMonth keeps Calendar's zero-based month, so January is 0.
     */
    public int selectedYear,selectedMonth,selectedDay,selectedHour = 0;
    public int selectedMinute = 0,selectedSecond = 0;

    /**
     * Both pickers take their initial values when they are built in bindListeners, from what
     * initCalendar stored just before.
     */
    DatePickerDialog datePickerDialog;
    TimePickerDialog timePickerDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_dev_general_config);
        appMain = (AppMain) getApplicationContext();
        // The caller must pass "currentId"; it selects the play node from the application's node
        // list.
        currentId = getIntent().getStringExtra("currentId");
        playNode = NodeUtils.findPlayNode(appMain.getPlayNodes(), currentId);
        devNodeInfo = TDevNodeInfor.changeToTDevNodeInfor(playNode.getDeviceId(),
                playNode.node.iConnMode);

        // Only these two connection modes are handled; the user and password below are taken in
        // both.
        if (devNodeInfo.iConnMode == PlayerClient.NPC_D_MPI_MON_DEV_NODE_CONNECT_DER) {
            vendorId = devNodeInfo.dwVendorId;
            devAddress = devNodeInfo.pAddress;
            devPort = devNodeInfo.devport;
            Log.d("ConfigTest", "AcDevNet --- iVendorId = " + vendorId + ",devAddr = " + devAddress
                    + ",devPort = " + devPort);
        } else if (devNodeInfo.iConnMode == PlayerClient.NPC_D_MPI_MON_DEV_NODE_CONNECT_CLOUD) {
            cloudId = devNodeInfo.pDevId;
            Log.d("ConfigTest", "AcDevIp --- umid = " + cloudId);
        }
        devUser = devNodeInfo.pDevUser;
        devPassword = devNodeInfo.pDevPwd;
        // initViews must run first, because loadDefaultOptions starts a fetch whose result is
        // written into the views.
        initViews();
        loadDefaultOptions();
    }

    /**
     * Fills the ConfigViews holder; bindListeners runs last because it uses every field just
     * assigned.
     */
    void initViews() {
        views = new ConfigViews();
        views.dateFormatSpinner = findViewById(R.id.sp_date_format);
        views.dateSeparatorSpinner = findViewById(R.id.sp_date_separator);
        views.timeFormatSpinner = findViewById(R.id.sp_time_format);
        views.languageSpinner = findViewById(R.id.sp_language_choose);
        views.whileFullSpinner = findViewById(R.id.sp_while_full);
        views.videoTypeSpinner = findViewById(R.id.sp_video_type);


        views.backButton = findViewById(R.id.iptext_left);

        views.dayEdit = findViewById(R.id.ed_day_config);
        views.timeEdit = findViewById(R.id.ed_time_show);
        views.dstCheckBox = findViewById(R.id.ck_isDst);
        views.clockView = findViewById(R.id.dc_hour_config);
        views.guideCheckBox = findViewById(R.id.ck_general_guide);

        bindListeners();
    }

    void bindListeners() {
        // Ticking the checkbox enables the back button and gives it its button background;
        // unticking disables it and paints it gray.
        views.dstCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (views.dstCheckBox.isChecked()) {
                    views.backButton.setEnabled(true);
                    views.backButton.setBackgroundResource(R.drawable.more_logout_btn);
                } else {
                    views.backButton.setEnabled(false);
                    views.backButton.setBackgroundResource(R.color.gray);
                }

            }
        });
        //初始化日历
        initCalendar();

        // With no input type the soft keyboard does not open; the field is changed only through
        // the date picker opened from onClick.
        views.dayEdit.setInputType(InputType.TYPE_NULL);

        views.dayEdit.setOnClickListener(this);

        datePickerDialog = new DatePickerDialog(AcDevGeneralConfig.this, R.style.MyDatePickerDialogTheme, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int day) {
                //获取日历信息
                selectedYear = year;
                selectedMonth = month;
                selectedDay = day;
                // The month is shown one-based and nothing is zero-padded, so month 2 and day 5
                // appear as "year/3/5".
                views.dayEdit.setText("" + selectedYear + "/" + (selectedMonth+1) + "/" + selectedDay);
            }
        }, selectedYear, selectedMonth, selectedDay);

        views.timeEdit.setInputType(InputType.TYPE_NULL);

        views.timeEdit.setOnClickListener(this);

        //初始化时间
        timePickerDialog = new TimePickerDialog(AcDevGeneralConfig.this,R.style.MyDatePickerDialogTheme, new TimePickerDialog.OnTimeSetListener() {

            @Override
            public void onTimeSet(TimePicker view, int hourOfDay,
                                  int minute) {
                selectedHour = hourOfDay;
                selectedMinute = minute;
                // Minutes are not padded, so 9 hours and 5 minutes show as "9:5"; selectedSecond
                // is not changed and keeps initCalendar's value.
                views.timeEdit.setText(""+selectedHour+":"+selectedMinute);
            }
        }, selectedHour,selectedMinute,true);

        // TextClock uses this pattern only while the system is in 24-hour mode; it shows the
        // phone's own time, not the device's.
        views.clockView.setFormat24Hour("yyyy-MM-dd HH:mm:ss, EEEE");
        views.clockView.setEnabled(true);
        // Back, the background layout, save and refresh all go to onClick.
        findViewById(R.id.general_back_btn).setOnClickListener(this);
        findViewById(R.id.rl_gen_all).setOnClickListener(this);
        findViewById(R.id.btn_general_save).setOnClickListener(this);
        findViewById(R.id.btn_general_refresh).setOnClickListener(this);

        // Every spinner gets the touch listener, which raises userTouched, and the selection
        // listener, which reads it.
        views.dateFormatSpinner.setOnTouchListener(this);
        views.dateFormatSpinner.setOnItemSelectedListener(this);
        views.dateSeparatorSpinner.setOnItemSelectedListener(this);
        views.dateSeparatorSpinner.setOnTouchListener(this);

        views.languageSpinner.setOnItemSelectedListener(this);
        views.languageSpinner.setOnTouchListener(this);

        views.timeFormatSpinner.setOnItemSelectedListener(this);
        views.timeFormatSpinner.setOnTouchListener(this);
        views.videoTypeSpinner.setOnItemSelectedListener(this);
        views.videoTypeSpinner.setOnTouchListener(this);
        views.whileFullSpinner.setOnItemSelectedListener(this);
        views.whileFullSpinner.setOnTouchListener(this);
    }

    /**
     * Starts each selected string at the first entry of its resource array, then asks the device
     * for its current settings.
     */
    void loadDefaultOptions() {
        selectedDateFormat = getResources().getStringArray(R.array.date_format)[0].toString();
        selectedDateSeparator = getResources().getStringArray(R.array.date_separator)[0].toString();
        selectedTimeFormat = getResources().getStringArray(R.array.time_format)[0].toString();
        selectedLanguage = getResources().getStringArray(R.array.language_choose)[0].toString();
        selectedVideoType = getResources().getStringArray(R.array.video_type)[0].toString();
        selectedWhileFull = getResources().getStringArray(R.array.while_full)[0].toString();
        fetchConfig(0);
    }

    /**
     * View references, filled once in initViews and used from then on by the listeners and
     * populateViews.
     */
    static class ConfigViews {
        private Spinner dateFormatSpinner, dateSeparatorSpinner, timeFormatSpinner, languageSpinner,
                whileFullSpinner, videoTypeSpinner;
        private CheckBox dstCheckBox;
        private Button backButton;
        private EditText dayEdit, timeEdit;// 日期，时间 edittext
        private TextClock clockView;// 当前时间显示
        private CheckBox guideCheckBox;
    }

    ConfigViews views;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.general_back_btn:
                finish();
                break;
            case R.id.btn_general_refresh:
                fetchConfig(0);
                break;
            case R.id.btn_general_save:
                // If no fetch has delivered settings yet, empty objects are created so that save
                // can still build a full request.
                if (devGeneralInfo == null) {
                    devGeneralInfo = new DevGeneralInfo();
                }
                if (sysTime == null) {
                    sysTime = new DevGeneralSysTimeInfo();
                }
                previousInfo = devGeneralInfo;
                previousSysTime = sysTime;
                // The hour and minute come from the time picker or initCalendar; seconds come only
                // from initCalendar.
                sysTime.Hour = selectedHour;
                sysTime.Minute = selectedMinute;
                sysTime.Second = selectedSecond;
                sysTime.Year = selectedYear;
                // Calendar.MONTH is zero-based and the device's Month 1-based, so one is added.
                sysTime.Month = selectedMonth + 1;
                sysTime.Day = selectedDay;
                devGeneralInfo.SystemTime = sysTime;
                // Spinner positions are stored as the device's integer codes; populateViews passes
                // the same codes back to setSelection, so item order in each array must match the
                // device's numbering.
                devGeneralInfo.DateFormat = views.dateFormatSpinner.getSelectedItemPosition();
                devGeneralInfo.Separator = views.dateSeparatorSpinner.getSelectedItemPosition();
                devGeneralInfo.TimeFormat = views.timeFormatSpinner.getSelectedItemPosition();
                devGeneralInfo.Language = views.languageSpinner.getSelectedItemPosition();
                devGeneralInfo.VideoFormat = views.videoTypeSpinner.getSelectedItemPosition();
                devGeneralInfo.Harddisk = views.whileFullSpinner.getSelectedItemPosition();
                // The checkbox becomes 1 or 0, and populateViews ticks it only for 1.
                devGeneralInfo.BootWizard = views.guideCheckBox.isChecked() ? 1 : 0;
                pushConfig(0);
                break;
            case R.id.ed_day_config:
                datePickerDialog.show();
                break;
            case R.id.ed_time_show:
                timePickerDialog.show();
                break;
            // Tapping the background closes both pickers, then falls into default, which does
            // nothing.
            case R.id.rl_gen_all:
                datePickerDialog.dismiss();
                timePickerDialog.dismiss();
            default:
                break;
        }

    }

    /**
     * Built while the activity is constructed on the main thread, so the no-argument Handler
     * handles messages there and may touch views.
     */
    Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            if (loadingDialog != null && loadingDialog.isShowing())
                loadingDialog.dismiss();
            switch (msg.what) {
                // A failed read closes the screen after the toast, so a failed fetch or refresh
                // leaves the page.
                case MSG_GET_FAILED:
                    Show.toast(AcDevGeneralConfig.this, R.string.get_failed);
                    finish();
                    break;
                case MSG_GET_OK:
                    // msg.obj is the Value that fetchConfig parsed from the reply.
                    devGeneralInfo = (DevGeneralInfo) msg.obj;
                    //初始化系统时间
                    if (devGeneralInfo != null) {
                        if (previousSysTime == null) {
                            previousSysTime = new DevGeneralSysTimeInfo();
                        }
                        if (sysTime == null) {
                            sysTime = new DevGeneralSysTimeInfo();
                        }
                        // sysTime becomes the device's own time object, replacing the one created
                        // just above.
                        sysTime = devGeneralInfo.SystemTime;

                        Log.i("ConfigTest","DevGeneralSysTimeInfo: "+sysTime
                                .Year+"/"+sysTime.Month+"/"+sysTime.Day+" - "+sysTime.Hour
                                +":"+sysTime.Minute+":"+sysTime.Second);

                        previousInfo = devGeneralInfo;
                        previousSysTime = previousInfo.SystemTime;
                        Log.i("ConfigTest","DevGenInfo: "+
                                "devGenInfo.date_Format = "+devGeneralInfo.DateFormat+""+
                                "devGenInfo.date_Separator = "+devGeneralInfo.Separator+""+
                                "devGenInfo.time_Format = "+devGeneralInfo.TimeFormat+""+
                                "devGenInfo.language_Choose = "+devGeneralInfo.Language+""+
                                "devGenInfo.video_Type = "+devGeneralInfo.VideoFormat+""+
                                "devGenInfo.while_Full = "+devGeneralInfo.Harddisk+"");
                        // Fills the views with the device values; the spinner selections this
                        // triggers leave the selected strings alone because userTouched is false.
                        populateViews(devGeneralInfo);
                    }
                    break;
                case MSG_SET_FAILED:
                    Show.toast(AcDevGeneralConfig.this, R.string.set_fail);
                    break;
                case MSG_SET_OK:
                    // A successful write closes the screen; a failed one keeps it open for another
                    // attempt.
                    Show.toast(AcDevGeneralConfig.this, R.string.set_ok);
                    finish();
                    break;
                default:
                    break;
            }
        }

        ;
    };

    /**
     * Shows the loading dialog, then sends a read request with Request_Type 0 from a new thread.
     * The reply is parsed as DevGeneralInfoRet and only Result 1 counts as success. Either outcome
     * reaches the UI only as a handler message.
     */
    private void fetchConfig(final int channel) {
        showLoading("");
        new Thread() {
            @Override
            public void run() {
                byte[] ret;
                PlayerClient playerClient = appMain.getPlayerClient();
                // 获取系统设置
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("Operation", 3);
                jsonObject.put("Request_Type", 0);

                String inputJson = jsonObject.toString();
                // The call's return value replaces this array in both handled connection modes.
                ret = new byte[99];
                if (devNodeInfo.iConnMode == PlayerClient.NPC_D_MPI_MON_DEV_NODE_CONNECT_DER)
                    ret = playerClient
                            .CallCustomFunc(
                                    vendorId,
                                    devAddress,
                                    devPort,
                                    devUser,
                                    devPassword,
                                    2306867,
                                    inputJson.getBytes());
                else if (devNodeInfo.iConnMode == PlayerClient.NPC_D_MPI_MON_DEV_NODE_CONNECT_CLOUD) {

                    ret = playerClient.CallCustomFunc(cloudId, devUser, devPassword,
                            2306867,
                            inputJson.getBytes());

                }
                if (ret != null) {
                    // trim removes leading and trailing characters at or below U+0020, which
                    // includes NUL bytes, before the text is parsed.
                    String jsonString = new String(ret).trim();
                    Log.d("ConfigTest", "CallCustomFunc:" + jsonString);
                    DevGeneralInfoRet infoRet = null;
                    try {
                        infoRet = JSON.parseObject(jsonString,
                                DevGeneralInfoRet.class);
                    } catch (JSONException e) {
                        // An unparsable reply counts as a failure.
                    }
                    // A null reply, a parse error or any Result other than 1 all end in
                    // MSG_GET_FAILED.
                    if (infoRet != null && infoRet.Result == 1)
                        handler.sendMessage(Message.obtain(handler, MSG_GET_OK,
                                infoRet.Value));
                    else
                        handler.sendEmptyMessage(MSG_GET_FAILED);
                } else
                    handler.sendEmptyMessage(MSG_GET_FAILED);

                super.run();
            }

            ;
        }.start();
    }

    /**
     * Same path as fetchConfig, but the request has Request_Type 1 and carries devGeneralInfo as
     * Value; the reply is parsed as DevNetInfoRet, and Result 1 means the write succeeded.
     */
    private void pushConfig(final int channel) {
        showLoading("");
        new Thread() {
            @Override
            public void run() {
                if (devGeneralInfo != null) {
                    byte[] ret;
                    PlayerClient playerClient = appMain.getPlayerClient();
                    // 设置系统设置
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("Operation", 3);
                    jsonObject.put("Request_Type", 1);
                    // fastjson serialises the whole DevGeneralInfo, including the nested
                    // SystemTime that onClick filled.
                    jsonObject.put("Value", devGeneralInfo);
                    String inputJson = jsonObject.toString();
                    Log.d("ConfigTest", "inputJson: " + inputJson);
                    ret = new byte[99];
                    if (devNodeInfo.iConnMode == PlayerClient.NPC_D_MPI_MON_DEV_NODE_CONNECT_DER)
                        ret = playerClient
                                .CallCustomFunc(
                                        vendorId,
                                        devAddress,
                                        devPort,
                                        devUser,
                                        devPassword,
                                        2306867,
                                        inputJson.getBytes());
                    else if (devNodeInfo.iConnMode == PlayerClient.NPC_D_MPI_MON_DEV_NODE_CONNECT_CLOUD) {
                        ret = playerClient.CallCustomFunc(cloudId, devUser, devPassword,
                                2306867,
                                inputJson.getBytes());
                    }
                    // Logs the array reference; the reply text is logged below.
                    Log.d("ConfigTest", "ret: " + ret);
                    if (ret != null) {
                        String jsonString = new String(ret).trim();
                        Log.d("ConfigTest", "CallCustomFunc jsonString:" + jsonString);
                        DevNetInfoRet infoRet = null;
                        try {
                            infoRet = JSON.parseObject(jsonString,
                                    DevNetInfoRet.class);
                        } catch (JSONException e) {
                            // An unparsable reply counts as a failure.
                        }
                        if (infoRet != null && infoRet.Result == 1)
                            handler.sendEmptyMessage(MSG_SET_OK);
                        else
                            handler.sendEmptyMessage(MSG_SET_FAILED);
                    } else
                        handler.sendEmptyMessage(MSG_SET_FAILED);
                }
                super.run();
            }

            ;
        }.start();
    }


    /**
     * Uses the phone's current local time; the month stays zero-based, and onClick adds one when
     * saving.
     */
    private void initCalendar() {
        Calendar calendar = Calendar.getInstance();
        selectedYear = calendar.get(Calendar.YEAR);
        selectedMonth = calendar.get(Calendar.MONTH);
        selectedDay = calendar.get(Calendar.DAY_OF_MONTH);

        selectedHour = calendar.get(Calendar.HOUR_OF_DAY);
        selectedMinute = calendar.get(Calendar.MINUTE);
        selectedSecond = calendar.get(Calendar.SECOND);
        Log.d("ConfigTest", "Y M D = " + selectedYear + ":" + selectedMonth + ":" + selectedDay);
    }

    /**
     * Moves the spinners and the checkbox to the device's codes, then writes the device time into
     * the two text fields in the device's own date and time format.
     */
    private void populateViews(DevGeneralInfo devGenInfo) {
        views.dateFormatSpinner.setSelection(devGenInfo.DateFormat);
        views.dateSeparatorSpinner.setSelection(devGenInfo.Separator);
        views.timeFormatSpinner.setSelection(devGenInfo.TimeFormat);
        views.languageSpinner.setSelection(devGenInfo.Language);
        views.videoTypeSpinner.setSelection(devGenInfo.VideoFormat);
        views.whileFullSpinner.setSelection(devGenInfo.Harddisk);
        views.guideCheckBox.setChecked(devGenInfo.BootWizard == 1 ? true : false);

        String dateString = "";
        String timeString = "";

        // DateFormat sets the order (0 year-month-day, 1 month-day-year, 2 day-month-year) and
        // Separator sets the mark (0 ".", 1 "-", 2 "/"). Month 3 and day 5 with format 1 and
        // separator 2 give "3/5/year". Any other code leaves the date text empty.
        switch (devGenInfo.DateFormat) {
            case 0:
                // 年月日
                if (devGenInfo.Separator == 0) {
                    dateString = devGenInfo.SystemTime.Year+ "."
                            + devGenInfo.SystemTime.Month + "." + devGenInfo.SystemTime.Day;
                } else if (devGenInfo.Separator == 1)
                    dateString = devGenInfo.SystemTime.Year+ "-"
                            + devGenInfo.SystemTime.Month + "-" + devGenInfo.SystemTime.Day;
                else if (devGenInfo.Separator == 2)
                    dateString = devGenInfo.SystemTime.Year+ "/"
                            + devGenInfo.SystemTime.Month + "/" + devGenInfo.SystemTime.Day;
                break;
            case 1:
                // 月日年
                if (devGenInfo.Separator == 0)
                    dateString = devGenInfo.SystemTime.Month + "."
                            + devGenInfo.SystemTime.Day + "." + devGenInfo.SystemTime.Year;
                else if (devGenInfo.Separator == 1)
                    dateString = devGenInfo.SystemTime.Month + "-"
                            + devGenInfo.SystemTime.Day + "-" + devGenInfo.SystemTime.Year;
                else if (devGenInfo.Separator == 2)
                    dateString = devGenInfo.SystemTime.Month + "/"
                            + devGenInfo.SystemTime.Day + "/" + devGenInfo.SystemTime.Year;
                break;
            case 2:
                // 日月年
                if (devGenInfo.Separator == 0)
                    dateString = devGenInfo.SystemTime.Day + "."
                            + devGenInfo.SystemTime.Month + "." + devGenInfo.SystemTime.Year;
                else if (devGenInfo.Separator == 1)
                    dateString = devGenInfo.SystemTime.Day + "-"
                            + devGenInfo.SystemTime.Month + "-" + devGenInfo.SystemTime.Year;
                else if (devGenInfo.Separator == 2)
                    dateString = devGenInfo.SystemTime.Day + "/"
                            + devGenInfo.SystemTime.Month + "/" + devGenInfo.SystemTime.Year;
                break;
            default:
                break;
        }
        // Format 0 prints H:M:S unpadded, so minute 5 shows as "5". Format 1 shows the 12-hour
        // number with a suffix: Hour 15 gives "3:…PM", Hour 9 "9:…AM" and Hour 0 "12:…AM".
        if (devGeneralInfo.TimeFormat == 0){
            //24
            timeString = devGenInfo.SystemTime.Hour + ":"
                    + devGenInfo.SystemTime.Minute + ":" + devGenInfo.SystemTime.Second;
        }else if (devGeneralInfo.TimeFormat == 1){
            //12
            if (devGenInfo.SystemTime.Hour >= 12){
                // Hours from 12 to 23 become 12, 1 to 11 followed by PM.
                timeString = (devGenInfo.SystemTime.Hour + 11) % 12 + 1 + ":"
                        + devGenInfo.SystemTime.Minute + ":" + devGenInfo.SystemTime.Second + "PM";
            }else if (devGenInfo.SystemTime.Hour >= 0 && devGenInfo.SystemTime.Hour < 12){
                // Hours from 0 to 11 become 12, 1 to 11 followed by AM; a negative hour matches
                // neither branch and leaves the text empty.
                timeString = (devGenInfo.SystemTime.Hour + 11) % 12 + 1 + ":"
                        + devGenInfo.SystemTime.Minute + ":" + devGenInfo.SystemTime.Second + "AM";
            }
        }
        views.dayEdit.setText(dateString);
        views.timeEdit.setText(timeString);
    }

    /**
     * One dialog is reused for every request; touching outside it does not close it, so only the
     * handler or the back key in onKeyDown dismisses it.
     */
    public void showLoading(String message) {
        if (loadingDialog == null) {
            loadingDialog = new ProgressMessageDialog(this);
            loadingDialog.setCanceledOnTouchOutside(false);
        }
        loadingDialog.showMessage(message);
        loadingDialog.show();
    }

    /**
     * Returning false lets the spinner go on handling the touch and open its list; the method only
     * records that the user touched it.
     */
    @Override
    public boolean onTouch(View view, MotionEvent event) {
        userTouched = true;
        return false;
    }

    /**
     * Stores the chosen item's text only after a touch. The video-type spinner and any other id
     * reach default, where only the flag is cleared.
     */
    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int position,
            long id) {
        switch (adapterView.getId()) {
            case R.id.sp_date_format:
                if (userTouched) {
                    selectedDateFormat = adapterView.getItemAtPosition(position).toString();
                }
                break;
            case R.id.sp_date_separator:
                if (userTouched) {
                    selectedDateSeparator = adapterView.getItemAtPosition(position)
                            .toString();
                }
                break;
            case R.id.sp_language_choose:
                if (userTouched) {
                    selectedLanguage = adapterView.getItemAtPosition(position).toString();
                }
                break;
            case R.id.sp_time_format:
                if (userTouched) {
                    selectedTimeFormat = adapterView.getItemAtPosition(position).toString();
                }
                break;
            case R.id.sp_while_full:
                if (userTouched) {
                    selectedWhileFull = adapterView.getItemAtPosition(position).toString();
                }
                break;
            default:
                break;
        }
        // Cleared on every call, so each touch allows exactly one selection to be stored.
        userTouched = false;
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // This only hides the dialog; the worker thread keeps running,
        // and its result still reaches the handler. The back key then goes on to the default
        // handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
                Show.toast(this, "已取消远程数据获取");
            }
        }
        return super.onKeyDown(keyCode, event);
    }
}
