/*
 * Form for adding or editing a device reached by address, port, user name, password, channel count
 * and stream type. Adding checks the fields in saveNewDevice and hands them, together with this
 * screen's handler, to AddDeviceTask. Editing starts from the existing node decoded into
 * devNodeInfo. validateInput writes the edited fields into it, and ModifyDeviceThread calls
 * UMEye_ModifyDirectCamera off the UI thread, reloads the list and posts the result. The handler
 * shows a toast, dismisses loadingDialog and closes the screen on success. The stream type is
 * chosen in AcStreamSelect, and the channel count comes from a spinner or the text field.
 */
package com.garlatia;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.Player.Source.TDevNodeInfor;
import com.Player.Source.TFileListNode;
import com.eyeview.R;
import com.garlatia.entity.PlayNode;
import com.garlatia.entity.Show;
import com.garlatia.ui.component.ProgressMessageDialog;
import com.garlatia.utils.AddDeviceTask;
import com.garlatia.utils.NodeUtils;

public class AcAddDirectDevice extends Activity implements AdapterView.OnItemSelectedListener {
    private EditText aliasEdit;
    private EditText portEdit;
    private EditText ipEdit;
    private EditText userEdit;
    private EditText passwordEdit;
    private EditText channelsEdit;
    Spinner channelSpinner;
    private TextView channelCountLabel;
    private TextView streamView;
    private CheckBox channelsCheck;
    private ProgressMessageDialog loadingDialog;
    private ArrayAdapter<Integer> channelAdapter;
    AppMain appMain;
    /**
     * 2 and 3 are used so they do not clash with the add codes 0 and 1 handled by the same
     * handler.
     */
    private final int MSG_MODIFY_FAILED = 3;
    private final int MSG_MODIFY_SUCCESS = 2;
    /**
     * Overwritten in onCreate by the intent extra, which may be null.
     */
    String parentId = "";
    /**
     * 1 is shown as the sub stream; any other value returned by AcStreamSelect is shown as the
     * main stream.
     */
    int streamType = 1;
    private TDevNodeInfor devNodeInfo;
    private TextView titleView;
    boolean isModify;
    PlayNode playNode;

