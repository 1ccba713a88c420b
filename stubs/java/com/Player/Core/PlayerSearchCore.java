/*
 * Stand-in for the vendor device SDK's com.Player.Core.PlayerSearchCore (not served by any
 * registry): searches a device's recordings and the devices visible on the LAN.
 */
package com.Player.Core;

import android.content.Context;

import com.Player.Source.Date_Time;
import com.Player.Source.TSearchDevInfo;
import com.Player.Source.TVideoFile;

public class PlayerSearchCore {

    public PlayerSearchCore(Context context) {
    }

    /** Blocking. Starts a search of the recordings between start and end; > 0 = started. */
    public long SearchRecFile(String deviceId, Date_Time start, Date_Time end, int fileType, int createMode,
                              int alarmEvent) {
        return 0;
    }

    /** The next recording found, null at the end. */
    public TVideoFile GetNextRecFile() {
        return null;
    }

    /** Blocking. Starts a search of the devices on the LAN; > 0 = started. */
    public long StartSearchDev() {
        return 0;
    }

    /** The next device found on the LAN, null at the end. */
    public TSearchDevInfo GetNextSearchDev() {
        return null;
    }

    public void Release() {
    }
}
