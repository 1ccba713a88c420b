/*
 * Runs on its own thread. It builds a JSON request with Operation 4, Request_Type 1 and a Value of
 * {"Reboot":1}, then sends it as bytes through one of the two PlayerClient.CallCustomFunc forms.
 * The reply is parsed into RestartInfoRet, and its Result is mapped onto the handler's what.
 */
package com.garlatia;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.Player.Core.PlayerClient;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.garlatia.entity.json.RestartInfoRet;

/**
 * Asks a device to restart, by its umid (through the cloud) or by its address and port. The
 * handler gets what 1 with the device's RestartInfoRet when it accepts, -1 when the device does
 * not support restarting, 0 when it cannot be reached or refuses.
 */
public class RestartDeviceTask extends Thread {
    /** Custom function and the Operation of the restart request. */
    static final int CUSTOM_FUNC = 2306867;
    static final int OPERATION_RESTART = 4;
    private Context context;
    private boolean byIp;
    private String address;
    private int port;
    private String user;
    private String password;
    private Handler handler;

    /**
     * The umid form passes port 0 and stores the umid in address.
     */
    public RestartDeviceTask(Context context, boolean byIp, String umid, String user, String password, Handler handler) {
        this(context, byIp, umid, 0, user, password, handler);
    }

    public RestartDeviceTask(Context context, boolean byIp, String address, int port, String user, String password, Handler handler) {
        this.context = context;
        this.byIp = byIp;
        this.address = address;
        this.port = port;
        this.user = user;
        this.password = password;
        this.handler = handler;
    }

    @Override
    public void run() {
        PlayerClient playerClient = ((AppMain) context.getApplicationContext()).getPlayerClient();
        JSONObject request = new JSONObject();
        request.put("Operation", OPERATION_RESTART);
        request.put("Request_Type", 1);
        JSONObject value = new JSONObject();
        value.put("Reboot", 1);
        request.put("Value", value);
        byte[] data;
        if (byIp) {
            // Port 34567 selects vendor id 2060 and any other port selects 1009; for example, port
            // 80 gives 1009.
            int vendorId = port == 34567 ? 2060 : 1009;
            data = playerClient.CallCustomFunc(vendorId, address, port, user, password, CUSTOM_FUNC, request.toString().getBytes());
        } else {
            data = playerClient.CallCustomFunc(address, user, password, CUSTOM_FUNC, request.toString().getBytes());
        }
        RestartInfoRet ret = null;
        // A null or empty reply, or one fastjson cannot parse, leaves ret null and ends in what 0.
        if (data != null && data.length > 0) {
            try {
                // trim drops leading and trailing characters up to the space character, such as
                // NUL padding, before parsing.
                ret = JSON.parseObject(new String(data).trim(), RestartInfoRet.class);
            } catch (Exception e) {
                Log.e("RestartDeviceTask", "bad reply " + new String(data).trim());
            }
        }
        // Any Result other than 1 or -1 is treated as a refusal and also sends 0.
        if (ret != null && ret.Result == 1) {
            handler.sendMessage(Message.obtain(handler, 1, ret));
        } else if (ret != null && ret.Result == -1) {
            handler.sendEmptyMessage(-1);
        } else {
            handler.sendEmptyMessage(0);
        }
    }
}
