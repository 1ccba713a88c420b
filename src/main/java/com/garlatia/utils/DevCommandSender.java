package com.garlatia.utils;

import android.os.Handler;

import com.Player.Core.CoustomFun.Entity.CFResponse;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.Player.Core.PlayerClient;
import com.eyeview.R;
import com.garlatia.entity.IModel;
import com.google.gson.Gson;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs device work off the main thread and sends JSON commands to devices.
 */
public class DevCommandSender {

    /** The custom function that carries the JSON commands (Operation, Request_Type, Value). */
    private static final int JSON_COMMAND = 0x10203;

    private static final ExecutorService executor = Executors.newCachedThreadPool();
    private static final DevCommandSender instance = new DevCommandSender();

    private final Gson gson = new Gson();

    public static DevCommandSender getInstance() {
        return instance;
    }

    public <T> T fromJson(String json, Class<T> type) {
        return gson.fromJson(json, type);
    }

    public static void runInBackground(Runnable runnable) {
        executor.execute(runnable);
    }

    /**
     * Sends a JSON command to the device and answers on the handler's thread: onSucceed with the
     * CFResponse, or onFailed with the id of a string telling why.
     */
    public static void sendCommand(final String deviceId, final byte[] json, final Handler handler,
                                   final IModel.ResultListener listener) {
        runInBackground(new Runnable() {
            @Override
            public void run() {
                final byte[] reply = playerClient().CallCustomFunc(deviceId, JSON_COMMAND, json);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (reply == null) {
                            listener.onFailed(R.string.connect_fail);
                        } else {
                            CFResponse response = new CFResponse();
                            response.ret = 0;
                            response.responseJson = new String(reply).trim();
                            listener.onSucceed(response);
                        }
                    }
                });
            }
        });
    }

    /**
     * Sends {Operation, Request_Type, Value} to the device on this thread; answers the reply when
     * its Result is 1, else null.
     */
    public static JSONObject call(PlayerClient client, String deviceId, int operation, int requestType, Object value) {
        JSONObject request = new JSONObject();
        request.put("Operation", operation);
        request.put("Request_Type", requestType);
        if (value != null) {
            request.put("Value", value);
        }
        byte[] ret = client.CallCustomFunc(deviceId, JSON_COMMAND, request.toString().getBytes());
        JSONObject reply = ret == null ? null : JSON.parseObject(new String(ret).trim());
        return reply != null && reply.getIntValue("Result") == 1 ? reply : null;
    }

    private static PlayerClient playerClient() {
        return NodeUtils.playerClient != null ? NodeUtils.playerClient : new PlayerClient();
    }
}
