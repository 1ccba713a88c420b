/*
 * Fetches a device's IP configuration with PlayerClient.CameraGetIpConfig on its own thread, away
 * from the UI thread. It reports back through the Handler: MSG_GET_SUCCEED carries the TDevIpInfo
 * as obj, and MSG_GET_FAILED is sent when the call returns null. The name field is never assigned.
 */
package com.garlatia.wifi;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.Player.Core.PlayerClient;
import com.Player.Source.TDevIpInfo;

public class GetIpConfigThread extends Thread {
	public static final int MSG_GET_FAILED = 2;
	public static final int MSG_GET_SUCCEED = 3;
	String name = "";
	String address = "";
	String username = "";
	String password = "";
	PlayerClient playerClient;
	Handler handler;
	private TDevIpInfo ipInfo;
	public GetIpConfigThread(String address, String username,
			String password, PlayerClient playerClient, Handler handler) {
		super();
		this.address = address;
		this.username = username;
		this.password = password;
		this.playerClient = playerClient;
		this.handler = handler;
	}
	@Override
	public void run() {
		// Blocks this worker thread; the Handler delivers the result on its own looper.
		ipInfo = playerClient.CameraGetIpConfig(address, username, password);
		if (ipInfo != null) {
			Log.d("devWifiInfo", ipInfo.toString());
			handler.sendMessage(Message.obtain(handler, MSG_GET_SUCCEED, ipInfo));
		}else{
			handler.sendEmptyMessage(MSG_GET_FAILED);
		}
	}
}
