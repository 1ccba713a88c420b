/*
 * Stand-in for the vendor device SDK's com.Player.Core.PlayerClient (not served by any
 * registry): the client of the cameras and recorders (settings, custom functions, node
 * connections, demo list, version query). Blocking calls stay blocking.
 */
package com.Player.Core;

import com.Player.Source.DevInfo;
import com.Player.Source.TCameraParam;
import com.Player.Source.TDemoDevInfo;
import com.Player.Source.TDemoSrvInfo;
import com.Player.Source.TDevIpInfo;
import com.Player.Source.TDevWifiInfor;
import com.Player.Source.TNewVerInfo;
import com.Player.Source.TWifiApInfor;
import com.stream.NewAllStreamParser;

import java.util.List;

public class PlayerClient {
    /** Direct connection by address and port. */
    public static final int NPC_D_MPI_MON_DEV_NODE_CONNECT_DER = 1;
    /** Connection through the cloud (P2P) by umid. */
    public static final int NPC_D_MPI_MON_DEV_NODE_CONNECT_CLOUD = 2;

    public NewAllStreamParser Newstreamparser;

    public PlayerClient() {
    }

    public boolean IsLogin() {
        return false;
    }

    public void Logout() {
    }

    public void RealseClient() {
    }

    public int GetLastErrorEx() {
        return 0;
    }

    public TNewVerInfo QueryNewVerInfoEx(String productId, int versionCode, int platform, String channel,
                                         String token) {
        return null;
    }

    public int CameraGetDevInfo(String deviceId, DevInfo out) {
        return -1;
    }

    public int CameraConnect(String deviceId) {
        return -1;
    }

    public void CameraDisconnect() {
    }

    public byte[] CallCustomFunc(String deviceId, int funcId, byte[] json) {
        return null;
    }

    public byte[] CallCustomFunc(String umid, String user, String pwd, int funcId, byte[] json) {
        return null;
    }

    public byte[] CallCustomFunc(int vendorId, String address, int port, String user, String pwd, int funcId,
                                 byte[] json) {
        return null;
    }

    public int CameraSetPassword(String deviceId, String user, String oldPwd, String newPwd) {
        return -1;
    }

    public int CameraGetCameraParam(String deviceId, TCameraParam out) {
        return -1;
    }

    public int CameraSetCameraParam(String deviceId, TCameraParam in) {
        return -1;
    }

    public long CameraSetWIFIConfig(String address, int port, int vendorId, String user, String pwd,
                                    TDevWifiInfor cfg) {
        return -1;
    }

    public long CameraSetWIFIConfig(String umid, String user, String pwd, TDevWifiInfor cfg) {
        return -1;
    }

    public long CameraSetWIFIConfig(String deviceId, TDevWifiInfor cfg) {
        return -1;
    }

    public int CameraGetWIFIConfig(String deviceId, TDevWifiInfor out) {
        return -1;
    }

    public List<TWifiApInfor> CameraGetWIFIApList(String deviceId) {
        return null;
    }

    public TDevIpInfo CameraGetIpConfig(String address, String user, String pwd) {
        return null;
    }

    public long CameraSetIpConfig(String address, String user, String pwd, TDevIpInfo info) {
        return -1;
    }

    public int UMEye_ModifyDirectCamera(Object node, String name, int vendorId, String address, int port,
                                        String user, String pwd, int chNo, int flag, int streamType) {
        return -1;
    }

    public int AddNode(String parentId, String name, int nodeType, int connMode, int vendorId, String devId,
                       String address, int port, String user, String pwd, int chNum, int streamType) {
        return -1;
    }

    public int ModifyNodeName(String nodeId, String name) {
        return -1;
    }

    public long PlayerClient_RTS_CreateClient(String ip, int port) {
        return 0;
    }

    public int QueryP2pServerConnState() {
        return 0;
    }

    public void PlayerClient_RTS_DestroyClient() {
    }

    public long PlayerClient_RTS_CreateCameraOfAddr(int vendorId, String address, int port, String user,
                                                    String pwd, int channel, int streamType) {
        return 0;
    }

    public long Client_DLQueryVideodemoList(String host, int port, TDemoSrvInfo srv, int mode, String user) {
        return 0;
    }

    public void Client_DLMoveFirstDev(long list) {
    }

    public TDemoDevInfo Client_DLGetNextDev(long list) {
        return null;
    }

    public void Client_DLReleaseList(long list) {
    }
}
