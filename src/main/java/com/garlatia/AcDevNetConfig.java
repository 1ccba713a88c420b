/*
 * Shows and edits a device's network settings (address, netmask, gateway, DNS, ports, MTU, DHCP)
 * and sends them to the device through the player client's custom-function call. The node's
 * connection mode picks the route: direct address or cloud id. onCreate resolves the node and
 * starts a background read. Worker threads report to resultHandler by message code (0 saved, 1
 * save failed, 2 read failed, 3 read succeeded), and the handler updates the form on the UI
 * thread. devIpInfo holds the current settings, and previousIpInfo is a copy taken before each
 * change so a failure can put it back. Toggling DHCP sends at once and stays on the screen, while
 * the save button sends the edited form and closes on success.
 */
package com.garlatia;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;

import com.Player.Core.PlayerClient;
import com.Player.Source.TDevNodeInfor;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.eyeview.R;
import com.garlatia.entity.PlayNode;
import com.garlatia.entity.Show;
import com.garlatia.entity.json.DevIpInfo;
import com.garlatia.entity.json.DevNetInfoRet;
import com.garlatia.ui.component.ProgressMessageDialog;
import com.garlatia.utils.NodeUtils;

/**
 * ip设置
 */
public class AcDevNetConfig extends Activity implements View.OnClickListener {
    private EditText ipEdit; // ip地址输入
    private EditText netmaskEdit; // 网络掩码输入
    private EditText gatewayEdit; // 网关地址输入
    private EditText mainDnsEdit; // 主dns输入
    private EditText spareDnsEdit; // 备dns输入
    private EditText clientPortEdit; // 客户端端口输入
    private EditText mtuEdit; // MTU输入
    private EditText tcpPortEdit; // tcp端口输入
    private EditText httpPortEdit; // http端口输入

    private CheckBox dhcpCheck;// 自动获取网络地址
    /**
     * Settings last read from the device, also the object that gets sent; null until a read
     * reports success, and the DHCP listener and the save button do nothing while it is null.
     */
    private DevIpInfo devIpInfo;
    private String currentNodeId;
    /**
     * Filled only when the node connects through the cloud; vendorId, devAddr and devPort are
     * filled only in direct mode, and the credentials in both modes.
     */
    public String cloudDevId;
    String devAddr;
    public String devUser, devPwd;
    public int vendorId, devPort;

    PlayerClient playerClient;
    PlayNode playNode;
    /**
     * Connection details of the node; its iConnMode decides which CallCustomFunc overload each
     * request uses, and for any other mode the DHCP and save paths send nothing.
     */
    TDevNodeInfor devNodeInfo;
    /**
     * Deep copy of devIpInfo taken just before a change, swapped back in when the device refuses
     * it or a form check fails.
     */
    private DevIpInfo previousIpInfo;

    private AppMain app;

    public ProgressMessageDialog loadingDialog;

