/*
 * Drives the device and directory add-or-modify screens, the Wi-Fi setup screens and the
 * favourites tab under Robolectric. Before each test, SEED is written through TestSupport.seed and
 * the app's node list is reloaded from it. Each test works a screen through its views and then
 * waits with idleUntil for a toast, a finish or a filled list, because saving and searching run
 * off the main thread. It then checks the toast text and reads the outcome back from the app's
 * nodes, the current cloud account or StubStore.
 */
package com.garlatia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.garlatia.TestSupport.idleUntil;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.Player.StubStore;
import com.Player.web.CloudAccounts;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.eyeview.R;
import com.garlatia.entity.PlayNode;
import com.garlatia.fragment.FavoriteFragment;
import com.garlatia.utils.NodeUtils;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.qrcode.QRCodeReader;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import java.util.Arrays;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;

@RunWith(RobolectricTestRunner.class)
public class AddDeviceJobsTest {
    private static final String SEED = "{'current_user':'demo','accounts':[{'user':'demo','password':'123456','nodes':["
            + "{'node_id':'101','parent_id':'0','name':'Home','node_type':0,'dev_type':0},"
            + "{'node_id':'102','parent_id':'101','name':'Cam1','node_type':2,'dev_type':1,'conn_mode':2,"
            + "'umid':'UM0001','ip':'','port':0,'dev_user':'admin','dev_password':'','channels':1,'stream_type':1}]}],"
            + "'devices':[{'umid':'UM0001','name':'Cam1','ip':'127.0.0.1','port':34567,'user':'admin','password':''},"
            + "{'umid':'UM0005','name':'Lan Cam','ip':'10.0.0.5','port':34570,'user':'admin','password':'',"
            + "'channels':4,'lan':true}]}";
    private AppMain app;

    @Before
    public void seed() throws Exception {
        TestSupport.seed(SEED);
        // as on a device: a spinner reports its selection after layout, and none while empty
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
        app = (AppMain) RuntimeEnvironment.getApplication();
        // Reloading makes app.getPlayNodes match the seed before any screen opens.
        NodeUtils.reloadNodeList(app.getPlayerClient(), app);
    }

