/*
 * Stand-in for the vendor device SDK's com.stream.NewAllStreamParser (not served by any
 * registry): the stream connection to one camera created by PlayerClient by its address.
 */
package com.stream;

import com.Player.Source.TDevWifiInfor;

public class NewAllStreamParser {
    private static int headType = 1;

    public static void setHeadType(int type) {
        headType = type;
    }

    public long Camera_Connect() {
        return 0;
    }

    public long CameraSetWIFIConfig(TDevWifiInfor cfg) {
        return 0;
    }

    public void Camera_Stop() {
    }

    public void Camera_Disconnect() {
    }

    public void RTS_DestroyCamera() {
    }
}