    private Button actionButton;
    /**
     * True only while a send started by the DHCP box is in flight; it makes the success branch
     * stay on the screen instead of closing it, and both result branches clear it.
     */
    private boolean savePending = false; // 提交结果查看标记
    /**
     * Created on the UI thread, so messages posted by the worker threads are handled there; every
     * message first closes the loading dialog if it is showing.
     */
    Handler resultHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
            switch (msg.what) {
                case 0: // 线程执行结果处理
                    Show.toast(AcDevNetConfig.this, R.string.set_ok);
                    if (savePending) {
                        // 保存成功后，重新显示新设置的ip信息
                        dhcpCheck.setChecked(devIpInfo.Net_DHCP == 1 ? true : false);
                        savePending = false;
                    } else {
                        AcDevNetConfig.this.finish();
                    }
                    break;
                case 1:
                    savePending = false;
                    // 设置失败后，数据复位
                    devIpInfo = previousIpInfo;
                    dhcpCheck.setChecked(devIpInfo.Net_DHCP == 1);
                    updateFieldsEnabled();
                    Show.toast(AcDevNetConfig.this, R.string.set_fail);
                    break;
                case 2: // 读取ip信息失败
                    Show.toast(AcDevNetConfig.this, R.string.get_failed);
                    AcDevNetConfig.this.finish();
                    break;
                case 3: // 读取ip信息成功
                    // devIpInfo is assigned before setChecked so the listener sees the box already
                    // matching and does not start a save; the cast requires the reply's Value to
                    // be a DevIpInfo.
                    devIpInfo = (DevIpInfo) msg.obj;
                    if (devIpInfo != null) {
                        dhcpCheck.setChecked(devIpInfo.Net_DHCP == 1 ? true : false);
                        Log.d("ConfigTest", "devIpInfo: Net_IPAddr = " + devIpInfo.Net_IPAddr + "\n Net_Netmask = "
                                + devIpInfo.Net_Netmask + "\n Net_Gateway =" + devIpInfo.Net_Gateway + "\n Net_MainDNS = "
                                + devIpInfo.Net_PreferredDNS + "\n Net_SpareDNS = " + devIpInfo.Net_SpareDNS + "\n Net_TcpPort = "
                                + devIpInfo.Net_TCPPort + "\n Net_HttpPort = " + devIpInfo.Net_HTTPPort
                                + "\n Net_ClientPort = " + devIpInfo.Net_ClientPort + "\n Net_Mtu = " + devIpInfo.Net_MTU);

                        showIpInfo(devIpInfo);
                    }
                    break;
            }
        }
    };

    /**
     * Locks and greys the address, netmask and gateway fields while DHCP is checked and unlocks
     * them otherwise; DNS, port and MTU fields stay editable in both states.
     */
    private void updateFieldsEnabled() {
        if (dhcpCheck.isChecked()) {
            ipEdit.setEnabled(false);
            ipEdit.setTextColor(Color.GRAY);
            netmaskEdit.setEnabled(false);
            netmaskEdit.setTextColor(Color.GRAY);
            gatewayEdit.setEnabled(false);
            gatewayEdit.setTextColor(Color.GRAY);
        } else {
            ipEdit.setEnabled(true);
            ipEdit.setTextColor(getResources().getColor(R.color.front_black));
            netmaskEdit.setEnabled(true);
            netmaskEdit.setTextColor(getResources().getColor(R.color.front_black));
            gatewayEdit.setEnabled(true);
            gatewayEdit.setTextColor(getResources().getColor(R.color.front_black));
        }
    }

    /**
     * Runs when the user flips the DHCP box. It backs up devIpInfo, flips Net_DHCP (1 becomes 0,
     * any other value becomes 1) and sends the whole settings object at once. The result is
     * handled through message 0 or 1.
     */
    private CompoundButton.OnCheckedChangeListener dhcpListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // The code's own setChecked with the value already held sends nothing.
            if (devIpInfo != null && isChecked != (devIpInfo.Net_DHCP == 1)) {

                showLoading("");
                savePending = true;
                // 数据备份
                previousIpInfo = JSON.parseObject(JSON.toJSONString(devIpInfo), DevIpInfo.class);
                devIpInfo.Net_DHCP = devIpInfo.Net_DHCP == 1 ? 0 : 1;
                updateFieldsEnabled();
                // 发送
                String json = buildIpJson();
                // Neither branch runs for any other connection mode, so in that case nothing is
                // sent.
                if (devNodeInfo.iConnMode == PlayerClient.NPC_D_MPI_MON_DEV_NODE_CONNECT_DER) {
                    sendNetConfigDirect(vendorId, devAddr, devPort, devUser, devPwd, json);

                }
                else if (devNodeInfo.iConnMode == PlayerClient.NPC_D_MPI_MON_DEV_NODE_CONNECT_CLOUD) {
                    sendNetConfigCloud(cloudDevId, devUser, devPwd, json);
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_dev_ip);

        app = (AppMain) this.getApplicationContext();
        app.getPlayerClient();

        dhcpCheck = findViewById(R.id.ck_isauto_get_ip);
        ipEdit = findViewById(R.id.ed_ip);
        netmaskEdit = findViewById(R.id.ed_netmask);
        gatewayEdit = findViewById(R.id.ed_gateway);
        mainDnsEdit = findViewById(R.id.ed_dns_st);
        spareDnsEdit = findViewById(R.id.ed_dns_ed);
        tcpPortEdit = findViewById(R.id.ed_tcp_set);
        httpPortEdit = findViewById(R.id.ed_http_set);
        clientPortEdit = findViewById(R.id.ed_client_port);
        mtuEdit = findViewById(R.id.ed_mtu);

        currentNodeId = getIntent().getStringExtra("currentId");

        playNode = NodeUtils.findPlayNode(app.getPlayNodes(), currentNodeId);
        // The connection mode read here decides which set of address fields is filled below.
        devNodeInfo = TDevNodeInfor.changeToTDevNodeInfor(playNode.getDeviceId(), playNode.node.iConnMode);
        if (devNodeInfo.iConnMode == PlayerClient.NPC_D_MPI_MON_DEV_NODE_CONNECT_DER) {
            vendorId = devNodeInfo.dwVendorId;
            devAddr = devNodeInfo.pAddress;
            devPort = devNodeInfo.devport;
            Log.d("ConfigTest", "AcDevNet --- iVendorId = " + vendorId + ",devAddr = " + devAddr + ",devPort = " + devPort);
        } else if (devNodeInfo.iConnMode == PlayerClient.NPC_D_MPI_MON_DEV_NODE_CONNECT_CLOUD) {
            cloudDevId = devNodeInfo.pDevId;
            Log.d("ConfigTest", "AcDevIp --- umid = " + cloudDevId);
        }

        devUser = devNodeInfo.pDevUser;
        devPwd = devNodeInfo.pDevPwd;
        Log.d("ConfigTest", "AcDevIp --- devuser = " + devUser);

        findViewById(R.id.net_back_btn).setOnClickListener(this);
        findViewById(R.id.btn_ip_reset).setOnClickListener(this);
        findViewById(R.id.btn_ip_save).setOnClickListener(this);

        dhcpCheck.setOnCheckedChangeListener(dhcpListener);
        clearOptionalFields();
        // Starts the background read; its reply fills the form through message 3 or closes the
        // screen through message 2.
        requestNetInfo(0);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Copies settings into the form. Numbers are turned into strings first because setText with an
     * int is treated as a string resource id.
     */
    protected void showIpInfo(DevIpInfo info) {

        dhcpCheck.setChecked(info.Net_DHCP == 1);
        updateFieldsEnabled();

        ipEdit.setText(info.Net_IPAddr);
        netmaskEdit.setText(info.Net_Netmask);
        gatewayEdit.setText(info.Net_Gateway);
        mainDnsEdit.setText(info.Net_PreferredDNS);
        spareDnsEdit.setText(info.Net_SpareDNS);
        tcpPortEdit.setText(info.Net_TCPPort + "");
        httpPortEdit.setText(info.Net_HTTPPort + "");
        clientPortEdit.setText(info.Net_ClientPort + "");
        mtuEdit.setText(info.Net_MTU + "");
    }

    /**
     * 获取当前摄像头的ip信息
     *
     * @param operation
     */
    private void requestNetInfo(final int operation) {
        showLoading("");
        new Thread() {
            @Override
            public void run() {
                PlayerClient client = app.getPlayerClient();
                // 定义参数对象
                JSONObject inputJs = new JSONObject();
                inputJs.put("Operation", 1);
                inputJs.put("Request_Type", 0);

                byte[] data = null;

                String inputJson = inputJs.toString();
                Log.d("ConfigTest", "inputJson:" + inputJson);
                data = new byte[99];
                if (devNodeInfo.iConnMode == PlayerClient.NPC_D_MPI_MON_DEV_NODE_CONNECT_DER) {
                    data = client.CallCustomFunc(vendorId, devAddr, devPort, devUser, devPwd, 2306867,
                            inputJson.getBytes());
                }
                else if (devNodeInfo.iConnMode == PlayerClient.NPC_D_MPI_MON_DEV_NODE_CONNECT_CLOUD) {
                    data = client.CallCustomFunc(cloudDevId, devUser, devPwd, 2306867, inputJson.getBytes());
                }
                Log.d("ConfigTest", devNodeInfo.iConnMode + " - " + data);
                if (data != null && data.length > 0) {
                    // String.trim drops leading and trailing characters up to the space character,
                    // including any NUL padding, before parsing.
                    String strjson = new String(data).trim();
                    Log.d("CallCustomFunc", "CallCustomFunc:" + strjson);
                    DevNetInfoRet reply = null;
                    try {
                        reply = JSON.parseObject(strjson, DevNetInfoRet.class);
                    } catch (JSONException e) {
                        // An unparsable reply leaves reply null.
                    }
                    if (reply != null && reply.Result == 1) {
                        // Message.obtain attaches reply.Value as msg.obj, which the handler's
                        // read-success branch takes as the new devIpInfo.
                        resultHandler.sendMessage(Message.obtain(resultHandler, 3, reply.Value));
                    } else {
                        resultHandler.sendEmptyMessage(2);
                    }

                } else {
                    resultHandler.sendEmptyMessage(2);
                }
                super.run();
            }
        }.start();

    }

    /**
     * Sends a prepared settings JSON on a worker thread to a device reached by vendor id, address
     * and port. Result 1 posts 0 and Result 200 posts nothing. A null reply, a parse failure or
     * any other Result posts 1. The values sent are the arguments as they were at call time.
     */
    private void sendNetConfigDirect(final int vendorId, final String devAddr, final int devPort, final String devUser,
                                     final String devPwd, final String json) {
        new Thread() {
            @Override
            public void run() {
                playerClient = app.getPlayerClient();
                byte[] data = playerClient.CallCustomFunc(vendorId, devAddr, devPort, devUser, devPwd,
                        2306867, json.getBytes());
                Log.d("ConfigTest", String.valueOf(data));
                if (data != null) {
                    String strjson = new String(data).trim();
                    Log.d("CallCustomFunc", "CallCustomFunc:" + strjson);
                    DevNetInfoRet reply = null;
                    try {
                        reply = JSON.parseObject(strjson, DevNetInfoRet.class);
                    } catch (JSONException e) {
                        // An unparsable reply counts as a failure.
                    }
                    if (reply != null && reply.Result == 1) {
                        resultHandler.sendEmptyMessage(0);
                    } else if (reply != null && reply.Result == 200) {
                        // 结果为200时不发送消息
                    } else {
                        // 当前ip设置失败
                        resultHandler.sendEmptyMessage(1);
                    }
                } else {
                    resultHandler.sendEmptyMessage(1);
                }
                super.run();
            }
        }.start();
    }

    /**
     * Same reply handling as sendNetConfigDirect, but reaches the device by its cloud id with the
     * stored credentials.
     */
    private void sendNetConfigCloud(final String umid, final String devUser, final String devPwd, final String json) {
        new Thread() {
            @Override
            public void run() {
                playerClient = app.getPlayerClient();
                byte[] data = playerClient.CallCustomFunc(umid, devUser, devPwd, 2306867, json.getBytes());
                Log.d("ConfigTest", String.valueOf(data));
                if (data != null) {
                    String strjson = new String(data).trim();
                    Log.d("CallCustomFunc", "CallCustomFunc:" + strjson);
                    DevNetInfoRet reply = null;
                    try {
                        reply = JSON.parseObject(strjson, DevNetInfoRet.class);
                    } catch (JSONException e) {
                        // An unparsable reply counts as a failure.
                    }
                    if (reply != null && reply.Result == 1) {
                        resultHandler.sendEmptyMessage(0);
                    } else if (reply != null && reply.Result == 200) {
                        // 结果为200时不发送消息
                    } else {
                        // 当前ip设置失败
                        resultHandler.sendEmptyMessage(1);
                    }
                } else {
                    resultHandler.sendEmptyMessage(1);
                }
                super.run();
            }
        }.start();
    }

    /**
     * 提交当前ip信息
     *
     * @param operation
     */
    private void saveIpInfo(final int operation) {
        new Thread() {

            @Override
            public void run() {
                if (devIpInfo != null) {
                    PlayerClient client = app.getPlayerClient();
                    JSONObject inputJs = new JSONObject();
                    inputJs.put("Operation", 1);
                    inputJs.put("Request_Type", 1);
                    inputJs.put("Result", 1);
                    inputJs.put("Value", devIpInfo);
                    String json = inputJs.toString();
                    byte[] data = null;
                    Log.d("CallCustomFunc", "" + json);
                    if (devNodeInfo.iConnMode == PlayerClient.NPC_D_MPI_MON_DEV_NODE_CONNECT_DER) {
                        data = client.CallCustomFunc(vendorId, devAddr, devPort, devUser, devPwd, 2306867,
                                json.getBytes());
                    } else if (devNodeInfo.iConnMode == PlayerClient.NPC_D_MPI_MON_DEV_NODE_CONNECT_CLOUD) {
                        data = client.CallCustomFunc(cloudDevId, devUser, devPwd, 2306867, json.getBytes());
                    }
                    Log.d("ConfigTest", String.valueOf(data));
                    if (data != null) {
                        String strjson = new String(data).trim();
                        Log.d("CallCustomFunc", "CallCustomFunc:" + strjson);
                        DevNetInfoRet reply = null;
                        try {
                            reply = JSON.parseObject(strjson, DevNetInfoRet.class);
                        } catch (JSONException e) {
                            // An unparsable reply counts as a failure.
                        }
                        if (reply != null && reply.Result == 1) {
                            resultHandler.sendEmptyMessage(0);
                        } else if (reply != null && reply.Result == 200) {
                            // 结果为200时不发送消息
                        } else {
                            // 当前ip设置失败
                            resultHandler.sendEmptyMessage(1);
                        }
                    } else {
                        resultHandler.sendEmptyMessage(1);
                    }
                }
                super.run();
            }
        }.start();
    }

    /**
     * Creates the dialog once and reuses it afterwards; touches outside cannot close it, so only
     * the result handler, a failed form check or the back key dismisses it.
     */
    public void showLoading(String msg) {
        if (loadingDialog == null) {
            loadingDialog = new ProgressMessageDialog(AcDevNetConfig.this);
            loadingDialog.setCanceledOnTouchOutside(false);
        }
        loadingDialog.showMessage(msg);
        loadingDialog.show();
    }

    /**
     * 清空可选项目填写栏
     */
    private void clearOptionalFields() {
        mainDnsEdit.setText("");
        spareDnsEdit.setText("");
        tcpPortEdit.setText("");
        httpPortEdit.setText("");
    }

    /**
     * 清空所有项目填写栏
     */
    private void clearAllFields() {
        tcpPortEdit.setText("");
        httpPortEdit.setText("");
        spareDnsEdit.setText("");
        mainDnsEdit.setText("");
        gatewayEdit.setText("");
        netmaskEdit.setText("");
        ipEdit.setText("");
        ipEdit.requestFocus();

        clientPortEdit.setText("");
        mtuEdit.setText("");
    }

    /**
     * @return 配置ip本地信息模板
     */
    private String buildIpJson() {
        JSONObject inputJs = new JSONObject();
        inputJs.put("Operation", 1);
        inputJs.put("Request_Type", 1);
        inputJs.put("Result", 1);
        inputJs.put("Value", devIpInfo);
        String json = inputJs.toString();
        Log.d("CallCustomFunc", "" + json);
        return json;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.net_back_btn:
                finish();
                break;
            case R.id.btn_ip_save: // ip设置按钮
                if (devIpInfo != null) {
                    // The backup is taken before the form is copied in, so any refused check below
                    // can swap the earlier values back.
                    previousIpInfo = JSON.parseObject(JSON.toJSONString(devIpInfo), DevIpInfo.class);
                    devIpInfo.Net_IPAddr = ipEdit.getText().toString().trim();
                    devIpInfo.Net_Netmask = netmaskEdit.getText().toString().trim();
                    devIpInfo.Net_Gateway = gatewayEdit.getText().toString().trim();
                    devIpInfo.Net_PreferredDNS = mainDnsEdit.getText().toString().trim();
                    devIpInfo.Net_SpareDNS = spareDnsEdit.getText().toString().trim();
                    // Integer.parseInt throws on blank or non-numeric text, for example an empty
                    // MTU field, which leads to the catch below.
                    try {
                        devIpInfo.Net_TCPPort = Integer.parseInt(tcpPortEdit.getText().toString().trim());
                        devIpInfo.Net_HTTPPort = Integer.parseInt(httpPortEdit.getText().toString().trim());
                        devIpInfo.Net_ClientPort = Integer.parseInt(clientPortEdit.getText().toString().trim());
                        devIpInfo.Net_MTU = Integer.parseInt(mtuEdit.getText().toString().trim());
                    } catch (NumberFormatException e) {
                        // A blank port or MTU is refused like the checks below.
                        Show.toast(AcDevNetConfig.this, R.string.input_not_empty);
                        devIpInfo = previousIpInfo;
                        break;
                    }

                    // A refused check puts back the values read before and sends nothing.
                    if (!isValidIp(devIpInfo.Net_PreferredDNS)) {
                        loadingDialog.dismiss();
                        Show.toast(AcDevNetConfig.this, getResources().getString(R.string.main_dns_invalid));
                        devIpInfo = previousIpInfo;
                        break;
                    } else {
                        if(!isValidIp(devIpInfo.Net_SpareDNS)){
                            loadingDialog.dismiss();
                            Show.toast(AcDevNetConfig.this, getResources().getString(R.string.spare_dns_invalid));
                            devIpInfo = previousIpInfo;
                            break;
                        }
                    }

                    // These three failures have no break, but the nested else chain skips the send
                    // all the same.
                    if (!isValidIp(devIpInfo.Net_IPAddr)) {
                        loadingDialog.dismiss();
                        Show.toast(AcDevNetConfig.this, getResources().getString(R.string.ip_invalid));
                        devIpInfo = previousIpInfo;
                    } else {
                        if (!isValidIp(devIpInfo.Net_Netmask)) {
                            loadingDialog.dismiss();
                            Show.toast(AcDevNetConfig.this, getResources().getString(R.string.netmask_invalid));
                            devIpInfo = previousIpInfo;
                        } else {
                            if (!isValidIp(devIpInfo.Net_Gateway)) {
                                loadingDialog.dismiss();
                                Show.toast(AcDevNetConfig.this, getResources().getString(R.string.gateway_invalid));
                                devIpInfo = previousIpInfo;
                            } else {
                                // This send shows no loading dialog of its own; on success,
                                // message 0 arrives with savePending false and closes the screen.
                                if (devIpInfo != null) {
                                    String json = buildIpJson();
                                    if (devNodeInfo.iConnMode == PlayerClient.NPC_D_MPI_MON_DEV_NODE_CONNECT_DER) {
                                        sendNetConfigDirect(vendorId, devAddr, devPort, devUser, devPwd, json);
                                    } else if (devNodeInfo.iConnMode == PlayerClient.NPC_D_MPI_MON_DEV_NODE_CONNECT_CLOUD) {
                                        sendNetConfigCloud(cloudDevId, devUser, devPwd, json);
                                    }
                                }
                            }
                        }
                    }
                }
                break;
            case R.id.btn_ip_reset: // ip信息复位
                // Reset only clears the form; nothing is sent and devIpInfo keeps the values last
                // read or saved.
                clearAllFields();
                break;
        }
    }

    /**
     * 取消读取结果获取
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
                Show.toast(AcDevNetConfig.this, "已取消远程数据获取");
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    private Boolean isValidIp(String ip) {
        String[] ips = ip.split("\\.");
        if (ips.length == 4) {
            for (int i = 0; i < ips.length; i++) {
                int length = ips[i].length();
                try {
                    int segment = Integer.parseInt(ips[i]);
                    if (length < 0 || length > 3)
                        return false;
                    if (length == 2) {
                        if (segment < 10 || segment > 100)
                            return false;
                    } else if (length == 3) {
                        if (segment > 255 || segment < 100)
                            return false;
                    } else if (length == 1) {
                        if (segment > 10 || segment < 0)
                            return false;
                    }
                } catch (NumberFormatException e) {
                    return false;
                }
            }
            return true;
        }
        return false;
    }
}
