/*
 * Stand-in for the vendor device SDK's com.stream.NewAllStreamParser (not served by any
 * registry): the stream connection to one device by its address, which PlayerClient creates
 * (PlayerClient_RTS_CreateCameraOfAddr), and the stream header type the app picks.
 */
package com.stream;

import com.Player.Core.StubDevices;
import com.Player.Source.TDevWifiInfor;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

public class NewAllStreamParser {
    private static int headType = 1;

    private final String address;
    private final int port;
    private final String user;
    private final String pwd;
    private JSONObject device;

    public NewAllStreamParser(String address, int port, String user, String pwd) {
        this.address = address;
        this.port = port;
        this.user = user;
        this.pwd = pwd;
    }

    public static void setHeadType(int type) {
        headType = type;
    }

    /** Blocking. 1 when the device at the address answers and takes the user and password, else <= 0. */
    public long Camera_Connect() {
        JSONObject dev = StubDevices.byAddress(address, port);
        int error = StubDevices.reach(dev, new String[]{user, pwd});
        if (error != 0) {
            return error;
        }
        device = dev;
        return 1;
    }

    /** Blocking. 1 when the connected device took the Wi-Fi network, -1 when not connected. */
    public long CameraSetWIFIConfig(TDevWifiInfor cfg) {
        if (device == null) {
            return -1;
        }
        StubDevices.remember(device, "wifi", JSON.toJSON(cfg));
        return 1;
    }

    public void Camera_Stop() {
    }

    public void Camera_Disconnect() {
        device = null;
    }

    public void RTS_DestroyCamera() {
        device = null;
    }
}
