/*
 * Stand-in for the vendor device SDK's com.Player.Core.PlayerDownFileCore (not served by any
 * registry): downloads one recorded file (found by its name among the devices' "recordings")
 * block by block; its bytes are the recording's plain frame data.
 */
package com.Player.Core;

import com.Player.Source.TDateTime;
import com.Player.Source.TDownFrame;
import com.alibaba.fastjson.JSONObject;

public class PlayerDownFileCore {
    private static final int BLOCK = 64 * 1024;

    public int CurrentDownSize;
    public int AllFileSize;
    private final PlayerClient client;
    private boolean running;

    public PlayerDownFileCore(PlayerClient client) {
        this.client = client != null ? client : new PlayerClient();
    }

    /** Blocking. != 0 = the download started; AllFileSize is the file's size on the device. */
    public long StartDownFile(String fileName, int fileSize, int flag, TDateTime start, TDateTime end) {
        JSONObject[] found = fileName == null ? null : StubDevices.recording(fileName);
        if (found == null || client.open(found[0], StubDevices.user(found[0]), StubDevices.password(found[0])) == null) {
            return 0;
        }
        AllFileSize = found[1].containsKey("size") ? found[1].getIntValue("size") : fileSize;
        CurrentDownSize = 0;
        running = true;
        return 1;
    }

    /** The next block of the file, null once it is all down or stopped. */
    public TDownFrame GetDownFileData() {
        if (!running || CurrentDownSize >= AllFileSize) {
            return null;
        }
        TDownFrame frame = new TDownFrame();
        frame.iData = new byte[Math.min(BLOCK, AllFileSize - CurrentDownSize)];
        for (int i = 0; i < frame.iData.length; i++) {
            frame.iData[i] = (byte) (CurrentDownSize + i);
        }
        CurrentDownSize += frame.iData.length;
        return frame;
    }

    public void StopDownFile() {
        running = false;
    }
}
