/*
 * Drives the app's screens end to end under Robolectric against data seeded into a stub backend.
 * Each test starts from one demo account whose folder holds two cameras and a two-channel
 * recorder, then opens activities, clicks views and advances the main looper so posted work runs.
 * The helpers chain into one flow: login fills and submits the login screen, home builds the main
 * screen from the intent login started, tab swaps the side-menu fragment, and rows and tapRow read
 * and click the device list. Results are checked through started intents, toasts, dialogs,
 * fragment classes and static config fields, so static state is reset before every test.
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
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.garlatia.fragment.FindSuperPasswordFragment;
import com.garlatia.fragment.ImageListFragment;
import com.garlatia.fragment.LiveListFragment;
import com.garlatia.fragment.MoreFragment;
import com.garlatia.fragment.PlayFragment;
import com.garlatia.fragment.PlaybackFragment;
import org.robolectric.android.controller.ActivityController;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.Player.StubStore;
import com.Player.web.websocket.ClientCore;
import com.eyeview.R;
import com.garlatia.entity.PlayNode;
import com.garlatia.utils.AppConfig;
import com.garlatia.utils.AppUpdater;
import com.garlatia.utils.PrefUtils;
import com.tbruyelle.rxpermissions2.RxPermissions;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class StartJobsTest {

    /**
     * Key-value fragment shared by the single-camera nodes Cam1 and Away, so both get the same
     * node type, device type, connection mode, address, user and channel count. It is not a
     * complete JSON object: it only parses when spliced in after other keys and a comma, as SEED
     * does.
     */
    static final String CAM = "'node_type': 2, 'dev_type': 1, 'conn_mode': 2, 'ip': '127.0.0.1', 'dev_user': 'admin', 'dev_password': '', 'channels': 1";
    /**
     * One account "demo" with password 123456. Its tree has Home (101) as root, with Cam1 (102),
     * Recorder (103) and Away (106) under it, and CH1 and CH2 under Recorder through parent_id
     * 103. So Home has three direct children, which the list shows as "Home(3)". The devices
     * section marks UM0009, which is Away, with online false, and the list test expects the
     * offline toast when Away is tapped.
     */
    static final String SEED = "{'accounts': [{'user': 'demo', 'password': '123456', 'area': '', 'nodes': ["
            + "{'node_id': '101', 'parent_id': '0', 'name': 'Home', 'node_type': 0},"
            + "{'node_id': '102', 'parent_id': '101', 'name': 'Cam1', 'umid': 'UM0001', 'port': 34567, " + CAM + "},"
            + "{'node_id': '103', 'parent_id': '101', 'name': 'Recorder', 'node_type': 1, 'dev_type': 2, 'conn_mode': 2,"
            + " 'umid': 'UM0002', 'ip': '127.0.0.1', 'port': 34568, 'dev_user': 'admin', 'dev_password': '', 'channels': 2},"
            + "{'node_id': '104', 'parent_id': '103', 'name': 'CH1', 'node_type': 2, 'channel': 0},"
            + "{'node_id': '105', 'parent_id': '103', 'name': 'CH2', 'node_type': 2, 'channel': 1},"
            + "{'node_id': '106', 'parent_id': '101', 'name': 'Away', 'umid': 'UM0009', 'port': 34569, " + CAM + "}]}],"
            + "'devices': [{'umid': 'UM0001', 'ip': '127.0.0.1', 'port': 34567, 'user': 'admin', 'password': '', 'version': 540},"
            + "{'umid': 'UM0002', 'ip': '127.0.0.1', 'port': 34568, 'user': 'admin', 'password': '', 'channels': 2, 'version': 540},"
            + "{'umid': 'UM0009', 'ip': '127.0.0.1', 'port': 34569, 'online': false}]}";

    /**
     * The Robolectric application. It supplies strings and preferences, and is cast to AppMain to
     * read the user info.
     */
    Context app = RuntimeEnvironment.getApplication();

    @Before
    public void seed() throws Exception {
        // Replaces the stub's data with SEED, so changes made by one test, such as added nodes or
        // a changed password, do not reach the next.
        TestSupport.seed(SEED);
        // Static fields survive between tests in the same process, so each one is set back to its
        // starting value here.
        AcShowAlarm.alarmShowing = false;
        AppConfig.accountId = "";
        AppConfig.loginPassword = "";
        AppConfig.rememberPassword = false;
        // AcLogin writes the login here; a fresh file, not the /data one earlier runs left
        File config = File.createTempFile("config", ".xml");
        // Removed when the JVM exits, so the runs leave no temp files behind.
        config.deleteOnExit();
        AppConfig.localConfigPath = config.getPath();
        // Marks the privacy policy as agreed so AcLogin opens without the privacy dialog; the
        // privacy test sets it back to false.
        PrefUtils.putBoolean(app, "IS_AGREE_PRIVACY_POLICY", true);
        // Granting everything up front keeps screens from starting permission-request intents.
        // Those intents would otherwise be what getNextStartedActivity returns in tests that
        // expect a screen.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
    }

    /**
     * The full set granted before each test. Tests that need the request flow deny the whole list
     * again.
     */
    static final String[] PERMISSIONS = {"android.permission.READ_PHONE_STATE", "android.permission.WRITE_EXTERNAL_STORAGE",
            "android.permission.CAMERA", "android.permission.RECORD_AUDIO", "android.permission.ACCESS_FINE_LOCATION",
            "android.permission.ACCESS_COARSE_LOCATION", "android.permission.ACCESS_BACKGROUND_LOCATION",
            "android.permission.ACCESS_WIFI_STATE"};

    /**
     * setup() drives create, start, resume and visible, so views are laid out and clicks work.
     * Only the activity is returned; tests that must later pause, destroy or send new intents keep
     * the controller instead, as home does.
     */
    static <T extends Activity> T open(Class<T> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** The next screen the activity started, opened as the system would. */
    static Activity follow(Activity from) throws Exception {
        // This consumes the intent from the shadow's queue, so a later call returns the following
        // one, or null. If the activity started nothing, next is null and this throws.
        Intent next = shadowOf(from).getNextStartedActivity();
        // The target class is loaded from the intent's component and opened with that same intent,
        // so its extras reach the new screen.
        return open(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next);
    }

    /**
     * Depth-first search that returns the first TextView, Button included, whose text equals the
     * given text exactly, or null. Tests use it to press dialog buttons by their label.
     */
    static View withText(View root, String text) {
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return root;
        }
        // The instanceof test is part of the loop condition, so leaf views skip the loop and fall
        // through to null.
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View found = withText(((ViewGroup) root).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    String string(int id) {
        return app.getString(id);
    }

    /**
     * Each call opens a new login screen. Idling the main looper after the click lets the posted
     * login reply run before the caller reads toasts or started intents.
     */
    AcLogin login(String user, String password) throws Exception {
        final AcLogin login = open(AcLogin.class, new Intent());
        type(login, R.id.et_user, user);
        type(login, R.id.et_password, password);
        login.findViewById(R.id.btn_login).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return login;
    }

    @Test
    public void splashAsksPermissionsAndOpensLoginWithoutAnAd() throws Exception {
        // Deny every permission so the splash has to ask for them.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(PERMISSIONS);
        AcLogo logo = open(AcLogo.class, new Intent());
        // The splash's first started intent is the system permission request, not a screen.
        Intent asked = shadowOf(logo).getNextStartedActivity();
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, asked.getAction());
        String[] names = asked.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
        // Grant all the asked names in the shadow. Only the results array reports CAMERA as
        // refused: its other slots stay 0, which is PERMISSION_GRANTED.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(names);
        int[] results = new int[names.length];
        results[Arrays.asList(names).indexOf("android.permission.CAMERA")] = PackageManager.PERMISSION_DENIED;
        ((RxPermissions.PermissionsFragment) logo.getFragmentManager().findFragmentByTag("RxPermissions"))
                .onRequestPermissionsResult(42, names, results);
        // After one second the refusal toast has shown but no screen has started yet. Nine more
        // seconds, ten in total, bring the login screen and finish the splash.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(ShadowToast.showedToast("android.permission.CAMERA was refused: allow it in the system settings"));
        assertNull(shadowOf(logo).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(9));
        assertEquals(AcLogin.class.getName(), shadowOf(logo).getNextStartedActivity().getComponent().getClassName());
        assertTrue(logo.isFinishing());
    }

    @Test
    public void privacyDialogDisagreeClosesAndAgreeIsRemembered() throws Exception {
        PrefUtils.putBoolean(app, "IS_AGREE_PRIVACY_POLICY", false);
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(PERMISSIONS);
        // Cleared so values left by earlier tests in the same process do not reach this first
        // start.
        AppConfig.imsi = null;
        AppUpdater.context = null;
        AcLogin first = open(AcLogin.class, new Intent());
        // With privacy not agreed and permissions denied, the first intent is a permission
        // request, and READ_PHONE_STATE comes first in it.
        assertEquals("android.permission.READ_PHONE_STATE", shadowOf(first).getNextStartedActivity()
                .getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES)[0]);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(first.isFinishing());
        // Disagreeing stored nothing, so a new login screen shows the dialog again and the
        // positive button agrees.
        open(AcLogin.class, new Intent());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Clears the shadow's latest dialog, so the null check below proves the third screen
        // opened no dialog at all.
        ShadowDialog.reset();
        open(AcLogin.class, new Intent());
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void emptyUserOrPasswordShowsItsMessage() throws Exception {
        // Each empty field has its own toast: the user name is checked with an empty user, the
        // password with an empty password.
        login("", "123456");
        assertEquals(string(R.string.enter_user_name), ShadowToast.getTextOfLatestToast());
        login("demo", "");
        assertEquals(string(R.string.enter_password), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void unknownUserAndWrongPasswordShowTheirMessages() throws Exception {
        // An unknown user and a wrong password map to two different error strings, both read from
        // the stub's reply.
        AcLogin login = login("nobody", "123456");
        assertEquals(string(R.string.NPC_D_MPI_MON_ERROR_USERID_ERROR), ShadowToast.getTextOfLatestToast());
        login = login("demo", "654321");
        assertEquals(string(R.string.NPC_D_MPI_MON_ERROR_USERPWD_ERROR), ShadowToast.getTextOfLatestToast());
        // A failed login starts no screen.
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    /**
     * Controller of the current home screen, set by home(). Tests use it later to drive lifecycle
     * steps or deliver new intents to the same activity.
     */
    ActivityController<AcMain> homeScreen;

    /**
     * Logs in with the seeded credentials and builds AcMain from the intent the login screen
     * started, keeping the controller.
     */
    AcMain home() throws Exception {
        AcLogin login = login("demo", "123456");
        homeScreen = Robolectric.buildActivity(AcMain.class, shadowOf(login).getNextStartedActivity()).setup();
        assertTrue(login.isFinishing());
        return homeScreen.get();
    }

    /**
     * Clicks the side-menu row, idles so the fragment transaction commits, then returns whatever
     * fragment fills main_layout.
     */
    static Fragment tab(AcMain home, int menuRow) {
        home.getSlidingMenu().findViewById(menuRow).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return home.getSupportFragmentManager().findFragmentById(R.id.main_layout);
    }

    /** The names the device list shows, row by row. */
    static List<String> rows(ListView list) {
        // Each row is built afresh from the adapter with no convertView, so this reads the
        // adapter's data, not what is drawn. Every row must have a show_name TextView.
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            names.add(((TextView) row.findViewById(R.id.show_name)).getText().toString());
        }
        return names;
    }

    static void tapRow(final ListView list, String name) {
        // indexOf gives -1 for a name that is not listed, so callers first wait until the row
        // appears.
        int position = rows(list).indexOf(name);
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String opened(Activity from) {
        Intent next = shadowOf(from).getNextStartedActivity();
        // Consumes the next started intent and keeps only the simple class name by dropping
        // everything up to the last dot. For example, com.garlatia.AcMain becomes AcMain. Returns
        // null when nothing was started.
        return next == null ? null : next.getComponent().getShortClassName().replaceAll(".*\\.", "");
    }

    @Test
    public void rightLoginOpensHomeWithTheAccountsDevices() throws Exception {
        AcMain home = home();
        // The side menu's header shows the logged-in user's name.
        assertEquals("demo", ((TextView) home.getSlidingMenu().findViewById(R.id.showName)).getText().toString());
        final ListView list = (ListView) tab(home, R.id.title3).getView().findViewById(R.id.lvLive);
        // The list loads asynchronously, so this waits until the root and its three direct
        // children are all listed.
        idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return rows(list).containsAll(Arrays.asList("Home(3)", "Cam1", "Recorder", "Away"));
            }
        });
    }

    @Test
    public void localLoginWorksWithoutAnAccount() throws Exception {
        AcLogin login = open(AcLogin.class, new Intent());
        // The local login button skips the account entirely. The user info is then in local mode
        // and the side menu shows an empty name.
        login.findViewById(R.id.btn_local_login).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AcMain home = (AcMain) follow(login);
        assertTrue(((AppMain) app).getUserInfo().isLocalMode());
        assertEquals("", ((TextView) home.getSlidingMenu().findViewById(R.id.showName)).getText().toString());
    }

    @Test
    public void autoLoginAndRememberedPasswordFollowAccountManage() throws Exception {
        // The file in the app's data folder that holds the saved login.
        File saved = new File("/data/data/" + app.getPackageName(), AppConfig.configFileName);
        saved.delete(); // an earlier run's
        saved.getParentFile().mkdirs(); // the app's folder, there on a device
        open(AcLogo.class, new Intent()); // the login file there, which the splash reads back at each start
        home();
        // Remember-password is off after the seed step, so the saved file does not contain the
        // password.
        assertFalse(new String(java.nio.file.Files.readAllBytes(saved.toPath())).contains("123456")); // not remembered
        AcAccountManage manage = open(AcAccountManage.class, new Intent());
        // Turns auto-login on in the account settings.
        manage.findViewById(R.id.auto_login).performClick();
        // Cleared so the next splash has to load it from the saved file.
        AppConfig.loginPassword = ""; // a new start reads it back from the file
        // Result discarded: this splash only has to reload the config from the file.
        opened(open(AcLogo.class, new Intent()));
        AcLogin again = open(AcLogin.class, new Intent());
        // With auto-login on, the login screen comes up with the remember box ticked and the
        // password filled in.
        assertTrue(((CheckBox) again.findViewById(R.id.ck_login_remenber)).isChecked());
        assertEquals("123456", ((EditText) again.findViewById(R.id.et_password)).getText().toString());
        // Idling lets auto-login submit, which starts the home screen.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("AcMain", opened(again));
        // A login screen opened after a logout does not log in on its own.
        AcLogin afterLogout = open(AcLogin.class, new Intent().putExtra("isFromLogout", true));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(opened(afterLogout));
        // Turns auto-login off again, and the in-memory values are cleared so only the file
        // counts.
        manage.findViewById(R.id.auto_login).performClick();
        AppConfig.loginPassword = "";
        AppConfig.rememberPassword = false;
        assertEquals("AcMain", opened(open(AcLogo.class, new Intent()))); // still logged in: straight home
        AcLogin off = open(AcLogin.class, new Intent());
        shadowOf(Looper.getMainLooper()).idle();
        // With auto-login off, nothing starts, but the remembered password is still read back from
        // the file.
        assertNull(opened(off));
        assertTrue(((CheckBox) off.findViewById(R.id.ck_login_remenber)).isChecked());
        assertEquals("123456", ((EditText) off.findViewById(R.id.et_password)).getText().toString());
        saved.delete(); // not for later runs and starts
    }

    @Test
    public void serverPopupSetsTheServer() throws Exception {
        // Preset to a different value so the change made by the popup can be seen.
        AppConfig.backupServerIp = "localhost";
        AcLogin login = open(AcLogin.class, new Intent());
        login.findViewById(R.id.log_btn).performClick();
        // The popup is a private field of AcLogin, so it is read by reflection.
        Field field = AcLogin.class.getDeclaredField("serverPopup");
        field.setAccessible(true);
        PopupWindow popup = (PopupWindow) field.get(login);
        assertTrue(popup.isShowing());
        ((EditText) popup.getContentView().findViewById(R.id.server_id)).setText("127.0.0.1");
        popup.getContentView().findViewById(R.id.button1_sure).performClick();
        assertFalse(popup.isShowing());
        assertEquals("127.0.0.1", AppConfig.backupServerIp);
        // The stub's session record now holds the new host as well.
        assertEquals("127.0.0.1", StubStore.object("session").getString("host"));
    }

    @Test
    public void sideMenuOpensEachTab() throws Exception {
        AcMain home = home();
        // Menu rows and their expected fragment classes are paired by index.
        int[] rows = {R.id.title1, R.id.title2, R.id.title3, R.id.massage_center, R.id.title4, R.id.title6, R.id.title_find_sup_pwd};
        Class<?>[] tabs = {PlayFragment.class, PlaybackFragment.class, LiveListFragment.class, AlarmSyncCallbacks.class,
                ImageListFragment.class, MoreFragment.class, FindSuperPasswordFragment.class};
        for (int i = rows.length - 1; i >= 0; i--) {
            Fragment shown = tab(home, rows[i]);
            assertEquals(tabs[i], shown.getClass());
            // Resumed shows the fragment finished its transaction and lifecycle after the idle,
            // not just that it was added.
            assertTrue(shown.isResumed());
        }
    }

    @Test
    public void themesSwitchToTheTabbedHomeAndBack() throws Exception {
        AcMain home = home();
        AcThemes themes = open(AcThemes.class, new Intent());
        // The first style button keeps its settings title label.
        assertEquals(string(R.string.settingstitle1), ((Button) themes.findViewById(R.id.btn_style1)).getText().toString());
        themes.findViewById(R.id.btn_style2).performClick();
        // The theme choice asks for confirmation; the dialog's positive button is found by its
        // label.
        withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), string(R.string.positive)).performClick();
        // Switching themes finishes the current home, and the themes screen starts the tabbed
        // home.
        assertTrue(home.isFinishing());
        AcMainStyle tabbed = (AcMainStyle) follow(themes);
        // The choice is kept: a new login now opens AcMainStyle.
        assertEquals("AcMainStyle", opened(login("demo", "123456")));
        tabbed.findViewById(R.id.title_style5).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ViewPager pager = tabbed.findViewById(R.id.pager);
        // The title_style5 button moves the pager to page 3.
        assertTrue(pager.getCurrentItem() == 3);
        tabbed.findViewById(R.id.title_style3).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // All events share t as their down time, and event i falls at t + 20i ms, so the gesture
        // lasts 200 ms.
        long t = SystemClock.uptimeMillis();
        // The finger stays at mid-height.
        float y = pager.getHeight() / 2f;
        for (int i = 0; i <= 10; i++) { // a swipe to the right, back to the device list
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 10 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            // x goes from 20 to 20 + 10·width/12. For a 480-pixel pager, that is from 20 to 420. A
            // drag to the right pages toward lower indexes.
            pager.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, action, 20 + i * pager.getWidth() / 12f, y, 0));
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(0, pager.getCurrentItem());
        // The static current page is checked too, not only the pager position.
        assertEquals(0, AcMainStyle.currentPage); // so resuming refreshes the list
        themes = open(AcThemes.class, new Intent());
        themes.findViewById(R.id.btn_style1).performClick();
        withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), string(R.string.positive)).performClick();
        assertTrue(tabbed.isFinishing());
        assertEquals("AcMain", opened(themes));
        // Theme 0 is now stored; the default of 1 only applies when the key is absent.
        assertEquals(0, PrefUtils.getInt(app, "theme", 1));
    }

    @Test
    public void backTwiceExits() throws Exception {
        AcMain home = home();
        // The same down event is used for both presses, with no clock advance between them.
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        home.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        // The first press only warns with a toast, and the second one finishes the screen.
        assertEquals(string(R.string.confirm_exit), ShadowToast.getTextOfLatestToast());
        assertFalse(home.isFinishing());
        home.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertTrue(home.isFinishing());
    }

    @Test
    public void deviceListShowsStatesExpandsARecorderAndPlaysACamera() throws Exception {
        final AcMain home = home();
        final ListView list = (ListView) tab(home, R.id.title3).getView().findViewById(R.id.lvLive);
        idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                // Wait until Away is listed while the recorder is still collapsed, with no channel
                // rows yet.
                return rows(list).contains("Away") && !rows(list).contains("CH1");
            }
        });
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Tapping a recorder row expands it, listing its channel nodes CH1 and CH2.
        tapRow(list, "Recorder");
        idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return rows(list).containsAll(Arrays.asList("CH1", "CH2"));
            }
        });
        tapRow(list, "Away");
        // Away's device record is offline, so tapping it shows a toast instead of playing.
        assertEquals(string(R.string.camera_offline), ShadowToast.getTextOfLatestToast());
        tapRow(list, "Cam1");
        // Tapping a camera switches home to the play tab and puts that node first in the play
        // layout.
        assertTrue(home.getSupportFragmentManager().findFragmentById(R.id.main_layout) instanceof PlayFragment);
        assertEquals("Cam1", home.getPlayLayout().getNodeList().get(0).getName());
    }

    @Test
    public void deviceListRefreshesAddsAndOpensDeviceSettings() throws Exception {
        AcMain home = home();
        final LiveListFragment devices = (LiveListFragment) tab(home, R.id.title3);
        final ListView list = devices.getView().findViewById(R.id.lvLive);
        JSONObject garage = JSON.parseObject("{\"node_id\": \"110\", \"parent_id\": \"101\", \"name\": \"Garage\", \"node_type\": 2,"
                + " \"dev_type\": 1, \"umid\": \"UM0010\"}");
        // Adds a node straight into the stub account's tree, so only a refresh can bring it into
        // the list.
        StubStore.array("accounts").getJSONObject(0).getJSONArray("nodes").add(garage);
        devices.onRefresh();
        idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return rows(list).contains("Garage");
            }
        });
        devices.getView().findViewById(R.id.btn_add).performClick();
        // The add button opens the device-adding screen.
        assertEquals("AcAddP2PDevice", opened(home));
        int cam = rows(list).indexOf("Cam1");
        // The settings icon inside a row opens AcModifyDevice.
        list.getAdapter().getView(cam, null, list).findViewById(R.id.item_stting).performClick();
        Intent settings = shadowOf(home).getNextStartedActivity();
        assertEquals(AcModifyDevice.class.getName(), settings.getComponent().getClassName());
        // The node id travels as a string extra named position; Cam1's id is 102.
        assertEquals("102", settings.getStringExtra("position"));
    }

    /** The screens the visible rows of AcModifyDevice open for the node. */
    List<String> settingsScreens(String nodeId) throws Exception {
        // The screen loads with a dialog showing, so this waits until that dialog closes before
        // reading which rows are visible.
        final AcModifyDevice settings = open(AcModifyDevice.class, new Intent().putExtra("position", nodeId).putExtra("iConnMode", 2));
        idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return !ShadowDialog.getLatestDialog().isShowing();
            }
        });
        int[] rows = {R.id.layout_m_parameters, R.id.layout_m_wifi, R.id.layout_m_camera, R.id.layout_m_remote,
                R.id.layout_m_defence_settings, R.id.layout_m_code, R.id.layout_m_set_password, R.id.layout_m_info,
                R.id.layout_m_time, R.id.layout_m_netconfig, R.id.layout_m_general_config, R.id.layout_m_video_config,
                R.id.layout_m_general_event, R.id.layout_m_video_plan};
        List<String> screens = new ArrayList<String>();
        for (int row : rows) {
            // Which rows are shown depends on the node's type, so only visible rows are clicked.
            // Each click's intent is consumed right away, keeping the list in click order.
            if (settings.findViewById(row).isShown()) {
                settings.findViewById(row).performClick();
                screens.add(opened(settings));
            }
        }
        // Switches to the remote-config group, whose three rows are clicked without a visibility
        // check.
        settings.findViewById(R.id.title_dev_remote_config).performClick();
        for (int row : new int[] {R.id.layout_m_name, R.id.layout_m_event, R.id.layout_yun_storage}) {
            settings.findViewById(row).performClick();
            // The event row's screen is fully opened, so the class that actually comes up is
            // recorded instead of the intent's target.
            screens.add(row == R.id.layout_m_event ? follow(settings).getClass().getSimpleName() : opened(settings));
        }
        return screens;
    }

    @Test
    public void deviceSettingsOpenEveryScreenOfTheDevice() throws Exception {
        home();
        // The recorder (103) shows ten rows and the camera (102) shows six. Both then add the same
        // three remote rows, for 13 and 9 screens.
        assertEquals(Arrays.asList("AcAddP2PDevice", "AcRemoteSearch", "AcDevSetPassword", "AcDevInfoXVRView",
                "AcDevTimeXVRView", "AcDevNetConfig", "AcDevGeneralConfig", "AcDevVideoConfig", "GeneralEventActivity",
                "VideoPlanActivity", "AcAddDir", "AcMessageCenter", "PayDraveZaActivity"), settingsScreens("103"));
        assertEquals(Arrays.asList("AcAddP2PDevice", "AcWifiList", "AcCameraParameters", "AcRemoteSearch", "AcAlertSettings",
                "AcDevCode", "AcAddDir", "AcMessageCenter", "PayDraveZaActivity"), settingsScreens("102"));
    }

    @Test
    public void deletingADeviceRemovesItFromTheListAndTheLiveView() throws Exception {
        final AcMain home = home();
        final ListView list = (ListView) tab(home, R.id.title3).getView().findViewById(R.id.lvLive);
        idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return rows(list).contains("Cam1");
            }
        });
        tapRow(list, "Cam1");
        // Tapping Cam1 fills exactly one play pane.
        assertEquals(1, home.getPlayLayout().getNodeList().size());
        // Back to the list tab, because the tap switched to the play tab.
        tab(home, R.id.title3);
        list.getAdapter().getView(rows(list).indexOf("Cam1"), null, list).findViewById(R.id.item_stting).performClick();
        Intent request = shadowOf(home).getNextStartedActivity();
        // Opens the settings with the same intent the row's icon started, so the request can be
        // answered below.
        AcModifyDevice settings = open(AcModifyDevice.class, request);
        shadowOf(Looper.getMainLooper()).idle();
        settings.findViewById(R.id.device_delete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The delete also reaches the play layout, which drops the node's pane.
        idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return home.getPlayLayout().getNodeList().isEmpty();
            }
        });
        assertEquals(string(R.string.delete_success), ShadowToast.getTextOfLatestToast());
        assertTrue(settings.isFinishing());
        // Hands RESULT_OK back to home for that request; the list then reloads without Cam1.
        shadowOf(home).receiveResult(request, Activity.RESULT_OK, null);
        idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return rows(list).contains("Recorder") && !rows(list).contains("Cam1");
            }
        });
        open(AcModifyDevice.class, request); // the deleted node's settings again: no loading dialog left spinning
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void moreRowsOpenTheirScreensAndLogoutReturnsToLoginWithoutAutoLogin() throws Exception {
        AcMain home = home();
        // Auto-login is switched on directly in the account settings' preferences, so the end of
        // the test shows that logout overrides it.
        app.getSharedPreferences("AcAccountManage", 0).edit().putInt("auto", 1).commit();
        View more = tab(home, R.id.title6).getView();
        int[] rows = {R.id.rl_account, R.id.rl_image, R.id.rl_test, R.id.rl_data_count, R.id.rl_help_wifi_set,
                R.id.rl_settings, R.id.rl_wifi_settings, R.id.rl_themes, R.id.rl_update, R.id.rl_help_about, R.id.rl_about};
        List<String> screens = new ArrayList<String>();
        // Each click's intent is consumed at once, so the list follows the row order.
        for (int row : rows) {
            more.findViewById(row).performClick();
            screens.add(opened(home));
        }
        assertEquals(Arrays.asList("AcAccountManage", "AcImageList", "AcTest", "AcStatistics", "AcApWifiSetting",
                "AcNativeSetting", "AcWifiTool", "AcThemes", "AcCheckUpdate", "AcHelpAbout", "AcHelp"), screens);
        more.findViewById(R.id.more_logout).performClick();
        home.getSlidingMenu().findViewById(R.id.title3).performClick(); // another tab before the reply
        // Runs the pending tab change before the looper delivers the logout reply.
        home.getSupportFragmentManager().executePendingTransactions();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(home.isFinishing());
        // Logout closes home and the client is no longer logged in.
        assertFalse(ClientCore.getInstance().IsLogin());
        AcLogin login = (AcLogin) follow(home);
        shadowOf(Looper.getMainLooper()).idle();
        // The login screen started by logout starts nothing, even though auto-login is on.
        assertNull(opened(login));
    }

    @Test
    public void moreSharesTheAppAndItsScreensCloseWithBackWhileTheImagesTabStillLoads() throws Exception {
        AcMain home = home();
        View more = tab(home, R.id.title6).getView();
        more.findViewById(R.id.rl_share).performClick();
        Intent chooser = shadowOf(home).getNextStartedActivity();
        // The share row starts a chooser, and the chooser wraps the send intent in EXTRA_INTENT.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(string(R.string.app_name), share.getStringExtra(Intent.EXTRA_TEXT));
        for (int row : new int[]{R.id.rl_image, R.id.rl_settings}) {
            more.findViewById(row).performClick();
            Activity screen = follow(home);
            // The back button of each opened screen finishes it.
            screen.findViewById(R.id.back_btn).performClick();
            assertTrue(screen.isFinishing());
        }
        // The images tab fills its grid asynchronously, so this waits until the adapter is set.
        final GridView grid = (GridView) tab(home, R.id.title4).getView().findViewById(R.id.menu_gridView);
        idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return grid.getAdapter() != null;
            }
        });
    }

    @Test
    public void changedPasswordIsTheOneThatLogsIn() throws Exception {
        AcMain home = home();
        AcAccountManage manage = open(AcAccountManage.class, new Intent());
        manage.findViewById(R.id.rl_changepassword).performClick();
        AcChangPassword change = (AcChangPassword) follow(manage);
        // A wrong old password is rejected first.
        type(change, R.id.old_password, "111111");
        type(change, R.id.new_password, "abcdefghijklmno"); // the fields' 15-character limit
        type(change, R.id.again_password, "abcdefghijklmno");
        change.findViewById(R.id.btnSave).performClick();
        assertEquals(string(R.string.password_error), ShadowToast.getTextOfLatestToast());
        type(change, R.id.old_password, "123456");
        // Old password now right but the confirmation differs, so the mismatch message shows.
        type(change, R.id.again_password, "abcdeg");
        change.findViewById(R.id.btnSave).performClick();
        assertEquals(string(R.string.different_password), ShadowToast.getTextOfLatestToast());
        // Matching confirmation, so the change goes through.
        type(change, R.id.again_password, "abcdefghijklmno");
        change.findViewById(R.id.btnSave).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(string(R.string.modify_success), ShadowToast.getTextOfLatestToast());
        // A successful change closes home and the account screen, and starts a login marked as
        // coming from logout.
        assertTrue(home.isFinishing() && manage.isFinishing());
        assertTrue(shadowOf(change).getNextStartedActivity().getBooleanExtra("isFromLogout", false));
        // The old password no longer works, and the new one opens home.
        login("demo", "123456");
        assertEquals(string(R.string.NPC_D_MPI_MON_ERROR_USERPWD_ERROR), ShadowToast.getTextOfLatestToast());
        assertEquals("AcMain", opened(login("demo", "abcdefghijklmno")));
    }

    /**
     * Builds the push service with the payload as UTF-8 bytes, after turning single quotes into
     * double quotes for JSON, then runs create and one start command. The service starts the alarm
     * screen from the application, so callers read that start from the application's shadow.
     */
    static void push(String alarm) {
        Robolectric.buildService(com.getui.demo.DemoIntentService.class, new Intent().putExtra("payload",
                alarm.replace('\'', '"').getBytes(StandardCharsets.UTF_8))).create().startCommand(0, 1);
    }

    @Test
    public void alarmPushShowsThePopupThatCountsDownAndCloses() throws Exception {
        push("{'alarm_id': 'A9', 'dev_name': 'Cam1', 'channel': 0, 'alarm_type': 2, 'alarm_time': '2024-05-01 10:00:00'}");
        AcShowAlarm popup = (AcShowAlarm) open(AcShowAlarm.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertEquals("Cam1", ((TextView) popup.findViewById(R.id.tv_show_alarm_dev)).getText().toString());
        assertEquals("2024-05-01 10:00:00", ((TextView) popup.findViewById(R.id.tv_show_alarm_time)).getText().toString());
        // Alarm type 2 shows the motion alarm text.
        assertEquals(string(R.string.alarminfo_move), ((TextView) popup.findViewById(R.id.tv_show_alarm_type)).getText().toString());
        assertEquals("Channel: 0", ((TextView) popup.findViewById(R.id.tv_show_alarm_channel)).getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // After one second the countdown reads 2, and three seconds later the popup has finished
        // itself.
        assertEquals("2", ((TextView) popup.findViewById(R.id.tv_alarm_count)).getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(popup.isFinishing());
    }

    @Test
    public void alarmLiveOpensTheCameraInHome() throws Exception {
        AcMain home = home();
        // Opens the popup directly with the extras the alarm screen reads, without going through a
        // push.
        AcShowAlarm popup = open(AcShowAlarm.class, new Intent().putExtra("cameraName", "Cam1")
                .putExtra("alarmTime", "2024-05-01 10:00:00").putExtra("alarmType", 1).putExtra("alarmChNo", 0));
        popup.findViewById(R.id.btn_to_live_alarm).performClick();
        // Home already exists, so the intent the live button started reaches it through newIntent
        // rather than a new activity.
        homeScreen.newIntent(shadowOf(popup).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Cam1", home.getPlayLayout().getNodeList().get(0).getName());
    }

    /** Taps each named row of home's device list, then waits until each is playing (2) or failed (3). */
    static void play(final AcMain home, String... names) throws Exception {
        for (final String name : names) {
            // The list tab is opened again for each name, because each tap switches to the play
            // tab.
            final ListView list = (ListView) tab(home, R.id.title3).getView().findViewById(R.id.lvLive);
            idleUntil(new Callable<Boolean>() {
                public Boolean call() {
                    return rows(list).contains(name);
                }
            });
            tapRow(list, name);
        }
        // Waits until every pane in the play layout is playing (2) or has failed (3), whatever the
        // order.
        idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                for (PlayNode node : home.getPlayLayout().getNodeList()) {
                    if (node.nodeState != 2 && node.nodeState != 3) {
                        return false;
                    }
                }
                return true;
            }
        });
    }

    @Test
    public void onlyTheDevicesThatPlayedComeBackOnTheNextStartWhenMemoryIsOn() throws Exception {
        // online in the tree, but no device answers: its pane fails (3)
        StubStore.array("accounts").getJSONObject(0).getJSONArray("nodes").add(JSON.parseObject("{\"node_id\": \"107\","
                + " \"parent_id\": \"101\", \"name\": \"Gone\", \"node_type\": 2, \"dev_type\": 1, \"umid\": \"UM0007\", \"state\": 1}"));
        home();
        new File(AcLogin.memoryFilePath).delete(); // left under /sdcard by an earlier run
        // Turns device memory on in the account settings.
        open(AcAccountManage.class, new Intent()).findViewById(R.id.ismemory).performClick();
        play(homeScreen.get(), "Gone");
        homeScreen.pause().stop().destroy();
        // A second home built without an intent, as on a fresh start.
        ActivityController<AcMain> none = Robolectric.buildActivity(AcMain.class).setup();
        assertTrue(EventBus.getDefault().isRegistered(none.get())); // a later delete still reaches the live view
        play(none.get(), "Cam1", "Gone");
        // At this point Cam1 played (2) and Gone failed (3).
        none.pause().stop().destroy();
        final AcMain next = Robolectric.buildActivity(AcMain.class).setup().get();
        // A third start begins with an empty play layout and fills it after loading.
        assertTrue(next.getPlayLayout().getNodeList().isEmpty());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return !next.getPlayLayout().getNodeList().isEmpty();
            }
        });
        // Only Cam1 comes back: Gone failed, so it is not restored.
        assertEquals(1, next.getPlayLayout().getNodeList().size());
        assertEquals("Cam1", next.getPlayLayout().getNodeList().get(0).getName());
    }
}
