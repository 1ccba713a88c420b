/*
 * Pushes a TDevIpInfo to a device with PlayerClient.CameraSetIpConfig on its own thread. It sends
 * MSG_SET_SUCCEED when the call returns a positive value and MSG_SET_FAILED otherwise.
 */
package com.garlatia.wifi;

import android.os.Handler;
import android.util.Log;

import com.Player.Core.PlayerClient;
import com.Player.Source.TDevIpInfo;

public class SetIpConfigThread extends Thread {
	public static final int MSG_SET_FAILED = 1;
	public static final int MSG_SET_SUCCEED = 0;
	/**
	 * 设备IP
	 */
	String address = "";
	String username = "";
	String password = "";
	PlayerClient playerClient;
	Handler handler;
	TDevIpInfo ipInfo;
	public SetIpConfigThread(PlayerClient playerClient, String address,
			 String username, String password, TDevIpInfo ipInfo, Handler handler) {
		super();
		this.playerClient = playerClient;
		this.address = address;
		this.username = username;
		this.password = password;
		this.ipInfo = ipInfo;
		this.handler = handler;
	}
	
	@Override
	public void run() {
		// A null ipInfo throws here before the device is contacted.
		Log.d("setWifiInfo", ipInfo.toString());
		// A return of zero or less counts as failure.
		if(playerClient.CameraSetIpConfig(address, username, password, ipInfo) > 0) {
			handler.sendEmptyMessage(MSG_SET_SUCCEED);
		} else {
			handler.sendEmptyMessage(MSG_SET_FAILED);
		}
	}
	
}
