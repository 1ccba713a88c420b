/*
 * Runs the saved-media screens end to end over a temporary folder that Config.UserImageDir points
 * to. Each test writes its files first with picture() or recording(), opens AcImageList through
 * openList(), which waits until every thumbnail is loaded and each grid row exists, and then
 * clicks grid positions. The screen a click opens is built from the intent the list started, taken
 * by nextStarted(). Looper time moves on through idle() and waitFor(), while the vendor player's
 * own thread also needs real time to pass.
 */
package com.garlatia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static com.garlatia.TestSupport.idleUntil;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.eyeview.R;
import com.garlatia.entity.Config;
import com.garlatia.fragment.ImageListFragment;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

/** The snapshot folder's list, the picture viewer and the two video players, as a user meets them. */
@RunWith(RobolectricTestRunner.class)
public class MediaJobsTest {

    /**
     * Removed after each test, with every file written into it.
     */
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    /**
     * The test's media folder; every helper writes here.
     */
    private File dir;

    @Before
    public void setUp() throws Exception {
        // a fresh folder: the one InitUserDir names under /sdcard outlives the run
        dir = temp.newFolder("Snap");
        Config.UserImageDir = dir.getPath() + "/";
    }

    @Test
    public void listShowsFolderAndViewerMovesThroughPicturesAndZooms() throws Exception {
        // Grid order puts a_1 at 0, b_2 at 1 and cam_3 at 2, which this test and the delete test
        // rely on.
        picture("a_1.jpeg", 40, 40);
        picture("b_2.jpeg", 80, 40);
        recording("cam_3.mp4", 5);
        final GridView grid = openList();
        // The recording counts in the grid but not among the viewer's pictures, which number two.
        assertEquals(3, grid.getAdapter().getCount());

        // Position 1 is b_2.jpeg, the 80 by 40 picture, hence "2/2" and a width to height ratio of
        // 2.
        click(grid, 1);
        AcImageViewer viewer = Robolectric.buildActivity(AcImageViewer.class, nextStarted(AcImageViewer.class))
                .setup().get();
        final TextView number = viewer.findViewById(R.id.number_photos);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return number.getText().length() > 0;
            }
        });
        ImageView image = viewer.findViewById(R.id.img);
        assertEquals("2/2", number.getText().toString());
        assertEquals(2, shown(image).getWidth() / shown(image).getHeight());
        // Next from the last picture wraps to the first, the square a_1.jpeg with ratio 1; last
        // then goes back.
        viewer.findViewById(R.id.next_photo).performClick();
        idle();
        assertEquals("1/2", number.getText().toString());
        assertEquals(1, shown(image).getWidth() / shown(image).getHeight());
        viewer.findViewById(R.id.last_photo).performClick();
        idle();
        assertEquals("2/2", number.getText().toString());

        // Pinch: two fingers 100 px apart spread to 200 px apart, so the scale doubles.
        float before = scaleOf(image);
        touch(image, MotionEvent.ACTION_DOWN, 100, 100);
        // The pointer index shifted into the action's high bits marks the second finger going down
        // and later up.
        touch(image, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 100, 100, 200, 100);
        touch(image, MotionEvent.ACTION_MOVE, 50, 100, 250, 100);
        touch(image, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 50, 100, 250, 100);
        touch(image, MotionEvent.ACTION_UP, 50, 100);
        assertEquals(2 * before, scaleOf(image), 0.01f);
        // Two quick taps in a row put the scale back to what it was before the pinch.
        touch(image, MotionEvent.ACTION_DOWN, 100, 100);
        touch(image, MotionEvent.ACTION_UP, 100, 100);
        touch(image, MotionEvent.ACTION_DOWN, 100, 100);
        touch(image, MotionEvent.ACTION_UP, 100, 100);
        assertEquals(before, scaleOf(image), 0.01f);

        // the viewer brought back after the app's process was restarted: no list to move through
        ImageListFragment.items = null;
        // Only the position extra is given; with items cleared the arrows must not throw, and no
        // number is shown.
        AcImageViewer restored = Robolectric.buildActivity(AcImageViewer.class, new Intent().putExtra("position", 1))
                .setup().get();
        restored.findViewById(R.id.next_photo).performClick();
        restored.findViewById(R.id.last_photo).performClick();
        idle();
        assertEquals("", ((TextView) restored.findViewById(R.id.number_photos)).getText().toString());
    }

    @Test
    public void tapOnRecordingOpensVendorPlayerWhichPlaysPausesAndSeeks() throws Exception {
        // 25 frames at 200 ms each make a 5000 ms recording, the seek bar's maximum below.
        recording("cam_3.mp4", 25);
        click(openList(), 0);
        ActivityController<AcVideoPlayback> c = Robolectric.buildActivity(AcVideoPlayback.class,
                nextStarted(AcVideoPlayback.class)).setup();
        AcVideoPlayback activity = c.get();
        final SeekBar seekBar = activity.findViewById(R.id.seekBar);
        final ImageView video = activity.findViewById(R.id.iv_video);
        // Progress of 400 means two frames have played, and a decoded frame is shown.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return seekBar.getProgress() >= 400 && video.getDrawable() != null;
            }
        });
        assertEquals(5000, seekBar.getMax());
        // The frame bytes repeat 0x99, 0x66, 0x33 as recording() writes them, and the first pixel
        // comes out as 0xFF336699.
        assertEquals(0xFF336699, shown(video).getPixel(0, 0));

        // The screen starts playing on its own, so this click pauses.
        activity.findViewById(R.id.iv_play).performClick();
        final int[] last = {-1};
        // Waits until two reads, 300 ms of real time and 200 ms of looper time apart, give the
        // same progress, meaning the player stopped advancing.
        waitFor(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                int seen = last[0];
                Thread.sleep(300); // longer than one frame of the player's thread
                idle(200);
                last[0] = seekBar.getProgress();
                return seen == last[0];
            }
        });
        int paused = seekBar.getProgress();
        // A further 600 ms must leave the progress unchanged.
        Thread.sleep(600);
        idle(200);
        assertEquals(paused, seekBar.getProgress());

        // Setting the progress alone does not seek; the start and stop tracking calls do, as a
        // user's drag would.
        seekBar.setProgress(3000);
        shadowOf(seekBar).getOnSeekBarChangeListener().onStartTrackingTouch(seekBar);
        shadowOf(seekBar).getOnSeekBarChangeListener().onStopTrackingTouch(seekBar);
        idle(200);
        assertEquals(3000, seekBar.getProgress());
        // 3000 ms of 5000 shows as 00:03 of 00:05.
        assertEquals("00:03/00:05", ((TextView) activity.findViewById(R.id.tv_time)).getText().toString());
        // A second click resumes from 3000.
        activity.findViewById(R.id.iv_play).performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return seekBar.getProgress() > 3000;
            }
        });
        c.destroy();
    }

    @Test
    public void tapOnNewVideoOpensMediaPlayerWhichPlaysPausesAndSeeks() throws Exception {
        // The rec_new_ name opens AcVideoPlayback2, where cam_3.mp4 opened the vendor player.
        File file = recording("rec_new_4.mp4", 1);
        // Robolectric's MediaPlayer needs media info for the path: 60000 ms long, ready with no
        // delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getPath()), new ShadowMediaPlayer.MediaInfo(60000, 0));
        click(openList(), 0);
        ActivityController<AcVideoPlayback2> c = Robolectric.buildActivity(AcVideoPlayback2.class,
                nextStarted(AcVideoPlayback2.class)).setup();
        AcVideoPlayback2 activity = c.get();
        SurfaceView surface = activity.findViewById(R.id.sv_main_surface);
        // The fake surface holder does not create a surface by itself, so each registered callback
        // is told here.
        for (SurfaceHolder.Callback cb : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
            cb.surfaceCreated(surface.getHolder());
        }
        // Reads the private player field to query its playing state and position.
        MediaPlayer player = ReflectionHelpers.getField(activity, "player");
        // Five seconds of looper time, which the shadow player's position follows, hence progress
        // 5000 below.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(5000));
        assertTrue(player.isPlaying());
        final SeekBar seekBar = activity.findViewById(R.id.seekBar);
        idleUntil(() -> seekBar.getProgress() > 0);
        assertEquals(60000, seekBar.getMax());
        assertEquals(5000, seekBar.getProgress());
        // 5000 of 60000 ms prints as 00:05/01:00.
        assertEquals("00:05/01:00", ((TextView) activity.findViewById(R.id.tv_time)).getText().toString());

        // Pause, seek while paused, resume: the seek through the tracking calls lands exactly at
        // 30000.
        activity.findViewById(R.id.iv_play).performClick();
        assertFalse(player.isPlaying());
        seekBar.setProgress(30000);
        shadowOf(seekBar).getOnSeekBarChangeListener().onStartTrackingTouch(seekBar);
        shadowOf(seekBar).getOnSeekBarChangeListener().onStopTrackingTouch(seekBar);
        idle();
        assertEquals(30000, player.getCurrentPosition());
        activity.findViewById(R.id.iv_play).performClick();
        assertTrue(player.isPlaying());

        // a 16:9 video turned to landscape and back keeps its shape inside the portrait screen
        ReflectionHelpers.setField(shadowOf(player), "videoWidth", 1920);
        ReflectionHelpers.setField(shadowOf(player), "videoHeight", 1080);
        // Landscape, then surfaceChanged with the surface's current size so the activity can
        // resize it, then portrait again.
        RuntimeEnvironment.setQualifiers("+land");
        c.configurationChange();
        for (SurfaceHolder.Callback cb : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
            cb.surfaceChanged(surface.getHolder(), 0, surface.getLayoutParams().width, surface.getLayoutParams().height);
        }
        RuntimeEnvironment.setQualifiers("+port");
        c.configurationChange();
        int screenWidth = activity.getResources().getDisplayMetrics().widthPixels;
        // In portrait the surface spans the screen width and keeps 16:9: a 320-pixel width gives a
        // height of 180, allowed one pixel for rounding.
        assertEquals(screenWidth, surface.getLayoutParams().width);
        assertEquals(screenWidth * 1080 / 1920, surface.getLayoutParams().height, 1);
        c.destroy();
    }

    @Test
    public void selectedItemsAreDeletedAndTheListReloads() throws Exception {
        picture("a_1.jpeg", 40, 40);
        picture("b_2.jpeg", 40, 40);
        recording("cam_3.mp4", 5);
        final GridView grid = openList();
        // Ticks items 0 and 2, a_1.jpeg and cam_3.mp4; menu_btn1 deletes what is ticked.
        grid.getChildAt(0).findViewById(R.id.gp_ck).performClick();
        grid.getChildAt(2).findViewById(R.id.gp_ck).performClick();
        grid.getRootView().findViewById(R.id.menu_btn1).performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // The list reloads after deleting, leaving the one unticked picture.
                return grid.getAdapter().getCount() == 1;
            }
        });
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.delete_success),
                ShadowToast.getTextOfLatestToast());
        assertEquals(1, dir.list().length);
        assertTrue(new File(dir, "b_2.jpeg").exists());
    }

    @Test
    public void deleteWithNothingSelectedShowsTipsAndKeepsFiles() throws Exception {
        picture("a_1.jpeg", 40, 40);
        GridView grid = openList();
        // With nothing ticked the delete button only shows a tip.
        grid.getRootView().findViewById(R.id.menu_btn1).performClick();
        idle();
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.tips_select),
                ShadowToast.getTextOfLatestToast());
        assertTrue(new File(dir, "a_1.jpeg").exists());
    }

    @Test
    public void emptyFolderShowsNoneFiles() throws Exception {
        // An empty folder gives an empty grid and a toast saying so.
        assertEquals(0, openList().getAdapter().getCount());
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.none_files),
                ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void folderThatCannotBeMadeShowsTheSdCardMessage() throws Exception {
        // A plain file sits where the folder's parent should be, so the Snap folder under it
        // cannot be created.
        File blocker = new File(dir, "blocker");
        new FileOutputStream(blocker).close();
        Config.UserImageDir = blocker.getPath() + "/Snap/";
        Robolectric.buildActivity(AcImageList.class).setup();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return ShadowToast.getTextOfLatestToast() != null;
            }
        });
        // The screen reports the folder failure with this fixed message.
        assertEquals("无法创建访问SD卡内容", ShadowToast.getTextOfLatestToast());
    }

    /** Opens the More tab's image list and waits until the grid and its thumbnails are there. */
    private GridView openList() throws Exception {
        final AcImageList activity = Robolectric.buildActivity(AcImageList.class).setup().get();
        // Ready only when the grid has its adapter, every item's bmp thumbnail is loaded, and each
        // item has a row view, so click() and getChildAt find views.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                GridView grid = activity.findViewById(R.id.menu_gridView);
                if (grid == null || grid.getAdapter() == null) {
                    return false;
                }
                for (int i = 0; i < ImageListFragment.items.size(); i++) {
                    if (ImageListFragment.items.get(i).bmp == null) {
                        return false;
                    }
                }
                return grid.getChildCount() == grid.getAdapter().getCount();
            }
        });
        return (GridView) activity.findViewById(R.id.menu_gridView);
    }

    private static void click(GridView grid, int position) {
        // Passes the row view, its position and the position again as id.
        grid.performItemClick(grid.getChildAt(position), position, position);
    }

    private static Intent nextStarted(Class<?> screen) {
        // Takes the next intent the app started, removing it from the queue, and checks it targets
        // the expected screen.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private void picture(String name, int width, int height) throws Exception {
        // Writes a blank image of the given size; only the size matters, read back as the shown
        // bitmap's width to height ratio.
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "png", new File(dir, name));
    }

    /** A recording as the vendor player writes it: a header, then one sub stream frame per 200 ms. */
    private File recording(String name, int frames) throws Exception {
        File file = new File(dir, name);
        FileOutputStream out = new FileOutputStream(file);
        // Header line with the umid and the frame size, 2048 bytes, that each following frame has.
        out.write("STUBREC UM0001 2048\n".getBytes("UTF-8"));
        byte[] frame = new byte[2048];
        for (int i = 0; i < frame.length; i++) {
            // Byte i takes the part of 0xFF336699 chosen by i mod 3: 0x99, then 0x66, then 0x33,
            // repeating.
            frame[i] = (byte) (0xFF336699 >> (8 * (i % 3)));
        }
        // 25 frames give the 5000 ms length the vendor player test expects.
        for (int i = 0; i < frames; i++) {
            out.write(frame);
        }
        out.close();
        return file;
    }

    /**
     * Expects the image view to hold a BitmapDrawable; any other drawable throws
     * ClassCastException.
     */
    private static Bitmap shown(ImageView view) {
        return ((BitmapDrawable) view.getDrawable()).getBitmap();
    }

    private static float scaleOf(ImageView view) {
        float[] values = new float[9];
        view.getImageMatrix().getValues(values);
        // Index 0 of the 3 by 3 matrix is the horizontal scale.
        return values[0];
    }

    private static void touch(View view, int action, float... xy) {
        // Coordinates come as x, y pairs, one pair per pointer; each pointer's id is its pair's
        // index.
        int count = xy.length / 2;
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        long now = SystemClock.uptimeMillis();
        // Down time and event time are both the current uptime; after the pointers come meta and
        // button state, x and y precision of 1, then device, edge flags, source and flags, all
        // zero.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, count, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0));
    }

    /** Runs the main looper's due work, its clock moving on 25 ms. */
    private static void idle() {
        idle(25);
    }

    private static void idle(long millis) {
        // idleFor moves the looper clock on by millis and runs what became due.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(millis));
    }

    /** Runs the main looper, its clock moving on 25 ms a round, until the condition holds. */
    private static void waitFor(Callable<Boolean> condition) throws Exception {
        idleUntil(25, condition);
    }
}
