/*
 * Robolectric tests for the device settings screens, run against StubDevices, which is filled from
 * SEED. Each screen reads a device function when it opens, shows it, and writes changes back; the
 * tests check the result through function(), which reads the live stub JSON. Picker screens are
 * chained with next(), which stores the launching intent in the picker, and deliver(), which
 * passes the picker's result back to its opener through receiveResult the way a real result would
 * come back. idleUntil waits for asynchronous reads and writes, while settle() backs the checks
 * that nothing was sent.
 */
package com.garlatia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.garlatia.TestSupport.idleUntil;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.ToggleButton;

import com.Player.Core.StubDevices;
import com.alibaba.fastjson.JSONObject;
import com.eyeview.R;
import com.garlatia.entity.json.VideoPlanInfo.ValueBean.PlanBean.WeekSectBean.ScheduleBean;
import com.garlatia.ui.VideoPlanTimeView;
import com.garlatia.utils.NodeUtils;
import com.garlatia.xvrview.AcDevInfoXVRView;
import com.garlatia.xvrview.AcDevTimeXVRView;
import com.garlatia.xvrview.EditVideoPlanActivity;
import com.garlatia.xvrview.GeneralEventActivity;
import com.garlatia.xvrview.SelectChannelActivity;
import com.garlatia.xvrview.SelectPlanTimeActivity;
import com.garlatia.xvrview.SelectTimeZoneActivity;
import com.garlatia.xvrview.SelectWeekActivity;
import com.garlatia.xvrview.SelectWeeksActivity;
import com.garlatia.xvrview.VideoPlanActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class SettingsJobsTest {

    // Node 102: a camera reached through the cloud (UM0001); node 103: a 4-channel recorder
    // reached directly (UM0002). Device settings live in each DEVICE's "functions" by Operation.
    private static final String SEED = ("{'current_user':'demo','accounts':[{'user':'demo','password':'123456','nodes':["
            + "{'node_id':'102','parent_id':'0','name':'Cam1','node_type':2,'dev_type':1,'conn_mode':2,'umid':'UM0001',"
            + "'ip':'127.0.0.1','port':34567,'dev_user':'admin','dev_password':'old1','channels':1,'channel':0,'state':1},"
            + "{'node_id':'103','parent_id':'0','name':'Recorder','node_type':1,'dev_type':2,'conn_mode':1,'umid':'UM0002',"
            + "'ip':'127.0.0.1','port':34568,'dev_user':'admin','dev_password':'','channels':4,'state':1}]}],"
            + "'devices':[{'umid':'UM0001','ip':'127.0.0.1','port':34567,'user':'admin','password':'old1','version':600,"
            + "'camera_param':{'iIfPictureFlip':1},'wifi':{'bEnable':1,'sWifiSSID':'home','sWifiPwd':'x'},"
            + "'wifi_aps':[{'sSSID':'home','iRSSI':80},{'sSSID':'office','iRSSI':20}],"
            + "'functions':{'1':{'Net_DHCP':1,'Net_IPAddr':'192.168.1.10','Net_Netmask':'255.255.255.0',"
            + "'Net_Gateway':'192.168.1.1','Net_PreferredDNS':'8.8.8.8','Net_SpareDNS':'8.8.4.4','Net_TCPPort':34567,"
            + "'Net_HTTPPort':80,'Net_ClientPort':6000,'Net_MTU':1500},"
            + "'3':{'DateFormat':2,'Separator':1,'TimeFormat':1,'Language':1,'VideoFormat':1,'Harddisk':1,'BootWizard':1,"
            + "'SystemTime':{'Year':2024,'Month':4,'Day':1,'Hour':0,'Minute':5,'Second':9}},"
            + "'2:0':{'Channel':0,'M_Audio_Enable':true,'S_Audio_Enable':false,'M_Video_FrameRate':25,'S_Video_FrameRate':10,"
            + "'M_Video_Quality':1,'S_Video_Quality':3,'M_Video_Resolution':4,'S_Video_Resolution':1,"
            + "'M_Resolution_List':[3,4],'S_Resolution_List':[1,2]},"
            + "'7':{'SYS_Build':'2019-01-02','HW_Version':'V2'},"
            + "'8':{'Year':2024,'Month':5,'Day':1,'Hour':10,'Minute':0,'Second':0,'TimeZone':'GMT+00:00'},"
            + "'107':{'Enable':1,'Buzzer':0,'Push':1,'Week':1}}},"
            + "{'umid':'UM0002','ip':'127.0.0.1','port':34568,'user':'admin','password':'','functions':{"
            + "'1':{'Net_DHCP':0,'Net_IPAddr':'192.168.1.30','Net_Netmask':'255.255.255.0','Net_Gateway':'192.168.1.1',"
            + "'Net_PreferredDNS':'8.8.8.8','Net_SpareDNS':'8.8.4.4','Net_TCPPort':34568,'Net_HTTPPort':80,"
            + "'Net_ClientPort':6000,'Net_MTU':1500},"
            + "'4:1':{'Channel':1,'Brightness':40,'Contrast':50,'Saturation':60,'Hue':70},"
            + "'106:1':{'Channel':1,'Plan':{'Week_sect':[{'Week':1,'Schedule':[{'Start_time':0,'End_time':43200,"
            + "'Ena_general':1,'Ena_motion':0,'Ena_inputalarm':0,'Ena_analyalarm':-1}]},{'Week':0,'Schedule':[]},"
            + "{'Week':2,'Schedule':[{'Start_time':0,'End_time':600}]}]}},"
            + "'106:2':{'Channel':2,'Plan':{'Week_sect':[{'Week':1,'Schedule':[{'Start_time':3600,'End_time':7200,"
            + "'Ena_general':0,'Ena_motion':1,'Ena_inputalarm':0,'Ena_analyalarm':0}]}]}}}}]}").replace('\'', '"');

    /**
     * Used only to reload the node list, so screens can resolve currentId 102 and 103 to the
     * seeded nodes.
     */
    private AppMain app;

    @Before
    public void seed() throws Exception {
        TestSupport.seed(SEED);
        app = (AppMain) RuntimeEnvironment.getApplication();
        NodeUtils.reloadNodeList(app.getPlayerClient(), app);
    }

    /**
     * Reads the stub's stored object for a function key, so assertions see exactly what a screen
     * wrote. Keys with a suffix, such as "2:0", "4:1" or "106:2", hold a Channel field equal to
     * that suffix. Plan times count seconds of the day: 3600-7200 is 01:00-02:00.
     */
    private static JSONObject function(String umid, String key) {
        return StubDevices.byUmid(umid).getJSONObject("functions").getJSONObject(key);
    }

    /**
     * setup() takes the screen through create, start and resume, so its first device read has
     * already been started when this returns.
     */
    private static <T extends Activity> T start(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /**
     * The extras are name/value string pairs taken two at a time; an odd count makes extras[i + 1]
     * throw. Non-string extras such as iChNo are added by the caller.
     */
    private static Intent intent(Class<?> type, String... extras) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), type);
        for (int i = 0; i < extras.length; i += 2) {
            intent.putExtra(extras[i], extras[i + 1]);
        }
        return intent;
    }

    /** Gives a worker thread that should not have been started time to show itself. */
    private static void settle() throws Exception {
        // Sleeps 300 ms of real time so a worker thread can finish, then runs what it posted to
        // the main looper. It backs only the checks that no toast or write happened.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Compares the resource text with the latest toast on each looper round until they match.
     */
    private static void waitForToast(final int text) throws Exception {
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return RuntimeEnvironment.getApplication().getString(text).equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The screen the activity started last, started with its intent. */
    private static <T extends Activity> T next(Activity from, Class<T> type) {
        // getNextStartedActivity consumes the intent, so each started screen can be picked up only
        // once, in order.
        Intent started = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), started.getComponent().getClassName());
        T screen = start(type, started);
        // Stores the launching intent in the new screen's own intent, so deliver can later find
        // the request it answers.
        screen.getIntent().putExtra("opener.request", started);
        return screen;
    }

    /** Hands the result the picker set back to the screen that opened it. */
    private static void deliver(Activity picker, Activity opener) {
        // A result only counts once the picker has finished. receiveResult matches the stored
        // intent to the opener's startActivityForResult call and calls onActivityResult with the
        // picker's result code and data.
        assertTrue(picker.isFinishing());
        Intent request = picker.getIntent().getParcelableExtra("opener.request");
        shadowOf(opener).receiveResult(request, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    }

    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
    }

    /**
     * Polls the looper until the view's text equals the expected string.
     */
    private static void waitForText(final Activity activity, final int id, final String expected) throws Exception {
        idleUntil(() -> expected.equals(text(activity, id)));
    }

    /**
     * Reads the private schedules field of VideoPlanTimeView by reflection. A null means the view
     * was never given a list, while an empty list means it was given a day with no sections;
     * renaming the field breaks these reads.
     */
    @SuppressWarnings("unchecked")
    private static List<ScheduleBean> shown(Activity activity, int id) throws Exception {
        Field field = VideoPlanTimeView.class.getDeclaredField("schedules");
        field.setAccessible(true);
        return (List<ScheduleBean>) field.get(activity.findViewById(id));
    }

    /**
     * A RecyclerView makes no rows until it is measured and laid out. Forcing 480x1600 creates the
     * visible rows, so findViewByPosition returns a row for low positions and null for any
     * position outside that area.
     */
    private static View row(Activity activity, int position) {
        RecyclerView recycler = activity.findViewById(R.id.recycler);
        recycler.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        recycler.layout(0, 0, 480, 1600);
        return recycler.getLayoutManager().findViewByPosition(position);
    }

    /**
     * Cam1 reports DHCP 1, so the box is ticked and the IP field is disabled; ed_dns_ed shows the
     * spare DNS. Unticking writes Net_DHCP 0 at once, shows set_ok and enables the field. Saving
     * then writes the new address and closes the screen, and a reopened screen reads the address
     * back.
     */
    @Test
    public void networkSettingsShowSaveAndReopen() throws Exception {
        final AcDevNetConfig screen = start(AcDevNetConfig.class, intent(AcDevNetConfig.class, "currentId", "102"));
        final EditText ip = screen.findViewById(R.id.ed_ip);
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "192.168.1.10".equals(ip.getText().toString());
            }
        });
        assertEquals("255.255.255.0", text(screen, R.id.ed_netmask));
        assertEquals("192.168.1.1", text(screen, R.id.ed_gateway));
        assertEquals("8.8.4.4", text(screen, R.id.ed_dns_ed));
        assertEquals("34567", text(screen, R.id.ed_tcp_set));
        assertEquals("1500", text(screen, R.id.ed_mtu));
        CheckBox dhcp = screen.findViewById(R.id.ck_isauto_get_ip);
        assertTrue(dhcp.isChecked());
        assertFalse(ip.isEnabled());
        // Showing the loaded DHCP state writes nothing to the device.
        settle();
        assertNull(ShadowToast.getLatestToast());

        dhcp.performClick();
        waitForToast(R.string.set_ok);
        assertEquals(0, function("UM0001", "1").getIntValue("Net_DHCP"));
        assertTrue(ip.isEnabled());
        ip.setText("192.168.1.20");
        screen.findViewById(R.id.btn_ip_save).performClick();
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return screen.isFinishing();
            }
        });
        assertEquals("192.168.1.20", function("UM0001", "1").getString("Net_IPAddr"));

        final AcDevNetConfig again = start(AcDevNetConfig.class, intent(AcDevNetConfig.class, "currentId", "102"));
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "192.168.1.20".equals(text(again, R.id.ed_ip));
            }
        });
    }

    /**
     * The recorder reports DHCP 0, so the fields are editable. A two-part DNS is refused with
     * main_dns_invalid, and the three-part address 192.168.300 with ip_invalid. Neither closes the
     * screen or changes the stored address.
     */
    @Test
    public void networkSettingsRefuseAMalformedIp() throws Exception {
        final AcDevNetConfig screen = start(AcDevNetConfig.class, intent(AcDevNetConfig.class, "currentId", "103"));
        final EditText ip = screen.findViewById(R.id.ed_ip);
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "192.168.1.30".equals(ip.getText().toString());
            }
        });
        EditText dns = screen.findViewById(R.id.ed_dns_st);
        dns.setText("8.8");
        ip.setText("192.168.1.31");
        screen.findViewById(R.id.btn_ip_save).performClick();
        settle();
        assertEquals(screen.getString(R.string.main_dns_invalid), ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());
        dns.setText("8.8.8.8");
        ip.setText("192.168.300");
        screen.findViewById(R.id.btn_ip_save).performClick();
        settle();
        assertEquals(screen.getString(R.string.ip_invalid), ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());
        // Both refusals stop before anything is sent, so the device still holds its seeded
        // address.
        assertEquals("192.168.1.30", function("UM0002", "1").getString("Net_IPAddr"));
        // Blank ports after a reset are refused too.
        click(screen, R.id.btn_ip_reset);
        click(screen, R.id.btn_ip_save);
        settle();
        assertEquals(screen.getString(R.string.input_not_empty), ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());
        // A DHCP tick afterwards sends what the device held, not the refused address.
        screen.findViewById(R.id.ck_isauto_get_ip).performClick();
        waitForToast(R.string.set_ok);
        assertEquals("192.168.1.30", function("UM0002", "1").getString("Net_IPAddr"));
    }

    /**
     * With the device offline the first read fails, so the screen shows get_failed and finishes.
     * ShadowToast.reset clears that toast so the second wait cannot match it. The recorder's
     * network function is then replaced by a string, so its reply cannot be read as network
     * settings.
     */
    @Test
    public void networkSettingsCloseWhenTheDeviceCannotBeRead() throws Exception {
        StubDevices.byUmid("UM0001").put("online", false);
        final AcDevNetConfig screen = start(AcDevNetConfig.class, intent(AcDevNetConfig.class, "currentId", "102"));
        waitForToast(R.string.get_failed);
        assertTrue(screen.isFinishing());
        // A reply that does not parse as the network settings closes the screen the same way.
        ShadowToast.reset();
        StubDevices.byUmid("UM0002").getJSONObject("functions").put("1", "busy");
        AcDevNetConfig other = start(AcDevNetConfig.class, intent(AcDevNetConfig.class, "currentId", "103"));
        waitForToast(R.string.get_failed);
        assertTrue(other.isFinishing());
    }

    /**
     * Each spinner position equals the seeded number; for example, DateFormat 2 selects position
     * 2. The date field shows SystemTime as day-month-year, "1-4-2024", and hour 0 shows as
     * "12:5:9AM". DatePicker months count from zero, so updateDate(2024, 1, 29) is 29 February.
     * After saving with DateFormat 0, a reopened screen shows "2024-2-29". Language is left alone
     * and stays 1.
     */
    @Test
    public void generalSettingsLoadAndAreSavedBack() throws Exception {
        final AcDevGeneralConfig screen = start(AcDevGeneralConfig.class, intent(AcDevGeneralConfig.class, "currentId", "102"));
        final Spinner dateFormat = screen.findViewById(R.id.sp_date_format);
        idleUntil(() -> dateFormat.getSelectedItemPosition() == 2);
        assertEquals(1, ((Spinner) screen.findViewById(R.id.sp_date_separator)).getSelectedItemPosition());
        assertEquals(1, ((Spinner) screen.findViewById(R.id.sp_time_format)).getSelectedItemPosition());
        assertEquals(1, ((Spinner) screen.findViewById(R.id.sp_language_choose)).getSelectedItemPosition());
        assertEquals(1, ((Spinner) screen.findViewById(R.id.sp_video_type)).getSelectedItemPosition());
        assertEquals(1, ((Spinner) screen.findViewById(R.id.sp_while_full)).getSelectedItemPosition());
        CheckBox wizard = screen.findViewById(R.id.ck_general_guide);
        assertTrue(wizard.isChecked());
        assertEquals("1-4-2024", text(screen, R.id.ed_day_config));
        assertEquals("12:5:9AM", text(screen, R.id.ed_time_show));

        dateFormat.setSelection(0);
        ((Spinner) screen.findViewById(R.id.sp_video_type)).setSelection(0);
        wizard.setChecked(false);
        click(screen, R.id.ed_day_config);
        DatePickerDialog date = (DatePickerDialog) ShadowAlertDialog.getLatestAlertDialog();
        date.updateDate(2024, 1, 29);
        date.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        click(screen, R.id.btn_general_save);
        idleUntil(screen::isFinishing);
        assertEquals(screen.getString(R.string.set_ok), ShadowToast.getTextOfLatestToast());
        JSONObject kept = function("UM0001", "3");
        assertEquals(0, kept.getIntValue("DateFormat"));
        assertEquals(0, kept.getIntValue("VideoFormat"));
        assertEquals(0, kept.getIntValue("BootWizard"));
        assertEquals(1, kept.getIntValue("Language"));
        AcDevGeneralConfig again = start(AcDevGeneralConfig.class, intent(AcDevGeneralConfig.class, "currentId", "102"));
        waitForText(again, R.id.ed_day_config, "2024-2-29");
    }

    /**
     * Channel 0 is shown as "1". Resolution 4 reads "1080P", quality 1 reads "Best" and the frame
     * rate is 25. Item 1 of the stream list shows the sub-stream values (CIF, 10, audio off); item
     * 0 returns to the main stream. Resolution item 0 is the first entry of M_Resolution_List, 3,
     * shown as "720P", and frame-rate item 14 is stored as 15. The sub-stream resolution stays 1
     * after the save.
     */
    @Test
    public void encodingOfAChannelLoadsChangesAndSaves() throws Exception {
        Intent intent = intent(AcDevCode.class, "currentId", "102", "deviceName", "Cam1");
        intent.putExtra("iChNo", 0);
        final AcDevCode screen = start(AcDevCode.class, intent);
        waitForText(screen, R.id.tv_resolution, "1080P");
        assertEquals("1", text(screen, R.id.tv_ch));
        assertEquals("25", text(screen, R.id.tv_frame));
        assertEquals("Best", text(screen, R.id.tv_image_quality));
        assertEquals("On", text(screen, R.id.tv_audio));

        click(screen, R.id.layout_m_code_2);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        assertEquals("CIF", text(screen, R.id.tv_resolution));
        assertEquals("10", text(screen, R.id.tv_frame));
        assertEquals("Off", text(screen, R.id.tv_audio));
        click(screen, R.id.layout_m_code_2);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        click(screen, R.id.layout_m_code_3);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        click(screen, R.id.layout_m_code_4);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(14);
        assertEquals("720P", text(screen, R.id.tv_resolution));

        click(screen, R.id.btn_coding_save);
        idleUntil(screen::isFinishing);
        assertEquals(screen.getString(R.string.set_ok), ShadowToast.getTextOfLatestToast());
        JSONObject kept = function("UM0001", "2:0");
        assertEquals(3, kept.getIntValue("M_Video_Resolution"));
        assertEquals(15, kept.getIntValue("M_Video_FrameRate"));
        assertEquals(1, kept.getIntValue("S_Video_Resolution"));
    }

    /**
     * After a failed read, pressing save must not leave a dialog showing; the latest dialog is
     * checked only for being hidden.
     */
    @Test
    public void encodingSaveAfterAFailedReadLeavesNoSpinner() throws Exception {
        StubDevices.byUmid("UM0001").put("online", false);
        Intent intent = intent(AcDevCode.class, "currentId", "102", "deviceName", "Cam1");
        intent.putExtra("iChNo", 0);
        AcDevCode screen = start(AcDevCode.class, intent);
        waitForToast(R.string.get_failed);
        click(screen, R.id.btn_coding_save);
        settle();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    /**
     * Opens the password screen for Cam1, fills the old, new and repeated passwords, and presses
     * save without waiting, so each caller chooses what to wait for.
     */
    private AcDevSetPassword changePassword(String old, String fresh, String again) {
        AcDevSetPassword screen = start(AcDevSetPassword.class, intent(AcDevSetPassword.class,
                "currentId", "102", "devuser", "admin", "nodeId", "102", "deviceName", "Cam1"));
        ((EditText) screen.findViewById(R.id.old_password)).setText(old);
        ((EditText) screen.findViewById(R.id.new_password)).setText(fresh);
        ((EditText) screen.findViewById(R.id.again_password)).setText(again);
        click(screen, R.id.btnSave);
        return screen;
    }

    /**
     * Success changes the password on the device and in node 102's record, and the screen finishes
     * with RESULT_OK.
     */
    @Test
    public void devicePasswordChangesTheDeviceAndTheNodeRecord() throws Exception {
        final AcDevSetPassword screen = changePassword("old1", "new1", "new1");
        idleUntil(screen::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertEquals(screen.getString(R.string.modify_success), ShadowToast.getTextOfLatestToast());
        assertEquals("new1", StubDevices.byUmid("UM0001").getString("password"));
        assertEquals("new1", StubDevices.node("102").getString("dev_password"));
    }

    /**
     * A mismatched repeat is refused on the screen, so the device keeps its old password.
     */
    @Test
    public void devicePasswordMismatchIsRefusedBeforeSending() throws Exception {
        AcDevSetPassword screen = changePassword("old1", "new1", "new2");
        settle();
        assertEquals(screen.getString(R.string.different_password), ShadowToast.getTextOfLatestToast());
        assertEquals("old1", StubDevices.byUmid("UM0001").getString("password"));
    }

    /**
     * The old password goes to the device for checking; the device rejects it, the reject-access
     * text is shown, and the screen stays open.
     */
    @Test
    public void devicePasswordWithAWrongOldOneIsRejectedByTheDevice() throws Exception {
        AcDevSetPassword screen = changePassword("wrong", "new1", "new1");
        waitForToast(R.string.NPC_D_MPI_MON_ERROR_REJECT_ACCESS);
        assertFalse(screen.isFinishing());
        assertEquals("old1", StubDevices.byUmid("UM0001").getString("password"));
    }

    /**
     * iIfPictureFlip 1 shows as checked. One click writes 0 and then closes the screen.
     */
    @Test
    public void cameraFlipToggleReadsAndWritesTheDeviceFlag() throws Exception {
        final AcCameraParameters screen = start(AcCameraParameters.class, intent(AcCameraParameters.class, "currentId", "102"));
        final ToggleButton flip = screen.findViewById(R.id.camera_rotate);
        idleUntil(flip::isChecked);
        flip.performClick();
        idleUntil(screen::isFinishing);
        assertEquals(screen.getString(R.string.modify_success), ShadowToast.getTextOfLatestToast());
        assertEquals(0, StubDevices.byUmid("UM0001").getJSONObject("camera_param").getIntValue("iIfPictureFlip"));
    }

    /**
     * The time screen is reached through the parameters screen and reads SystemTime from function
     * 3. Sync writes the phone's clock into that function object; Calendar months count from zero,
     * hence the + 1. DateFormat, sent alongside it, keeps its seeded value 2.
     */
    @Test
    public void deviceTimeFromCameraParametersIsSetToThePhoneClock() throws Exception {
        AcCameraParameters parameters = start(AcCameraParameters.class, intent(AcCameraParameters.class, "currentId", "102"));
        click(parameters, R.id.layout_m_time);
        final AcDevTime screen = next(parameters, AcDevTime.class);
        waitForText(screen, R.id.tv_dev_time, "2024-04-01 00:05:09");
        click(screen, R.id.btn_time_sync);
        idleUntil(screen::isFinishing);
        JSONObject kept = function("UM0001", "3");
        assertEquals(Calendar.getInstance().get(Calendar.YEAR), kept.getJSONObject("SystemTime").getIntValue("Year"));
        assertEquals(Calendar.getInstance().get(Calendar.MONTH) + 1, kept.getJSONObject("SystemTime").getIntValue("Month"));
        assertEquals(2, kept.getIntValue("DateFormat"));
    }

    /**
     * Function 8's zone GMT+00:00 is shown with "London". Row 2 of the picker is GMT-10:00 Hawaii,
     * and saving stores that zone along with the phone's current year.
     */
    @Test
    public void timeZoneIsPickedAndSavedWithThePhoneClock() throws Exception {
        final AcDevTimeXVRView screen = start(AcDevTimeXVRView.class,
                intent(AcDevTimeXVRView.class, "currentId", "102", "title", "Cam1"));
        waitForText(screen, R.id.tv_time_zone, "GMT+00:00 London");
        assertEquals("2024-05-01 10:00:00", text(screen, R.id.tv_dev_time));
        click(screen, R.id.ll_time_zone);
        SelectTimeZoneActivity picker = next(screen, SelectTimeZoneActivity.class);
        row(picker, 2).performClick();
        deliver(picker, screen);
        assertEquals("GMT-10:00 Hawaii", text(screen, R.id.tv_time_zone));
        click(screen, R.id.btn_time_save);
        idleUntil(screen::isFinishing);
        JSONObject kept = function("UM0001", "8");
        assertEquals("GMT-10:00", kept.getString("TimeZone"));
        assertEquals(Calendar.getInstance().get(Calendar.YEAR), kept.getIntValue("Year"));
    }

    /**
     * The information text lists each field of function 7 as "name: value".
     */
    @Test
    public void deviceInformationListsWhatTheDeviceReports() throws Exception {
        final AcDevInfoXVRView screen = start(AcDevInfoXVRView.class,
                intent(AcDevInfoXVRView.class, "currentId", "102", "deviceName", "Cam1"));
        idleUntil(() -> text(screen, R.id.tv_dev_info).contains("SYS_Build: 2019-01-02"));
        assertTrue(text(screen, R.id.tv_dev_info).contains("HW_Version: V2"));
    }

    /**
     * Week 1 shows as "Monday". Picker row 5 gives "Friday", saved as Week 5. The buzzer goes from
     * 0 to 1 while Enable keeps 1.
     */
    @Test
    public void generalEventsLoadTakeAPickedDayAndSave() throws Exception {
        final GeneralEventActivity screen = start(GeneralEventActivity.class, intent(GeneralEventActivity.class,
                "currentId", "102", "sDevId", "UM0001", "dwNodeId", "102", "deviceName", "Cam1"));
        waitForText(screen, R.id.tv_week, "Monday");
        assertTrue(((CheckBox) screen.findViewById(R.id.ck_event_enable)).isChecked());
        CheckBox buzzer = screen.findViewById(R.id.ck_event_buzzer);
        assertFalse(buzzer.isChecked());
        click(screen, R.id.ll_week);
        SelectWeekActivity picker = next(screen, SelectWeekActivity.class);
        row(picker, 5).performClick();
        deliver(picker, screen);
        assertEquals("Friday", text(screen, R.id.tv_week));
        buzzer.setChecked(true);
        click(screen, R.id.menu_btn1);
        idleUntil(screen::isFinishing);
        JSONObject kept = function("UM0001", "107");
        assertEquals(1, kept.getIntValue("Buzzer"));
        assertEquals(5, kept.getIntValue("Week"));
        assertEquals(1, kept.getIntValue("Enable"));
    }

    /**
     * Opens the recorder's plan for channel index 1 and returns once the day-1 view has been given
     * a list.
     */
    private VideoPlanActivity openPlan() throws Exception {
        Intent intent = intent(VideoPlanActivity.class, "currentId", "103", "dwNodeId", "103");
        intent.putExtra("iChNo", 1);
        final VideoPlanActivity screen = start(VideoPlanActivity.class, intent);
        idleUntil(() -> shown(screen, R.id.videoPlanTimeView_1) != null);
        return screen;
    }

    /**
     * Channel index 1 is shown as "Channel2". Day 1 shows the seeded 0-43200 section. The seeded
     * Week 0 entry has an empty list, and view 7 is empty rather than null. Picking row 2,
     * "Channel3", loads plan 106:2, which starts at 3600; days missing from that plan, such as day
     * 2, are null.
     */
    @Test
    public void recordingPlanShowsTheGivenChannelsWeekAndAPickedChannel() throws Exception {
        final VideoPlanActivity screen = openPlan();
        assertEquals("Channel2", text(screen, R.id.tv_channel));
        assertEquals(43200, shown(screen, R.id.videoPlanTimeView_1).get(0).getEnd_time());
        assertTrue(shown(screen, R.id.videoPlanTimeView_7).isEmpty());

        click(screen, R.id.ll_channel);
        SelectChannelActivity picker = next(screen, SelectChannelActivity.class);
        View third = row(picker, 2);
        assertEquals("Channel3", ((TextView) third.findViewById(R.id.textView)).getText().toString());
        third.performClick();
        deliver(picker, screen);
        idleUntil(() -> shown(screen, R.id.videoPlanTimeView_1).get(0).getStart_time() == 3600);
        assertEquals("Channel3", text(screen, R.id.tv_channel));
        assertNull(shown(screen, R.id.videoPlanTimeView_2));
    }

    /**
     * The editor opens on Monday. Row 0 gets motion ticked and a 01:00-02:00 time from the time
     * picker. Pressing OK with no day selected is refused and the screen stays open; ticking row 3
     * then copies the section. Saving returns RESULT_OK, and the plan then shows 3600-7200 with
     * motion on both day 3 and day 1.
     */
    @Test
    public void recordingPlanDayIsEditedCopiedToAnotherDayAndSaved() throws Exception {
        final VideoPlanActivity plan = openPlan();
        click(plan, R.id.menu_btn1);
        final EditVideoPlanActivity editor = next(plan, EditVideoPlanActivity.class);
        assertEquals("Monday", text(editor, R.id.tv_week));
        row(editor, 0).findViewById(R.id.cb_motion).performClick();
        row(editor, 0).findViewById(R.id.ll_time).performClick();
        SelectPlanTimeActivity times = next(editor, SelectPlanTimeActivity.class);
        ((TimePicker) times.findViewById(R.id.tp_start)).setHour(1);
        ((TimePicker) times.findViewById(R.id.tp_end)).setHour(2);
        ((TimePicker) times.findViewById(R.id.tp_end)).setMinute(0);
        click(times, R.id.menu_btn1);
        deliver(times, editor);
        assertEquals("01:00-02:00", ((TextView) row(editor, 0).findViewById(R.id.tv_time)).getText().toString());

        click(editor, R.id.btn_copy);
        SelectWeeksActivity days = next(editor, SelectWeeksActivity.class);
        click(days, R.id.menu_btn1);
        assertEquals(days.getString(R.string.no_date_selected), ShadowToast.getTextOfLatestToast());
        assertFalse(days.isFinishing());
        row(days, 3).findViewById(R.id.checkBox).performClick();
        click(days, R.id.menu_btn1);
        deliver(days, editor);

        click(editor, R.id.menu_btn1);
        idleUntil(editor::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
        deliver(editor, plan);
        idleUntil(() -> shown(plan, R.id.videoPlanTimeView_3) != null);
        ScheduleBean copied = shown(plan, R.id.videoPlanTimeView_3).get(0);
        assertEquals(3600, copied.getStart_time());
        assertEquals(7200, copied.getEnd_time());
        assertEquals(1, copied.getEna_motion());
        assertEquals(3600, shown(plan, R.id.videoPlanTimeView_1).get(0).getStart_time());
    }

    /**
     * Choosing channel 1 in the spinner loads function 4:1, brightness 40 and hue 70. Only
     * brightness is changed, to 90, and contrast keeps its stored 50 after the save.
     */
    @Test
    public void videoSettingsOfAPickedChannelLoadAndSave() throws Exception {
        final AcDevVideoConfig screen = start(AcDevVideoConfig.class, intent(AcDevVideoConfig.class, "currentId", "103"));
        ((Spinner) screen.findViewById(R.id.sp_channel)).setSelection(1);
        final SeekBar brightness = screen.findViewById(R.id.sb_brightness);
        idleUntil(() -> brightness.getProgress() == 40);
        assertEquals(70, ((SeekBar) screen.findViewById(R.id.sb_hue)).getProgress());
        brightness.setProgress(90);
        click(screen, R.id.btn_video_save);
        idleUntil(screen::isFinishing);
        assertEquals(90, function("UM0002", "4:1").getIntValue("Brightness"));
        assertEquals(50, function("UM0002", "4:1").getIntValue("Contrast"));
    }

    /**
     * The list shows both access points, and the current one, "home", appears at the end of the
     * current-network label. Tapping "office" opens a dialog whose view is a text field for the
     * password. Confirming stores the new network and password and closes the screen with
     * RESULT_OK.
     */
    @Test
    public void deviceWifiListsItsAccessPointsAndSetsOne() throws Exception {
        final AcWifiList screen = start(AcWifiList.class, intent(AcWifiList.class, "currentId", "102"));
        idleUntil(() -> text(screen, R.id.tv_current_wifi).endsWith("home"));
        ListView list = screen.findViewById(R.id.lv_wifi);
        assertEquals(2, list.getAdapter().getCount());
        View office = list.getAdapter().getView(1, null, list);
        assertEquals("office", ((TextView) office.findViewById(R.id.show_name)).getText().toString());
        list.performItemClick(office, 1, 1);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText("secret");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idleUntil(screen::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertEquals(screen.getString(R.string.wifi_set_success), ShadowToast.getTextOfLatestToast());
        JSONObject kept = StubDevices.byUmid("UM0001").getJSONObject("wifi");
        assertEquals("office", kept.getString("sWifiSSID"));
        assertEquals("secret", kept.getString("sWifiPwd"));
    }
}
