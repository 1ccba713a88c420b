/*
 * Sends an alarm-settings request for one device through the ClientCore singleton and reports the
 * result to the caller's Handler: what=0 on success and what=1 on failure. On success, the reply
 * callback sets ucIfArming to 0 on the app's cached nodes for that device.
 */
package com.garlatia.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.Player.Source.TDevNodeInfor;
import com.Player.web.request.P2pConnectInfo;
import com.Player.web.response.ResponseCommon;
import com.Player.web.websocket.ClientCore;
import com.garlatia.AppMain;
import com.garlatia.entity.PlayNode;

import java.util.List;

public class AlarmConfigurer {
	AppMain app;
	String pushClientId;
	PlayNode playNode;
	String deviceId;
	Handler handler;
	/**
	 * Sent as the first argument of the alarm request. Change it with setAlarmType before calling
	 * applyAlarmSettings.
	 */
	int alarmType = 2;

	public AlarmConfigurer(Context context, String deviceId, String pushClientId,
			PlayNode playNode, Handler handler) {
		super();
		this.app = (AppMain) context.getApplicationContext();
		this.deviceId = deviceId;
		this.handler = handler;
		this.pushClientId = pushClientId;
		this.playNode = playNode;
	}

	@SuppressLint("HandlerLeak")
	public void applyAlarmSettings() {
		int[] alarmTypes = new int[] { 1, 2, 3, 4, 5 };
		String[] devIds = new String[] { this.deviceId };
		ClientCore cc = ClientCore.getInstance();
		// The node's connection details are sent first, as a one-element array, before the alarm
		// request that names the same device.
		cc.alarmSettings(new P2pConnectInfo[] { buildConnectInfo(cc, playNode) });
		cc.alarmSettings(alarmType, pushClientId, alarmTypes, new Handler() {
			@Override
			public void handleMessage(Message msg) {
				ResponseCommon response = (ResponseCommon) msg.obj;
				// A missing reply, a missing header or any status other than 200 counts as failure
				// and leaves the cached nodes untouched.
				if (response == null || response.h == null || response.h.e != 200) {
					handler.sendEmptyMessage(1);
					return;
				}

				List<PlayNode> playNodes = app.getPlayNodes();
				// Every cached node whose sDevId matches is updated, not only the first one.
				for (int j = 0; j < playNodes.size(); j++) {
					PlayNode node = playNodes.get(j);
					if (deviceId.equals(playNodes.get(j).node.sDevId)) {
						node.node.ucIfArming = 0;
					}
				}
				handler.sendEmptyMessage(0);
			};
		}, devIds);
	}

	/**
	 * If node is null or its id cannot be converted, an empty P2pConnectInfo is returned rather
	 * than null.
	 */
	public P2pConnectInfo buildConnectInfo(ClientCore cc, PlayNode node) {
		P2pConnectInfo connectInfo = new P2pConnectInfo();
		if (node != null) {
			TDevNodeInfor nodeInfo = TDevNodeInfor
					.changeToTDevNodeInfor(node.getDeviceId(), node.node.iConnMode);
			if (nodeInfo != null) {
				connectInfo = new P2pConnectInfo();
				connectInfo.umid = nodeInfo.pDevId;
				connectInfo.user = nodeInfo.pDevUser;
				connectInfo.passwd = nodeInfo.pDevPwd;
				connectInfo.dev_name = node.getName();
				connectInfo.dev_id = cc.encryptDevId(node.node.dwNodeId,
						nodeInfo.pDevId, nodeInfo.iChNo);
				connectInfo.channel = nodeInfo.iChNo;
			}

		}
		return connectInfo;
	}

	public int getAlarmType() {
		return alarmType;
	}

	public AlarmConfigurer setAlarmType(int alarmType) {
		this.alarmType = alarmType;
		return this;
	}
}
