/*
 * Runs the alarm screens end to end under Robolectric: the per-device alert settings with their
 * motion-sensitivity picker, the message centre's alarm list, the weekly alarm-time list and the
 * full-size alarm picture. Each test seeds one shared JSON state through TestSupport.seed, opens
 * activities or fragments and clicks their views. It then waits with idleUntil for the background
 * work to finish. Results are read back from views, toasts, log lines and the live JSON held by
 * CloudAccounts and StubStore. The picture tests serve a real image from a local HTTP server, or
 * point at a freed port where nothing listens.
 */
package com.garlatia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static com.garlatia.TestSupport.idleUntil;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.Player.StubStore;
import com.Player.web.CloudAccounts;
import com.alibaba.fastjson.JSONObject;
import com.eyeview.R;
import com.garlatia.fragment.AlarmListFragment;
import com.garlatia.fragment.SystemEventFragment;
import com.garlatia.ui.ShowAlarmPic;
import com.garlatia.ui.component.PullListView;
import com.garlatia.utils.NodeUtils;
import com.push.sdk.config.PushConfig;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class AlarmsJobsTest {
    /**
     * Where the app keeps its saved alarm list; a copy left by an earlier test would change what
     * the lists show.
     */
    private static final String ALARM_FILE = "/data/data/com.eyeview/AlarmList.xml";

    @Before
    public void noSavedAlarmList() {
        // File.delete returns false rather than throwing when the file is absent, so no existence
        // check is needed.
        new File(ALARM_FILE).delete();
    }

    /** Logged in as demo with camera node 102 (UM0001, named "Front door") loaded into the app. */
    private AppMain seed(String extra) throws Exception {
        // Seeds one account "demo" whose single node 102 is a camera for UM0001. The account has
        // two alarms for that device: A1 links image IMG1, which cloud_files maps to a URL, and A2
        // has an empty link. One device record has motion level 2, enabled. The extra text is
        // spliced inside the outer object, so a non-empty value must begin with a comma; every
        // test here passes an empty one.
        TestSupport.seed("{\"current_user\":\"demo\",\"accounts\":[{\"user\":\"demo\",\"password\":\"1\","
                + "\"nodes\":[{\"node_id\":\"102\",\"parent_id\":\"0\",\"name\":\"Front door\",\"node_type\":2,"
                + "\"dev_type\":1,\"conn_mode\":2,\"umid\":\"UM0001\",\"ip\":\"127.0.0.1\",\"port\":34567,"
                + "\"dev_user\":\"admin\",\"dev_password\":\"\",\"channels\":1,\"channel\":0,\"state\":1}],"
                + "\"alarms\":[{\"alarm_id\":\"A1\",\"dev_id\":\"UM0001\",\"dev_name\":\"cam\",\"alarm_type\":2,"
                + "\"alarm_time\":\"2024-05-01 10:00:00\",\"alarm_msg\":\"motion\",\"link_img_id\":\"IMG1\","
                + "\"file_source_type\":1},{\"alarm_id\":\"A2\",\"dev_id\":\"UM0001\",\"dev_name\":\"cam\","
                + "\"alarm_type\":1,\"alarm_time\":\"2024-05-01 11:00:00\",\"alarm_msg\":\"io\",\"link_img_id\":\"\"}]}],"
                + "\"cloud_files\":{\"IMG1\":\"http://127.0.0.1:8080/alarm/IMG1.jpg\"},"
                + "\"devices\":[{\"umid\":\"UM0001\",\"ip\":\"127.0.0.1\",\"port\":34567,\"user\":\"admin\","
                + "\"password\":\"\",\"motion\":{\"iLevel\":2,\"bIfEnable\":1}}]" + extra + "}");
        AppMain app = (AppMain) RuntimeEnvironment.getApplication();
        // Reloading the node list lets the app resolve UM0001 to node 102 before any screen opens.
        NodeUtils.reloadNodeList(app.getPlayerClient(), app);
        return app;
    }

    private static JSONObject account() {
        // Returns the live account object, so assertions see whatever the screens have written
        // into it.
        return CloudAccounts.account("demo");
    }

    private static JSONObject device() {
        // The single seeded device; its motion object shows what a save sent to the device.
        return StubStore.array("devices").getJSONObject(0);
    }

    /**
     * Opens the settings screen and waits until motionDetect has arrived and the loading dialog
     * has closed, so the views hold loaded values rather than defaults.
     */
    private static AcAlertSettings openSettings() throws Exception {
        // As AcModifyDevice opens it for node 102.
        final AcAlertSettings a = Robolectric.buildActivity(AcAlertSettings.class, new Intent()
                .putExtra("currentId", "102").putExtra("sDevId", "UM0001").putExtra("dwNodeId", "102")
                .putExtra("deviceName", "Front door")).setup().get();
        idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return a.motionDetect != null && !loading(a).isShowing();
            }
        });
        return a;
    }

    private static Dialog loading(AcAlertSettings a) {
        // loadingDialog has no accessor, so it is read by reflection; every wait below keys on
        // whether it is showing.
        return ReflectionHelpers.getField(a, "loadingDialog");
    }

    /** Picks a sensitivity row in AcAlarmMotionDetect and hands the result back. */
    private static void pickLevel(AcAlertSettings a, int position) {
        // The click only records a start-for-result, so the picker is built here from the captured
        // intent.
        a.findViewById(R.id.rl_sensor_level).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(a).getNextStartedActivityForResult();
        AcAlarmMotionDetect picker = Robolectric.buildActivity(AcAlarmMotionDetect.class, pick.intent).setup().get();
        ListView list = picker.findViewById(R.id.list);
        // performItemClick needs a row view, which getView builds for that position. The picker
        // must finish on the click, and its result is then delivered to the settings screen
        // through receiveResult.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        assertTrue(picker.isFinishing());
        shadowOf(a).receiveResult(pick.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    }

    @Test
    public void alarmSettingsLoadPickSaveAndReopen() throws Exception {
        seed("");
        // Push is initialised here only; pushChangeWithoutPushClientIdLeavesNoLoadingDialog covers
        // the uninitialised path.
        PushConfig.init(RuntimeEnvironment.getApplication());
        final AcAlertSettings a = openSettings();
        ToggleButton push = a.findViewById(R.id.toggle_notify);
        ToggleButton motion = a.findViewById(R.id.toggle_action_switch);
        TextView level = a.findViewById(R.id.tv_sensor);
        assertFalse(push.isChecked());
        assertTrue(motion.isChecked());
        // The seeded iLevel of 2 is shown as "Low".
        assertEquals("Low", level.getText().toString());

        // Row 3 shows "High" and is saved as iLevel 4, which the wait below checks.
        pickLevel(a, 3);
        assertEquals("High", level.getText().toString());

        push.setChecked(true);
        a.findViewById(R.id.save_btn).performClick();
        // Waits for all three effects of the save (screen finishing, device level written, account
        // settings created) so no assertion reads state that is only half written.
        idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return a.isFinishing() && device().getJSONObject("motion").getIntValue("iLevel") == 4
                        && account().getJSONObject("alarm_settings") != null;
            }
        });
        assertEquals(a.getString(R.string.modify_success), ShadowToast.getTextOfLatestToast());
        assertEquals(1, account().getJSONObject("alarm_settings").getJSONObject("UM0001").getIntValue("enable"));
        assertEquals(1, device().getJSONObject("motion").getIntValue("bIfEnable"));

        // The reopened screen reloads from the same stores, so all three values must have survived
        // the round trip.
        AcAlertSettings again = openSettings();
        assertTrue(((ToggleButton) again.findViewById(R.id.toggle_notify)).isChecked());
        assertTrue(((ToggleButton) again.findViewById(R.id.toggle_action_switch)).isChecked());
        assertEquals("High", ((TextView) again.findViewById(R.id.tv_sensor)).getText().toString());
    }

    @Test
    public void failedMotionSaveKeepsTheSwitchAndSaysModifyFailed() throws Exception {
        seed("");
        final AcAlertSettings a = openSettings();
        pickLevel(a, 4);
        // Marking the device offline makes the motion write fail while everything before it
        // succeeds.
        device().put("online", false);
        a.findViewById(R.id.save_btn).performClick();
        idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return !loading(a).isShowing();
            }
        });
        assertEquals(a.getString(R.string.modify_failed), ShadowToast.getTextOfLatestToast());
        // After the failure the switch keeps its state and the screen stays open, so the user can
        // try again.
        assertTrue(((ToggleButton) a.findViewById(R.id.toggle_action_switch)).isChecked());
        assertFalse(a.isFinishing());
    }

    @Test
    public void levelPickAndSaveWhileTheMotionQueryRunsWriteNothing() throws Exception {
        seed("");
        final AcAlertSettings a;
        // Holding the stand-ins' store keeps the device's motion answer back until the block ends.
        synchronized (StubStore.class) {
            // The screen is opened while the block is held, so its motion query starts but cannot
            // answer; the wait checks only the dialog because motionDetect cannot be set yet.
            a = Robolectric.buildActivity(AcAlertSettings.class, new Intent()
                    .putExtra("currentId", "102").putExtra("sDevId", "UM0001").putExtra("dwNodeId", "102")
                    .putExtra("deviceName", "Front door")).setup().get();
            idleUntil(new Callable<Boolean>() {
                public Boolean call() {
                    return !loading(a).isShowing();
                }
            });
            pickLevel(a, 3);
            a.findViewById(R.id.save_btn).performClick();
        }
        // Leaving the block lets the query answer; the wait then waits for motionDetect to be set.
        idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return a.motionDetect != null && !loading(a).isShowing();
            }
        });
        // The sleep gives any late background write time to run, and idling flushes what it
        // posted, so a delayed save would still show in the checks.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(a.isFinishing());
        // The level pick and the save made before the query answered leave no trace: the view
        // still shows "Low" and the device keeps level 2, enabled.
        assertEquals("Low", ((TextView) a.findViewById(R.id.tv_sensor)).getText().toString());
        assertEquals(2, device().getJSONObject("motion").getIntValue("iLevel"));
        assertEquals(1, device().getJSONObject("motion").getIntValue("bIfEnable"));
    }

    @Test
    public void pushChangeWithoutPushClientIdLeavesNoLoadingDialog() throws Exception {
        seed("");
        AcAlertSettings a = openSettings();
        ((ToggleButton) a.findViewById(R.id.toggle_notify)).setChecked(true);
        a.findViewById(R.id.save_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(loading(a).isShowing());
        // No entry for UM0001 means the push change was not stored.
        assertEquals(null, account().getJSONObject("alarm_settings").getJSONObject("UM0001"));
    }

    /**
     * Hosts a fragment in a plain FragmentActivity. commitNow creates its views before this
     * returns, and idling runs work posted during creation.
     */
    private static FragmentActivity host(Fragment f) {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, f).commitNow();
        shadowOf(Looper.getMainLooper()).idle();
        return host;
    }

    /** Pulls the list down and waits until the loader's dialog is gone. */
    private static void pull(PullListView list) throws Exception {
        // A downward drag from y 10 to y 300 (290 pixels) followed by a release triggers the
        // list's refresh.
        list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 10, 300, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 10, 300, 0));
        // The newest dialog must be the loader's and must already be showing; if it is not, the
        // refresh never started.
        final Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return !loading.isShowing();
            }
        });
    }

    /** The last line logged under tag (the message centre logs the unread count it is handed). */
    private static String lastLog(String tag) {
        // Fails with an index error if nothing was logged under the tag.
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag(tag);
        return logs.get(logs.size() - 1).msg;
    }

    private static View row(ListView list, int pos) {
        // Builds a fresh row each time, so reads reflect the adapter's current data rather than a
        // stale view.
        return list.getAdapter().getView(pos, null, list);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static void confirm() {
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void messageCentreListsMarksReadAndDeletes() throws Exception {
        final AppMain app = seed("");
        // A pushed system message that must later appear in the system-message list, not among the
        // alarms.
        StartJobsTest.push("{'dev_name': 'Server', 'alarm_msg': 'welcome', 'alarm_time': '2024-05-01'}");
        FragmentActivity host = host(new AlarmSyncCallbacks());
        final PullListView list = host.findViewById(R.id.lvLive);

        pull(list);
        idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return app.getPushMessages().get(0).getAlarm_small_image() != null;
            }
        });
        // Three rows with the two alarms at positions 1 and 2, so one further row sits at position
        // 0.
        assertEquals(3, list.getAdapter().getCount());
        // The message centre logs the unread count; both seeded alarms start unread.
        assertTrue(lastLog("showNumber").endsWith("alarm=2"));
        View first = row(list, 1);
        // The row shows the node name "Front door", not the alarm's dev_name "cam", so the name
        // comes from the node matched by UM0001.
        assertEquals("Front door", text(first, R.id.tv_alarm_name));
        assertEquals(View.VISIBLE, first.findViewById(R.id.tv_alarm_new).getVisibility());
        // The small image URL is resolved from link_img_id IMG1 through cloud_files.
        assertEquals("http://127.0.0.1:8080/alarm/IMG1.jpg", app.getPushMessages().get(0).getAlarm_small_image());
        row(list, 1).findViewById(R.id.img_alarm_pic).performClick();
        Intent pic = shadowOf(host).getNextStartedActivity();
        assertEquals(ShowAlarmPic.class.getName(), pic.getComponent().getClassName());
        assertEquals("http://127.0.0.1:8080/alarm/IMG1.jpg", pic.getStringExtra("PicUrl"));

        // Tapping a row marks it read. After the next pull the unread count drops to 1, and row 1
        // stays read through the reload while row 2 is still new.
        list.performItemClick(first, 1, 1);
        assertEquals(View.INVISIBLE, row(list, 1).findViewById(R.id.tv_alarm_new).getVisibility());
        pull(list);
        assertTrue(lastLog("showNumber").endsWith("alarm=1"));
        assertEquals(View.INVISIBLE, row(list, 1).findViewById(R.id.tv_alarm_new).getVisibility());
        assertEquals(View.VISIBLE, row(list, 2).findViewById(R.id.tv_alarm_new).getVisibility());

        // Deleting row 2 removes it from the list and from the account, taking the alarms from 2
        // to 1.
        list.getOnItemLongClickListener().onItemLongClick(list, row(list, 2), 2, 2);
        confirm();
        assertEquals(2, list.getAdapter().getCount());
        assertEquals(1, account().getJSONArray("alarms").size());
        assertEquals(host.getString(R.string.delete_success), ShadowToast.getTextOfLatestToast());

        // Delete-all leaves only the extra row and an empty alarm array, so the following pull
        // finds nothing and shows nodataerro.
        host.findViewById(R.id.btn_delete_all).performClick();
        confirm();
        assertEquals(1, list.getAdapter().getCount());
        assertEquals(0, account().getJSONArray("alarms").size());
        pull(list);
        assertEquals(host.getString(R.string.nodataerro), ShadowToast.getTextOfLatestToast());

        host.findViewById(R.id.btn_system_messages).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ListView systemList = null;
        // The system list lives in a child fragment of the host's first fragment, found by its
        // type.
        for (Fragment f : host.getSupportFragmentManager().getFragments().get(0).getChildFragmentManager().getFragments()) {
            if (f instanceof SystemEventFragment) {
                systemList = f.getView().findViewById(R.id.lvLive);
            }
        }
        assertEquals("welcome", text(row(systemList, 0), R.id.tv_message_text));
    }

    @Test
    public void deleteOfAnAlarmGoneFromTheServerSaysDeleteFailed() throws Exception {
        AppMain app = seed("");
        FragmentActivity host = host(new AlarmSyncCallbacks());
        PullListView list = host.findViewById(R.id.lvLive);
        pull(list);
        // Removing the alarm from the account first makes the delete fail on its side; the app
        // then keeps both messages.
        account().getJSONArray("alarms").remove(0);
        list.getOnItemLongClickListener().onItemLongClick(list, row(list, 1), 1, 1);
        confirm();
        assertEquals(host.getString(R.string.delete_failed), ShadowToast.getTextOfLatestToast());
        assertEquals(2, app.getPushMessages().size());
    }

    @Test
    public void alarmTimeListAddsAPeriodForChosenWeekdays() throws Exception {
        seed("");
        AlarmListFragment fragment = new AlarmListFragment();
        FragmentActivity host = host(fragment);
        ListView list = host.findViewById(R.id.lvLive);
        host.findViewById(R.id.add_time).performClick();
        ShadowActivity.IntentForResult add = shadowOf(host).getNextStartedActivityForResult();
        AcAlertAddTime addTime = Robolectric.buildActivity(AcAlertAddTime.class, add.intent).setup().get();
        // rb_1 and rb_3 select the two weekdays shown below as "Mon Wed".
        addTime.findViewById(R.id.rb_1).performClick();
        addTime.findViewById(R.id.rb_3).performClick();
        addTime.findViewById(R.id.save_btn).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(addTime).getResultCode());
        // No data intent is delivered, yet the list must still grow by the new period.
        shadowOf(host).receiveResult(add.intent, Activity.RESULT_OK, null);
        // The new period is read at position 3, with two default periods that split the day at
        // 12:00.
        assertEquals(3 + 1 + 1, list.getAdapter().getCount());
        View added = row(list, 3);
        assertEquals("Mon Wed", text(added, R.id.tv_alarm_weeks));
        assertEquals("00:00-12:00, 12:00-24:00", text(added, R.id.tv_alarm_periods));
    }

    @Test
    public void alarmPictureShowsFromItsUrl() throws Exception {
        // Serves the app's own PNG so that the downloaded bytes decode into a real bitmap.
        final byte[] png = Files.readAllBytes(Paths.get("src/main/res/drawable/default_img.png"));
        // Port 0 lets the system choose a free port, which is read back when the URL is built.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/alarm/IMG1.png", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                // The content length is set to the exact byte count before the body is written.
                exchange.sendResponseHeaders(200, png.length);
                OutputStream out = exchange.getResponseBody();
                out.write(png);
                out.close();
            }
        });
        server.start();
        try {
            String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/alarm/IMG1.png";
            final ShowAlarmPic activity = Robolectric.buildActivity(ShowAlarmPic.class,
                    new Intent().putExtra("PicUrl", url)).setup().get();
            final ImageView picView = activity.findViewById(R.id.img_alarm_picshow);
            idleUntil(new Callable<Boolean>() {
                public Boolean call() {
                    return picView.getDrawable() != null;
                }
            });
            assertTrue(picView.getDrawable() instanceof BitmapDrawable);
            assertFalse(activity.isFinishing());
        } finally {
            // Stopping in finally frees the port even when an assertion fails.
            server.stop(0);
        }
    }

    @Test
    public void alarmPictureWithBadUrlSaysNoPicture() throws Exception {
        // Binding port 0 and then closing the socket leaves a port with nothing listening, so the
        // download is refused.
        ServerSocket closed = new ServerSocket(0);
        int port = closed.getLocalPort();
        closed.close();
        final ShowAlarmPic activity = Robolectric.buildActivity(ShowAlarmPic.class,
                new Intent().putExtra("PicUrl", "http://127.0.0.1:" + port + "/none.png")).setup().get();
        idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return activity.isFinishing();
            }
        });
        assertTrue(activity.isFinishing());
        // On failure the screen closes itself and shows no_pic_show instead of an image.
        assertEquals(activity.getString(R.string.no_pic_show), ShadowToast.getTextOfLatestToast());
    }
}
