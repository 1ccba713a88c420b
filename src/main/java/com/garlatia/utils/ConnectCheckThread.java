/*
 * Runs a blocking connectivity check for one device on its own thread and tells the given handler
 * the outcome: what 2 when NodeUtils.canConnect succeeds, 3 otherwise.
 */
package com.garlatia.utils;

import android.content.Context;
import android.os.Handler;

import com.Player.Core.PlayerClient;
import com.garlatia.AppMain;

public class ConnectCheckThread extends Thread {

    PlayerClient playerClient;
    Handler resultHandler;
    AppMain appMain;
    String deviceId;
    String streamParams;

    public ConnectCheckThread(Context context, PlayerClient playerClient, String deviceId, String streamParams, Handler resultHandler) {
        this.appMain = (AppMain) context.getApplicationContext();
        this.deviceId = deviceId;
        this.resultHandler = resultHandler;
        this.streamParams = streamParams;
        this.playerClient = playerClient;
    }

    @Override
    public void run() {
        // Blocks this thread until NodeUtils answers.
        boolean isConnected =
                NodeUtils.canConnect(playerClient, deviceId);
        if (isConnected) {
            resultHandler.sendEmptyMessage(2);
        } else {
            resultHandler.sendEmptyMessage(3);
        }
    }
}
