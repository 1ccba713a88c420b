/*
 * Changes a camera's password. The save button checks that the two new-password entries match,
 * then a worker thread calls the player client's CameraSetPassword and posts a result code to
 * resultHandler. On success the handler also rewrites the stored node with the new password
 * through ClientCore, then returns RESULT_OK and closes. Expects the intent extras currentId (the
 * camera id for the call), nodeId (the play node to update) and devuser.
 */
package com.garlatia;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.Player.Core.PlayerClient;
import com.Player.Source.TDevNodeInfor;
import com.Player.Source.TFileListNode;
import com.Player.web.response.ResponseCommon;
import com.Player.web.websocket.ClientCore;
import com.eyeview.R;
import com.garlatia.entity.PlayNode;
import com.garlatia.entity.Show;
import com.garlatia.ui.component.ProgressMessageDialog;
import com.garlatia.utils.NodeUtils;

public class AcDevSetPassword extends Activity implements View.OnClickListener, View.OnFocusChangeListener {
    private Button backButton;
    private EditText oldPasswordEdit;
    private EditText newPasswordEdit;
    private EditText againPasswordEdit;

    private Button saveButton;
    private String oldPassword;
    private String newPassword;
    private String currentId;
    private String nodeId;

    AppMain app;
    ProgressMessageDialog loadingDialog;
    private PlayNode playNode;

    /**
     * Result codes posted by the worker; REJECT_MSG equals the CameraSetPassword return value that
     * marks refused access, so that value is passed through unchanged.
     */
    public static final int SUCCESS_MSG = 2;
    public static final int FAILURE_MSG = 3;
    public static final int REJECT_MSG = 111;

    @SuppressLint("HandlerLeak")
    Handler resultHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            loadingDialog.dismiss();
            if (msg.what == FAILURE_MSG) {
                Show.toast(AcDevSetPassword.this, R.string.modify_failed);
            } else {
                if (msg.what == REJECT_MSG) {
                    Show.toast(AcDevSetPassword.this, R.string.NPC_D_MPI_MON_ERROR_REJECT_ACCESS);
                } else {
                    Show.toast(AcDevSetPassword.this, R.string.modify_success);

                    ClientCore client = ClientCore.getInstance();
                    // The node is looked up again by nodeId, and its other fields are passed back
                    // as they are so that only the stored password changes.
                    playNode = NodeUtils.findPlayNode(app.getPlayNodes(), nodeId);
                    TDevNodeInfor nodeInfo = TDevNodeInfor.changeToTDevNodeInfor(playNode.getDeviceId(), playNode.node.iConnMode);
                    // 同步修改节点信息中的密码
                    TFileListNode fileNode = playNode.node;
                    client.modifyNodeInfo(fileNode.dwNodeId, playNode.getName(), fileNode.iNodeType, fileNode.id_type,
                            fileNode.usVendorId, nodeInfo.pDevId, nodeInfo.pAddress, nodeInfo.devport, nodeInfo.pDevUser, newPassword,
                            0, nodeInfo.streamtype, "", 1, new Handler() {
                                @Override
                                public void handleMessage(Message msg) {

                                    ResponseCommon responseCommon = (ResponseCommon) msg.obj;
                                    // A failed node update is only logged; either way the screen
                                    // then returns RESULT_OK and closes.
                                    if (responseCommon == null || responseCommon.h == null) {
                                        Log.e("modifyNodeInfo", " 修改设备设备失败! error=" + msg.what);
                                    } else if (responseCommon.h.e != 200) {

                                        Log.e("modifyNodeInfo", " 修改设备设备失败!code=" + responseCommon.h.e);
                                    }
                                    AcDevSetPassword.this.setResult(RESULT_OK);
                                    AcDevSetPassword.this.finish();
                                    super.handleMessage(msg);
                                }
                            });

                }
            }
        }

    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        currentId = getIntent().getStringExtra("currentId");
        nodeId = getIntent().getStringExtra("nodeId");
        app = (AppMain) this.getApplicationContext();
        setContentView(R.layout.ac_dev_set_password);
        backButton = this.findViewById(R.id.back_btn);
        oldPasswordEdit = this.findViewById(R.id.old_password);
        newPasswordEdit = this.findViewById(R.id.new_password);
        againPasswordEdit = this.findViewById(R.id.again_password);
        backButton.setOnClickListener(this);
        oldPasswordEdit.setOnFocusChangeListener(this);
        newPasswordEdit.setOnFocusChangeListener(this);
        againPasswordEdit.setOnFocusChangeListener(this);

        saveButton = this.findViewById(R.id.btnSave);
        saveButton.setOnClickListener(this);
        // Created once here and reused for every save attempt.
        loadingDialog = new ProgressMessageDialog(this);
        loadingDialog.showMessageRes(R.string.modify_pass);

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_btn:
                this.finish();
                break;
            case R.id.btnSave:

                // The entries are compared before trimming, so texts that differ only in
                // surrounding spaces are refused, while the passwords sent are the trimmed values.
                if (!newPasswordEdit.getText().toString().equals(againPasswordEdit.getText().toString())) {

                    Toast.makeText(this, getResources().getString(R.string.different_password), Toast.LENGTH_SHORT).show();

                } else {

                    loadingDialog.show();
                    oldPassword = oldPasswordEdit.getText().toString().trim();
                    newPassword = newPasswordEdit.getText().toString().trim();
                    // The password call blocks, so it runs on a worker thread; oldPassword and
                    // newPassword are set just before start and read inside it.
                    new Thread() {
                        @Override
                        public void run() {
                            PlayerClient client = app.getPlayerClient();
                            // The device user name comes from the "devuser" intent extra rather
                            // than from a field on this screen.
                            String devuser = AcDevSetPassword.this.getIntent().getStringExtra("devuser");
                            int ret = client.CameraSetPassword(currentId, devuser, oldPassword, newPassword);
                            if (ret == 1) {
                                resultHandler.sendEmptyMessage(SUCCESS_MSG);
                            } else if (ret == REJECT_MSG) {
                                resultHandler.sendEmptyMessage(REJECT_MSG);
                            } else {
                                resultHandler.sendEmptyMessage(FAILURE_MSG);
                            }
                        };
                    }.start();
                }

                break;
        }
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
    }
}