    @After
    public void realSpinnerSelectionOff() {
        System.clearProperty("robolectric.useRealSpinnerSelection"); // later classes run in this JVM
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Returns the latest toast's text, or null when none has been shown since the last
     * ShadowToast.reset.
     */
    private static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /**
     * Searches the current account's stored nodes by name and returns null when no node matches.
     */
    private static JSONObject cloudNode(String name) {
        JSONArray nodes = CloudAccounts.nodes(CloudAccounts.currentAccount());
        for (int i = 0; i < nodes.size(); i++) {
            if (name.equals(nodes.getJSONObject(i).getString("name"))) {
                return nodes.getJSONObject(i);
            }
        }
        return null;
    }

    /**
     * The reload picks up nodes a screen has just saved; null when absent, which the rename tests
     * use to prove the old name is gone.
     */
    private PlayNode appNode(String name) {
        NodeUtils.reloadNodeList(app.getPlayerClient(), app);
        for (PlayNode n : app.getPlayNodes()) {
            if (name.equals(n.getName())) {
                return n;
            }
        }
        return null;
    }

    /**
     * Fills in the alias, the umid and the password "pw", and leaves every other field at the
     * screen's default.
     */
    private AcAddP2PDevice addScreen(String alias, String umid) {
        AcAddP2PDevice a = Robolectric.buildActivity(AcAddP2PDevice.class).setup().get();
        type(a, R.id.et_user_alias, alias);
        type(a, R.id.et_umid, umid);
        type(a, R.id.et_user_password, "pw");
        return a;
    }

    /**
     * Stops waiting once the screen finishes (a save) or any toast appears (a rejected input or a
     * server failure).
     */
    private void save(final Activity a) throws Exception {
        a.findViewById(R.id.btn_add_device).performClick();
        idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return a.isFinishing() || toast() != null;
            }
        });
    }

    @Test
    public void addsACameraByP2pId() throws Exception {
        AcAddP2PDevice a = addScreen("Door", "UM0009");
        a.findViewById(R.id.et_vendor).performClick();
        // The vendor field opens a list dialog, and choosing its first item fills in "UMSP".
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        assertEquals("UMSP", text(a, R.id.et_vendor));
        save(a);
        assertEquals(a.getString(R.string.add_success), toast());
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        PlayNode added = appNode("Door");
        assertTrue(added.isCamera());
        assertEquals("UM0009", added.umid);
    }

    @Test
    public void rejectsADuplicateOrEmptyAliasAndABadId() throws Exception {
        // Four bad inputs are tried in turn: an alias already in use, a umid already in use, an
        // empty alias and an id containing a space. The reset between them makes each assertion
        // see only its own attempt's toast, and the final count proves none was saved.
        save(addScreen("Cam1", "UM0010"));
        assertEquals(app.getString(R.string.dev_existent), toast());
        ShadowToast.reset();
        save(addScreen("New", "UM0001"));
        assertEquals(app.getString(R.string.dev_existent), toast());
        ShadowToast.reset();
        save(addScreen("", "UM0010"));
        assertEquals(app.getString(R.string.input_not_empty), toast());
        ShadowToast.reset();
        save(addScreen("New", "UM 0010"));
        assertEquals(app.getString(R.string.input_error), toast());
        assertEquals(2, CloudAccounts.nodes(CloudAccounts.currentAccount()).size());
    }

    @Test
    public void addsARecorderAndChangesItsChannelCount() throws Exception {
        AcAddP2PDevice a = addScreen("Shop", "UM0020");
        // ck_dvrORnvr marks the device as a recorder and ck_eightC gives it 8 channels, which
        // getNodesToPlay expands into 8 playable nodes.
        a.findViewById(R.id.ck_dvrORnvr).performClick();
        a.findViewById(R.id.ck_eightC).performClick();
        save(a);
        assertEquals(a.getString(R.string.add_success), toast());
        PlayNode recorder = appNode("Shop");
        assertTrue(recorder.IsDvr());
        assertEquals(8, recorder.dev_ch_num);
        assertEquals(8, NodeUtils.getNodesToPlay(recorder, app.getPlayNodes()).size());
        ShadowToast.reset();
        // The modify screen is reopened for the same node through isModify and its id.
        AcAddP2PDevice modify = Robolectric.buildActivity(AcAddP2PDevice.class,
                new Intent().putExtra("isModify", true).putExtra("currentId", recorder.getDeviceId())).setup().get();
        modify.findViewById(R.id.ck_sixteenC).performClick();
        save(modify);
        // Idling once more lets any late toast show, so the single-toast check proves the channel
        // change and the node update report together.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, ShadowToast.shownToastCount()); // the count and the node info end in one result
        assertEquals(modify.getString(R.string.modify_success), toast());
        assertEquals(16, appNode("Shop").dev_ch_num);
    }

    @Test
    public void addsADeviceByIpAndPort() throws Exception {
        AcAddP2PDevice a = addScreen("Gate", "");
        // rb_direct switches to address and port, so the empty umid is accepted here.
        a.findViewById(R.id.rb_direct).performClick();
        type(a, R.id.et_ip_address, "127.0.0.1");
        type(a, R.id.et_port, "34567");
        save(a);
        assertEquals(a.getString(R.string.add_success), toast());
        JSONObject node = cloudNode("Gate");
        assertEquals("127.0.0.1", node.getString("ip"));
        assertEquals(34567, node.getIntValue("port"));
        // The stored node records vendor_id 2060 for a direct add, while the app node holds the
        // port as text.
        assertEquals(2060, node.getIntValue("vendor_id"));
        assertEquals("34567", appNode("Gate").port);
    }

    @Test
    public void addFailsWhenTheServerRefuses() throws Exception {
        // Without current_user the save is refused, so the screen shows add_failed and stays open.
        StubStore.data().remove("current_user");
        AcAddP2PDevice a = addScreen("Door", "UM0009");
        save(a);
        assertEquals(a.getString(R.string.add_failed), toast());
        assertFalse(a.isFinishing());
    }

    @Test
    public void directDeviceScreenAddsARecorderAndModifiesIt() throws Exception {
        AcAddDirectDevice add = Robolectric.buildActivity(AcAddDirectDevice.class).setup().get();
        type(add, R.id.et_user_alias, "Lobby");
        type(add, R.id.et_ip_address, "127.0.0.1");
        type(add, R.id.et_port, "34567");
        type(add, R.id.et_user_name, "admin");
        // An empty channel count is rejected with over_maxchannel before anything is saved.
        type(add, R.id.et_channels, "");
        add.findViewById(R.id.btn_add_device).performClick();
        assertEquals(add.getString(R.string.over_maxchannel), toast());
        ShadowToast.reset();
        add.findViewById(R.id.ck_channels).performClick();
        ((Spinner) add.findViewById(R.id.sp_channels)).setSelection(2);
        // With real spinner selection the choice is delivered only after the looper runs.
        shadowOf(Looper.getMainLooper()).idle();
        save(add);
        assertEquals(add.getString(R.string.add_success), toast());
        PlayNode lobby = appNode("Lobby");
        assertTrue(lobby.IsDvr());
        assertEquals(8, lobby.dev_ch_num);
        ShadowToast.reset();
        AcAddDirectDevice modify = Robolectric.buildActivity(AcAddDirectDevice.class,
                new Intent().putExtra("isModify", true).putExtra("currentId", lobby.getDeviceId())).setup().get();
        assertEquals("127.0.0.1", text(modify, R.id.et_ip_address));
        type(modify, R.id.et_user_alias, "Hall");
        save(modify);
        assertEquals(modify.getString(R.string.modify_success), toast());
        // The rename keeps the node's id, so this modifies the same node rather than adding a new
        // one.
        assertEquals(lobby.getDeviceId(), appNode("Hall").getDeviceId());
    }

    @Test
    public void modifiesADevicesParameters() throws Exception {
        AcAddP2PDevice a = Robolectric.buildActivity(AcAddP2PDevice.class,
                new Intent().putExtra("isModify", true).putExtra("currentId", "102")).setup().get();
        assertEquals("Cam1", text(a, R.id.et_user_alias));
        assertEquals("UM0001", text(a, R.id.et_umid));
        type(a, R.id.et_user_alias, "Porch");
        type(a, R.id.et_user_password, "secret");
        save(a);
        assertEquals(a.getString(R.string.modify_success), toast());
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        JSONObject node = cloudNode("Porch");
        assertEquals("102", node.getString("node_id"));
        assertEquals("secret", node.getString("dev_password"));
    }

    @Test
    public void scansTheP2pIdFromAQrCode() {
        // With the camera permission granted, the QR button starts the scanner at once instead of
        // asking first.
        shadowOf((Application) app).grantPermissions(Manifest.permission.CAMERA);
        AcAddP2PDevice a = Robolectric.buildActivity(AcAddP2PDevice.class).setup().get();
        a.findViewById(R.id.erweima).performClick();
        ShadowActivity.IntentForResult scan = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(CustomCaptureActivity.class.getName(), scan.intent.getComponent().getClassName());
        assertEquals(IntentIntegrator.REQUEST_CODE, scan.requestCode);
        // Feeds back the scanner's result by hand; a valid id fills both the umid and the alias.
        shadowOf(a).receiveResult(scan.intent, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "UM0042"));
        assertEquals("UM0042", text(a, R.id.et_umid));
        assertEquals("UM0042", text(a, R.id.et_user_alias));
        // An over-long scan is refused with scan_error, and the umid keeps its previous value.
        shadowOf(a).receiveResult(scan.intent, Activity.RESULT_OK,
                new Intent().putExtra("SCAN_RESULT", "UM0042UM0042UM0042UM0042UM0042UM0042"));
        assertEquals(a.getString(R.string.scan_error), toast());
        assertEquals("UM0042", text(a, R.id.et_umid));
    }

    @Test
    public void lanSearchFillsAddressPortAndId() throws Exception {
        AcAddP2PDevice a = Robolectric.buildActivity(AcAddP2PDevice.class).setup().get();
        a.findViewById(R.id.btn_add_device_search).performClick();
        ShadowActivity.IntentForResult search = shadowOf(a).getNextStartedActivityForResult();
        // The search screen is built from the very intent the add screen started.
        final AcSearchDevice s = Robolectric.buildActivity(AcSearchDevice.class, search.intent).setup().get();
        final ListView list = s.findViewById(R.id.lv_search_device);
        // The search is asynchronous; the assertion below then expects only the lan device UM0005.
        idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter().getCount() > 0;
            }
        });
        assertEquals(1, list.getAdapter().getCount());
        list.performItemClick(null, 0, 0);
        assertTrue(s.isFinishing());
        // Returns the search screen's result to the add screen as the system would.
        shadowOf(a).receiveResult(search.intent, shadowOf(s).getResultCode(), shadowOf(s).getResultIntent());
        assertEquals("10.0.0.5", text(a, R.id.et_ip_address));
        assertEquals("34570", text(a, R.id.et_port));
        assertEquals("UM0005", text(a, R.id.et_umid));
        assertEquals("Lan Cam", text(a, R.id.et_user_alias));
        // channelCount is a field of the screen that the search result set to the found device's 4
        // channels.
        assertEquals(4, a.channelCount);
    }

    @Test
    public void addsAndRenamesADirectory() throws Exception {
        AcAddDir add = Robolectric.buildActivity(AcAddDir.class).setup().get();
        // An empty directory name is refused before anything is saved.
        add.findViewById(R.id.btn_save).performClick();
        assertEquals(add.getString(R.string.input_not_empty_directory), toast());
        ShadowToast.reset();
        type(add, R.id.et_user_alias, "Garage");
        save2(add, R.id.btn_save);
        assertEquals(add.getString(R.string.add_success), toast());
        PlayNode dir = appNode("Garage");
        assertTrue(dir.IsDirectory());
        ShadowToast.reset();
        AcAddDir rename = Robolectric.buildActivity(AcAddDir.class,
                new Intent().putExtra("isModify", true).putExtra("currentId", dir.getDeviceId())).setup().get();
        assertEquals("Garage", text(rename, R.id.et_user_alias));
        type(rename, R.id.et_user_alias, "Shed");
        save2(rename, R.id.btn_save);
        assertEquals(rename.getString(R.string.modify_success), toast());
        assertEquals(dir.getDeviceId(), appNode("Shed").getDeviceId());
        assertNull(appNode("Garage"));
    }

    /**
     * Unlike save, this waits for a toast alone, because these checks are made on the toast.
     */
    private void save2(final Activity a, int id) throws Exception {
        a.findViewById(id).performClick();
        idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return toast() != null;
            }
        });
    }

    @Test
    public void restartsADeviceFromTheAddScreen() throws Exception {
        // The restart needs only the umid, so the alias and password are left empty.
        AcAddP2PDevice a = addScreen("", "UM0001");
        type(a, R.id.et_user_password, "");
        a.findViewById(R.id.btn_add_restart).performClick();
        // The progress dialog is up while the restart runs off the main thread, and its closing
        // marks the end.
        final Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return !progress.isShowing();
            }
        });
        // The restart is recorded on the first seeded device under the OPERATION_RESTART key with
        // Reboot set to 1.
        JSONObject functions = StubStore.array("devices").getJSONObject(0).getJSONObject("functions");
        assertEquals(1, functions.getJSONObject(String.valueOf(RestartDeviceTask.OPERATION_RESTART)).getIntValue("Reboot"));
    }

    /**
     * Puts the shadow Wi-Fi on network HomeNet; the Wi-Fi tests share it.
     */
    private WifiManager wifi() {
        WifiManager wm = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID("HomeNet");
        shadowOf(wm).setConnectionInfo(info);
        return wm;
    }

    @Test
    public void apWifiSettingShowsTheSsidAndLeadsToTheCameraSetup() {
        wifi();
        // Wi-Fi state and location are granted so the screen can read the current SSID.
        shadowOf((Application) app).grantPermissions(Manifest.permission.ACCESS_WIFI_STATE,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Reports an active, connected Wi-Fi network.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        AcApWifiSetting a = Robolectric.buildActivity(AcApWifiSetting.class).setup().get();
        assertTrue(text(a, R.id.tv_current_wifi).contains("HomeNet"));
        a.findViewById(R.id.steup_to_connect_wifi).performClick();
        assertEquals(AcWifiSetGrop.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());

        // a current settings app opens its Wi-Fi screen by action, not by its class name
        ComponentName settings = new ComponentName("com.android.settings", "com.android.settings.Settings$WifiSettingsActivity");
        IntentFilter wifiSettings = new IntentFilter(Settings.ACTION_WIFI_SETTINGS);
        wifiSettings.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(settings);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(settings, wifiSettings);
        // checkActivities(true) makes startActivity fail for intents nothing resolves, so the
        // press passes only if the action matches the filter registered above.
        shadowOf((Application) app).checkActivities(true);
        a.findViewById(R.id.btn_to_sys_wifi_settings).performClick();
        assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(a).getNextStartedActivity().getAction());

        // location taken back since: the next opening asks again and the setup stays closed
        shadowOf((Application) app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        // A fresh screen checks the permission again on each press and shows a toast made of
        // "LOCATION" and the permission note.
        AcApWifiSetting again = Robolectric.buildActivity(AcApWifiSetting.class).setup().get();
        again.findViewById(R.id.steup_to_connect_wifi).performClick();
        assertNull(shadowOf(again).getNextStartedActivity());
        assertEquals("LOCATION" + app.getString(R.string.permission_note_1), toast());
    }

    /**
     * Sets up scan results with the given SSIDs and a DHCP gateway, opens AcWifiSetGrop, and waits
     * until its spinner has entries or a toast reports an empty scan.
     */
    private AcWifiSetGrop wifiGroup(String... ssids) throws Exception {
        WifiManager wm = wifi();
        ScanResult[] results = new ScanResult[ssids.length];
        for (int i = 0; i < ssids.length; i++) {
            results[i] = new ScanResult();
            results[i].SSID = ssids[i];
        }
        shadowOf(wm).setScanResults(Arrays.asList(results));
        DhcpInfo dhcp = new DhcpInfo();
        dhcp.gateway = 0x0100007f;
        shadowOf(wm).setDhcpInfo(dhcp);
        final AcWifiSetGrop g = Robolectric.buildActivity(AcWifiSetGrop.class).setup().get();
        idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return toast() != null || ((Spinner) g.findViewById(R.id.sp_wifi_enter_ssid)).getCount() > 0;
            }
        });
        return g;
    }

    @Test
    public void wifiGroupSendsTheChosenNetworkToTheCameraAndRestartsIt() throws Exception {
        final AcWifiSetGrop g = wifiGroup("HomeNet", "Office");
        ((Spinner) g.findViewById(R.id.sp_wifi_enter_ssid)).setSelection(1);
        shadowOf(Looper.getMainLooper()).idle();
        type(g, R.id.ed_wifi_enter_pass, "secret");
        type(g, R.id.ed_wifi_enter_port, "34567");
        // a camera slow to answer (its stand-in busy for 2 s): the screen shows its progress meanwhile
        final CountDownLatch busy = new CountDownLatch(1);
        // The thread holds the StubStore class lock for 2 s, and the latch makes sure it holds it
        // before the click. The click returning within 1 s shows the camera call does not run on
        // the main thread.
        new Thread(() -> {
            synchronized (StubStore.class) {
                busy.countDown();
                try {
                    Thread.sleep(2000);
                } catch (InterruptedException e) {
                    throw new RuntimeException(e);
                }
            }
        }).start();
        busy.await();
        long start = System.currentTimeMillis();
        g.findViewById(R.id.btn_async_sure_ws).performClick();
        assertTrue(System.currentTimeMillis() - start < 1000);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // The success toast comes first, then a second toast that starts with "RESTART".
        idleUntil(() -> ShadowToast.showedToast(g.getString(R.string.wifi_set_success)));
        JSONObject cam = StubStore.array("devices").getJSONObject(0).getJSONObject("wifi");
        assertEquals("Office", cam.getString("sWifiSSID"));
        assertEquals("secret", cam.getString("sWifiPwd"));
        idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return toast().startsWith("RESTART");
            }
        });
        assertEquals("RESTART success1", toast());
    }

    @Test
    public void wifiGroupReportsAnEmptyScanAndARefusedCamera() throws Exception {
        // With no scanned networks the screen reports wifi_get_failre.
        wifiGroup();
        assertEquals(app.getString(R.string.wifi_get_failre), toast());
        ShadowToast.reset();
        AcWifiSetGrop g = wifiGroup("HomeNet");
        type(g, R.id.ed_wifi_enter_pass, "secret");
        // An over-long port is refused with input_error before anything is sent.
        type(g, R.id.ed_wifi_enter_port, "345670000000");
        g.findViewById(R.id.btn_async_sure_ws).performClick();
        assertEquals(g.getString(R.string.input_error), toast());
        type(g, R.id.ed_wifi_enter_port, "34567");
        // With the user "guest" the camera refuses, so wifi_set_fail is shown and no wifi entry is
        // stored.
        type(g, R.id.ed_wifi_enter_user, "guest");
        g.findViewById(R.id.btn_async_sure_ws).performClick();
        idleUntil(() -> toast().equals(g.getString(R.string.wifi_set_fail)));
        assertNull(StubStore.array("devices").getJSONObject(0).getJSONObject("wifi"));
    }

    @Test
    public void wifiToolSendsTheNetworkAndShowsItAsAQrCode() throws Exception {
        wifi();
        AcWifiTool tool = Robolectric.buildActivity(AcWifiTool.class).setup().get();
        assertEquals("HomeNet", text(tool, R.id.et_wifi_ssid));
        type(tool, R.id.et_wifi_pass, "secret");
        tool.findViewById(R.id.btn_wifi_send).performClick();
        assertEquals(tool.getString(R.string.adddev_sent), toast());
        assertEquals("HomeNet", StubStore.object("smart_link").getString("ssid"));
        // The sent SSID and the prop value are read back from the smart_link entry in StubStore.
        assertEquals("2secret", StubStore.object("smart_link").getString("prop"));
        tool.findViewById(R.id.btn_wifi_qr).performClick();
        Intent show = shadowOf(tool).getNextStartedActivity();
        AcWifiScanQr qr = Robolectric.buildActivity(AcWifiScanQr.class, show).setup().get();
        Bitmap bmp = ((BitmapDrawable) ((ImageView) qr.findViewById(R.id.logo)).getDrawable()).getBitmap();
        int[] px = new int[bmp.getWidth() * bmp.getHeight()];
        bmp.getPixels(px, 0, bmp.getWidth(), 0, 0, bmp.getWidth(), bmp.getHeight());
        // Decodes the shown bitmap with ZXing; the checked content is the SSID and password joined
        // by "@".
        String decoded = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(bmp.getWidth(), bmp.getHeight(), px)))).getText();
        assertEquals("HomeNet@secret", decoded);
        // Closing the QR screen also finishes the Wi-Fi tool that opened it.
        qr.findViewById(R.id.wifi_tool_finish).performClick();
        assertTrue(qr.isFinishing());
        assertTrue(tool.isFinishing());
    }

    @Test
    public void favouritesListMarkedDevicesPlayTheTappedOneAndRemoveOne() throws Exception {
        // A preference key equal to the node id marks node 102 as a favourite.
        app.getSharedPreferences(FavoriteFragment.prefsName, Context.MODE_PRIVATE).edit().putString("102", "").commit();
        AcMain home = Robolectric.buildActivity(AcMain.class, new Intent(app, AcMain.class)).setup().get();
        // StartJobsTest.tab returns the fragment behind the favourites tab, whose list is filled
        // asynchronously.
        final ListView list = (ListView) StartJobsTest.tab(home, R.id.title_favorite).getView().findViewById(R.id.lvLive);
        idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter().getCount() > 0;
            }
        });
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Cam1", ((TextView) row.findViewById(R.id.show_name)).getText().toString());
        // Tapping the row plays that node in the first slot of the play layout.
        list.performItemClick(row, 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        PlayNode played = home.getPlayLayout().getNodeList().get(0);
        assertEquals("102", played.getDeviceId());
        assertTrue(played.isFavorite);
        // Clearing the row removes it from the list, clears the node's favourite flag and deletes
        // its preference key.
        row.findViewById(R.id.item_clear).performClick();
        assertEquals(0, list.getAdapter().getCount());
        assertFalse(played.isFavorite);
        assertFalse(app.getSharedPreferences(FavoriteFragment.prefsName, Context.MODE_PRIVATE).contains("102"));
    }
}
