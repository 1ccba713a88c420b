/*
 * Stand-in for the vendor device SDK's com.Player.Core.PlayerCore (not served by any
 * registry): plays one device or channel of StubDevices live, from its recordings or from the
 * demo list, as plain solid frames (the device's "color") shown in the ImageView of InitParam;
 * writes snapshots (PNG) and recordings where it is asked; passes PTZ, talk and audio calls to
 * the device, which remembers them ("ptz", "talk", "audio"); reads and writes motion detection
 * ("motion"). States run connecting (1) -> playing (2) -> stopped (4); 3 and -101/-102 when the
 * device is missing or offline, or refuses the user or password.
 */
package com.Player.Core;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.Player.StubStore;
import com.Player.Source.TAlarmMotionDetect;
import com.Player.Source.TDateTime;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Calendar;
import java.util.List;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

public class PlayerCore {
    public static final int STATE_READY = 0;
    public static final int STATE_CONNECTING = 1;
    public static final int STATE_PLAYING = 2;
    public static final int STATE_FAILED = 3;
    public static final int STATE_STOPPED = 4;

    private static final int WIDTH = 64;
    private static final int HEIGHT = 36;
    private static final int TICK_MS = 200;

    public boolean ThreadisTrue;
    public boolean IsPausing;
    public boolean isHaveVideodata;

    private final Handler ui = new Handler(Looper.getMainLooper());
    private ImageView view;
    private volatile int state = STATE_READY;
    private volatile int session;
    private volatile JSONObject device;
    private volatile int color;
    private volatile long dataCount;
    private volatile long playTime;
    private volatile int streamType;
    private OutputStream record;

    public PlayerCore(Context context) {
    }

    /** The pane the frames are shown in; saveDir and renderMode are not used by the stand-in. */
    public void InitParam(String saveDir, int renderMode, ImageView view) {
        this.view = view;
    }

    /** Live video of the device or channel (a node id, umid or "ip:port"). */
    public void Play(String deviceId, int streamType) {
        start(deviceId, streamType, null);
    }

    /** The device's recordings between start and end, from the first one in the range. */
    public void PlayBack(String deviceId, TDateTime start, TDateTime end) {
        start(deviceId, streamType, new Calendar[]{calendar(start), calendar(end)});
    }

    public void PlayDemo(String srvIp, int srvPort, String cameraId, int vendorId, int connMode, String connParam) {
        start("demo:" + cameraId, streamType, null);
    }

    public void PlayP2PDemo(String srvIp, int srvPort, String cameraId, int vendorId, int connMode,
                            String connParam) {
        start("demo:" + cameraId, streamType, null);
    }

    static Calendar calendar(TDateTime t) {
        return StubDevices.time(t.iYear, t.iMonth, t.iDay, t.iHour, t.iMinute, t.iSecond);
    }

    private synchronized void start(final String id, int streamType, final Calendar[] range) {
        Stop();
        final int me = ++session;
        this.streamType = streamType;
        state = STATE_CONNECTING;
        device = null;
        dataCount = 0;
        ThreadisTrue = true;
        new Thread("PlayerCore " + id) {
            @Override
            public void run() {
                play(me, id, range);
            }
        }.start();
    }

    private boolean mine(int me) {
        return session == me;
    }

