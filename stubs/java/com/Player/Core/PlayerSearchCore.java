/*
 * Stand-in for the vendor device SDK's com.Player.Core.PlayerSearchCore (not served by any
 * registry): searches a device's recordings (its "recordings") and the devices visible on the
 * LAN (devices of the seed with "lan": true). Blocking calls.
 */
package com.Player.Core;

import android.content.Context;

import com.Player.StubStore;
import com.Player.Source.Date_Time;
import com.Player.Source.TSearchDevInfo;
import com.Player.Source.TVideoFile;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class PlayerSearchCore {
    private final List<TVideoFile> files = new ArrayList<>();
    private final List<TSearchDevInfo> found = new ArrayList<>();

    public PlayerSearchCore(Context context) {
    }

    private static Calendar time(Date_Time t) {
        return StubDevices.time(t.year, t.month, t.day, t.hour, t.minute, t.second);
    }

    private static TVideoFile videoFile(JSONObject r) {
        TVideoFile f = new TVideoFile();
        Calendar s = StubDevices.time(r.getString("start"));
        Calendar e = StubDevices.time(r.getString("end"));
        f.Channel = r.getIntValue("channel");
        f.syear = s.get(Calendar.YEAR);
        f.smonth = s.get(Calendar.MONTH) + 1;
        f.sday = s.get(Calendar.DAY_OF_MONTH);
        f.shour = s.get(Calendar.HOUR_OF_DAY);
        f.sminute = s.get(Calendar.MINUTE);
        f.ssecond = s.get(Calendar.SECOND);
        f.eyear = e.get(Calendar.YEAR);
        f.emonth = e.get(Calendar.MONTH) + 1;
        f.eday = e.get(Calendar.DAY_OF_MONTH);
        f.ehour = e.get(Calendar.HOUR_OF_DAY);
        f.eminute = e.get(Calendar.MINUTE);
        f.esecond = e.get(Calendar.SECOND);
        f.FileName = r.getString("file");
        f.nFileSize = r.getIntValue("size");
        f.nFileType = r.getIntValue("type");
        f.iCreateMode = r.getIntValue("create_mode");
        f.iAlarmEvent = r.getIntValue("alarm_event");
        return f;
    }

    /**
     * Blocking. Searches the recordings (type 0 = video) of the device or channel between start
     * and end; createMode and alarmEvent 0 take every one. > 0 = the search ran.
     */
    public long SearchRecFile(String deviceId, Date_Time start, Date_Time end, int fileType, int createMode,
                              int alarmEvent) {
        return search(files, deviceId, -1, start, end, fileType, createMode, alarmEvent);
    }

    /** Fills files with the recordings of channel (-1 = the node's channel, or all); > 0 = it ran. */
    static long search(List<TVideoFile> files, String deviceId, int channel, Date_Time start, Date_Time end,
                       int fileType, int createMode, int alarmEvent) {
        files.clear();
        JSONObject dev = new PlayerClient().open(deviceId);
        if (dev == null) {
            return -1;
        }
        int ch = channel >= 0 ? channel : StubDevices.channel(deviceId);
        for (JSONObject r : StubDevices.recordings(dev, ch, time(start), time(end), fileType, createMode,
                alarmEvent)) {
            files.add(videoFile(r));
        }
        return 1;
    }

    /** The next recording found, null at the end. */
    public TVideoFile GetNextRecFile() {
        return files.isEmpty() ? null : files.remove(0);
    }

    /** Blocking. Searches the devices on the LAN; > 0 = the search ran. */
    public long StartSearchDev() {
        found.clear();
        synchronized (StubStore.class) {
            JSONArray devices = StubStore.array("devices");
            for (int i = 0; i < devices.size(); i++) {
                JSONObject d = devices.getJSONObject(i);
                if (d.getBooleanValue("lan") && StubDevices.online(d)) {
                    TSearchDevInfo info = new TSearchDevInfo();
                    info.sDevId = d.getString("umid");
                    info.sDevName = d.getString("name");
                    info.sIpaddr_1 = d.getString("ip");
                    info.iDevPort = d.getIntValue("port");
                    info.usChNum = Math.max(1, d.getIntValue("channels"));
                    found.add(info);
                }
            }
        }
        return 1;
    }

    /** The next device found on the LAN, null at the end. */
    public TSearchDevInfo GetNextSearchDev() {
        return found.isEmpty() ? null : found.remove(0);
    }

    public void Release() {
        files.clear();
        found.clear();
    }
}
