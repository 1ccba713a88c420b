/*
 * Drives the live player the way the live tab and AcLive do, against stub devices seeded from
 * JSON. Each test starts from seed(): accounts and devices are loaded, the user logged in, the
 * node tree reloaded and a host activity laid out with the play layout and its PTZ panel. Tests
 * hand node lists to the layout through playList, then poll pane states with waitForStates while
 * the main looper's clock advances. The stub JSON returned by device() both records what the app
 * sent and can be changed to make a device answer differently.
 */
package com.garlatia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static com.garlatia.TestSupport.idleUntil;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.Player.Core.StubDevices;
import com.Player.web.websocket.ClientCore;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.eyeview.R;
import com.garlatia.entity.Config;
import com.garlatia.entity.PlayLayout;
import com.garlatia.entity.PlayNode;
import com.garlatia.entity.StopLisenter;
import com.garlatia.entity.VideoCanvas;
import com.garlatia.utils.NodeUtils;
import com.garlatia.utils.PrefUtils;
import com.garlatia.utils.PtzController;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class LiveJobsTest {

    /**
     * A fresh folder per test holds snapshots and recordings, so file counts start at zero.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Fields shared by the two single-channel cameras; each adds its own name, umid and port.
     */
    static final String CAM = "\"node_type\": 2, \"dev_type\": 1, \"conn_mode\": 2, \"ip\": \"127.0.0.1\","
            + " \"dev_user\": \"admin\", \"dev_password\": \"\", \"channels\": 1, \"state\": 1";
    /**
     * Home holds Cam1, a four-channel recorder whose channels 0 to 3 are nodes 104 to 107, and
     * Away; the devices list marks UM0009 offline, so playing Away ends in failure.
     */
    static final String SEED = "{\"accounts\": [{\"user\": \"demo\", \"password\": \"123456\", \"area\": \"\","
            + " \"nodes\": [{\"node_id\": \"101\", \"parent_id\": \"0\", \"name\": \"Home\", \"node_type\": 0},"
            + " {\"node_id\": \"102\", \"parent_id\": \"101\", \"name\": \"Cam1\", \"umid\": \"UM0001\", \"port\": 34567, " + CAM + "},"
            + " {\"node_id\": \"103\", \"parent_id\": \"101\", \"name\": \"Recorder\", \"node_type\": 1, \"dev_type\": 2,"
            + " \"conn_mode\": 2, \"umid\": \"UM0002\", \"ip\": \"127.0.0.1\", \"port\": 34568, \"dev_user\": \"admin\","
            + " \"dev_password\": \"\", \"channels\": 4, \"state\": 1},"
            + " {\"node_id\": \"104\", \"parent_id\": \"103\", \"name\": \"CH1\", \"node_type\": 2, \"channel\": 0},"
            + " {\"node_id\": \"105\", \"parent_id\": \"103\", \"name\": \"CH2\", \"node_type\": 2, \"channel\": 1},"
            + " {\"node_id\": \"106\", \"parent_id\": \"103\", \"name\": \"CH3\", \"node_type\": 2, \"channel\": 2},"
            + " {\"node_id\": \"107\", \"parent_id\": \"103\", \"name\": \"CH4\", \"node_type\": 2, \"channel\": 3},"
            + " {\"node_id\": \"108\", \"parent_id\": \"101\", \"name\": \"Away\", \"umid\": \"UM0009\", \"port\": 34569, " + CAM + "}]}],"
            + " \"devices\": [{\"umid\": \"UM0001\", \"ip\": \"127.0.0.1\", \"port\": 34567, \"user\": \"admin\", \"password\": \"\","
            + " \"functions\": {\"105\": {\"Channels\": [{\"Channel\": 0, \"Enable\": 1}, {\"Channel\": 1, \"Enable\": 0}]}}},"
            + " {\"umid\": \"UM0002\", \"ip\": \"127.0.0.1\", \"port\": 34568, \"user\": \"admin\", \"password\": \"\", \"channels\": 4},"
            + " {\"umid\": \"UM0009\", \"ip\": \"127.0.0.1\", \"port\": 34569, \"online\": false}]}";

    /**
     * Set up anew in seed() before every test.
     */
    AppMain app;
    Activity host;
    PlayLayout layout;

    @Before
    public void seed() throws Exception {
        TestSupport.seed(SEED);
        ClientCore.getInstance().loginServerAtUserId("", "demo", "123456", null);
        app = (AppMain) RuntimeEnvironment.getApplication();
        // Fills app.getPlayNodes(), which node() searches; the login above comes first so the
        // reload runs for the seeded account.
        NodeUtils.reloadNodeList(app.getPlayerClient(), app);
        // Points the media folder into the temporary folder, so snapshot and recording tests can
        // count and read files there.
        Config.UserImageDir = tmp.newFolder("media").getPath() + "/";
        host = Robolectric.buildActivity(Activity.class).setup().get();
        // The host gets the same layout the live tab plays in, so PlayLayout and the layoutPTZ
        // panel used by the PTZ test both come from it.
        host.setContentView(R.layout.fragment_play_xvrview);
        layout = host.findViewById(R.id.play_layout);
    }

    /** Runs the main looper, its clock moving on 100 ms a round, until done holds. */
    static void waitFor(Callable<Boolean> done) throws Exception {
        idleUntil(100, done);
    }

    /**
     * Passes once the first states.length panes all show their expected state in the same round;
     * later panes are not checked, so tests list only the panes they care about.
     */
    static void waitForStates(final VideoCanvas[] panes, final int... states) throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                for (int i = 0; i < states.length; i++) {
                    if (panes[i].getState() != states[i]) {
                        return false;
                    }
                }
                return true;
            }
        });
    }

    PlayNode node(String id) {
        // Null when the id is not in the seeded tree.
        return NodeUtils.findPlayNode(app.getPlayNodes(), id);
    }

    /** Plays the nodes as the live tab does: a new list, then its page once the old one stopped. */
    void playList(String... ids) throws Exception {
        // Ids are resolved against the reloaded tree; an unknown id would add null to the list.
        List<PlayNode> nodes = new ArrayList<PlayNode>();
        for (String id : ids) {
            nodes.add(node(id));
        }
        // One-slot array so the anonymous listener can raise the flag the wait below polls.
        final boolean[] complete = new boolean[1];
        // complete() calls playCurrentPage() from inside the callback, so playing starts only
        // after the layout reported that what it played before has stopped.
        layout.initeData(host, nodes, false, -1, new StopLisenter() {
            @Override
            public void complete(VideoCanvas canvas) {
                complete[0] = true;
                layout.playCurrentPage();
            }
        });
        // Returns once playCurrentPage has been called; panes may still be connecting, so tests
        // follow with waitForStates.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return complete[0];
            }
        });
    }

    static JSONObject device(String umid) {
        // Tests read back what the stub recorded, such as the ptz and talk entries, and change
        // entries such as online and version to alter how the device answers.
        return StubDevices.byUmid(umid);
    }

    @Test
    public void acLivePlaysTheNodeItIsGivenAndStopsOnTheButton() throws Exception {
        // AcLive takes the node from the "node" extra and starts playing it on its own during
        // setup.
        Intent intent = new Intent(app, AcLive.class).putExtra("node", node("102"));
        Activity live = Robolectric.buildActivity(AcLive.class, intent).setup().get();
        final PlayLayout pane = live.findViewById(R.id.play_layout);
        // State 2 is the playing state, as the pane's playing text below confirms.
        waitForStates(pane.canvas, 2);
        assertEquals("Cam1", ((TextView) live.findViewById(R.id.tv_title)).getText().toString());
        // The pane is a FrameLayout whose child at index 1 is its state text.
        TextView stateText = (TextView) ((FrameLayout) pane.canvas[0]).getChildAt(1);
        assertEquals(live.getString(R.string.playing), stateText.getText().toString());
        live.findViewById(R.id.playview_cloud_stop).performClick();
        // After the stop button the single pane settles at 4, the stopped state the other tests
        // also reach through StopAll.
        waitForStates(pane.canvas, 4);
    }

    @Test
    public void onlyThePageShownPlaysAndThePaneCountChangesThePage() throws Exception {
        // Five nodes against a first page of four panes: only the first four are started.
        playList("102", "104", "105", "106", "107");
        VideoCanvas[] panes = layout.canvas;
        // Pane 4 stays at 0, never started, and is hidden because it is off the shown page.
        waitForStates(panes, 2, 2, 2, 2, 0);
        assertEquals(View.GONE, panes[4].getVisibility());
        // The layout writes the pane state back into the node, so node 104 also reads 2.
        assertEquals(2, node("104").nodeState);

        // After setOnePageOneNum(4) only pane 4 is shown and playing, panes 0 to 3 are stopped and
        // hidden, and index follows to 4.
        layout.setOnePageOneNum(4);
        waitForStates(panes, 4, 4, 4, 4, 2);
        assertEquals(View.VISIBLE, panes[4].getVisibility());
        assertEquals(View.GONE, panes[0].getVisibility());
        assertEquals(4, layout.index);

        // A nine-pane page holds all five nodes, so every pane plays again and pane 0 is shown.
        layout.setOnePageNum(9);
        waitForStates(panes, 2, 2, 2, 2, 2);
        assertEquals(View.VISIBLE, panes[0].getVisibility());
    }

    @Test
    public void stopAllPlayAllAndTheSelectedPaneStopsAndPlays() throws Exception {
        playList("102", "104");
        VideoCanvas[] panes = layout.canvas;
        waitForStates(panes, 2, 2);
        // StopAll stops both panes and isPlayed turns false; PlayAll then restarts them all.
        layout.StopAll();
        waitForStates(panes, 4, 4);
        assertFalse(layout.isPlayed());
        layout.PlayAll();
        waitForStates(panes, 2, 2);
        // playAndStop toggles only the selected pane, pane 0 here: first a stop, then a play.
        layout.playAndStop();
        waitForStates(panes, 4, 2);
        layout.playAndStop();
        waitForStates(panes, 2, 2);
        // The new stream type reads back at once, and both panes are playing afterwards.
        layout.setMediaStreamType(1);
        assertEquals(1, layout.getStreamType());
        waitForStates(panes, 2, 2);
    }

    @Test
    public void snapshotAndRecordWriteFilesIntoTheUserFolder() throws Exception {
        playList("102");
        waitForStates(layout.canvas, 2);
        // The toast shows the snapshot was written; its file is counted together with the
        // recording below.
        layout.snap();
        assertEquals(host.getString(R.string.live_snap_saved), ShadowToast.getTextOfLatestToast());
        // record() returns true when recording starts and false when it stops, as the second call
        // shows.
        assertTrue(layout.record());
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Two files: the snapshot and the recording just opened.
                return new File(Config.UserImageDir).listFiles().length == 2;
            }
        });
        // Lets wall-clock time pass, which idling the looper does not, before recording stops;
        // both files are then checked to be non-empty.
        Thread.sleep(500);
        assertFalse(layout.record());
        for (File f : new File(Config.UserImageDir).listFiles()) {
            // Both file names start with the node's name followed by an underscore.
            assertTrue(f.getName(), f.getName().startsWith("Cam1_"));
            assertTrue(f.getName(), f.length() > 0);
        }
    }

    @Test
    public void aDeviceThatCannotBeReachedShowsTheFailureAndTakesNoSnapshotOrRecording() throws Exception {
        final List<String> heard = new ArrayList<String>();
        // Collects every state change as a "state text title" string, matched whole below.
        layout.setStateChangeListener(new Listener() {
            @Override
            public void stateChange(int index, int state, String text, String title, int flag) {
                heard.add(state + " " + text + " " + title);
            }
        });
        playList("108");
        // State 3 is where the pane for the offline device UM0009 ends.
        waitForStates(layout.canvas, 3);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The listener must hear state 3 with the connect_fail text and the node name
                // Away.
                return heard.contains("3 " + host.getString(R.string.connect_fail) + " Away");
            }
        });
        // With no picture there is no snapshot: the failed toast shows, record() refuses, and the
        // media folder stays empty.
        layout.snap();
        assertEquals(host.getString(R.string.live_snap_failed), ShadowToast.getTextOfLatestToast());
        assertFalse(layout.record());
        assertEquals(0, new File(Config.UserImageDir).listFiles().length);
    }

    @Test
    public void ptzKeySendsItsCodeAtTheSavedStepAndReleaseSendsStop() throws Exception {
        // The saved step 6 under "progresslength" becomes the speed sent with each move.
        PrefUtils.putInt(host, "progresslength", 6);
        playList("102");
        waitForStates(layout.canvas, 2);
        RadioGroup panel = host.findViewById(R.id.layoutPTZ);
        panel.setVisibility(View.VISIBLE);
        // The panel is made visible before the controller wires its buttons to the layout, so
        // hide() below has something to hide.
        PtzController ptz = new PtzController(host, panel, layout);
        View up = panel.findViewById(R.id.btn_up);
        // Down sends the key's code at speed 6 and up sends code 0 at speed 0; pressing zoom and
        // then hiding gives the same pair, so hide() ends a press still held.
        up.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        up.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        panel.findViewById(R.id.btn_zoom_add)
                .dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        ptz.hide();
        JSONArray sent = device("UM0001").getJSONArray("ptz");
        // The stub appends each command in order, giving four entries for two presses.
        assertEquals("[{\"code\":9,\"speed\":6},{\"code\":0,\"speed\":0},"
                + "{\"code\":13,\"speed\":6},{\"code\":0,\"speed\":0}]", sent.toJSONString());
        assertEquals(View.GONE, panel.getVisibility());
    }

    @Test
    public void talkOpensTheChosenTypeAndSendsTheMicrophoneWhileHeld() throws Exception {
        playList("104");
        waitForStates(layout.canvas, 2);
        // Talk is opened on the channel's dev_ch_no with type 2, which the stub reports back as
        // its talk type.
        layout.setPPTNoRecorderCollect(node("104").dev_ch_no, 2);
        // SetRecorder switches the microphone on and off while talk stays open; setPPT(false) then
        // closes talk itself.
        layout.SetRecorder(true);
        JSONObject talk = device("UM0002").getJSONObject("talk");
        assertTrue(talk.getBooleanValue("on"));
        assertEquals(2, talk.getIntValue("type"));
        assertTrue(talk.getBooleanValue("mic"));
        layout.SetRecorder(false);
        assertFalse(talk.getBooleanValue("mic"));
        layout.setPPT(false);
        assertFalse(layout.isPPT());
        assertFalse(device("UM0002").getJSONObject("talk").getBooleanValue("on"));
    }

    @Test
    public void alarmOutputsAreReadAndSetAndAFailedSetKeepsTheState() throws Exception {
        // Uses the real home screen: tab title3 holds the live list, and the Cam1 row appears once
        // the list is filled.
        AcMain home = Robolectric.buildActivity(AcMain.class, new Intent(app, AcMain.class)).setup().get();
        final ListView list = (ListView) StartJobsTest.tab(home, R.id.title3).getView().findViewById(R.id.lvLive);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return StartJobsTest.rows(list).contains("Cam1");
            }
        });
        StartJobsTest.tapRow(list, "Cam1");
        waitForStates(home.getPlayLayout().canvas, 2);
        // Opens the alarm output list, whose two rows read auto and close before anything is set.
        home.findViewById(R.id.playview_alarm_output).performClick();
        final RecyclerView recycler = home.findViewById(R.id.recycler);
        assertEquals(Arrays.asList(host.getString(R.string.live_output_auto), host.getString(R.string.live_output_close)),
                outputs(recycler));
        // Setting output 1 open succeeds, and the row text follows.
        chooseForOutputOne(recycler, R.id.mv_open, R.string.modify_success);
        assertEquals(host.getString(R.string.live_output_open), outputs(recycler).get(0));
        // Taking the device offline makes the next set fail with connect_fail.
        device("UM0001").put("online", false);
        chooseForOutputOne(recycler, R.id.mv_close2, R.string.connect_fail);
        // Reopening the menu shows open still active: the failed set left the output as it was.
        recycler.getChildAt(0).performClick();
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.mv_open).isActivated());
    }

    @Test
    public void talkTypeChooserCancelsOnceOnBackAndIsRestoredWithItsItems() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.RECORD_AUDIO");
        // The device gets version 540 and both Talk_Local and Talk_Radio entries under 109 before
        // the home screen is built; with these, tapping talk opens the type chooser the test waits
        // for.
        device("UM0001").put("version", 540);
        device("UM0001").getJSONObject("functions").put("109", JSON.parseObject("{\"Talk_Local\": [1], \"Talk_Radio\": [1]}"));
        ActivityController<AcMain> c = Robolectric.buildActivity(AcMain.class, new Intent(app, AcMain.class)).setup();
        final ListView list = (ListView) StartJobsTest.tab(c.get(), R.id.title3).getView().findViewById(R.id.lvLive);
        waitFor(() -> StartJobsTest.rows(list).contains("Cam1"));
        StartJobsTest.tapRow(list, "Cam1");
        waitForStates(c.get().getPlayLayout().canvas, 2);
        c.get().findViewById(R.id.playview_cloud_talk).performClick();
        waitFor(() -> talkTypes(c.get()) != null);
        // a cancel puts the default controls back, page buttons included: once, as the key is released
        View pages = c.get().findViewById(R.id.layoutpageindicator);
        // While the chooser is shown the page buttons are hidden.
        assertEquals(View.GONE, pages.getVisibility());
        Dialog dialog = ((DialogFragment) talkTypes(c.get())).getDialog();
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(View.GONE, pages.getVisibility());
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertEquals(View.VISIBLE, pages.getVisibility());

        c.get().findViewById(R.id.playview_cloud_talk).performClick();
        waitFor(() -> talkTypes(c.get()) != null && ((DialogFragment) talkTypes(c.get())).getDialog() != null);
        c.recreate(); // as after the process was ended in the background: the chooser comes back from its saved state
        // Runs the restored fragments' pending work; the activity must not finish while bringing
        // the chooser back.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(c.get().isFinishing());
    }

    /** The talk type chooser the live tab shows over the player, or null. */
    static Object talkTypes(AcMain home) {
        // Looks one level down only: the chooser is a child fragment of a top-level tab, and the
        // first DialogFragment found is returned.
        for (Fragment tab : home.getSupportFragmentManager().getFragments()) {
            for (Fragment shown : tab.getChildFragmentManager().getFragments()) {
                if (shown instanceof DialogFragment) {
                    return shown;
                }
            }
        }
        return null;
    }

    /** The state texts of the alarm output rows once the device's answer filled them. */
    static List<String> outputs(final RecyclerView recycler) throws Exception {
        // Rows exist only once the adapter has items.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return recycler.getAdapter().getItemCount() > 0;
            }
        });
        // An explicit measure and layout at 1000 by 1000 pixels makes the RecyclerView create its
        // row views for getChildAt; only rows that fit in that height are read.
        recycler.measure(1000, 1000);
        recycler.layout(0, 0, 1000, 1000);
        List<String> texts = new ArrayList<String>();
        for (int i = 0; i < recycler.getChildCount(); i++) {
            texts.add(((TextView) recycler.getChildAt(i).findViewById(R.id.tv_enable)).getText().toString());
        }
        return texts;
    }

    /** Taps output 1, then the state in the menu it opens, and waits for the answer's toast. */
    void chooseForOutputOne(RecyclerView recycler, int state, final int toast) throws Exception {
        // Row 0 opens a menu dialog, so the latest dialog is that menu and holds the state button.
        recycler.getChildAt(0).performClick();
        ShadowDialog.getLatestDialog().findViewById(state).performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return host.getString(toast).equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }

    @Test
    public void aDelayedStopStopsLaterKeepsTheListToRestoreAndResumeReplays() throws Exception {
        playList("102", "104");
        VideoCanvas[] panes = layout.canvas;
        waitForStates(panes, 2, 2);
        // Asks for a stop 5000 ms of looper time ahead.
        layout.stopDelayed(true, 5000);
        // At 4000 ms the panes are still playing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4000));
        assertEquals(2, panes[0].getState());
        // Past 5000 ms both stop, yet the layout keeps the stopped list to bring back.
        waitForStates(panes, 4, 4);
        assertEquals(Arrays.asList(node("102"), node("104")), layout.getMemoryNodeList());
        // stopDelayed(false, 0) replays that list; a plain StopAll afterwards empties it.
        layout.stopDelayed(false, 0);
        waitForStates(panes, 2, 2);
        layout.StopAll();
        waitForStates(panes, 4, 4);
        assertTrue(layout.getMemoryNodeList().isEmpty());
    }

    /**
     * Every StateChangeListener callback but stateChange does nothing here, so a test subclass
     * needs only that one.
     */
    abstract static class Listener implements com.garlatia.entity.StateChangeListener {
        public void isMainStream(int index, int flag) {
        }

        public void isPlaying(int index, boolean playing) {
        }

        public void isRecord(int index, boolean recording) {
        }

        public void isTalk(int index, boolean talking) {
        }

        public void isAudio(int index, boolean audio) {
        }

        public void showControlBtn(int index, boolean show) {
        }
    }
}
