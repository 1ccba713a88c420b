/*
 * Background thread that checks whether the device can be reached through the PlayerClient and
 * tells the caller's Handler the result: what=3 if it cannot, or what=2 after the app's node list
 * has been reloaded.
 */
package com.garlatia.utils;

import android.content.Context;
import android.os.Handler;

import com.Player.Core.PlayerClient;
import com.garlatia.AppMain;

public class ConnectThread extends Thread {
	AppMain app;
	String deviceId;
	Handler handler;
	PlayerClient client;

	public ConnectThread(Context context,PlayerClient client, String deviceId, Handler handler) {
		super();
		this.app = (AppMain) context.getApplicationContext();
		this.deviceId = deviceId;
		this.handler = handler;
		this.client =  client;
	}

	@Override
	public void run() {
		if (!NodeUtils.canConnect(client, deviceId)) {
			handler.sendEmptyMessage(3);
		} else {
			NodeUtils.reloadNodeList(client, app);
			handler.sendEmptyMessage(2);
		}
	}
}
