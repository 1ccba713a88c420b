/*
 * Robolectric tests for the playback screens and the recording-search screens, run against a stub
 * store filled from the SEED JSON. Before each test, seed() loads that JSON, logs in as its user,
 * reloads the node list, points the snapshot folder at a fresh temporary folder and clears the
 * static search results that carry data from one screen to the next. Each test builds an activity,
 * or hosts a fragment, clicks its views, follows the started intent into the next screen and runs
 * the main looper until an asynchronous result shows, such as a toast or a rendered frame. A pane
 * is tied to its device by colour: assertPlays checks that the top-left pixel of the shown frame
 * is the colour the seed gives that device.
 */
package com.garlatia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.garlatia.TestSupport.idleUntil;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.Player.StubStore;
import com.Player.Source.TDateTime;
import com.Player.Source.TVideoFile;
import com.Player.web.websocket.ClientCore;
import com.draveza.PayDraveZaActivity;
import com.eyeview.R;
import com.garlatia.adapter.DeviceListAdapter;
import com.garlatia.entity.Config;
import com.garlatia.entity.PlayBackLayout;
import com.garlatia.entity.PlayNode;
import com.garlatia.entity.VideoCanvas;
import com.garlatia.entity.VideoListResult;
import com.garlatia.fragment.PlaybackFragment;
import com.garlatia.fragment.RemoteSearchFragment;
import com.garlatia.utils.NodeUtils;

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
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class PlaybackJobsTest {

    /**
     * A new folder for each test, which becomes the snapshot and recording folder, so the file
     * counts in playbackTabRecordsAndSnaps see only that test's files.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Fields shared by both camera nodes: the loopback address, the admin user with an empty
     * password, one channel and state 1. The fragment is spliced into each camera entry of SEED,
     * so the two cameras differ only in id, name, umid and port.
     */
    static final String NODE = "\"node_type\": 2, \"dev_type\": 1, \"conn_mode\": 2, \"ip\": \"127.0.0.1\","
            + " \"dev_user\": \"admin\", \"dev_password\": \"\", \"channels\": 1, \"channel\": 0, \"state\": 1";
    /**
     * One account with a folder node 101 holding cameras 102 (Cam1, UM0001) and 103 (Cam2,
     * UM0002), a pay server at loopback port 8080, and recordings on 2024-05-01. UM0001 (colour
     * #3366CC) has 10:00-10:10 with alarm_event 1 and 12:00:00-12:00:01 without it. UM0002 (colour
     * #339966) has 10:02-10:04. The tests depend on these ranges: 09:00-13:00 at event position 1
     * lists only the 10:00 file, and 13:00-14:00 and 15:00-16:00 hold nothing.
     */
    static final String SEED = "{\"accounts\": [{\"user\": \"demo\", \"password\": \"123456\", \"area\": \"\","
            + " \"nodes\": [{\"node_id\": \"101\", \"parent_id\": \"0\", \"name\": \"Home\", \"node_type\": 0},"
            + " {\"node_id\": \"102\", \"parent_id\": \"101\", \"name\": \"Cam1\", \"umid\": \"UM0001\", \"port\": 34567, " + NODE + "},"
            + " {\"node_id\": \"103\", \"parent_id\": \"101\", \"name\": \"Cam2\", \"umid\": \"UM0002\", \"port\": 34568, " + NODE + "}]}],"
            + " \"pay_server\": {\"ip\": \"http://127.0.0.1\", \"port\": 8080},"
            + " \"devices\": [{\"umid\": \"UM0001\", \"ip\": \"127.0.0.1\", \"port\": 34567, \"color\": \"#3366CC\","
            + " \"recordings\": [{\"channel\": 0, \"start\": \"2024-05-01 10:00:00\", \"end\": \"2024-05-01 10:10:00\","
            + " \"file\": \"UM0001_0_100000.h264\", \"size\": 2097152, \"type\": 0, \"alarm_event\": 1},"
            + " {\"channel\": 0, \"start\": \"2024-05-01 12:00:00\", \"end\": \"2024-05-01 12:00:01\","
            + " \"file\": \"UM0001_0_120000.h264\", \"size\": 4096, \"type\": 0}]},"
            + " {\"umid\": \"UM0002\", \"ip\": \"127.0.0.1\", \"port\": 34568, \"color\": \"#339966\","
            + " \"recordings\": [{\"channel\": 0, \"start\": \"2024-05-01 10:02:00\", \"end\": \"2024-05-01 10:04:00\","
            + " \"file\": \"UM0002_0_100200.h264\", \"size\": 1048576, \"type\": 0}]}]}";

    /**
     * The running application whose node list seed() reloads; playOne looks nodes up through it,
     * and the restore test reads and resets its played-byte counter.
     */
    AppMain app;

    /**
     * Seeds the store, logs in as the seeded user and then reloads the node list, in that order,
     * so the node list that adapters and NodeUtils.findPlayNode read is built from the seeded
     * account.
     */
    @Before
    public void seed() throws Exception {
        TestSupport.seed(SEED);
        ClientCore.getInstance().loginServerAtUserId("", "demo", "123456", null);
        app = (AppMain) RuntimeEnvironment.getApplication();
        NodeUtils.reloadNodeList(app.getPlayerClient(), app);
        // The trailing slash matters because the value is used as a folder prefix for the files
        // that the record and snap buttons write.
        Config.UserImageDir = tmp.newFolder("media").getPath() + "/";
        // These static lists and the selected file outlive a test within one run. Clearing them
        // stops results planted by foundFilePlaysUntilItsEnd or remoteSearchListPlaysATappedFile
        // from showing up in another test, for example in the empty-list check of
        // remoteSearchListPlaysATappedFile.
        RemoteSearchFragment.searchResults = null;
        AcRemoteSearch.searchResults = null;
        AcRemoteSearchList.selectedFile = null;
    }

    /** Runs the main looper, its clock moving on 100 ms a round, until done holds. */
    static void waitFor(Callable<Boolean> done) throws Exception {
        idleUntil(100, done);
    }

    /**
     * Only the date, hour and minute are set, always on 2024-05-01, the day of every seeded
     * recording; the other fields keep the values a new TDateTime has.
     */
    static TDateTime time(int hour, int minute) {
        TDateTime t = new TDateTime();
        t.iYear = 2024;
        t.iMonth = 5;
        t.iDay = 1;
        t.iHour = hour;
        t.iMinute = minute;
        return t;
    }

    /**
     * setup() takes the host activity through create, start and resume, and commitNow attaches the
     * fragment synchronously, so the fragment's views can be found as soon as this returns.
     */
    static FragmentActivity host(Fragment fragment) {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        return host;
    }

    /** Expands the device list of a search screen and taps the named device. */
    static void pickDevice(View root, String name) {
        // The header click comes first because the device list is collapsed until it is tapped.
        root.findViewById(R.id.list_header).performClick();
        ListView list = root.findViewById(R.id.lv_device);
        // The list has header or footer views, so its adapter is a HeaderViewListAdapter wrapper;
        // unwrapping it gives positions that match the DeviceListAdapter items.
        DeviceListAdapter adapter = (DeviceListAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        // Every row whose name matches is clicked; if none matches, nothing is clicked.
        for (int i = 0; i < adapter.getCount(); i++) {
            if (((PlayNode) adapter.getItem(i)).getName().equals(name)) {
                adapter.getView(i, null, list).performClick();
            }
        }
    }

    /** Runs the search fragment over a range of 2024-05-01 for the event type at position event (0 = all). */
    FragmentActivity searchFragment(String device, String start, String end, int event) {
        // The search screen is hosted in a bare activity, so the result screen it starts is caught
        // with shadowOf(host) and not opened.
        FragmentActivity host = host(new RemoteSearchFragment());
        View root = host.findViewById(R.id.search_btn).getRootView();
        // A null device skips picking entirely, so the search runs with no device chosen, which
        // recordSearchAsksForADevice relies on.
        if (device != null) {
            pickDevice(root, device);
        }
        ((EditText) root.findViewById(R.id.et_start)).setText("2024-05-01 " + start);
        ((EditText) root.findViewById(R.id.et_end)).setText("2024-05-01 " + end);
        ((Spinner) root.findViewById(R.id.sp_event)).setSelection(event);
        // The click only starts the search; the answer arrives later, so callers wait on the
        // looper for the result screen or for a toast.
        root.findViewById(R.id.search_btn).performClick();
        return host;
    }

    /**
     * Waits until child 0 of the canvas, the image, holds a drawable and child 1, the status
     * label, reads "Playing". Only then does it compare the frame's top-left pixel with the device
     * colour: a Cam1 pane must give Color.parseColor("#3366CC").
     */
    static void assertPlays(final VideoCanvas canvas, int color) throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return ((ImageView) canvas.getChildAt(0)).getDrawable() != null
                        && "Playing".equals(((TextView) canvas.getChildAt(1)).getText().toString());
            }
        });
        BitmapDrawable frame = (BitmapDrawable) ((ImageView) canvas.getChildAt(0)).getDrawable();
        assertEquals(color, frame.getBitmap().getPixel(0, 0));
    }

    /**
     * Both Cam1 recordings fall inside 09:00-13:00, but event position 1 keeps only the one with
     * alarm_event 1, so the result holds one row, UM0001_0_100000.h264. The wait peeks without
     * consuming; getNextStartedActivity then takes the intent.
     */
    @Test
    public void recordSearchListsTheRecordingsOfTheRangeAndEventType() throws Exception {
        final FragmentActivity host = searchFragment("Cam1", "09:00", "13:00", 1);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return shadowOf(host).peekNextStartedActivity() != null;
            }
        });
        Intent next = shadowOf(host).getNextStartedActivity();
        assertEquals(AcSearchRecordResult.class.getName(), next.getComponent().getClassName());
        Activity result = Robolectric.buildActivity(AcSearchRecordResult.class, next).setup().get();
        assertEquals("Cam1", ((TextView) result.findViewById(R.id.tvTitle)).getText().toString());
        ListView list = result.findViewById(R.id.lvResult);
        assertEquals(1, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("UM0001_0_100000.h264", ((TextView) row.findViewById(R.id.tv_file_name)).getText().toString());
    }

    /**
     * Cam1's later recording ends at 12:00:01, so 13:00-14:00 finds nothing and the search ends in
     * a toast, not in a result screen.
     */
    @Test
    public void recordSearchSaysWhenTheRangeHoldsNoRecording() throws Exception {
        searchFragment("Cam1", "13:00", "14:00", 0);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return "Not found record".equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }

    /**
     * No wait is needed: the range is refused before any search is sent, so the toast is already
     * there when the click returns.
     */
    @Test
    public void recordSearchRefusesAStartAfterTheEnd() {
        searchFragment("Cam1", "11:00", "09:00", 0);
        assertEquals("The start time is after the end time", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void recordSearchAsksForADevice() {
        searchFragment(null, "09:00", "11:00", 0);
        assertEquals("No device selected", ShadowToast.getTextOfLatestToast());
    }

    /**
     * The screen is opened for node 102, but picking Cam2 makes the started intent carry 103, so
     * the picked device wins. The times are set on the static fields after setup. The 10:00-10:30
     * range covers UM0002's 10:02-10:04 recording, and the #339966 pixel proves the pane plays
     * that device.
     */
    @Test
    public void remoteSearchPlaysTheRangeOfTheSelectedDevice() throws Exception {
        Activity search = Robolectric.buildActivity(AcRemoteSearch.class,
                new Intent().putExtra("currentId", "102").putExtra("title", "Cam1")).setup().get();
        pickDevice(search.findViewById(R.id.search_btn).getRootView(), "Cam2");
        AcRemoteSearch.startTime = time(10, 0);
        AcRemoteSearch.endTime = time(10, 30);
        search.findViewById(R.id.search_btn).performClick();
        Intent next = shadowOf(search).getNextStartedActivity();
        assertEquals("103", next.getStringExtra("currentId"));
        Activity play = Robolectric.buildActivity(AcRemotePlay.class, next).setup().get();
        assertEquals("Cam2", ((TextView) play.findViewById(R.id.tv_title)).getText().toString());
        assertPlays(((PlayBackLayout) play.findViewById(R.id.play_layout)).canvas[0], Color.parseColor("#339966"));
    }

    /**
     * The file matches the seeded 12:00:00-12:00:01 recording, so playback reaches its end after
     * one second and the label turns to "Stop". The planted static list and searchedDeviceId stand
     * in for a finished search; performItemClick with position 0 fires the list's item listener as
     * a tap would.
     */
    @Test
    public void foundFilePlaysUntilItsEnd() throws Exception {
        TVideoFile file = new TVideoFile();
        file.syear = file.eyear = 2024;
        file.smonth = file.emonth = 5;
        file.sday = file.eday = 1;
        file.shour = file.ehour = 12;
        file.esecond = 1;
        file.FileName = "UM0001_0_120000.h264";
        RemoteSearchFragment.searchResults = new ArrayList<TVideoFile>(Collections.singletonList(file));
        NodeUtils.searchedDeviceId = "102";
        Activity result = Robolectric.buildActivity(AcSearchRecordResult.class,
                new Intent().putExtra("deviceName", "Cam1")).setup().get();
        ((ListView) result.findViewById(R.id.lvResult)).performItemClick(null, 0, 0);
        Intent next = shadowOf(result).getNextStartedActivity();
        Activity vod = Robolectric.buildActivity(AcVod.class, next).setup().get();
        assertEquals("Cam1", ((TextView) vod.findViewById(R.id.tv_title)).getText().toString());
        final VideoCanvas canvas = ((PlayBackLayout) vod.findViewById(R.id.play_layout)).canvas[0];
        assertPlays(canvas, Color.parseColor("#3366CC"));
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return "Stop".equals(((TextView) canvas.getChildAt(1)).getText().toString());
            }
        });
    }

    /**
     * With no planted results, the list starts empty. A second screen, started after
     * AcRemoteSearch.searchResults is set to the 10:00-10:10 file, lists that file, and tapping it
     * opens AcRemotePlay on Cam1's colour.
     */
    @Test
    public void remoteSearchListPlaysATappedFile() throws Exception {
        Activity empty = Robolectric.buildActivity(AcRemoteSearchList.class,
                new Intent().putExtra("currentId", "102")).setup().get();
        assertEquals(0, ((ListView) empty.findViewById(R.id.lvLive)).getAdapter().getCount());

        TVideoFile file = new TVideoFile();
        file.syear = file.eyear = 2024;
        file.smonth = file.emonth = 5;
        file.sday = file.eday = 1;
        file.shour = file.ehour = 10;
        file.eminute = 10;
        file.FileName = "UM0001_0_100000.h264";
        AcRemoteSearch.searchResults = new ArrayList<TVideoFile>(Collections.singletonList(file));
        Activity list = Robolectric.buildActivity(AcRemoteSearchList.class,
                new Intent().putExtra("currentId", "102").putExtra("title", "Cam1")).setup().get();
        ((ListView) list.findViewById(R.id.lvLive)).performItemClick(null, 0, 0);
        Intent next = shadowOf(list).getNextStartedActivity();
        Activity play = Robolectric.buildActivity(AcRemotePlay.class, next).setup().get();
        assertPlays(((PlayBackLayout) play.findViewById(R.id.play_layout)).canvas[0], Color.parseColor("#3366CC"));
    }

    /**
     * Only position 1 is checked, and the returned "playList" holds just that node, Cam2, so
     * unchecked rows are left out and rows follow the seeded node order.
     */
    @Test
    public void addToPlayHandsBackTheLiveList() {
        Activity add = Robolectric.buildActivity(AcAddToPlay.class).setup().get();
        ListView list = add.findViewById(R.id.lv_device);
        list.setItemChecked(1, true);
        add.findViewById(R.id.btn_ok).performClick();
        List<PlayNode> nodes = (List<PlayNode>) shadowOf(add).getResultIntent().getSerializableExtra("playList");
        assertEquals("Cam2", nodes.get(0).getName());
        assertEquals(1, nodes.size());
    }

    /** Picks both cameras and 09:00-11:00 in AcAddToPlay, started from the tab as AcMain would. */
    AcAddToPlay pickPlayback(FragmentActivity host) {
        // The tab starts the picker for a result; taking that exact intent gives AcAddToPlay the
        // extras the tab sent. Start and end are set on the fields directly, bypassing the
        // pickers, and 09:00-11:00 covers a recording on both cameras.
        host.findViewById(R.id.menu_btn1).performClick();
        Intent started = shadowOf(host).getNextStartedActivityForResult().intent;
        AcAddToPlay add = Robolectric.buildActivity(AcAddToPlay.class, started).setup().get();
        add.startTime = time(9, 0);
        add.endTime = time(11, 0);
        ListView list = add.findViewById(R.id.lv_device);
        list.setItemChecked(0, true);
        list.setItemChecked(1, true);
        add.findViewById(R.id.btn_ok).performClick();
        return add;
    }

    /**
     * 15:00-16:00 holds no recording on Cam1, so the screen shows the toast and stays open for
     * another range instead of finishing.
     */
    @Test
    public void addToPlaySaysWhenNoDeviceHasRecordings() throws Exception {
        FragmentActivity host = host(new PlaybackFragment());
        host.findViewById(R.id.menu_btn1).performClick();
        final AcAddToPlay add = Robolectric.buildActivity(AcAddToPlay.class,
                shadowOf(host).getNextStartedActivityForResult().intent).setup().get();
        add.startTime = time(15, 0);
        add.endTime = time(16, 0);
        ((ListView) add.findViewById(R.id.lv_device)).setItemChecked(0, true);
        add.findViewById(R.id.btn_ok).performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return "Not found record".equals(ShadowToast.getTextOfLatestToast());
            }
        });
        assertFalse(add.isFinishing());
    }

    /**
     * The picker finishes only once recordings are found, hence the wait on isFinishing. Its
     * result extras are then passed to the tab by hand, because the bare host does not route
     * results. Two canvases must appear, one per picked camera, each showing its own colour. The
     * first stop button toggles pause on pane 0. Stop-all puts both panes in state 4, and a second
     * press resumes them. Sound turns audio on for pane 0, and the stub store's first device
     * records it a little later.
     */
    @Test
    public void playbackTabPlaysThePickedDevicesInPanes() throws Exception {
        final PlaybackFragment tab = new PlaybackFragment();
        FragmentActivity host = host(tab);
        final AcAddToPlay add = pickPlayback(host);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return add.isFinishing();
            }
        });
        Intent data = shadowOf(add).getResultIntent();
        tab.setPlayNodes((List<PlayNode>) data.getSerializableExtra("playNode"));
        tab.startPlayBackAll((TDateTime) data.getSerializableExtra("startDateTime"),
                (TDateTime) data.getSerializableExtra("endTDateTime"),
                (Integer) data.getSerializableExtra("tmpStreamType"),
                (List<VideoListResult>) data.getSerializableExtra("vedioList"));
        final PlayBackLayout layout = tab.playBackLayout;
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return layout.canvas.length == 2;
            }
        });
        assertEquals("Cam1", ((TextView) host.findViewById(R.id.tv_title)).getText().toString());
        assertPlays(layout.canvas[0], Color.parseColor("#3366CC"));
        assertPlays(layout.canvas[1], Color.parseColor("#339966"));

        host.findViewById(R.id.playview_cloud_stop).performClick();
        assertTrue(layout.canvas[0].player.IsPausing);
        host.findViewById(R.id.playview_cloud_stop).performClick();
        assertFalse(layout.canvas[0].player.IsPausing);

        host.findViewById(R.id.playview_cloud_stop_all).performClick();
        assertEquals(4, layout.canvas[0].getState());
        assertEquals(4, layout.canvas[1].getState());
        host.findViewById(R.id.playview_cloud_stop_all).performClick();
        assertPlays(layout.canvas[1], Color.parseColor("#339966"));

        host.findViewById(R.id.playview_cloud_sound).performClick();
        assertTrue(layout.canvas[0].isAudio());
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return Boolean.TRUE.equals(StubStore.array("devices").getJSONObject(0).getBoolean("audio"));
            }
        });
    }

    /** Plays Cam1 from 10:00 in the tab, as AcMain does for a single device. */
    PlaybackFragment playOne() throws Exception {
        // 10:00-10:10 is exactly UM0001's first recording. An empty VideoListResult is passed, and
        // the call returns only once pane 0 shows Cam1's colour.
        PlaybackFragment tab = new PlaybackFragment();
        host(tab);
        tab.addPlayNode(NodeUtils.findPlayNode(app.getPlayNodes(), "102"));
        tab.startPlayBack(time(10, 0), time(10, 10), 0, new VideoListResult());
        assertPlays(tab.playBackLayout.canvas[0], Color.parseColor("#3366CC"));
        return tab;
    }

    /**
     * The home activity is saved with the playback tab selected and destroyed, then rebuilt with
     * create only, so it never starts. Destroying it after the played-byte counter is set to 5
     * must bring the counter back to 0.
     */
    @Test
    public void homeRestoredOnThePlaybackTabAndClosedBeforeItStartsClosesCleanly() {
        ActivityController<AcMain> home = Robolectric.buildActivity(AcMain.class, new Intent(app, AcMain.class)).setup();
        StartJobsTest.tab(home.get(), R.id.title2);
        Bundle saved = new Bundle();
        home.pause().saveInstanceState(saved).stop().destroy();
        // the system brings the home back with its playback tab, and closes it again before it starts
        ActivityController<AcMain> restored = Robolectric.buildActivity(AcMain.class, new Intent(app, AcMain.class)).create(saved);
        app.setPlayedBytes(5);
        restored.destroy();
        assertEquals(0, app.getPlayedBytes());
    }

    /**
     * Marking the renewal as paid keeps the renewal dialog away, as paidDeviceGetsNoRenewalPrompt
     * shows. Recording must yield one file over 8192 bytes while still running. After recording
     * stops and a snapshot is taken there are two files, both starting with Cam1_: the .mp4 is
     * over 8192 bytes and the other is not empty.
     */
    @Test
    public void playbackTabRecordsAndSnaps() throws Exception {
        ClientCore.setRenewalPaidForTest(true);
        PlaybackFragment tab = playOne();
        View root = tab.getView();
        root.findViewById(R.id.btn_record).performClick();
        assertTrue(tab.playBackLayout.canvas[0].isRecording());
        final File dir = new File(Config.UserImageDir);
        idleUntil(() -> dir.listFiles().length == 1 && dir.listFiles()[0].length() > 8192);
        root.findViewById(R.id.btn_record).performClick();
        assertFalse(tab.playBackLayout.canvas[0].isRecording());
        root.findViewById(R.id.btn_snap).performClick();
        File[] files = new File(Config.UserImageDir).listFiles();
        assertEquals(2, files.length);
        for (File f : files) {
            assertTrue(f.getName(), f.getName().startsWith("Cam1_"));
            assertTrue(f.getName(), f.length() > (f.getName().endsWith(".mp4") ? 8192 : 0));
        }
        assertEquals("Snapshot saved", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Without the paid flag, starting playback shows the renewal dialog for UM0001, and confirming
     * it opens the pay page with that umid. A new query shows a new dialog. After cancel, a
     * further query adds no dialog, so the latest dialog is still the cancelled one.
     */
    @Test
    public void renewalPromptOpensThePayPageAndCancelSilencesItForTheDay() throws Exception {
        PlaybackFragment tab = playOne();
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertTrue(prompt.isShowing());
        assertEquals("ID: UM0001", ((TextView) prompt.findViewById(R.id.tv_umid)).getText().toString());
        prompt.findViewById(R.id.bt_confirm).performClick();
        Intent pay = shadowOf(tab.getActivity()).getNextStartedActivity();
        assertEquals(PayDraveZaActivity.class.getName(), pay.getComponent().getClassName());
        assertEquals("UM0001", pay.getStringExtra("umid"));

        tab.queryExpireState();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog again = ShadowDialog.getLatestDialog();
        assertTrue(again != prompt && again.isShowing());
        again.findViewById(R.id.bt_cancel).performClick();
        tab.queryExpireState();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowDialog.getLatestDialog() == again);
    }

    /**
     * With the paid flag set, no dialog of any kind appears while Cam1 starts playing.
     */
    @Test
    public void paidDeviceGetsNoRenewalPrompt() throws Exception {
        ClientCore.setRenewalPaidForTest(true);
        playOne();
        assertNull(ShadowDialog.getLatestDialog());
    }

    /**
     * The URL prefix is built from the seed's pay_server ip and port, followed by the pt and umid
     * extras. Nothing after the final "&" is checked.
     */
    @Test
    public void payPageOpensTheShopOfTheSeedServer() {
        Activity pay = Robolectric.buildActivity(PayDraveZaActivity.class, new Intent()
                .putExtra("umid", "UM0001").putExtra("channel", 1).putExtra("pt", "103")).setup().get();
        String url = shadowOf((android.webkit.WebView) pay.findViewById(R.id.webview)).getLastLoadedUrl();
        assertTrue(url, url.startsWith("http://127.0.0.1:8080/shopping/product.html?pt=103&uid=UM0001&"));
    }
}