    @SuppressLint("HandlerLeak")
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    Show.toast(AcAddDirectDevice.this, R.string.add_success);
                    AcAddDirectDevice.this.finish();
                    break;
                case 1:
                    Show.toast(AcAddDirectDevice.this, R.string.add_failed);
                    break;
                case MSG_MODIFY_SUCCESS:
                    Show.toast(AcAddDirectDevice.this, R.string.modify_success);
                    AcAddDirectDevice.this.finish();
                    break;
                case MSG_MODIFY_FAILED:
                    Show.toast(AcAddDirectDevice.this, R.string.modify_connect_fail);
                    break;
                default:
                    break;
            }
            loadingDialog.dismiss();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_add_direct_device);
        parentId = getIntent().getStringExtra("parentId");
        isModify = getIntent().getBooleanExtra("isModify", false);
        titleView = findViewById(R.id.title_name);
        appMain = (AppMain) getApplication();
        aliasEdit = findViewById(R.id.et_user_alias);
        portEdit = findViewById(R.id.et_port);
        ipEdit = findViewById(R.id.et_ip_address);
        userEdit = findViewById(R.id.et_user_name);
        passwordEdit = findViewById(R.id.et_user_password);
        channelsEdit = findViewById(R.id.et_channels);
        channelSpinner = findViewById(R.id.sp_channels);
        streamView = findViewById(R.id.et_stream);
        channelCountLabel = findViewById(R.id.et6);
        channelsCheck = findViewById(R.id.ck_channels);

        if (isModify) {
            String currentId = getIntent().getStringExtra("currentId");
            playNode = NodeUtils.findPlayNode(appMain.getPlayNodes(), currentId);
            // The editable address, port, user and password come from decoding the node's device
            // id with its connection mode. devNodeInfo is set only here, so validateInput, which
            // writes into it, is used only in edit mode.
            devNodeInfo = TDevNodeInfor.changeToTDevNodeInfor(playNode.getDeviceId(), playNode.node.iConnMode);
            titleView.setText(getString(R.string.modify_device_paramete));
            // Appending "" turns numbers into text and a null into the text "null".
            aliasEdit.setText(playNode.getName() + "");
            ipEdit.setText(devNodeInfo.pAddress + "");
            portEdit.setText(devNodeInfo.devport + "");
            userEdit.setText(devNodeInfo.pDevUser + "");
            passwordEdit.setText(devNodeInfo.pDevPwd + "");
        }
        loadingDialog = new ProgressMessageDialog(this);
        // The checkbox also decides, in saveNewDevice, whether the channel count is sent or
        // replaced by 0.
        channelsCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    channelCountLabel.setText(getString(R.string.maxchannel_dev));
                    channelSpinner.setVisibility(View.VISIBLE);
                } else {
                    channelCountLabel.setText(getString(R.string.maxchannel_num));
                    channelSpinner.setVisibility(View.GONE);
                }
            }
        });
        streamView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(AcAddDirectDevice.this, AcStreamSelect.class);
                intent.putExtra("stream", streamType);
                // Request code 1 is the one onActivityResult looks for; the current type is passed
                // so the picker can start from it.
                startActivityForResult(intent, 1);
            }
        });
        findViewById(R.id.btn_add_device).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Edit mode validates here before starting the thread, while add mode does all of
                // its checks inside saveNewDevice.
                if (isModify) {
                    if (validateInput()) {
                        loadingDialog.show();
                        new ModifyDeviceThread().start();
                    }
                } else {
                    saveNewDevice();
                }
            }
        });
        findViewById(R.id.back_btn).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The option order 1, 4, 8, 16, 32 must match the position switch in onItemSelected.
        channelAdapter = new ArrayAdapter<Integer>(this, android.R.layout.simple_spinner_item);
        channelAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        channelAdapter.add(1);
        channelAdapter.add(4);
        channelAdapter.add(8);
        channelAdapter.add(16);
        channelAdapter.add(32);
        channelSpinner.setAdapter(channelAdapter);
        channelSpinner.setOnItemSelectedListener(this);
        // The spinner reports this initial selection to onItemSelected, so the channel field
        // starts at "1".
        channelSpinner.setSelection(0);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onActivityResult(
            int requestCode, int resultCode, Intent data
    ) {
        super.onActivityResult(requestCode, resultCode,
                data
        );
        // Other request codes and a cancelled pick leave streamType unchanged; a RESULT_OK reply
        // is expected to carry data.
        if (requestCode == 1) {
            if (resultCode == RESULT_OK) {
                streamType = data.getIntExtra("stream",
                        1
                );
                if (streamType == 1) {
                    streamView.setText(getString(R.string.subtype));
                } else {
                    streamView.setText(getString(R.string.maintype));
                }
            }

        }

    }

    @Override
    public void onItemSelected(
            AdapterView<?> parent, View view, int position, long id
    ) {
        // Positions follow the adapter order; for example, position 3 writes "16". Any other
        // position leaves the field as it is.
        switch (position) {
            case 0:
                channelsEdit.setText(String.valueOf(1));
                break;
            case 1:
                channelsEdit.setText(String.valueOf(4));
                break;
            case 2:
                channelsEdit.setText(String.valueOf(8));
                break;
            case 3:
                channelsEdit.setText(String.valueOf(16));
                break;
            case 4:
                channelsEdit.setText(String.valueOf(32));
                break;
        }

    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    void saveNewDevice() {
        String aliasString = aliasEdit.getText().toString();
        String ipString = ipEdit.getText().toString();
        String portString = portEdit.getText().toString();
        String userString = userEdit.getText().toString();
        String passwordString = passwordEdit.getText().toString();
        int channels = 0;
        try {
            // Empty or non-numeric text, such as "", leaves channels at 0, and the check below
            // rejects that.
            channels = Integer.parseInt(channelsEdit.getText().toString());
        } catch (NumberFormatException e) {
            // an empty or non-numeric count stays 0
        }
        Log.i("etchannel", "etchannel:" + channels);
        // The checks run in order: channels, alias, address and port, then user. The first failure
        // shows a toast and returns before the dialog opens. The password may be empty.
        if (channels == 0) {
            Show.toast(this, getString(R.string.over_maxchannel));
            return;
        }
        if (TextUtils.isEmpty(aliasString)) {
            Show.toast(this, R.string.input_not_empty);
            return;
        }
        if (TextUtils.isEmpty(ipString) || TextUtils.isEmpty(portString)) {
            Show.toast(this, R.string.input_not_empty);
            return;
        }
        if (TextUtils.isEmpty(userString)) {
            Show.toast(this, R.string.enter_user_name);
            return;
        }
        loadingDialog.show();
        // parentNode stays null when parentId matches no loaded node.
        PlayNode parent = NodeUtils.findPlayNode(appMain.getPlayNodes(), parentId);
        TFileListNode parentNode = null;
        if (parent != null) {
            parentNode = parent.node;
        }
        // The second argument is the inverse of the checkbox. The id argument is 2060 only when
        // the port text is exactly "34567", and 1009 otherwise. The channel count is passed only
        // when the box is checked. For example, port "34567" with the box unchecked sends true,
        // 2060 and 0 channels.
        new AddDeviceTask(this, !channelsCheck.isChecked(), parentNode, handler, aliasString, ipString, portString,
                portString.equals("34567") ? 2060 : 1009, channelsCheck.isChecked() ? channels : 0, userString, passwordString, streamType).addDevice();

    }

    /**
     * Fields are trimmed and checked in the order alias, user, port, address. The first empty one
     * gets an error and focus, and false is returned. devNodeInfo is changed only after every
     * check passes.
     */
    public boolean validateInput() {
        String aliasString = aliasEdit.getText().toString().trim();
        String userString = userEdit.getText().toString().trim();
        String passwordString = passwordEdit.getText().toString().trim();
        String ipString = ipEdit.getText().toString().trim();
        String portString = portEdit.getText().toString().trim();
        if (TextUtils.isEmpty(aliasString)) {
            aliasEdit.setError(getString(R.string.input_not_empty));
            aliasEdit.requestFocus();
            return false;
        }
        if (TextUtils.isEmpty(userString)) {
            userEdit.setError(getString(R.string.input_not_empty));
            userEdit.requestFocus();
            return false;
        }
        if (TextUtils.isEmpty(portString)) {
            portEdit.setError(getString(R.string.input_not_empty));
            portEdit.requestFocus();
            return false;
        }
        if (TextUtils.isEmpty(ipString)) {
            ipEdit.setError(getString(R.string.input_not_empty));
            ipEdit.requestFocus();
            return false;
        }
        // The password is stored even when empty, and streamType comes from the last pick.
        devNodeInfo.pDevUser = userString;
        devNodeInfo.sNodeName = aliasString;
        devNodeInfo.pDevPwd = passwordString;
        devNodeInfo.pAddress = ipString;
        devNodeInfo.devport = Integer.parseInt(portString);
        devNodeInfo.streamtype = streamType;
        return true;
    }

    public boolean modifyDevice() {
        boolean isSuccess = true;
        // Name, address, port, user, password and stream come from the edited fields. The vendor
        // id and channel number are passed through exactly as decoded in onCreate.
        int result = appMain.getPlayerClient().UMEye_ModifyDirectCamera(playNode.node,
                devNodeInfo.sNodeName, devNodeInfo.dwVendorId, devNodeInfo.pAddress, devNodeInfo.devport, devNodeInfo.pDevUser,
                devNodeInfo.pDevPwd, devNodeInfo.iChNo, 0, devNodeInfo.streamtype);
        // Only a positive result counts as success; for example, 0 or -1 is reported as failure.
        if (result > 0) {
            isSuccess = true;
        } else {
            isSuccess = false;
        }
        if (isSuccess) {
            // Runs on the worker thread before the success message is posted, so the list is
            // reloaded before the screen finishes.
            NodeUtils.reloadNodeList(appMain.getPlayerClient(), appMain);
        }
        return isSuccess;
    }

    /**
     * Started by the save button after loadingDialog is shown; the handler carries the result back
     * to the UI thread.
     */
    class ModifyDeviceThread extends Thread {
        @Override
        public void run() {
            super.run();
            if (modifyDevice()) {
                handler.sendEmptyMessage(MSG_MODIFY_SUCCESS);
            } else {
                handler.sendEmptyMessage(MSG_MODIFY_FAILED);
            }
        }

    }
}
