/*
 * Stand-in for the vendor device SDK's com.Player.Core.PlayerQueryFile (not served by any
 * registry): queries the files (pictures or videos) kept on a device.
 */
package com.Player.Core;

import com.Player.Source.Date_Time;
import com.Player.Source.TVideoFile;

public class PlayerQueryFile {
    public static final int NPC_D_MON_FILE_TYPE_RECORD = 0;
    public static final int NPC_D_MON_FILE_TYPE_PICTRUE = 1;
    public static final int NPC_D_MON_FILE_CREATE_MODE_ALL = -1;
    public static final int NPC_D_MON_ALARM_EVENT_ALL = -1;

    /** Blocking. channel -1 = all channels; > 0 = the query ran. */
    public long QueryFile(String deviceId, int channel, Date_Time start, Date_Time end, int fileType,
                          int createMode, int alarmEvent) {
        return 0;
    }

    public TVideoFile GetNextRecFile() {
        return null;
    }

    public void Release() {
    }
}
