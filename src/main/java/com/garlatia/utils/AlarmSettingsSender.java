/*
 * Turns on alarm push for one device. It describes the device's P2P connection and registers it
 * with ClientCore, then sends the alarm subscription for the device id and push client id. The
 * reply marks each matching local PlayNode as armed and reports to the caller's handler: what 0 on
 * success, 1 on failure.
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

public class AlarmSettingsSender {
    Handler resultHandler;
    AppMain appMain;
    String pushClientId;
    String devId;
    PlayNode node;

    public AlarmSettingsSender(Context context, String devId, String pushClientId, PlayNode node, Handler resultHandler) {
        this.appMain = (AppMain) context.getApplicationContext();
        this.devId = devId;
        this.resultHandler = resultHandler;
        this.pushClientId = pushClientId;
        this.node = node;
    }

    /**
     * Returns an empty P2pConnectInfo when node is null or its device id cannot be converted, so
     * the caller always gets a non-null object; dev_id is the id ClientCore encrypts from the node
     * id, device id and channel.
     */
    public P2pConnectInfo buildConnectInfo(ClientCore dataCore, PlayNode node) {
        P2pConnectInfo connectInfo = new P2pConnectInfo();
        if (node != null) {
            TDevNodeInfor nodeInfo = TDevNodeInfor.changeToTDevNodeInfor(node.getDeviceId(), node.node.iConnMode);
            if (nodeInfo != null) {
                connectInfo = new P2pConnectInfo();
                connectInfo.umid = nodeInfo.pDevId;
                connectInfo.user = nodeInfo.pDevUser;
                connectInfo.passwd = nodeInfo.pDevPwd;
                connectInfo.dev_name = node.getName();
                connectInfo.dev_id = dataCore.encryptDevId(node.node.dwNodeId,
                        nodeInfo.pDevId, nodeInfo.iChNo);
                connectInfo.channel = nodeInfo.iChNo;
            }
        }
        return connectInfo;
    }

    @SuppressLint("HandlerLeak")
    public void applyAlarmSettings() {
        // Fixed parameter list passed unchanged to the subscription request.
        int[] serverParams = {1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 17, 30};
    /* 关联摄像头id列表*/
        String[] devIds = {devId};
        ClientCore dataCore = ClientCore.getInstance();
        P2pConnectInfo[] connectInfos = new P2pConnectInfo[1];
        connectInfos[0] = buildConnectInfo(dataCore, node);
        // The connection details are registered before the subscription request is sent.
        ClientCore.getInstance().alarmSettings(connectInfos);
        dataCore.alarmSettings(1, pushClientId, serverParams, new Handler() {
            public void handleMessage(Message msg) {
                ResponseCommon response = (ResponseCommon) msg.obj;
                if (response != null && response.h.e == 200) {
                    List<PlayNode> nodelist = appMain.getPlayNodes();
                    // Every node with this device id is updated, not just the first, as the loop
                    // has no break.
                    for (int i = 0; i < nodelist.size(); i++) {
                        PlayNode dev = nodelist.get(i);
                        if (devId.equals(nodelist.get(i).node.sDevId)) {
                            dev.node.ucIfArming = 1;    //已设置布防
                        }
                    }

                    resultHandler.sendEmptyMessage(0);
                } else {
                    resultHandler.sendEmptyMessage(1);
                }
            }
        }, devIds);
    }
}
