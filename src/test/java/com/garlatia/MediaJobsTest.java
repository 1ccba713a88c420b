package com.garlatia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.SystemClock;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.eyeview.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MediaJobsTest {

    @Test
    public void newVideoPlaysPausesAndSeeks() throws Exception {
        String path = "/sdcard/CamView/Snap/demo/rec_new_1.mp4";
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(60000, 0));
        ActivityController<AcVideoPlayback2> c = Robolectric.buildActivity(AcVideoPlayback2.class,
                new Intent().putExtra("fileName", path)).setup();
        AcVideoPlayback2 activity = c.get();
        SurfaceView surface = (SurfaceView) activity.findViewById(R.id.sv_main_surface);
        for (SurfaceHolder.Callback cb : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
            cb.surfaceCreated(surface.getHolder());
        }
        MediaPlayer player = ReflectionHelpers.getField(activity, "player");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5000));
        assertTrue(player.isPlaying());
        SeekBar seekBar = (SeekBar) activity.findViewById(R.id.seekBar);
        assertEquals(60000, seekBar.getMax());
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(5000, seekBar.getProgress());
        assertEquals("00:05/01:00", ((TextView) activity.findViewById(R.id.tv_time)).getText().toString());
        activity.findViewById(R.id.iv_play).performClick();
        assertFalse(player.isPlaying());
        seekBar.setProgress(30000);
        shadowOf(seekBar).getOnSeekBarChangeListener().onStartTrackingTouch(seekBar);
        shadowOf(seekBar).getOnSeekBarChangeListener().onStopTrackingTouch(seekBar);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(30000, player.getCurrentPosition());
        activity.findViewById(R.id.iv_play).performClick();
        assertTrue(player.isPlaying());
        c.destroy();
    }
}
