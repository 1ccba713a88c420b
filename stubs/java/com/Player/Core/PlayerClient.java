/*
 * Stand-in for the vendor device SDK's com.Player.Core.PlayerClient (not served by any
 * registry): the client of the cameras and recorders of StubDevices (information, custom
 * functions, password, camera, Wi-Fi and IP settings, connections, the demo list and the app's
 * version query). Calls that block in the SDK block here too; a device that is missing, offline
 * ("online": false) or refuses the user or password makes them fail.
 */
package com.Player.Core;

import com.Player.StubStore;
import com.Player.Source.DevInfo;
import com.Player.Source.TCameraParam;
import com.Player.Source.TDemoDevInfo;
import com.Player.Source.TDemoSrvInfo;
import com.Player.Source.TDevIpInfo;
import com.Player.Source.TDevWifiInfor;
import com.Player.Source.TFileListNode;
import com.Player.Source.TNewVerInfo;
import com.Player.Source.TWifiApInfor;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.stream.NewAllStreamParser;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PlayerClient {
    /** Direct connection by address and port. */
    public static final int NPC_D_MPI_MON_DEV_NODE_CONNECT_DER = 1;
    /** Connection through the cloud (P2P) by umid. */
    public static final int NPC_D_MPI_MON_DEV_NODE_CONNECT_CLOUD = 2;

    /** Error codes GetLastErrorEx answers. */
    public static final int ERROR_NO_DEVICE = -1;
    public static final int ERROR_OFFLINE = -2;

    private static final Map<Long, List<TDemoDevInfo>> demoLists = new HashMap<>();
    private static final Map<Long, Integer> demoCursors = new HashMap<>();
    private static long nextHandle = 1;

    public NewAllStreamParser Newstreamparser;
    private int lastError;
    private int p2pServerState;

    public PlayerClient() {
    }

    /** Logged in when the cloud stand-in has a current user. */
    public boolean IsLogin() {
        synchronized (StubStore.class) {
            return !StubDevices.isEmpty(StubStore.data().getString("current_user"));
        }
    }

    public void Logout() {
        synchronized (StubStore.class) {
            StubStore.data().remove("current_user");
        }
    }

    public void RealseClient() {
        p2pServerState = 0;
        Newstreamparser = null;
    }

    public int GetLastErrorEx() {
        return lastError;
    }

    /**
     * The seed's "app_version" entry: an update (its "require", 1 optional or 2 forced) when its
     * version_code is above versionCode, else none (iUpRequire 0); null when the seed has none.
     */
    public TNewVerInfo QueryNewVerInfoEx(String productId, int versionCode, int platform, String channel,
                                         String token) {
        JSONObject v;
        synchronized (StubStore.class) {
            v = StubStore.data().getJSONObject("app_version");
        }
        if (v == null) {
            lastError = ERROR_NO_DEVICE;
            return null;
        }
        TNewVerInfo info = new TNewVerInfo();
        info.sNewVerNo = v.getString("version");
        info.sUpPromptMsg = v.getString("message");
        info.sUpDownLinkAddr = v.getString("url");
        info.sFileName = v.getString("file");
        info.iUpRequire = v.getIntValue("version_code") > versionCode ? v.getIntValue("require") : 0;
        return info;
    }

    /** The device of id, when it is there, online and takes the node's user and password. */
    JSONObject open(String id) {
        return open(StubDevices.find(id), StubDevices.node(id) != null ? StubDevices.credentials(id) : null);
    }

    JSONObject open(JSONObject dev, String user, String pwd) {
        return open(dev, new String[]{user, pwd});
    }

    private JSONObject open(JSONObject dev, String[] login) {
        int error = StubDevices.reach(dev, login);
        if (error != 0) {
            lastError = error;
            return null;
        }
        return dev;
    }

    /** Blocking. 0 fills out with the device's firmware version ("version"). */
    public int CameraGetDevInfo(String deviceId, DevInfo out) {
        JSONObject dev = open(deviceId);
        if (dev == null) {
            return lastError;
        }
        out.usDevVerNo = dev.getIntValue("version");
        return 0;
    }

    /** Blocking. 1 when the device answers, else the error code. */
    public int CameraConnect(String deviceId) {
        return open(deviceId) == null ? lastError : 1;
    }

    public void CameraDisconnect() {
    }

    private byte[] call(JSONObject dev, byte[] json) {
        return dev == null ? null : StubDevices.customFunction(dev, json).getBytes(StandardCharsets.UTF_8);
    }

    /** Blocking. The device's JSON answer to a custom-function request; null when it cannot be reached. */
    public byte[] CallCustomFunc(String deviceId, int funcId, byte[] json) {
        return call(open(deviceId), json);
    }

    public byte[] CallCustomFunc(String umid, String user, String pwd, int funcId, byte[] json) {
        return call(open(StubDevices.byUmid(umid), user, pwd), json);
    }

    public byte[] CallCustomFunc(int vendorId, String address, int port, String user, String pwd, int funcId,
                                 byte[] json) {
        return call(open(StubDevices.byAddress(address, port), user, pwd), json);
    }

    /** Blocking. 1 changed, 111 refused (wrong user or old password), else the error code. */
    public int CameraSetPassword(String deviceId, String user, String oldPwd, String newPwd) {
        JSONObject dev = open(deviceId);
        if (dev == null) {
            return lastError;
        }
        if (StubDevices.login(dev, user, oldPwd) != 0) {
            lastError = 111;
            return 111;
        }
        StubDevices.remember(dev, "password", newPwd == null ? "" : newPwd);
        return 1;
    }

    /** Blocking. 0 fills out with the device's "camera_param" (all 0 when it keeps none). */
    public int CameraGetCameraParam(String deviceId, TCameraParam out) {
        return setting(deviceId, "camera_param", out, false);
    }

    public int CameraSetCameraParam(String deviceId, TCameraParam in) {
        return setting(deviceId, "camera_param", in, true);
    }

    /** Blocking. Keeps (write) or reads into value the device's setting under key: 0, else the error code. */
    private int setting(String deviceId, String key, Object value, boolean write) {
        JSONObject dev = open(deviceId);
        if (dev == null) {
            return lastError;
        }
        if (write) {
            StubDevices.put(dev, key, value);
        } else {
            StubDevices.get(dev, key, value);
        }
        return 0;
    }

    private long setWifi(JSONObject dev, TDevWifiInfor cfg) {
        if (dev == null) {
            return lastError;
        }
        StubDevices.put(dev, "wifi", cfg);
        return 1;
    }

    /** Blocking. > 0 when the device at address and port took the Wi-Fi network ("wifi"). */
    public long CameraSetWIFIConfig(String address, int port, int vendorId, String user, String pwd,
                                    TDevWifiInfor cfg) {
        return setWifi(open(StubDevices.byAddress(address, port), user, pwd), cfg);
    }

    public long CameraSetWIFIConfig(String umid, String user, String pwd, TDevWifiInfor cfg) {
        return setWifi(open(StubDevices.byUmid(umid), user, pwd), cfg);
    }

    public long CameraSetWIFIConfig(String deviceId, TDevWifiInfor cfg) {
        return setWifi(open(deviceId), cfg);
    }

    /** Blocking. 0 fills out with the device's Wi-Fi network (all empty when it has none). */
    public int CameraGetWIFIConfig(String deviceId, TDevWifiInfor out) {
        return setting(deviceId, "wifi", out, false);
    }

    /** Blocking. The access points the device sees ("wifi_aps"); null when it cannot be reached. */
    public List<TWifiApInfor> CameraGetWIFIApList(String deviceId) {
        JSONObject dev = open(deviceId);
        if (dev == null) {
            return null;
        }
        synchronized (StubStore.class) {
            JSONArray aps = dev.getJSONArray("wifi_aps");
            return aps == null ? new ArrayList<TWifiApInfor>() : aps.toJavaList(TWifiApInfor.class);
        }
    }

    /**
     * Blocking. The IP configuration of the device at address (umid, "ip:port" or ip), which it
     * keeps as custom function Operation 1; null when it cannot be reached.
     */
    public TDevIpInfo CameraGetIpConfig(String address, String user, String pwd) {
        JSONObject dev = open(StubDevices.find(address), user, pwd);
        if (dev == null) {
            return null;
        }
        TDevIpInfo info = new TDevIpInfo();
        synchronized (StubStore.class) {
            JSONObject net = StubStore.object(StubStore.object(dev, "functions"), "1");
            info.bDhcpEnable = net.getIntValue("Net_DHCP");
            info.sIpaddr = net.containsKey("Net_IPAddr") ? net.getString("Net_IPAddr") : dev.getString("ip");
            info.sNetmask = net.getString("Net_Netmask");
            info.sGateway = net.getString("Net_Gateway");
            info.sDns1 = net.getString("Net_PreferredDNS");
            info.sDns2 = net.getString("Net_SpareDNS");
        }
        return info;
    }

    public long CameraSetIpConfig(String address, String user, String pwd, TDevIpInfo info) {
        JSONObject dev = open(StubDevices.find(address), user, pwd);
        if (dev == null) {
            return lastError;
        }
        synchronized (StubStore.class) {
            JSONObject net = StubStore.object(StubStore.object(dev, "functions"), "1");
            net.put("Net_DHCP", info.bDhcpEnable);
            net.put("Net_IPAddr", info.sIpaddr);
            net.put("Net_Netmask", info.sNetmask);
            net.put("Net_Gateway", info.sGateway);
            net.put("Net_PreferredDNS", info.sDns1);
            net.put("Net_SpareDNS", info.sDns2);
        }
        return 1;
    }

    /**
     * Blocking. Writes a direct device's new name and connection fields into its node of the
     * tree; > 0 done, else the error code.
     */
    public int UMEye_ModifyDirectCamera(TFileListNode node, String name, int vendorId, String address, int port,
                                        String user, String pwd, int chNo, int flag, int streamType) {
        JSONObject n = node == null ? null : StubDevices.node(node.dwNodeId);
        if (n == null) {
            lastError = ERROR_NO_DEVICE;
            return lastError;
        }
        synchronized (StubStore.class) {
            n.put("name", name);
            n.put("vendor_id", vendorId);
            n.put("ip", address);
            n.put("port", port);
            n.put("dev_user", user);
            n.put("dev_password", pwd);
            n.put("stream_type", streamType);
            if (n.getIntValue("node_type") == 1 && chNo > 0) {
                n.put("channels", chNo);
            }
        }
        return 1;
    }

    /** Connects to the P2P server; the stand-in's server is in process and always answers. */
    public long PlayerClient_RTS_CreateClient(String ip, int port) {
        p2pServerState = 2;
        return 1;
    }

    /** 2 once connected to the P2P server, else 0. */
    public int QueryP2pServerConnState() {
        return p2pServerState;
    }

    public void PlayerClient_RTS_DestroyClient() {
        p2pServerState = 0;
    }

    /** Creates the stream connection Newstreamparser to the device at address and port; a handle. */
    public long PlayerClient_RTS_CreateCameraOfAddr(int vendorId, String address, int port, String user,
                                                    String pwd, int channel, int streamType) {
        Newstreamparser = new NewAllStreamParser(address, port, user, pwd);
        return 1;
    }

    /**
     * Blocking. The seed's "demo" list: fills srv with its stream server and answers a list
     * handle (0 when the seed has none).
     */
    public long Client_DLQueryVideodemoList(String host, int port, TDemoSrvInfo srv, int mode, String user) {
        JSONObject demo;
        synchronized (StubStore.class) {
            demo = StubStore.data().getJSONObject("demo");
            if (demo == null) {
                lastError = ERROR_NO_DEVICE;
                return 0;
            }
            demo = (JSONObject) JSON.parse(demo.toJSONString());
        }
        JSONArray devices = demo.getJSONArray("devices");
        List<TDemoDevInfo> list = devices == null ? new ArrayList<TDemoDevInfo>()
                : devices.toJavaList(TDemoDevInfo.class);
        srv.sStreamSrvIpaddr = demo.getString("stream_server");
        srv.iStreamSrvPort = demo.getIntValue("stream_port");
        srv.iDevNum = list.size();
        synchronized (demoLists) {
            long handle = nextHandle++;
            demoLists.put(handle, list);
            demoCursors.put(handle, 0);
            return handle;
        }
    }

    public void Client_DLMoveFirstDev(long list) {
        synchronized (demoLists) {
            if (demoLists.containsKey(list)) {
                demoCursors.put(list, 0);
            }
        }
    }

    /** The next device of the list, null at the end. */
    public TDemoDevInfo Client_DLGetNextDev(long list) {
        synchronized (demoLists) {
            List<TDemoDevInfo> devices = demoLists.get(list);
            if (devices == null || demoCursors.get(list) >= devices.size()) {
                return null;
            }
            int i = demoCursors.get(list);
            demoCursors.put(list, i + 1);
            return devices.get(i);
        }
    }

    public void Client_DLReleaseList(long list) {
        synchronized (demoLists) {
            demoLists.remove(list);
            demoCursors.remove(list);
        }
    }
}
