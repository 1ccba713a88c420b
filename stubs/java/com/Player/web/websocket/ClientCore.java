/*
 * Stand-in for the vendor's cloud account server client (not served by any registry). It is a
 * replacement of that server, in process: accounts, device trees, online states, alarm push
 * settings, alarm messages and their pictures, server lists and device super passwords, all kept
 * in com.Player.StubStore (seeded from the JSON file named by the system property "stub.store";
 * keys: see CloudAccounts and the README). Each call that takes a Handler answers later on that
 * Handler's looper, with msg.obj = the reply and msg.what = its code (h.e 200 is success).
 *
 * The renewal query "/iot/uid/date/query" answers that every uid's service has expired (state 3);
 * only a test's own call setRenewalPaidForTest(true) makes it answer paid (state 1), until the
 * next StubStore.reset().
 */
package com.Player.web.websocket;

import android.os.Handler;

import com.Player.StubStore;
import com.Player.web.CloudAccounts;
import com.Player.web.request.P2pConnectInfo;
import com.Player.web.response.AlarmInfo;
import com.Player.web.response.CloudFiles;
import com.Player.web.response.DevAlarmSetting;
import com.Player.web.response.DevItemInfo;
import com.Player.web.response.DevState;
import com.Player.web.response.Header;
import com.Player.web.response.ResponseAddNode;
import com.Player.web.response.ResponseBatchQueryFileUrl;
import com.Player.web.response.ResponseCommon;
import com.Player.web.response.ResponseDevList;
import com.Player.web.response.ResponseDevState;
import com.Player.web.response.ResponseDeviceSuperPasswordInfo;
import com.Player.web.response.ResponseGetServerList;
import com.Player.web.response.ResponseNewBaseDictionary;
import com.Player.web.response.ResponseQueryAlarm;
import com.Player.web.response.ResponseQueryAlarmSettings;
import com.Player.web.response.ResponseQueryUserInfo;
import com.Player.web.response.ResponseServer;
import com.Player.web.response.ServerListInfo;
import com.Player.web.response.UserInfo;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class ClientCore {
    /** Result codes of this server. */
    public static final int OK = 200;
    public static final int BAD_REQUEST = 400;
    public static final int NOT_LOGGED_IN = 401;
    public static final int FORBIDDEN = 403;
    public static final int NOT_FOUND = 404;
    public static final int UNKNOWN_USER = 406;
    public static final int EMAIL_MISMATCH = 407;
    public static final int USER_EXISTS = 409;
    public static final int WRONG_PASSWORD = 512;

    /** Store key of the test-only "renewals are paid" mark; the object is never in a seed. */
    private static final String PAID_KEY = "renewal_paid_by_test";
    private static final Object PAID = new Object();

    private static final ClientCore INSTANCE = new ClientCore();

    public static ClientCore getInstance() {
        return INSTANCE;
    }

    /** For tests only: makes the renewal query answer paid until the next StubStore.reset(). */
    public static void setRenewalPaidForTest(boolean paid) {
        synchronized (StubStore.class) {
            if (paid) {
                StubStore.data().put(PAID_KEY, PAID);
            } else {
                StubStore.data().remove(PAID_KEY);
            }
        }
    }

    // ---- session ----

    private static JSONObject session() {
        return StubStore.object("session");
    }

    public boolean IsLogin() {
        return CloudAccounts.currentUser() != null;
    }

    public void setupHost(String host, int port, String imsi, int netType, String token, String devInfo,
                          String s1, String s2) {
        synchronized (StubStore.class) {
            JSONObject s = session();
            s.put("host", host);
            s.put("port", port);
            s.put("imsi", imsi);
            s.put("net_type", netType);
            s.put("token", token);
        }
    }

    /**
     * Host and port of the server answering since setupHost: the first one set by
     * setCurrentBestServer, else the seed's first "servers" entry; null when there is none. The
     * host given to setupHost is only recorded: this server is always the one in process.
     */
    public String[] getCurrentServer() {
        synchronized (StubStore.class) {
            JSONArray best = session().getJSONArray("best_servers");
            JSONArray servers = StubStore.array("servers");
            if (!session().containsKey("host")) {
                return null;
            } else if (best != null && !best.isEmpty()) {
                return best.getString(0).split(":", 2);
            } else if (!servers.isEmpty()) {
                return new String[]{servers.getJSONObject(0).getString("ip"),
                        String.valueOf(servers.getJSONObject(0).getIntValue("port"))};
            }
            return null;
        }
    }

    public void setCurrentBestServer(String ip1, int port1, String ip2, int port2, String ip3, int port3,
                                     String ip4, int port4, boolean save) {
        synchronized (StubStore.class) {
            JSONArray best = new JSONArray();
            String[] ips = {ip1, ip2, ip3, ip4};
            int[] ports = {port1, port2, port3, port4};
            for (int i = 0; i < ips.length; i++) {
                if (ips[i] != null && !ips[i].isEmpty()) {
                    best.add(ips[i] + ":" + ports[i]);
                }
            }
            session().put("best_servers", best);
        }
    }

    /** Answers the pay server of the seed ("pay_server"); with none, no server answers. */
    public void getCurrentBestServer(Handler handler) {
        ResponseServer rs = getServer();
        if (rs == null) {
            answer(handler, null, -1);
        } else {
            answer(handler, rs, OK);
        }
    }

    /** The pay server of the seed ("pay_server": {"ip": "http://127.0.0.1", "port": 8080}), or null. */
    public ResponseServer getServer() {
        synchronized (StubStore.class) {
            JSONObject pay = StubStore.data().getJSONObject("pay_server");
            if (pay == null) {
                return null;
            }
            ResponseServer rs = new ResponseServer();
            rs.h = new Header(OK);
            rs.b = new ResponseServer.Body();
            rs.b.pay_ip = pay.getString("ip");
            rs.b.pay_port = pay.getIntValue("port");
            return rs;
        }
    }

    /** Logs out and forgets the server set up. */
    public void RelaseClient() {
        synchronized (StubStore.class) {
            StubStore.data().remove("current_user");
            StubStore.data().remove("session");
        }
    }

    public void setLocalList(boolean local) {
        synchronized (StubStore.class) {
            session().put("local", local);
        }
    }

    public UserInfo getUserInfo() {
        synchronized (StubStore.class) {
            JSONObject a = CloudAccounts.currentAccount();
            return a == null ? new UserInfo("", "") : new UserInfo(a.getString("user"), a.getString("area"));
        }
    }

    // ---- accounts ----

    /**
     * 200 and the user logged in; 406 unknown user; 512 wrong password. After setLocalList(true)
     * it is the local login: always 200 (isLocalLogin), its account made when missing.
     */
    public void loginServerAtUserId(String userId, String user, String password, Handler handler) {
        ResponseCommon rc;
        synchronized (StubStore.class) {
            boolean local = session().getBooleanValue("local");
            JSONObject a = CloudAccounts.account(user);
            if (local && a == null && user != null) {
                a = new JSONObject();
                a.put("user", user);
                a.put("password", password);
                StubStore.array("accounts").add(a);
            }
            if (a == null) {
                rc = new ResponseCommon(UNKNOWN_USER);
            } else if (!local && !String.valueOf(a.getString("password")).equals(password)) {
                rc = new ResponseCommon(WRONG_PASSWORD);
            } else {
                StubStore.data().put("current_user", user);
                rc = new ResponseCommon(OK);
                rc.isLocalLogin = local;
            }
        }
        answer(handler, rc, rc.h.e);
    }

    public void logoutServer(int type, Handler handler) {
        synchronized (StubStore.class) {
            StubStore.data().remove("current_user");
        }
        answer(handler, new ResponseCommon(OK), OK);
    }

    /** 200 and the new password kept; 512 when oldPassword is not the account's; 401 logged out. */
    public void modifyUserPassword(String oldPassword, String newPassword, Handler handler) {
        int code;
        synchronized (StubStore.class) {
            JSONObject a = CloudAccounts.currentAccount();
            if (a == null) {
                code = NOT_LOGGED_IN;
            } else if (!String.valueOf(a.getString("password")).equals(oldPassword)) {
                code = WRONG_PASSWORD;
            } else if (newPassword == null || newPassword.isEmpty()) {
                code = BAD_REQUEST;
            } else {
                a.put("password", newPassword);
                code = OK;
            }
        }
        answer(handler, new ResponseCommon(code), code);
    }

    /** 200 with the user's name, email and phone; 406 unknown user. */
    public void queryUserInfo(String user, Handler handler) {
        ResponseQueryUserInfo r = new ResponseQueryUserInfo();
        synchronized (StubStore.class) {
            JSONObject a = CloudAccounts.account(user);
            if (a == null) {
                r.h = new Header(UNKNOWN_USER);
            } else {
                r.h = new Header(OK);
                r.b = new ResponseQueryUserInfo.Body();
                r.b.user_name = a.getString("user");
                r.b.email = a.getString("email");
                r.b.user_phone = a.getString("phone");
            }
        }
        answer(handler, r, r.h.e);
    }

    /** Makes an account: 200; 409 when the user exists; 400 without user name or password. */
    public void registerUser(String user, String password, String email, String phone, Handler handler) {
        int code;
        synchronized (StubStore.class) {
            if (user == null || user.isEmpty() || password == null || password.isEmpty()) {
                code = BAD_REQUEST;
            } else if (CloudAccounts.account(user) != null) {
                code = USER_EXISTS;
            } else {
                JSONObject a = new JSONObject();
                a.put("user", user);
                a.put("password", password);
                a.put("email", email);
                a.put("phone", phone);
                a.put("nodes", new JSONArray());
                StubStore.array("accounts").add(a);
                code = OK;
            }
        }
        answer(handler, new ResponseCommon(code), code);
    }

    /**
     * Password recovery: gives the account a new password and mails it to the account's email
     * (kept in the store's "outbox"). 200; 406 unknown user; 407 email not the account's.
     */
    public void resetUserPassword(String user, String email, Handler handler) {
        int code;
        synchronized (StubStore.class) {
            JSONObject a = CloudAccounts.account(user);
            if (a == null) {
                code = UNKNOWN_USER;
            } else if (email == null || !email.equalsIgnoreCase(a.getString("email"))) {
                code = EMAIL_MISMATCH;
            } else {
                String pwd = String.format(Locale.ROOT, "%06d", new SecureRandom().nextInt(1000000));
                a.put("password", pwd);
                send(email, "password of " + user + ": " + pwd);
                code = OK;
            }
        }
        answer(handler, new ResponseCommon(code), code);
    }

    public void setPushToken(String token) {
        synchronized (StubStore.class) {
            session().put("push_token", token);
        }
    }

    /** Keeps the user's push registration; 401 when logged out. */
    public void setUserPush(int enable, int connType, String token, int lang, int a, int b, Handler handler) {
        int code = NOT_LOGGED_IN;
        synchronized (StubStore.class) {
            JSONObject acc = CloudAccounts.currentAccount();
            if (acc != null) {
                JSONObject push = StubStore.object(acc, "push");
                push.put("enable", enable);
                push.put("conn_type", connType);
                push.put("token", token);
                push.put("lang", lang);
                code = OK;
            }
        }
        answer(handler, new ResponseCommon(code), code);
    }

    // ---- servers ----

    /** The seed's "servers": [{"name", "ip", "port"}]. */
    public void getServerList(Handler handler) {
        ResponseGetServerList r = new ResponseGetServerList();
        synchronized (StubStore.class) {
            JSONArray servers = StubStore.array("servers");
            r.h = new Header(OK);
            r.b = new ResponseGetServerList.Body();
            r.b.srvs = new ServerListInfo[servers.size()];
            for (int i = 0; i < servers.size(); i++) {
                r.b.srvs[i] = servers.getJSONObject(i).toJavaObject(ServerListInfo.class);
            }
        }
        answer(handler, r, OK);
    }

    // ---- device tree ----

    public void getNodeList(boolean isLocal, String nodeId, int channel, int timeout, Handler handler) {
        getNodeList(nodeId, channel, timeout, handler);
    }

    /** Every node of the current account's tree; 401 when logged out. */
    public void getNodeList(String nodeId, int channel, int timeout, Handler handler) {
        ResponseDevList r = new ResponseDevList();
        synchronized (StubStore.class) {
            JSONObject a = CloudAccounts.currentAccount();
            if (a == null) {
                r.h = new Header(NOT_LOGGED_IN);
            } else {
                r.h = new Header(OK);
                r.b = new ResponseDevList.Body();
                r.b.nodes = new ArrayList<>();
                JSONArray nodes = CloudAccounts.nodes(a);
                for (int i = 0; i < nodes.size(); i++) {
                    r.b.nodes.add(toItem(a, nodes.getJSONObject(i)));
                }
            }
        }
        answer(handler, r, r.h.e);
    }

    private static DevItemInfo toItem(JSONObject account, JSONObject n) {
        DevItemInfo d = new DevItemInfo();
        d.node_id = n.getString("node_id");
        d.parent_node_id = CloudAccounts.parentOf(n);
        d.node_name = n.getString("name");
        d.node_type = n.getIntValue("node_type");
        d.dev_type = n.getIntValue("dev_type");
        d.conn_mode = n.getIntValue("conn_mode");
        d.vendor_id = n.getIntValue("vendor_id");
        d.umid = n.getString("umid");
        d.ip = n.getString("ip");
        d.port = n.getIntValue("port");
        d.dev_user = n.getString("dev_user");
        d.dev_passaword = n.getString("dev_password");
        d.dev_ch_num = n.getIntValue("channels");
        d.dev_ch_no = n.getIntValue("channel");
        d.dev_state = d.node_type == CloudAccounts.DIRECTORY ? 0 : CloudAccounts.state(n);
        JSONObject set = StubStore.object(account, "alarm_settings").getJSONObject(String.valueOf(d.umid));
        d.alarm_state = set == null ? 0 : set.getIntValue("enable");
        return d;
    }

    /** Pre-connection to the devices: the stand-in devices need none. */
    public void preConnectDev(List<DevItemInfo> nodes, int max) {
    }

    /** Online state (1/0) of each umid of the current account's devices; 401 when logged out. */
    public void getDevState(List<String> umids, Handler handler) {
        ResponseDevState r = new ResponseDevState();
        synchronized (StubStore.class) {
            JSONObject a = CloudAccounts.currentAccount();
            if (a == null) {
                r.h = new Header(NOT_LOGGED_IN);
            } else {
                r.h = new Header(OK);
                r.b = new ResponseDevState.Body();
                r.b.devs = new ArrayList<>();
                JSONArray nodes = CloudAccounts.nodes(a);
                for (String umid : umids) {
                    for (int i = 0; i < nodes.size(); i++) {
                        JSONObject n = nodes.getJSONObject(i);
                        if (umid != null && umid.equals(n.getString("umid"))) {
                            DevState s = new DevState();
                            s.dev_id = umid;
                            s.state = CloudAccounts.state(n);
                            r.b.devs.add(s);
                            break;
                        }
                    }
                }
            }
        }
        answer(handler, r, r.h.e);
    }

    /**
     * Adds a node under parentId ("0", "" or null = root, else a directory): a directory
     * (nodeType 0), a recorder (1, channelCount channels) or a camera (2). 200;
     * 404 no such parent; 400 parent not a directory or bad type; 401 logged out.
     */
    public void addNodeInfo(String parentId, String nodeName, int nodeType, int devType, int vendorId,
                            String umid, String address, int port, String user, String password,
                            int channelCount, int streamType, int connMode, Handler handler) {
        ResponseAddNode r = new ResponseAddNode();
        synchronized (StubStore.class) {
            JSONObject a = CloudAccounts.currentAccount();
            boolean root = parentId == null || parentId.isEmpty() || "0".equals(parentId);
            JSONObject parent = a == null || root ? null : CloudAccounts.findNode(CloudAccounts.nodes(a), parentId);
            if (a == null) {
                r.h = new Header(NOT_LOGGED_IN);
            } else if (!root && parent == null) {
                r.h = new Header(NOT_FOUND);
            } else if (parent != null && parent.getIntValue("node_type") != CloudAccounts.DIRECTORY
                    || nodeType < CloudAccounts.DIRECTORY || nodeType > CloudAccounts.CAMERA) {
                r.h = new Header(BAD_REQUEST);
            } else {
                JSONObject n = new JSONObject();
                n.put("name", nodeName);
                n.put("node_type", nodeType);
                n.put("dev_type", devType);
                if (nodeType != CloudAccounts.DIRECTORY) {
                    n.put("conn_mode", connMode);
                    n.put("vendor_id", vendorId);
                    n.put("umid", umid);
                    n.put("ip", address);
                    n.put("port", port);
                    n.put("dev_user", user);
                    n.put("dev_password", password);
                    n.put("channels", nodeType == CloudAccounts.RECORDER ? Math.max(1, channelCount) : 1);
                    n.put("stream_type", streamType);
                }
                CloudAccounts.addNode(a, parentId, n);
                r.h = new Header(OK);
            }
        }
        answer(handler, r, r.h.e);
    }

    /**
     * Changes a node: its name, and for a device its connection (a channel's connection is its
     * recorder's). channelCount sets a recorder's channel count when > 0 and a stand-alone
     * camera's channel number; a recorder's channel keeps its own. 200; 404 no such node.
     */
    public void modifyNodeInfo(String nodeId, String nodeName, int nodeType, int devType, int vendorId,
                               String umid, String address, int port, String user, String password,
                               int channelCount, int streamType, String extra, int flag, Handler handler) {
        int code;
        synchronized (StubStore.class) {
            JSONObject a = CloudAccounts.currentAccount();
            JSONArray nodes = a == null ? null : CloudAccounts.nodes(a);
            JSONObject n = nodes == null ? null : CloudAccounts.findNode(nodes, nodeId);
            if (a == null) {
                code = NOT_LOGGED_IN;
            } else if (n == null) {
                code = NOT_FOUND;
            } else {
                n.put("name", nodeName);
                JSONObject dev = n;
                if (n.getIntValue("node_type") == CloudAccounts.CAMERA
                        && CloudAccounts.findNode(nodes, CloudAccounts.parentOf(n)) != null
                        && CloudAccounts.findNode(nodes, CloudAccounts.parentOf(n)).getIntValue("node_type")
                        == CloudAccounts.RECORDER) {
                    dev = CloudAccounts.findNode(nodes, CloudAccounts.parentOf(n));
                } else if (n.getIntValue("node_type") == CloudAccounts.CAMERA) {
                    n.put("channel", channelCount);
                } else if (n.getIntValue("node_type") == CloudAccounts.RECORDER && channelCount > 0) {
                    n.put("channels", channelCount);
                }
                if (dev.getIntValue("node_type") != CloudAccounts.DIRECTORY) {
                    dev.put("vendor_id", vendorId);
                    dev.put("umid", umid);
                    dev.put("ip", address);
                    dev.put("port", port);
                    dev.put("dev_user", user);
                    dev.put("dev_password", password);
                    dev.put("stream_type", streamType);
                }
                CloudAccounts.syncChannels(nodes);
                code = OK;
            }
        }
        answer(handler, new ResponseCommon(code), code);
    }

    /** Sets a recorder's channel count (its channel nodes follow). 200; 404; 400 not a recorder. */
    public void modifyDevNum(String nodeId, String umid, int channelCount, Handler handler) {
        int code;
        synchronized (StubStore.class) {
            JSONObject a = CloudAccounts.currentAccount();
            JSONArray nodes = a == null ? null : CloudAccounts.nodes(a);
            JSONObject n = nodes == null ? null : CloudAccounts.findNode(nodes, nodeId);
            if (a == null) {
                code = NOT_LOGGED_IN;
            } else if (n == null) {
                code = NOT_FOUND;
            } else if (n.getIntValue("node_type") != CloudAccounts.RECORDER || channelCount < 1) {
                code = BAD_REQUEST;
            } else {
                n.put("channels", channelCount);
                CloudAccounts.syncChannels(nodes);
                code = OK;
            }
        }
        answer(handler, new ResponseCommon(code), code);
    }

    /** Deletes a node and all under it. 200; 404 no such node; 403 a recorder's channel. */
    public void deleteNodeInfo(String nodeId, int nodeType, int devType, Handler handler) {
        int code;
        synchronized (StubStore.class) {
            JSONObject a = CloudAccounts.currentAccount();
            JSONArray nodes = a == null ? null : CloudAccounts.nodes(a);
            JSONObject n = nodes == null ? null : CloudAccounts.findNode(nodes, nodeId);
            JSONObject parent = n == null ? null : CloudAccounts.findNode(nodes, CloudAccounts.parentOf(n));
            if (a == null) {
                code = NOT_LOGGED_IN;
            } else if (n == null) {
                code = NOT_FOUND;
            } else if (parent != null && parent.getIntValue("node_type") == CloudAccounts.RECORDER) {
                code = FORBIDDEN;
            } else {
                CloudAccounts.deleteNode(nodes, n);
                code = OK;
            }
        }
        answer(handler, new ResponseCommon(code), code);
    }

    // ---- alarms ----

    /** The device id the push server knows a channel by. */
    public String encryptDevId(String nodeId, String umid, int channel) {
        String plain = nodeId + ":" + umid + ":" + channel;
        return android.util.Base64.encodeToString(plain.getBytes(StandardCharsets.UTF_8),
                android.util.Base64.NO_WRAP);
    }

    /** Tells the push server how to reach these devices (kept in the account's "push_devices"). */
    public void alarmSettings(P2pConnectInfo[] infos) {
        synchronized (StubStore.class) {
            JSONObject a = CloudAccounts.currentAccount();
            if (a == null || infos == null) {
                return;
            }
            for (P2pConnectInfo info : infos) {
                if (info != null && info.dev_id != null) {
                    StubStore.object(a, "push_devices").put(info.dev_id, JSON.toJSON(info));
                }
            }
        }
    }

    /**
     * Arms (type 1: push of alarmTypes) or disarms (type 2) alarm push for the umids in devIds,
     * in the account's "alarm_settings". 200; 400 other type; 401 logged out.
     */
    public void alarmSettings(int type, String pushClientId, int[] alarmTypes, Handler handler, String[] devIds) {
        int code;
        synchronized (StubStore.class) {
            JSONObject a = CloudAccounts.currentAccount();
            if (a == null) {
                code = NOT_LOGGED_IN;
            } else if (type != 1 && type != 2) {
                code = BAD_REQUEST;
            } else {
                StringBuilder types = new StringBuilder();
                for (int i = 0; type == 1 && alarmTypes != null && i < alarmTypes.length; i++) {
                    types.append(i == 0 ? "" : ",").append(alarmTypes[i]);
                }
                for (String id : devIds) {
                    JSONObject set = StubStore.object(StubStore.object(a, "alarm_settings"), id);
                    set.put("enable", type == 1 ? 1 : 0);
                    set.put("types", types.toString());
                    set.put("client_id", pushClientId);
                }
                code = OK;
            }
        }
        answer(handler, new ResponseCommon(code), code);
    }

    /** The push setting of a device of the account (disarmed when never set); 404 not its device. */
    public void queryAlarmSettings(String umid, Handler handler) {
        ResponseQueryAlarmSettings r = new ResponseQueryAlarmSettings();
        synchronized (StubStore.class) {
            JSONObject a = CloudAccounts.currentAccount();
            if (a == null) {
                r.h = new Header(NOT_LOGGED_IN);
            } else if (!hasDevice(a, umid)) {
                r.h = new Header(NOT_FOUND);
            } else {
                JSONObject set = StubStore.object(a, "alarm_settings").getJSONObject(umid);
                DevAlarmSetting s = new DevAlarmSetting();
                s.if_set_alarm = set == null ? 0 : set.getIntValue("enable");
                s.alarm_types = set == null || set.getString("types") == null ? "" : set.getString("types");
                r.h = new Header(OK);
                r.b = new ResponseQueryAlarmSettings.Body();
                r.b.devs = new DevAlarmSetting[]{s};
            }
        }
        answer(handler, r, r.h.e);
    }

    private static boolean hasDevice(JSONObject account, String umid) {
        JSONArray nodes = CloudAccounts.nodes(account);
        for (int i = 0; i < nodes.size(); i++) {
            if (umid != null && umid.equals(nodes.getJSONObject(i).getString("umid"))) {
                return true;
            }
        }
        return false;
    }

    /** The account's alarm messages ("alarms"), newest first as kept. */
    public void queryAlarmList(Handler handler) {
        ResponseQueryAlarm r = new ResponseQueryAlarm();
        synchronized (StubStore.class) {
            JSONObject a = CloudAccounts.currentAccount();
            if (a == null) {
                r.h = new Header(NOT_LOGGED_IN);
            } else {
                JSONArray alarms = StubStore.array(a, "alarms");
                r.h = new Header(OK);
                r.b = new ResponseQueryAlarm.Body();
                r.b.alarms = new AlarmInfo[alarms.size()];
                for (int i = 0; i < alarms.size(); i++) {
                    r.b.alarms[i] = alarms.getJSONObject(i).toJavaObject(AlarmInfo.class);
                }
            }
        }
        answer(handler, r, r.h.e);
    }

    /** 200 and the alarm gone; 404 no such alarm. */
    public void deleteAlarm(String alarmId, Handler handler) {
        int code;
        synchronized (StubStore.class) {
            JSONObject a = CloudAccounts.currentAccount();
            code = a == null ? NOT_LOGGED_IN : NOT_FOUND;
            JSONArray alarms = a == null ? new JSONArray() : StubStore.array(a, "alarms");
            for (int i = 0; i < alarms.size(); i++) {
                if (alarmId != null && alarmId.equals(alarms.getJSONObject(i).getString("alarm_id"))) {
                    alarms.remove(i);
                    code = OK;
                    break;
                }
            }
        }
        answer(handler, new ResponseCommon(code), code);
    }

    public void deleteAllAlarm(Handler handler) {
        int code = NOT_LOGGED_IN;
        synchronized (StubStore.class) {
            JSONObject a = CloudAccounts.currentAccount();
            if (a != null) {
                StubStore.array(a, "alarms").clear();
                code = OK;
            }
        }
        answer(handler, new ResponseCommon(code), code);
    }

    /** URLs of the known cloud files (seed "cloud_files": {file_id: url}); unknown ids are left out. */
    public void batchCloudQueryFileURL(String[] fileIds, int a, int b, String c, Handler handler) {
        ResponseBatchQueryFileUrl r = new ResponseBatchQueryFileUrl();
        synchronized (StubStore.class) {
            JSONObject files = StubStore.object("cloud_files");
            List<CloudFiles> list = new ArrayList<>();
            for (String id : fileIds) {
                if (id != null && files.getString(id) != null) {
                    CloudFiles f = new CloudFiles();
                    f.file_id = id;
                    f.url = files.getString(id);
                    list.add(f);
                }
            }
            r.h = new Header(OK);
            r.b = new ResponseBatchQueryFileUrl.Body();
            r.b.file_list = list.toArray(new CloudFiles[0]);
        }
        answer(handler, r, OK);
    }

    // ---- super password, JSON requests ----

    /**
     * A device's super password by its MAC (seed "super_passwords": [{"mac", "super_password"}],
     * compared without separators or case): type 0 answers it, 1 mails it to email, 2 sends it to
     * phone (kept in the store's "outbox"). 200; 404 unknown MAC; 400 other type or no address.
     */
    public void getDeviceSuperPasswordInfo(int type, String mac, String time, String email, String area,
                                           String phone, Handler handler) {
        ResponseDeviceSuperPasswordInfo r = new ResponseDeviceSuperPasswordInfo();
        synchronized (StubStore.class) {
            String pwd = null;
            JSONArray list = StubStore.array("super_passwords");
            for (int i = 0; i < list.size(); i++) {
                if (bareMac(mac).equals(bareMac(list.getJSONObject(i).getString("mac")))) {
                    pwd = list.getJSONObject(i).getString("super_password");
                }
            }
            String to = type == 1 ? email
                    : type == 2 && phone != null && !phone.isEmpty() ? (area == null ? "" : area) + phone : "";
            if (pwd == null) {
                r.h = new Header(NOT_FOUND);
            } else if (type < 0 || type > 2 || type != 0 && (to == null || to.isEmpty())) {
                r.h = new Header(BAD_REQUEST);
            } else {
                r.h = new Header(OK);
                r.b = new ResponseDeviceSuperPasswordInfo.Body();
                if (type == 0) {
                    r.b.super_password = pwd;
                } else {
                    send(to, "super password of " + mac + ": " + pwd);
                }
            }
        }
        answer(handler, r, r.h.e);
    }

    private static String bareMac(String mac) {
        return mac == null ? "" : mac.replace(":", "").replace("-", "").toUpperCase(Locale.ROOT);
    }

    private static void send(String to, String text) {
        JSONObject m = new JSONObject();
        m.put("to", to);
        m.put("text", text);
        StubStore.array("outbox").add(m);
    }

    /**
     * JSON requests. "/iot/uid/date/query" with {"user_id", "uids": [...]} answers code 200 and
     * data [{"uid", "state", "expire_date"}]: every uid's service has expired (state 3, expired
     * now) unless a test called setRenewalPaidForTest(true) (state 1, a year ahead). Other paths 404.
     */
    public void sendCloudJsonStr(String path, String json, Handler handler) {
        ResponseNewBaseDictionary r = new ResponseNewBaseDictionary();
        synchronized (StubStore.class) {
            if (!"/iot/uid/date/query".equals(path)) {
                r.code = NOT_FOUND;
            } else {
                JSONObject req = JSON.parseObject(json);
                JSONArray uids = req == null || req.getJSONArray("uids") == null ? new JSONArray() : req.getJSONArray("uids");
                boolean paid = StubStore.data().get(PAID_KEY) == PAID;
                long when = System.currentTimeMillis() + (paid ? 365L * 24 * 3600 * 1000 : 0);
                String date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ROOT).format(new Date(when));
                JSONArray data = new JSONArray();
                for (int i = 0; i < uids.size(); i++) {
                    JSONObject item = new JSONObject(true);
                    item.put("uid", uids.getString(i));
                    item.put("state", paid ? 1 : 3);
                    item.put("expire_date", date);
                    data.add(item);
                }
                r.code = OK;
                r.data = data;
            }
        }
        answer(handler, r, r.code);
    }

    /** Answers later on the handler's looper: msg.obj the reply, msg.what its code. */
    private static void answer(Handler handler, Object reply, int code) {
        if (handler != null) {
            handler.sendMessage(handler.obtainMessage(code, reply));
        }
    }
}
