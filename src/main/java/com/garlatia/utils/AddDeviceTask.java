package com.garlatia.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.Player.Core.PlayerClient;
import com.Player.Source.TFileListNode;
import com.Player.web.response.ResponseCommon;
import com.Player.web.websocket.ClientCore;

/**
 * Adds a camera or a recorder to the account's device tree on the cloud server, by its P2P id or
 * by its address and port, under parent (null: the root). The handler gets what 0 when the server
 * took it, 1 otherwise.
 */
public class AddDeviceTask {
    private boolean isCamera;
    private TFileListNode parent;
    private Handler handler;
    private String alias, umid = "", ip = "", user, password;
    private int port, vendorId, chNum, streamType;
    private int connMode = PlayerClient.NPC_D_MPI_MON_DEV_NODE_CONNECT_CLOUD;

    public AddDeviceTask(Context context, boolean isCamera, TFileListNode parent, Handler handler, String alias,
                         String umid, int chNum, String user, String password, int streamType) {
        this.isCamera = isCamera;
        this.parent = parent;
        this.handler = handler;
        this.alias = alias;
        this.umid = umid;
        this.chNum = chNum;
        this.user = user;
        this.password = password;
        this.streamType = streamType;
    }

    public AddDeviceTask(Context context, boolean isCamera, TFileListNode parent, Handler handler, String alias,
                         String ip, String port, int vendorId, int chNum, String user, String password, int streamType) {
        this(context, isCamera, parent, handler, alias, "", chNum, user, password, streamType);
        this.ip = ip;
        this.port = Integer.parseInt(port);
        this.vendorId = vendorId;
        this.connMode = PlayerClient.NPC_D_MPI_MON_DEV_NODE_CONNECT_DER;
    }

    /**
     * Sends the request; the answer comes later on the main thread.
     */
    public void addDevice() {
        // node type 2 / dev type 1: a camera; node type 1 / dev type 2: a recorder with chNum channels
        ClientCore.getInstance().addNodeInfo(parent == null ? "0" : parent.dwNodeId, alias, isCamera ? 2 : 1,
                isCamera ? 1 : 2, vendorId, umid, ip, port, user, password, isCamera ? 1 : chNum, streamType,
                connMode, new Handler(Looper.getMainLooper()) {
                    @Override
                    public void handleMessage(Message msg) {
                        ResponseCommon response = (ResponseCommon) msg.obj;
                        if (response != null && response.h != null && response.h.e == 200) {
                            handler.sendEmptyMessage(0);
                        } else {
                            Log.e("AddDeviceTask", "add failed: " + (response == null || response.h == null ? msg.what : response.h.e));
                            handler.sendEmptyMessage(1);
                        }
                    }
                });
    }
}
