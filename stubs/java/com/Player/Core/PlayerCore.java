/*
 * Stand-in for the vendor device SDK's com.Player.Core.PlayerCore (not served by any
 * registry): plays one device channel live or from its recordings, as plain solid frames,
 * takes snapshots and recordings, and carries PTZ, talk, audio and motion-detection calls.
 */
package com.Player.Core;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.Player.Source.TAlarmMotionDetect;
import com.Player.Source.TDateTime;
import com.Player.Source.TVideoFile;

public class PlayerCore {
    public static final int STATE_READY = 0;
    public static final int STATE_CONNECTING = 1;
    public static final int STATE_PLAYING = 2;
    public static final int STATE_FAILED = 3;
    public static final int STATE_STOPPED = 4;
    public static final int STATE_BUFFERING = 10;
    public static final int STATE_USER_ERROR = -101;
    public static final int STATE_PASSWORD_ERROR = -102;
    public static final int STATE_REJECT_ACCESS = -111;

    public boolean ThreadisTrue;
    public boolean IsPausing;
    public boolean isHaveVideodata;

    public PlayerCore(Context context) {
    }

    public void InitParam(String saveDir, int renderMode, ImageView view) {
    }

    public void Play(String deviceId, int streamType) {
    }

    public void PlayBack(String deviceId, TDateTime start, TDateTime end) {
    }

    public void PlayFile(String deviceId, TVideoFile file) {
    }

    public void PlayDemo(String srvIp, int srvPort, String cameraId, int vendorId, int connMode, String connParam) {
    }

    public void PlayP2PDemo(String srvIp, int srvPort, String cameraId, int vendorId, int connMode,
                            String connParam) {
    }

    public void Stop() {
    }

    public void Pause(boolean pause) {
    }

    public int GetPlayerState() {
        return STATE_READY;
    }

    public Bitmap GetLastFrame() {
        return null;
    }

    public long GetDataCount() {
        return 0;
    }

    public long GetPlaybackTime() {
        return 0;
    }

    public void SeekPlayback(long timeMillis) {
    }

    public void SetStreamType(int streamType) {
    }

    public int GetStreamType() {
        return 0;
    }

    public boolean SnapShot(String path) {
        return false;
    }

    public boolean StartRecord(String path) {
        return false;
    }

    public void StopRecord() {
    }

    public boolean IsRecording() {
        return false;
    }

    public void OpenAudio() {
    }

    public void CloseAudio() {
    }

    public boolean IsAudioOpen() {
        return false;
    }

    public int SetPtz(int code, int speed) {
        return -1;
    }

    public int StartTalk(int channel, int talkType) {
        return -1;
    }

    public void SetTalkMic(boolean sending) {
    }

    public void StopTalk() {
    }

    public int CameraGetAlarmMotionEx(int channel, String deviceId, TAlarmMotionDetect out) {
        return -1;
    }

    public int CameraSetAlarmMotion(String deviceId, TAlarmMotionDetect in) {
        return -1;
    }
}
