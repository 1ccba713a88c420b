/*
 * Plays a local recording file, named by the "fileName" extra, through PlayerCore into an
 * ImageView. onCreate starts playback and a progress task that re-posts itself every 100 ms. Each
 * tick copies position and file length into the seek bar and time text, and shows the play icon
 * whenever the player is neither playing nor connecting. The seeking flag, held while the bar is
 * dragged, keeps the task from overwriting the drag. togglePlayback starts, pauses or resumes
 * according to the player's state and IsPausing.
 */
package com.garlatia;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;

import com.Player.Core.PlayerCore;
import com.eyeview.R;

/**
 * Plays a recording of the vendor player (a path without "_new", extra "fileName") with
 * PlayerCore, as AcVideoPlayback2 plays the "_new" files with MediaPlayer: play/pause, a seek
 * bar and "mm:ss/mm:ss" polled every 100 ms, a back button. At the end it waits with the play
 * icon shown; play then starts the file again.
 */
public class AcVideoPlayback extends Activity {

    private PlayerCore player;
    private ImageButton playButton;
    private SeekBar seekBar;
    private TextView timeText;
    private String fileName;
    private boolean seeking = false;
    private final Handler progressHandler = new Handler();

    private final Runnable progressTask = new Runnable() {
        @Override
        public void run() {
            // Once onDestroy sets player to null, a pending run returns here without re-posting,
            // which ends the loop.
            if (player == null) return;
            if (!seeking) {
                int position = (int) player.GetPlaybackTime();
                int duration = (int) player.GetFileTime();
                // The file length becomes the bar's maximum on every tick, so progress and
                // SeekPlayback use the same units as GetPlaybackTime and GetFileTime; both values
                // are cut to int.
                seekBar.setMax(duration);
                seekBar.setProgress(position);
                timeText.setText(AcVideoPlayback2.formatTime(position) + "/"
                        + AcVideoPlayback2.formatTime(duration));
            }
            if (player.GetPlayerState() != PlayerCore.STATE_PLAYING
                    && player.GetPlayerState() != PlayerCore.STATE_CONNECTING) {
                playButton.setImageResource(android.R.drawable.ic_media_play);
            }
            progressHandler.postDelayed(this, 100);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_video_playback);
        fileName = getIntent().getStringExtra("fileName");
        playButton = findViewById(R.id.iv_play);
        seekBar = findViewById(R.id.seekBar);
        timeText = findViewById(R.id.tv_time);

        player = new PlayerCore(this);
        player.InitParam("", 1, (ImageView) findViewById(R.id.iv_video));

        playButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                togglePlayback();
            }
        });
        findViewById(R.id.back_btn).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        seekBar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                seeking = true;
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // The bar's value at release is sent as the seek target, and only then does
                // polling update the bar again.
                player.SeekPlayback(seekBar.getProgress());
                seeking = false;
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }
        });

        player.PlayLocalFile(fileName);
        // The icon shows pause right after starting; the poll switches it to play once the player
        // leaves the playing and connecting states, as at the end of the file.
        playButton.setImageResource(android.R.drawable.ic_media_pause);
        progressHandler.post(progressTask);
    }

    public void togglePlayback() {
        int state = player.GetPlayerState();
        // Neither playing nor connecting, as when stopped or finished: any pause is cleared and
        // the file plays again from the start.
        if (state != PlayerCore.STATE_PLAYING && state != PlayerCore.STATE_CONNECTING) {
            player.IsPausing = false;
            player.PlayLocalFile(fileName);
            playButton.setImageResource(android.R.drawable.ic_media_pause);
        } else if (player.IsPausing) {
            player.IsPausing = false;
            playButton.setImageResource(android.R.drawable.ic_media_pause);
        } else {
            // Playing and not paused: setting IsPausing pauses playback.
            player.IsPausing = true;
            playButton.setImageResource(android.R.drawable.ic_media_play);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The task is removed before the player is stopped and nulled, so no later tick calls into
        // a stopped player.
        progressHandler.removeCallbacks(progressTask);
        player.Stop();
        player = null;
    }
}
