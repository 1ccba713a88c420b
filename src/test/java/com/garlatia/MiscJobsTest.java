/*
 * Robolectric tests that drive screens and helpers of the app against a seeded stub backend:
 * traffic statistics, the about and update screen, account info, registration, password recovery,
 * the server list, demo playback, the HLS stub decoder, local settings and super-password lookup.
 * Most tests call seed with a JSON document, build an activity, click its views, then either idle
 * the main looper or poll with idleUntil until background work has posted its result. The tests
 * share global state such as AppConfig fields, PrefUtils values, StubStore data and files on
 * emulated storage, so each test sets what it needs before building its activity.
 */
package com.garlatia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.garlatia.TestSupport.idleUntil;
import static com.garlatia.TestSupport.seed;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.Player.Core.PlayerClient;
import com.Player.Core.PlayerCore;
import com.Player.StubStore;
import com.Player.web.response.ResponseCommon;
import com.Player.web.websocket.ClientCore;
import com.eyeview.R;
import com.garlatia.fragment.FindSuperPasswordFragment;
import com.garlatia.ui.wheelview.WheelView;
import com.garlatia.utils.AppConfig;
import com.garlatia.utils.CacheUtil;
import com.garlatia.utils.PrefUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class MiscJobsTest {

    /**
     * Reads the text of a view by id; it throws ClassCastException if the view is not a TextView
     * and NullPointerException if the id is not in the layout.
     */
    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Each stored counter is shown with the bytes of the current session added: 3M + 512K gives
     * 3.5M, 20M + 512K gives 20.5M and 2048K + 512K gives 2.5M.
     */
    @Test
    public void statisticsShowTrafficAndStayZeroAfterClear() {
        AppMain app = (AppMain) RuntimeEnvironment.getApplication();
        PrefUtils.putLong(app, "day_data", 3L * 1024 * 1024);
        PrefUtils.putLong(app, "month_data", 20L * 1024 * 1024);
        PrefUtils.putLong(app, "history_data", 2048L * 1024);
        // The session's played bytes show alone as 512K and are also added to each stored total.
        app.setPlayedBytes(512L * 1024);
        AcStatistics a = Robolectric.buildActivity(AcStatistics.class).setup().get();
        assertEquals("512K", text(a, R.id.tv_data));
        assertEquals("3.5M", text(a, R.id.tv_data_today));
        assertEquals("20.5M", text(a, R.id.tv_data_month));
        assertEquals("2.5M", text(a, R.id.tv_data_history));
        a.findViewById(R.id.btn_clear).performClick();
        // Confirming the alert triggers the clear; the looper must be idled before its effect on
        // the open screen can be checked.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The cleared screen shows a bare "0", but a freshly opened screen formats the stored zero
        // as "0K", so both forms are asserted.
        assertEquals("0", text(a, R.id.tv_data_today));
        AcStatistics again = Robolectric.buildActivity(AcStatistics.class).setup().get();
        assertEquals("0K", text(again, R.id.tv_data_today));
        assertEquals("0K", text(again, R.id.tv_data_month));
        assertEquals("0K", text(again, R.id.tv_data_history));
    }

    @Test
    public void aboutShowsVersionAndServerAndOpensTheAgreement() throws Exception {
        // The shown port comes from this seeded server entry, because setupHost below is given
        // port 0 yet the screen shows 8300.
        seed("{'servers': [{'name': 'Local', 'ip': '127.0.0.1', 'port': 8300}]}");
        ClientCore.getInstance().setupHost("127.0.0.1", 0, "", 1, "", "", "", "");
        // AcCheckUpdate reads AppConfig.versionName, so it is set here from the package before the
        // activity is built.
        AppConfig.versionName = CacheUtil.getVersionName(RuntimeEnvironment.getApplication()); // as at login
        AcCheckUpdate a = Robolectric.buildActivity(AcCheckUpdate.class).setup().get();
        assertEquals(a.getString(R.string.misc_version) + "1.0", text(a, R.id.version));
        assertEquals("Ser:127.0.0.1,8300", text(a, R.id.server));
        a.findViewById(R.id.tv_showpro).performClick();
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(AcProtocol.class.getName(), next.getComponent().getClassName());
        // The started intent is passed on to build the agreement screen, the same way the system
        // would launch it.
        Activity protocol = Robolectric.buildActivity(AcProtocol.class, next).setup().get();
        assertEquals(protocol.getString(R.string.misc_protocol_text), text(protocol, R.id.tv_text));
    }

    @Test
    public void accountInfoShowsEmailAndPhone() throws Exception {
        seed("{'accounts': [{'user': 'amy', 'password': 'p1', 'email': 'amy@example.com', 'phone': '5550123'}]}");
        AppConfig.accountId = "amy";
        final AcShowCountInformation a = Robolectric.buildActivity(AcShowCountInformation.class).setup().get();
        // The account lookup finishes asynchronously, so the fields are filled only after the
        // looper has run.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("amy", text(a, R.id.userId));
        assertEquals("amy@example.com", text(a, R.id.e_mail));
        assertEquals("5550123", text(a, R.id.phone));
    }

    @Test
    public void accountInfoOfAnUnknownUserCloses() throws Exception {
        seed("{'accounts': []}");
        AppConfig.accountId = "nobody";
        AcShowCountInformation a = Robolectric.buildActivity(AcShowCountInformation.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // An unknown account id makes the screen finish itself, and its email field is left empty.
        assertTrue(a.isFinishing());
        assertEquals("", text(a, R.id.e_mail));
    }

    @Test
    public void serverListShowsTheServers() throws Exception {
        seed("{'servers': [{'name': 'Local', 'ip': '127.0.0.1', 'port': 8300},"
                + " {'name': 'Spare', 'ip': '127.0.0.1', 'port': 8301}]}");
        AcServerMangaer a = Robolectric.buildActivity(AcServerMangaer.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = a.findViewById(R.id.lv_servers);
        assertEquals(2, list.getAdapter().getCount());
        // Each list item is the server name, two spaces, then ip:port.
        assertEquals("Spare  127.0.0.1:8301", list.getAdapter().getItem(1));
    }

    @Test
    public void updateCheckSaysItIsTheLatestOrPromptsAndDownloads() throws Exception {
        // A 20000-byte file of zeros acts as the download, and its URI goes into the seeded url so
        // the update is fetched from local disk.
        File apk = File.createTempFile("update", ".apk");
        apk.deleteOnExit();
        Files.write(apk.toPath(), new byte[20000]);
        seed("{'app_version': {'version_code': 1, 'version': 'v3.0', 'require': 1,"
                + " 'message': 'Version 3.0 is out', 'url': '" + apk.toURI() + "', 'file': 'eyeview.apk'}}");
        final AcCheckUpdate a = Robolectric.buildActivity(AcCheckUpdate.class).setup().get();
        assertEquals("Check for updates", ((TextView) a.findViewById(R.id.check_version)).getText().toString());
        a.findViewById(R.id.check_version).performClick();
        idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                // With version_code 1 the check reports that no update is available and shows a
                // toast but no dialog.
                return a.getString(R.string.version_noupdata).equals(ShadowToast.getTextOfLatestToast());
            }
        });
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        // The seeded data is edited in place so the second check sees version_code 2 and offers
        // the update.
        StubStore.data().getJSONObject("app_version").put("version_code", 2);
        a.findViewById(R.id.check_version).performClick();
        idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return ShadowAlertDialog.getLatestAlertDialog() != null;
            }
        });
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Version 3.0 is out", shadowOf(prompt).getMessage().toString());
        assertEquals("Update", prompt.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        // Accepting the update shows a progress dialog at once, while the download runs in the
        // background.
        prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // not signed as this app, so the downloaded file is refused at install
        idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return a.getString(R.string.update_fail).equals(ShadowToast.getTextOfLatestToast());
            }
        });
        File got = new File(Environment.getExternalStorageDirectory(), "eyeview.apk");
        // The download is saved under the seeded file name in external storage and must match the
        // source byte for byte.
        assertTrue(Arrays.equals(Files.readAllBytes(apk.toPath()), Files.readAllBytes(got.toPath())));
        // After the failed install the update screen finishes itself.
        assertTrue(a.isFinishing());
    }

    @Test
    public void registeredAccountLogsIn() throws Exception {
        seed("{'accounts': []}");
        ActivityController<AcRegister> c = Robolectric.buildActivity(AcRegister.class).setup();
        AcRegister a = c.get();
        ((EditText) a.findViewById(R.id.et_user)).setText("bob");
        ((EditText) a.findViewById(R.id.et_password)).setText("s3cret");
        ((EditText) a.findViewById(R.id.et_password_again)).setText("s3cret");
        ((EditText) a.findViewById(R.id.et_email)).setText("bob@example.com");
        a.findViewById(R.id.btn_register).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(a.isFinishing());
        // The registered name is returned to the caller in the result intent under the key "name".
        assertEquals("bob", shadowOf(a).getResultIntent().getStringExtra("name"));
        final int[] code = new int[1];
        // Logging in through ClientCore proves the account really exists in the stub backend; the
        // handler records the status code from the response header.
        ClientCore.getInstance().loginServerAtUserId("", "bob", "s3cret", new Handler() {
            @Override
            public void handleMessage(Message msg) {
                code[0] = ((ResponseCommon) msg.obj).h.e;
            }
        });
        shadowOf(Looper.getMainLooper()).idle();
        // 200 is the status the stub backend answers with for a successful login.
        assertEquals(200, code[0]);
    }

    @Test
    public void registeringATakenNameIsRefused() throws Exception {
        seed("{'accounts': [{'user': 'bob', 'password': 'x'}]}");
        AcRegister a = Robolectric.buildActivity(AcRegister.class).setup().get();
        ((EditText) a.findViewById(R.id.et_user)).setText("bob");
        ((EditText) a.findViewById(R.id.et_password)).setText("y");
        ((EditText) a.findViewById(R.id.et_password_again)).setText("y");
        a.findViewById(R.id.btn_register).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(a.getString(R.string.misc_user_exists), ShadowToast.getTextOfLatestToast());
        // A refused registration leaves the screen open so the user can pick another name.
        assertTrue(!a.isFinishing());
    }

    @Test
    public void passwordRecoveryReportsTheServersAnswer() throws Exception {
        seed("{'accounts': [{'user': 'amy', 'password': 'p1', 'email': 'amy@example.com'}]}");
        // The user name arrives as the "user" intent extra, and recovery checks the typed email
        // against that account.
        AcForgetPassword a = Robolectric.buildActivity(AcForgetPassword.class,
                new Intent().putExtra("user", "amy")).setup().get();
        ((EditText) a.findViewById(R.id.et_email)).setText("other@example.com");
        a.findViewById(R.id.btn_send).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // A wrong email is reported in the result text and nothing is sent.
        assertEquals(a.getString(R.string.misc_email_mismatch), text(a, R.id.tv_result));
        ((EditText) a.findViewById(R.id.et_email)).setText("amy@example.com");
        a.findViewById(R.id.btn_send).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(a.getString(R.string.misc_password_sent), text(a, R.id.tv_result));
        // A matching email adds one message to the stub outbox, addressed to the account's email.
        assertEquals("amy@example.com", StubStore.array("outbox").getJSONObject(0).getString("to"));
    }

    /**
     * Writes an 8x8 PNG filled with one colour to a temporary file and returns its path, which
     * serves as a device thumbnail link.
     */
    static String png(int color) throws Exception {
        Bitmap b = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        b.eraseColor(color);
        File f = File.createTempFile("demo", ".png");
        f.deleteOnExit();
        FileOutputStream out = new FileOutputStream(f);
        b.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        return f.getPath();
    }

    /** A video frame (wide), not the square placeholder, is on the page. */
    static boolean frameShown(Activity a, int page) {
        Drawable d = ((ImageView) a.findViewById(page)).getDrawable();
        return d instanceof BitmapDrawable
                && ((BitmapDrawable) d).getBitmap().getWidth() > ((BitmapDrawable) d).getBitmap().getHeight();
    }

    @Test
    public void demoDevicesListWithThumbnailsAndPlayPageByPage() throws Exception {
        // Template of one demo device; String.format fills the camera id, the display name and the
        // thumbnail path.
        String dev = "{'iConnMode': 2, 'iVendorId': 0, 'sCameraId': 'D%d', 'sDevName': 'Demo %d', 'sShareName': 's',"
                + " 'sPicLink': '%s', 'sConnParam': ''}";
        seed("{'demo': {'stream_server': '127.0.0.1', 'stream_port': 8800, 'devices': ["
                + String.format(dev, 1, 1, png(Color.RED)) + "," + String.format(dev, 2, 2, png(Color.BLUE)) + "]}}");
        final AcTest a = Robolectric.buildActivity(AcTest.class).setup().get();
        final ListView list = a.findViewById(R.id.lvLive);
        // Thumbnails load in the background, so the test waits until both list rows exist and the
        // second bitmap has been decoded.
        idleUntil(() -> list.getAdapter().getCount() == 2 && a.deviceAdapter.bitmaps[1] != null);
        // The colours prove each thumbnail was decoded from its own file and stored at its row
        // index.
        assertEquals(Color.RED, a.deviceAdapter.bitmaps[0].getPixel(0, 0));
        assertEquals(Color.BLUE, a.deviceAdapter.bitmaps[1].getPixel(0, 0));
        // The list is given a size before getView is called so rows can be built for it.
        list.layout(0, 0, 480, 800);
        assertEquals("Demo 2", ((TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.show_name)).getText());

        shadowOf(list).performItemClick(0);
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(AcTestPlay.class.getName(), next.getComponent().getClassName());
        ActivityController<AcTestPlay> c = Robolectric.buildActivity(AcTestPlay.class, next).setup();
        final AcTestPlay play = c.get();
        // Playback starts asynchronously; the wait ends only when the player reports playing and a
        // wide video frame has replaced the square placeholder on page 0.
        idleUntil(() -> play.player.GetPlayerState() == PlayerCore.STATE_PLAYING && frameShown(play, 0));
        assertEquals("Demo 1", text(play, R.id.tv_title));
        ((ViewPager) play.findViewById(R.id.guidePages)).setCurrentItem(1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Demo 2", text(play, R.id.tv_title));
        idleUntil(() -> play.player.GetPlayerState() == PlayerCore.STATE_PLAYING && frameShown(play, 1));
        PlayerClient made = play.p2pClient;
        // While playing, the P2P client reports connection state 2.
        assertEquals(2, made.QueryP2pServerConnState());
        c.destroy();
        // Destroying the activity makes the P2P client disconnect, which shows as state 0 once its
        // background work has finished.
        idleUntil(() -> made.QueryP2pServerConnState() == 0);
    }

    @Test
    public void demoPlayLeftBeforeTheServerAnswersStartsNoPlayback() throws Exception {
        seed("{'demo': {'stream_server': '127.0.0.1', 'stream_port': 8800, 'devices': [{'iConnMode': 2, 'iVendorId': 0,"
                + " 'sCameraId': 'D1', 'sDevName': 'Demo 1', 'sShareName': 's', 'sPicLink': '" + png(Color.RED) + "', 'sConnParam': ''}]}}");
        final AcTest a = Robolectric.buildActivity(AcTest.class).setup().get();
        final ListView list = a.findViewById(R.id.lvLive);
        idleUntil(() -> list.getAdapter().getCount() == 1);
        shadowOf(list).performItemClick(0);
        // Only create is run, then the activity is destroyed at once, so the server's answer
        // arrives after the screen is gone.
        ActivityController<AcTestPlay> c = Robolectric.buildActivity(AcTestPlay.class, shadowOf(a).getNextStartedActivity()).create();
        c.destroy();
        // The pause gives the background request time to answer, and the idle then delivers any
        // posted result.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        int state = c.get().player.GetPlayerState();
        // The late answer must not start playback: the player stays ready or stopped, and the
        // message shows the actual state if not.
        assertTrue(String.valueOf(state), state == PlayerCore.STATE_READY || state == PlayerCore.STATE_STOPPED);
    }

    @Test
    public void emptyDemoListSaysNoData() throws Exception {
        seed("{'demo': {'stream_server': '127.0.0.1', 'stream_port': 8800, 'devices': []}}");
        final AcTest a = Robolectric.buildActivity(AcTest.class).setup().get();
        // The empty list is reported by a toast, which is waited for because the list loads in the
        // background.
        idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(a.getString(R.string.nodataerro), ShadowToast.getTextOfLatestToast());
    }

    /**
     * Writes the given text as ISO-8859-1 bytes, so each character becomes exactly one byte, to a
     * temporary file the HLS decoder can open.
     */
    static File hls(String frames) throws Exception {
        File f = File.createTempFile("hls", ".stub");
        f.deleteOnExit();
        Files.write(f.toPath(), frames.getBytes(StandardCharsets.ISO_8859_1));
        return f;
    }

    @Test
    public void hlsDecodeReadsFramesInOrderAndSeeks() throws Exception {
        // After the header line, each frame line is a type (V or A), a pts and a byte count,
        // followed by that many data bytes; the video frames here are pts 0 "abc", 40 "d", 1000
        // "e" and 2000 "f", and the audio frames pts 20 "xy" and 1020 "z".
        File f = hls("HLSSTUB 1 25 2 8000\nV 0 3\nabcA 20 2\nxyV 40 1\ndV 1000 1\neA 1020 1\nzV 2000 1\nf");
        PlayerCore player = new PlayerCore(RuntimeEnvironment.getApplication());
        // ThreadisTrue keeps the decoding thread alive; setting it to false at the end makes the
        // thread stop.
        player.ThreadisTrue = true;
        com.video.hls.HlsDecode decode = com.video.hls.HlsDecode.Initiaze(player, "file://" + f.getPath());
        // The audio sample rate comes from the last field of the header line.
        assertEquals(8000, decode.GetMediaInfo().iAudioSampleRate);
        player.IsPausing = true;
        assertNull(decode.GetNextVideoFrame()); // starts the decoding thread, paused
        player.IsPausing = false;
        // until the thread has queued the whole file: both audio frames and the end mark
        java.util.List<?> audioQueue = org.robolectric.util.ReflectionHelpers.getField(decode, "audioFrames");
        idleUntil(() -> audioQueue.size() >= 3);
        // Pausing before the reads keeps the thread from changing the queues while they are
        // drained; the short sleep lets it reach the pause.
        player.IsPausing = true;
        Thread.sleep(100);
        int[] videoPts = {0, 40, 1000, 2000};
        // Video frames come out in file order with encode type 0 and the frame rate of 25 from the
        // header.
        for (int pts : videoPts) {
            com.Player.Source.TSourceFrame v = decode.GetNextVideoFrame();
            assertEquals(pts, v.iPTS);
            assertEquals(0, v.EncodeType);
            assertEquals(25, v.iVideoFrameRate);
        }
        assertNull(decode.GetNextVideoFrame());
        // GetiPTS reports the pts of the last video frame handed over, here 2000.
        assertEquals(2000, decode.GetiPTS());
        com.Player.Source.TSourceFrame audio = decode.GetNextAudioFrame();
        assertEquals("xy", new String(audio.iData, StandardCharsets.ISO_8859_1));
        // Audio frames carry encode type 15, and their data is exactly the bytes after the frame
        // line.
        assertEquals(15, audio.EncodeType);
        assertEquals(1020, decode.GetNextAudioFrame().iPTS);
        // The third audio entry is the end mark, which has frame flag 2.
        assertEquals(2, decode.GetNextAudioFrame().iFrameFlag);

        // Seek(1) makes the decoder continue from the video frame at pts 1000, data "e", once the
        // thread is unpaused.
        decode.Seek(1);
        player.IsPausing = false;
        final com.Player.Source.TSourceFrame[] got = new com.Player.Source.TSourceFrame[1];
        idleUntil(() -> (got[0] = decode.GetNextVideoFrame()) != null);
        assertEquals(1000, got[0].iPTS);
        assertEquals("e", new String(got[0].iData, StandardCharsets.ISO_8859_1));
        player.ThreadisTrue = false;
        // After the thread stops, the decoder's handle drops to 0.
        idleUntil(() -> decode.GetHandle() == 0);
    }

    @Test
    public void hlsDecodeHandsOverEveryFrameWhileItsThreadQueuesMore() throws Exception {
        // 100000 alternating frames with one byte each: even pts are video and odd pts are audio,
        // so video runs 0 to 99998 and audio 1 to 99999.
        int n = 100000;
        StringBuilder frames = new StringBuilder("HLSSTUB 1 25 2 8000\n");
        for (int i = 0; i < n; i++) {
            frames.append(i % 2 == 0 ? "V " : "A ").append(i).append(" 1\nx");
        }
        PlayerCore player = new PlayerCore(RuntimeEnvironment.getApplication());
        player.ThreadisTrue = true;
        com.video.hls.HlsDecode decode = com.video.hls.HlsDecode.Initiaze(player, "file://" + hls(frames.toString()).getPath());
        player.IsPausing = true;
        assertNull(decode.GetNextVideoFrame()); // starts the decoding thread; let the queues grow
        player.IsPausing = false;
        Thread.sleep(100);
        int[] next = {0, 1}; // the pts each queue hands over next: video even, audio odd
        long end = System.currentTimeMillis() + 20000;
        // Both queues are drained while the thread is still filling them, and every frame must
        // arrive in order with none skipped; the 20-second deadline ends the loop if frames stop
        // coming.
        while ((next[0] < n || next[1] < n + 1) && System.currentTimeMillis() < end) {
            com.Player.Source.TSourceFrame[] got = {decode.GetNextVideoFrame(), decode.GetNextAudioFrame()};
            for (int q = 0; q < 2; q++) {
                // End marks, with frame flag 2, are not counted.
                if (got[q] != null && got[q].iFrameFlag != 2) {
                    assertEquals(next[q], got[q].iPTS);
                    next[q] += 2;
                }
            }
        }
        // The thread is stopped before the assertions so it does not keep running if they fail.
        player.ThreadisTrue = false;
        // A complete run leaves each counter two past its last pts: 99998 + 2 = 100000 for video
        // and 99999 + 2 = 100001 for audio.
        assertEquals(n, next[0]);
        assertEquals(n + 1, next[1]);
    }

    @Test
    public void hlsDecodeOfAMissingOrForeignFileHasNoHandle() throws Exception {
        PlayerCore player = new PlayerCore(RuntimeEnvironment.getApplication());
        // A path that does not exist, and a file without the stub header line, both yield a
        // decoder whose handle is 0.
        assertEquals(0, com.video.hls.HlsDecode.Initiaze(player, "/nonexistent/x.m3u8").GetHandle());
        File f = hls("#EXTM3U\n");
        assertEquals(0, com.video.hls.HlsDecode.Initiaze(player, f.getPath()).GetHandle());
    }

    @Test
    public void localSettingsKeepPtzStepAndToggles() throws Exception {
        // Deleting the settings file makes the screen start from its defaults, with a PTZ step of
        // 4.
        new File("/sdcard/NewUMEye/setting.dat").delete();
        Activity a = Robolectric.buildActivity(AcNativeSetting.class).setup().get();
        assertEquals("4", text(a, R.id.tv_ptz));
        a.findViewById(R.id.layout_ptz).performClick();
        Dialog ptz = ShadowDialog.getLatestDialog();
        ((WheelView) ptz.findViewById(R.id.ptz)).setCurrentItem(6);
        ptz.findViewById(R.id.btn_sure).performClick();
        assertEquals("7", text(a, R.id.tv_ptz));
        a.findViewById(R.id.cbwurao).performClick();
        a.findViewById(R.id.cbvoice).performClick();
        // Each toggle is clicked once, and the reopened screen shows all three as checked, so each
        // change is saved.
        a.findViewById(R.id.tg_scale_screen).performClick();
        Activity again = Robolectric.buildActivity(AcNativeSetting.class).setup().get();
        assertEquals("7", text(again, R.id.tv_ptz));
        // The PTZ step is also stored in preferences under "progresslength".
        assertEquals(7, PrefUtils.getInt(again, "progresslength", 0));
        assertTrue(((ToggleButton) again.findViewById(R.id.cbwurao)).isChecked());
        assertTrue(((ToggleButton) again.findViewById(R.id.cbvoice)).isChecked());
        assertTrue(((ToggleButton) again.findViewById(R.id.tg_scale_screen)).isChecked());
    }

    @Test
    public void superPasswordFromAScannedCode() throws Exception {
        seed("{'super_passwords': [{'mac': '00:11:22:33:44:55', 'super_password': '778899'}]}");
        // With the camera permission granted, the find button goes straight to the scanner
        // activity for a result.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        FindSuperPasswordFragment f = new FindSuperPasswordFragment();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, f).commitNow();
        host.findViewById(R.id.bt_find_sup_pwd).performClick();
        assertEquals(CustomCaptureActivity.class.getName(),
                shadowOf(host).getNextStartedActivityForResult().intent.getComponent().getClassName());
        // The scanned code is JSON whose type picks the answer; its dashed MAC must match the
        // seeded colon-separated MAC.
        String code = "{'type': %d, 'mac': '00-11-22-33-44-55', 'time': '1700000000', 'email': 'me@example.com',"
                + " 'area': '+1', 'phone': '5550100'}";
        // The test passes the scan text to handleScanResult directly, as the scanner would, after
        // turning the single quotes into JSON double quotes.
        f.handleScanResult(String.format(code, 0).replace('\'', '"'));
        shadowOf(Looper.getMainLooper()).idle();
        // Type 0 shows the seeded super password itself.
        assertEquals("778899", text(host, R.id.tv_result));
        f.handleScanResult(String.format(code, 1).replace('\'', '"'));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(host.getString(R.string.sup_pwd_send_email), text(host, R.id.tv_result));
        assertEquals("me@example.com", StubStore.array("outbox").getJSONObject(0).getString("to"));
        // Type 1 emails the password, and the mail text holds the MAC with its separators removed.
        assertTrue(StubStore.array("outbox").getJSONObject(0).getString("text").contains("001122334455"));
        f.handleScanResult(String.format(code, 2).replace('\'', '"'));
        shadowOf(Looper.getMainLooper()).idle();
        // Type 2 reports that the password is sent by text message instead.
        assertEquals(host.getString(R.string.sup_pwd_send_message), text(host, R.id.tv_result));
    }

    @Test
    public void superPasswordOfABadOrUnknownCode() throws Exception {
        seed("{'super_passwords': []}");
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        FindSuperPasswordFragment f = new FindSuperPasswordFragment();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, f).commitNow();
        f.handleScanResult("not a device code");
        // Text that is not JSON is rejected at once, with no looper idle needed before the check.
        assertEquals(host.getString(R.string.qr_code_parsing_error), text(host, R.id.tv_result));
        f.handleScanResult("{\"type\": 0, \"mac\": \"AA:BB:CC:DD:EE:FF\"}");
        shadowOf(Looper.getMainLooper()).idle();
        // A well-formed code whose MAC has no stored password shows the failure message after the
        // lookup returns.
        assertEquals(host.getString(R.string.get_pwd_send_failed), text(host, R.id.tv_result));
    }
}
