/*
 * Builds a video pane as a FrameLayout: a full-size image the player draws into, with a centred
 * state text over it. setNode chooses the device, and setPlayBackData stores the time range,
 * stream type and recording list that playBack later uses. Snapshot and recording both check the
 * player's state code, and the files they write are named after the node and the current time. The
 * audio and recording flags are kept here, so stop and playBack can end a recording or turn audio
 * back on.
 */
package com.garlatia.entity;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.Player.Core.PlayerCore;
import com.Player.Source.TDateTime;
import com.eyeview.R;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * One video pane: the device it shows (DevId is the node id the device calls take), its player
 * drawing into the pane's image, and the state text over it.
 */
public class VideoCanvas extends FrameLayout {

    public String DevId;
    private PlayNode node;
    public final PlayerCore player;
    private final ImageView videoView;
    private final TextView stateView;

    private TDateTime startTime, endTime;
    private int streamType;
    private VideoListResult videoList;
    private boolean recording;
    private boolean audio;

    public VideoCanvas(Context context) {
        super(context);
        setBackgroundColor(Color.BLACK);
        setPadding(2, 2, 2, 2);
        videoView = new ImageView(context);
        videoView.setScaleType(ImageView.ScaleType.FIT_XY);
        addView(videoView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        stateView = new TextView(context);
        stateView.setTextColor(Color.WHITE);
        addView(stateView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.CENTER));
        // The player is created and bound to videoView before any other call, so every later
        // player call draws into this pane.
        player = new PlayerCore(context);
        player.InitParam("", 1, videoView);
    }

    public PlayNode getNode() {
        return node;
    }

    public void setNode(PlayNode node) {
        this.node = node;
        // DevId always follows the node; clearing the node also clears DevId, which sends getState
        // back to ready and makes playBack do nothing.
        DevId = node == null ? null : node.getDeviceId();
    }

    public void setPlayBackData(TDateTime startTime, TDateTime endTime, int streamType,
                                VideoListResult videoList) {
        this.startTime = startTime;
        this.endTime = endTime;
        this.streamType = streamType;
        this.videoList = videoList;
    }

    public VideoListResult getVideoList() {
        return videoList;
    }

    /**
     * Plays the device's recordings of the range from its start; a pane without a device or a
     * range stays empty.
     */
    public void playBack() {
        // A pane with no device or no start time does nothing here, so nothing reaches the player.
        if (DevId == null || startTime == null) {
            return;
        }
        player.SetStreamType(streamType);
        player.PlayBack(DevId, startTime, endTime);
        // The audio flag outlives earlier playbacks, so audio is opened again for the new stream
        // when it was on.
        if (audio) {
            player.OpenAudio();
        }
    }

    public void stop() {
        // A running recording is ended first, through record(), so the file is closed before the
        // player stops.
        if (recording) {
            record();
        }
        player.Stop();
    }

    /**
     * The player's state code (see StateChangeListener); 0 while the pane has no device.
     */
    public int getState() {
        // A pane with no device reports ready without asking the player.
        return DevId == null ? PlayerCore.STATE_READY : player.GetPlayerState();
    }

    public boolean isPlaying() {
        // A paused player still reports the playing state, so IsPausing is checked as well.
        return getState() == PlayerCore.STATE_PLAYING && !player.IsPausing;
    }

    public void setPause(boolean pause) {
        player.IsPausing = pause;
    }

    public long getPlayTime() {
        return player.GetPlaybackTime();
    }

    public void seek(long timeMillis) {
        player.SeekPlayback(timeMillis);
    }

    public void showState(String text) {
        stateView.setText(text);
    }

    public static String getStateText(Context context, int state) {
        switch (state) {
            case PlayerCore.STATE_READY:
                return context.getString(R.string.ready);
            case PlayerCore.STATE_CONNECTING:
                return context.getString(R.string.connecting);
            case PlayerCore.STATE_PLAYING:
                return context.getString(R.string.playing);
            case PlayerCore.STATE_STOPPED:
                return context.getString(R.string.stop);
            // 10 is the buffering code listed in StateChangeListener; 3 (failed) and any code not
            // listed here fall to the connect-failure text.
            case 10:
                return context.getString(R.string.buffering);
            case -101:
                return context.getString(R.string.usererro);
            case -102:
                return context.getString(R.string.passworderro);
            case -111:
                return context.getString(R.string.NPC_D_MPI_MON_ERROR_REJECT_ACCESS);
            default:
                return context.getString(R.string.connect_fail);
        }
    }

    private String newFileName(String extension) {
        // Example: a node named Door gives UserImageDir + "Door_" + a yyyyMMddHHmmss stamp + "." +
        // extension. The directory is joined without a separator, so the file lands inside it only
        // when UserImageDir ends in one.
        String name = node == null ? "video" : node.getName();
        // Creates the image folder before the player writes into it.
        new File(Config.UserImageDir).mkdirs();
        return Config.UserImageDir + name + "_"
                + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + "." + extension;
    }

    /**
     * Saves the shown picture into the user's image folder; returns the file, or null when the
     * pane is not playing or the picture could not be written.
     */
    public String snap() {
        // Only a pane in the playing state can be snapped.
        if (getState() != PlayerCore.STATE_PLAYING) {
            return null;
        }
        String path = newFileName(Config.IAMGE_EX);
        return player.SnapShot(path) ? path : null;
    }

    /**
     * Starts recording into the user's image folder, or stops a running recording. Returns
     * whether a recording now runs.
     */
    public boolean record() {
        // With no recording running, a recording starts only while the pane is playing; recording
        // then takes the result of StartRecord, so a failed start leaves it false.
        if (recording) {
            player.StopRecord();
            recording = false;
        } else if (getState() == PlayerCore.STATE_PLAYING) {
            String path = newFileName(Config.VIDEO_EX);
            recording = player.StartRecord(path);
        }
        return recording;
    }

    public boolean isRecording() {
        return recording;
    }

    /**
     * The flag is stored before the player is told, so a later playBack reopens audio when it is
     * on.
     */
    public void setAudio(boolean audio) {
        this.audio = audio;
        if (audio) {
            player.OpenAudio();
        } else {
            player.CloseAudio();
        }
    }

    public boolean isAudio() {
        return audio;
    }

    public long getDataCount() {
        return player.GetDataCount();
    }
}
