/*
 * Stand-in for the vendor device SDK's com.Player.Core.PlayerDownFileCore (not served by any
 * registry): downloads one recorded file from a device, block by block.
 */
package com.Player.Core;

import com.Player.Source.TDateTime;
import com.Player.Source.TDownFrame;

public class PlayerDownFileCore {
    public int CurrentDownSize;
    public int AllFileSize;

    public PlayerDownFileCore(PlayerClient client) {
    }

    /** Blocking. != 0 = the download started. */
    public long StartDownFile(String fileName, int fileSize, int flag, TDateTime start, TDateTime end) {
        return 0;
    }

    public TDownFrame GetDownFileData() {
        return null;
    }

    public void StopDownFile() {
    }
}
