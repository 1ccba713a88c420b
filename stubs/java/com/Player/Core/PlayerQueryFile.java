/*
 * Stand-in for the vendor device SDK's com.Player.Core.PlayerQueryFile (not served by any
 * registry): queries the files a device keeps ("recordings": type 0 video, 1 picture).
 */
package com.Player.Core;

import com.Player.Source.Date_Time;
import com.Player.Source.TVideoFile;

import java.util.ArrayList;
import java.util.List;

public class PlayerQueryFile {
    public static final int NPC_D_MON_FILE_TYPE_RECORD = 0;
    public static final int NPC_D_MON_FILE_TYPE_PICTRUE = 1;
    public static final int NPC_D_MON_FILE_CREATE_MODE_ALL = 0;
    public static final int NPC_D_MON_ALARM_EVENT_ALL = 0;

    private final List<TVideoFile> files = new ArrayList<>();

    /** Blocking. channel -1 = the node's channel, or all; > 0 = the query ran. */
    public long QueryFile(String deviceId, int channel, Date_Time start, Date_Time end, int fileType,
                          int createMode, int alarmEvent) {
        return PlayerSearchCore.search(files, deviceId, channel, start, end, fileType, createMode, alarmEvent);
    }

    public TVideoFile GetNextRecFile() {
        return files.isEmpty() ? null : files.remove(0);
    }

    public void Release() {
        files.clear();
    }
}