    private void play(int me, String id, Calendar[] range) {
        long end = Long.MAX_VALUE;
        if (id != null && id.startsWith("demo:")) {
            if (!demoListed(id.substring(5))) {
                finish(me, STATE_FAILED);
                return;
            }
            color = 0xFF000000 | (id.hashCode() & 0xFFFFFF);
        } else {
            PlayerClient client = new PlayerClient();
            JSONObject dev = client.open(id);
            if (dev == null) {
                int error = client.GetLastErrorEx();
                finish(me, error == -101 || error == -102 ? error : STATE_FAILED);
                return;
            }
            device = dev;
            color = colorOf(dev);
            if (range != null) {
                List<JSONObject> recs = StubDevices.recordings(dev, StubDevices.channel(id), range[0], range[1],
                        PlayerQueryFile.NPC_D_MON_FILE_TYPE_RECORD, 0, 0);
                if (recs.isEmpty()) {
                    finish(me, STATE_FAILED);
                    return;
                }
                long first = Long.MAX_VALUE;
                long last = 0;
                for (JSONObject r : recs) {
                    first = Math.min(first, StubDevices.time(r.getString("start")).getTimeInMillis());
                    last = Math.max(last, StubDevices.time(r.getString("end")).getTimeInMillis());
                }
                playTime = Math.max(first, range[0].getTimeInMillis());
                end = Math.min(last, range[1].getTimeInMillis());
            }
        }
        synchronized (this) {
            if (!mine(me)) {
                return;
            }
            state = STATE_PLAYING;
        }
        show(color);
        byte[] data = frameData();
        while (mine(me)) {
            if (!IsPausing) {
                isHaveVideodata = true;
                dataCount += data.length;
                writeRecord(data);
                if (range != null) {
                    playTime += TICK_MS;
                    if (playTime >= end) {
                        finish(me, STATE_STOPPED);
                        return;
                    }
                }
            }
            try {
                Thread.sleep(TICK_MS);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    /** Shows a frame of one colour in the pane of InitParam. */
    private void show(int argb) {
        final ImageView target = view;
        if (target != null) {
            final Bitmap shown = Bitmap.createBitmap(WIDTH, HEIGHT, Bitmap.Config.ARGB_8888);
            shown.eraseColor(argb);
            ui.post(new Runnable() {
                @Override
                public void run() {
                    target.setImageBitmap(shown);
                }
            });
        }
    }

    private synchronized void finish(int me, int endState) {
        if (mine(me)) {
            state = endState;
            ThreadisTrue = false;
            isHaveVideodata = false;
            StopRecord();
        }
    }

    private static boolean demoListed(String cameraId) {
        synchronized (StubStore.class) {
            JSONObject demo = StubStore.data().getJSONObject("demo");
            JSONArray devices = demo == null ? null : demo.getJSONArray("devices");
            for (int i = 0; devices != null && i < devices.size(); i++) {
                if (devices.getJSONObject(i).getString("sCameraId").equals(cameraId)) {
                    return true;
                }
            }
            return false;
        }
    }

    private static int colorOf(JSONObject dev) {
        String c = dev.getString("color");
        if (c != null) {
            try {
                return Color.parseColor(c);
            } catch (IllegalArgumentException e) {
                // a colour the parser does not know falls back to one made from the umid
            }
        }
        return 0xFF000000 | (String.valueOf(dev.getString("umid")).hashCode() & 0xFFFFFF);
    }

    /** One frame's bytes: the main stream (0) carries more than the sub stream. */
    private byte[] frameData() {
        byte[] data = new byte[streamType == 0 ? 8192 : 2048];
        for (int i = 0; i < data.length; i++) {
            data[i] = (byte) (color >> (8 * (i % 3)));
        }
        return data;
    }

    public synchronized void Stop() {
        session++;
        if (state != STATE_READY) {
            state = STATE_STOPPED;
        }
        ThreadisTrue = false;
        isHaveVideodata = false;
        StopRecord();
    }

    public int GetPlayerState() {
        return state;
    }

    /** Bytes received since the play started. */
    public long GetDataCount() {
        return dataCount;
    }

    /** The playback position as local epoch milliseconds; 0 for live video. */
    public long GetPlaybackTime() {
        return playTime;
    }

    public void SeekPlayback(long timeMillis) {
        playTime = timeMillis;
    }

    public void SetStreamType(int streamType) {
        this.streamType = streamType;
    }

    public int GetStreamType() {
        return streamType;
    }

    /** Writes the shown frame as a PNG at path; false while nothing plays. */
    public boolean SnapShot(String path) {
        if (state != STATE_PLAYING || path == null) {
            return false;
        }
        try {
            File file = new File(path);
            if (file.getParentFile() != null) {
                file.getParentFile().mkdirs();
            }
            FileOutputStream out = new FileOutputStream(file);
            try {
                out.write(png(WIDTH, HEIGHT, color));
            } finally {
                out.close();
            }
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /** Starts writing the received frames to a file at path; false while nothing plays. */
    public synchronized boolean StartRecord(String path) {
        if (state != STATE_PLAYING || path == null) {
            return false;
        }
        StopRecord();
        try {
            File file = new File(path);
            if (file.getParentFile() != null) {
                file.getParentFile().mkdirs();
            }
            record = new FileOutputStream(file);
            record.write(("STUBREC " + (device == null ? "demo" : device.getString("umid")) + " "
                    + (streamType == 0 ? 8192 : 2048) + "\n")
                    .getBytes(StandardCharsets.UTF_8));
            return true;
        } catch (IOException e) {
            record = null;
            return false;
        }
    }

    private synchronized void writeRecord(byte[] data) {
        if (record != null) {
            try {
                record.write(data);
            } catch (IOException e) {
                StopRecord();
            }
        }
    }

    public synchronized void StopRecord() {
        if (record != null) {
            try {
                record.close();
            } catch (IOException e) {
                // the file keeps what was written
            }
            record = null;
        }
    }

    public void OpenAudio() {
        setAudio(true);
    }

    public void CloseAudio() {
        setAudio(false);
    }

    private void setAudio(boolean on) {
        if (device != null) {
            StubDevices.remember(device, "audio", on);
        }
    }

    /** Sends a PTZ command (0 = stop) to the device playing; 0 sent, -1 when none plays. */
    public int SetPtz(int code, int speed) {
        JSONObject dev = device;
        if (dev == null || state != STATE_PLAYING) {
            return -1;
        }
        JSONObject cmd = new JSONObject();
        cmd.put("code", code);
        cmd.put("speed", speed);
        synchronized (StubStore.class) {
            StubStore.array(dev, "ptz").add(cmd);
        }
        return 0;
    }

    /** Opens talk to the device playing (talkType 0 local, 1 radio, 2 front end); 0 opened, -1 when none plays. */
    public int StartTalk(int channel, int talkType) {
        JSONObject dev = device;
        if (dev == null || state != STATE_PLAYING) {
            return -1;
        }
        JSONObject talk = new JSONObject();
        talk.put("on", true);
        talk.put("channel", channel);
        talk.put("type", talkType);
        talk.put("mic", false);
        StubDevices.remember(dev, "talk", talk);
        return 0;
    }

    /** Starts or stops sending the microphone while talk is open. */
    public void SetTalkMic(boolean sending) {
        JSONObject dev = device;
        if (dev != null) {
            synchronized (StubStore.class) {
                JSONObject talk = dev.getJSONObject("talk");
                if (talk != null && talk.getBooleanValue("on")) {
                    talk.put("mic", sending);
                }
            }
        }
    }

    public void StopTalk() {
        JSONObject dev = device;
        if (dev != null) {
            synchronized (StubStore.class) {
                JSONObject talk = dev.getJSONObject("talk");
                if (talk != null) {
                    talk.put("on", false);
                    talk.put("mic", false);
                }
            }
        }
    }

    /** Blocking. 0 fills out with the device's motion detection; -1 when it has none or cannot be reached. */
    public int CameraGetAlarmMotionEx(int channel, String deviceId, TAlarmMotionDetect out) {
        JSONObject dev = new PlayerClient().open(deviceId);
        return dev != null && StubDevices.get(dev, "motion", out) ? 0 : -1;
    }

    public int CameraSetAlarmMotion(String deviceId, TAlarmMotionDetect in) {
        JSONObject dev = new PlayerClient().open(deviceId);
        if (dev == null) {
            return -1;
        }
        StubDevices.put(dev, "motion", in);
        return 0;
    }

    /** A w x h PNG of one colour. */
    static byte[] png(int w, int h, int argb) throws IOException {
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        DeflaterOutputStream z = new DeflaterOutputStream(raw);
        for (int y = 0; y < h; y++) {
            z.write(0);
            for (int x = 0; x < w; x++) {
                z.write(argb >> 16);
                z.write(argb >> 8);
                z.write(argb);
            }
        }
        z.close();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        DataOutputStream d = new DataOutputStream(out);
        d.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        ByteArrayOutputStream ihdr = new ByteArrayOutputStream();
        DataOutputStream i = new DataOutputStream(ihdr);
        i.writeInt(w);
        i.writeInt(h);
        i.write(new byte[]{8, 2, 0, 0, 0});
        chunk(d, "IHDR", ihdr.toByteArray());
        chunk(d, "IDAT", raw.toByteArray());
        chunk(d, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(DataOutputStream d, String type, byte[] data) throws IOException {
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        d.writeInt(data.length);
        d.write(t);
        d.write(data);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        d.writeInt((int) crc.getValue());
    }

    private volatile long fileTime;

    /**
     * Plays a recording that StartRecord wrote (for AcVideoPlayback): its frames show in the pane
     * of InitParam, one every TICK_MS unless IsPausing; GetPlaybackTime is then the position in
     * ms from the file's start, SeekPlayback moves it, GetFileTime is the length. The state goes
     * stopped at the end, failed when the file is no recording.
     */
    public void PlayLocalFile(final String path) {
        final int me;
        synchronized (this) {
            Stop();
            me = ++session;
            state = STATE_CONNECTING;
            device = null;
            dataCount = 0;
            playTime = 0;
            fileTime = 0;
            ThreadisTrue = true;
        }
        new Thread("PlayerCore " + path) {
            @Override
            public void run() {
                int frameSize;
                int frames;
                int fileColor;
                try {
                    java.io.RandomAccessFile file = new java.io.RandomAccessFile(path, "r");
                    try {
                        String header = file.readLine();
                        long body = file.getFilePointer();
                        long length = file.length() - body;
                        if (header == null || !header.matches("STUBREC \\S+ \\d+") || length < 3) {
                            finish(me, STATE_FAILED);
                            return;
                        }
                        byte[] rgb = new byte[3];
                        file.readFully(rgb);
                        fileColor = 0xFF000000 | (rgb[2] & 0xFF) << 16 | (rgb[1] & 0xFF) << 8 | (rgb[0] & 0xFF);
                        // The header names the frame size of the stream that was recorded.
                        frameSize = Integer.parseInt(header.substring(header.lastIndexOf(' ') + 1));
                        frames = (int) (length / frameSize);
                    } finally {
                        file.close();
                    }
                } catch (IOException e) {
                    finish(me, STATE_FAILED);
                    return;
                }
                synchronized (PlayerCore.this) {
                    if (!mine(me)) {
                        return;
                    }
                    color = fileColor;
                    fileTime = (long) frames * TICK_MS;
                    state = STATE_PLAYING;
                }
                show(fileColor);
                while (mine(me)) {
                    if (!IsPausing) {
                        isHaveVideodata = true;
                        dataCount += frameSize;
                        playTime += TICK_MS;
                        if (playTime >= fileTime) {
                            playTime = fileTime;
                            finish(me, STATE_STOPPED);
                            return;
                        }
                    }
                    try {
                        Thread.sleep(TICK_MS);
                    } catch (InterruptedException e) {
                        return;
                    }
                }
            }
        }.start();
    }

    /** The length in ms of the recording PlayLocalFile plays. */
    public long GetFileTime() {
        return fileTime;
    }
}
