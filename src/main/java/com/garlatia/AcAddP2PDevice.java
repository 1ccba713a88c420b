/*
 * Runs the screen for adding a camera or recorder, either by serial id (P2P, connectMode 0) or by
 * IP address and port (direct, connectMode 1), or for editing an existing device when launched
 * with the "isModify" extra. Field values come from typing, launch extras, a QR scan or the device
 * search screen, and the channel tiles, search results and edit load all write the shared
 * channelCount. The add paths validate the input and hand it to AddDeviceTask, which answers
 * through addResultHandler with what 0 or 1. The edit path first fills devNodeInfo in
 * checkModifyInput, then sends one or two ClientCore requests whose replies come back to the same
 * handler as 2 or 3. A Wi-Fi dialog and a device restart button share the scanDialog progress
 * dialog with their background tasks.
 */
package com.garlatia;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.wifi.ScanResult;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.Player.Core.PlayerClient;
import com.Player.Source.TDevNodeInfor;
import com.Player.Source.TFileListNode;
import com.Player.web.response.ResponseCommon;
import com.Player.web.websocket.ClientCore;
import com.eyeview.R;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.garlatia.entity.PlayNode;
import com.garlatia.entity.Show;
import com.garlatia.entity.json.RestartInfoRet;
import com.garlatia.ui.component.ProgressMessageDialog;
import com.garlatia.utils.AddDeviceTask;
import com.garlatia.utils.NodeUtils;
import com.garlatia.utils.PermissionUtil;
import com.garlatia.utils.SearchDeviceInfo;
import com.garlatia.utils.WifiAdmin;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * onClick serves the channel tiles, the vendor label and the Wi-Fi dialog buttons, onItemSelected
 * follows the SSID spinner, and onCheckedChanged switches between P2P and direct mode.
 */
public class AcAddP2PDevice extends Activity implements View.OnClickListener, AdapterView.OnItemSelectedListener, RadioGroup.OnCheckedChangeListener {
	/**
	 * SmartConfigTask.onPreExecute creates a new instance for each run, and that task's background
	 * thread then drives it.
	 */
	private com.realtek.simpleconfiglib.a smartConfig;
	/**
	 * showWifiDialog builds this dialog once, on first use; the spinner, edit text and buttons
	 * below stay null until then, and the Wi-Fi cases in onClick rely on them.
	 */
	private Dialog wifiDialog;
	private Spinner ssidSpinner;
	private EditText wifiPasswordEdit;
	private CheckBox showPasswordCheck;
	private Button confirmButton;
	private Button cancelButton;
	/**
	 * Shared by the Wi-Fi scan and the restart button. showScanProgress creates it lazily, and
	 * WifiScanTask.showScanResults and restartHandler dismiss it.
	 */
	private ProgressMessageDialog scanDialog;
	private ArrayAdapter<String> ssidAdapter;
	/**
	 * Set by onItemSelected from the spinner. It is null until the first selection, so the confirm
	 * button rejects that case as an empty SSID.
	 */
	private String selectedSsid;
	AppMain appMain;
	View p2pLayout, directLayout;
	RadioGroup addTypeGroup;
	private EditText aliasEdit, umidEdit, userNameEdit, passwordEdit, portEdit, ipEdit;
	private Button qrButton;
	private TextView vendorText;
	private ProgressMessageDialog loadingDialog;
	private final int initialStep = 3, retryLimit = 2;
	/**
	 * Value 1 shows the sub-stream label and any other value shows the main-stream label. It is
	 * replaced by the AcStreamSelect result (request 2) or by the edited node's stream type.
	 */
	int streamType = 1;
	/**
	 * Replaced by the vendor dialog choice or, in edit mode, by the node's dwVendorId.
	 */
	private int vendorId = 1009;
	private TextView streamText;
	/**
	 * Only set in edit mode. checkModifyInput writes the validated fields into it and
	 * modifyDeviceNode reads them when building its requests.
	 */
	public TDevNodeInfor devNodeInfo;
	/**
	 * Comes from the "currentParent" extra. The add paths use it to look up the parent node, and a
	 * missing parent passes a null TFileListNode to AddDeviceTask.
	 */
	String parentId = "";
	/**
	 * connectMode 0 means P2P by serial id and 1 means direct by IP and port; it starts at 0 until
	 * the radio group changes. A maxChannels of 0 (no "channels" extra) means no upper limit on
	 * channelCount.
	 */
	int connectMode, maxChannels = 0, channelCount = 1;
	@SuppressLint("HandlerLeak")
	public Handler addResultHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// An add succeeded: the activity returns RESULT_OK to its caller and closes.
			case 0:
				Show.toast(AcAddP2PDevice.this, R.string.add_success);
				setResult(RESULT_OK);
				AcAddP2PDevice.this.finish();
				break;
			case 1:
				Show.toast(AcAddP2PDevice.this, R.string.add_failed);
				break;
			case 2:
				// A recorder's new channel count and its node info answer apart: only the last
				// answer, with no failure before it, closes the screen as a success.
				if (--modifyReplies > 0 || modifyFailed) {
					break;
				}
				modifyDialog.dismiss();
				Show.toast(AcAddP2PDevice.this, R.string.modify_success);
				setResult(RESULT_OK);
				AcAddP2PDevice.this.finish();
				break;
			// Recording the failure makes a later success reply for the other edit request stop at
			// the check in case 2 instead of closing the screen.
			case 3:
				modifyFailed = true;
				modifyDialog.dismiss();
				Show.toast(AcAddP2PDevice.this, R.string.modify_connect_fail);
				break;
			}
			loadingDialog.dismiss();
		}
	};
	private boolean isModify;
	private PlayNode device;
	private TextView titleText;
	private ProgressMessageDialog modifyDialog;
	/**
	 * Number of edit replies still awaited; modifyDeviceNode sets it to 1, or to 2 for a recorder
	 * whose channel count changed.
	 */
	private int modifyReplies;
	private boolean modifyFailed;
	private LinearLayout dvrLayout;
	private CheckBox dvrCheckBox;
	private RelativeLayout devChannelLayout;
	private LinearLayout channelLayout;
	private TextView dvrLabelLeft, dvrLabelRight;

	/**
	 * Stores num and paints the matching tile with the "h" drawable and the other five with "l". A
	 * value outside 1, 4, 8, 16, 24 and 32 is still stored but leaves every tile as it was. For
	 * example, a search result with 2 channels sets channelCount to 2 with no tile changed.
	 */
	void setChannelSelection(int num) {
		channelCount = num;
		switch (num) {
		case 32:
			oneChannelText.setBackgroundResource(R.drawable.ck_sixteenc_l);
			fourChannelText.setBackgroundResource(R.drawable.ck_sixteenc_l);
			eightChannelText.setBackgroundResource(R.drawable.ck_sixteenc_l);
			channel24Text.setBackgroundResource(R.drawable.ck_sixteenc_l);
			channel32Text.setBackgroundResource(R.drawable.ck_sixteenc_h);
			sixteenChannelText.setBackgroundResource(R.drawable.ck_sixteenc_l);
			break;
		case 16:
			oneChannelText.setBackgroundResource(R.drawable.ck_sixteenc_l);
			fourChannelText.setBackgroundResource(R.drawable.ck_sixteenc_l);
			eightChannelText.setBackgroundResource(R.drawable.ck_sixteenc_l);
			channel24Text.setBackgroundResource(R.drawable.ck_sixteenc_l);
			channel32Text.setBackgroundResource(R.drawable.ck_sixteenc_l);
			sixteenChannelText.setBackgroundResource(R.drawable.ck_sixteenc_h);
			break;
		case 24:
			oneChannelText.setBackgroundResource(R.drawable.ck_sixteenc_l);
			fourChannelText.setBackgroundResource(R.drawable.ck_sixteenc_l);
			eightChannelText.setBackgroundResource(R.drawable.ck_sixteenc_l);
			channel24Text.setBackgroundResource(R.drawable.ck_sixteenc_h);
			channel32Text.setBackgroundResource(R.drawable.ck_sixteenc_l);
			sixteenChannelText.setBackgroundResource(R.drawable.ck_sixteenc_l);
			break;
		case 8:
			oneChannelText.setBackgroundResource(R.drawable.ck_sixteenc_l);
			fourChannelText.setBackgroundResource(R.drawable.ck_sixteenc_l);
			eightChannelText.setBackgroundResource(R.drawable.ck_sixteenc_h);
			channel24Text.setBackgroundResource(R.drawable.ck_sixteenc_l);
			channel32Text.setBackgroundResource(R.drawable.ck_sixteenc_l);
			sixteenChannelText.setBackgroundResource(R.drawable.ck_sixteenc_l);
			break;
		case 4:
			oneChannelText.setBackgroundResource(R.drawable.ck_sixteenc_l);
			fourChannelText.setBackgroundResource(R.drawable.ck_sixteenc_h);
			eightChannelText.setBackgroundResource(R.drawable.ck_sixteenc_l);
			channel24Text.setBackgroundResource(R.drawable.ck_sixteenc_l);
			channel32Text.setBackgroundResource(R.drawable.ck_sixteenc_l);
			sixteenChannelText.setBackgroundResource(R.drawable.ck_sixteenc_l);
			break;
		case 1:
			oneChannelText.setBackgroundResource(R.drawable.ck_sixteenc_h);
			fourChannelText.setBackgroundResource(R.drawable.ck_sixteenc_l);
			eightChannelText.setBackgroundResource(R.drawable.ck_sixteenc_l);
			channel24Text.setBackgroundResource(R.drawable.ck_sixteenc_l);
			channel32Text.setBackgroundResource(R.drawable.ck_sixteenc_l);
			sixteenChannelText.setBackgroundResource(R.drawable.ck_sixteenc_l);
			break;

		default:
			break;
		}
	}

	/**
	 * Value 1 means scan at once, 0 means ask through RxPermissions, and any other value shows a
	 * note. It is static, so a grant recorded by the QR button lasts for later instances of this
	 * activity in the same process until onCreate checks again.
	 */
	private static int cameraPermission = -100;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_add_p2p_device);
		Intent intent = getIntent();
		parentId = intent.getStringExtra("currentParent");
		appMain = (AppMain) getApplication();
		// The value returned here is read only by the QR button handler, using the meanings given
		// on the field.
		cameraPermission = PermissionUtil.checkPermission(this, Manifest.permission.CAMERA);
		aliasEdit = findViewById(R.id.et_user_alias);// 添加设备
		umidEdit = findViewById(R.id.et_umid);
		userNameEdit = findViewById(R.id.et_user_name);
		passwordEdit = findViewById(R.id.et_user_password);
		portEdit = findViewById(R.id.et_port);
		ipEdit = findViewById(R.id.et_ip_address);
		streamText = findViewById(R.id.et_stream);
		vendorText = findViewById(R.id.et_vendor);
		vendorText.setOnClickListener(this);
		addTypeGroup = findViewById(R.id.rg_add);

		p2pLayout = findViewById(R.id.l_add_p2P);
		directLayout = findViewById(R.id.l_add_direct);
		addTypeGroup.setOnCheckedChangeListener(this);

		isModify = getIntent().getBooleanExtra("isModify", false);
		titleText = findViewById(R.id.title_name);
		qrButton = findViewById(R.id.erweima);
		View searchBtn = findViewById(R.id.btn_add_device_search);

		dvrLabelLeft = findViewById(R.id.et6);
		dvrLabelRight = findViewById(R.id.tv6);

		dvrCheckBox = findViewById(R.id.ck_dvrORnvr);
		devChannelLayout = findViewById(R.id.dev_channel);
		dvrLayout = findViewById(R.id.lin_dvrORnvr);
		channelLayout = findViewById(R.id.rg_channel);
		oneChannelText = findViewById(R.id.ck_oneC);
		fourChannelText = findViewById(R.id.ck_fourC);
		eightChannelText = findViewById(R.id.ck_eightC);
		sixteenChannelText = findViewById(R.id.ck_sixteenC);
		channel24Text = findViewById(R.id.ck_24);
		channel32Text = findViewById(R.id.ck_32);
		oneChannelText.setOnClickListener(this);
		fourChannelText.setOnClickListener(this);
		eightChannelText.setOnClickListener(this);
		sixteenChannelText.setOnClickListener(this);
		channel24Text.setOnClickListener(this);
		channel32Text.setOnClickListener(this);
		// A new screen starts with the DVR box unchecked, so the channel panel is hidden and its
		// labels dimmed.
		if (!dvrCheckBox.isChecked()) {
			devChannelLayout.setVisibility(View.GONE);
			dvrLabelLeft.setTextColor(getResources().getColor(R.color.adddev_label_off));
			dvrLabelRight.setTextColor(getResources().getColor(R.color.adddev_label_off));
		}
		// New recorders default to 4 channels, which also paints the 4-channel tile as selected.
		setChannelSelection(4);

		// Toggling the box shows or hides the channel panel and brightens or dims both labels to
		// match.
		dvrCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					devChannelLayout.setVisibility(View.VISIBLE);
					dvrLabelLeft.setTextColor(getResources().getColor(R.color.adddev_label_on));
					dvrLabelRight.setTextColor(getResources().getColor(R.color.adddev_label_on));
				} else {
					devChannelLayout.setVisibility(View.GONE);
					dvrLabelLeft.setTextColor(getResources().getColor(R.color.adddev_label_off));
					dvrLabelRight.setTextColor(getResources().getColor(R.color.adddev_label_off));
				}
			}
		});

		// 修改设备
		if (isModify) {
			// Expects the "currentId" extra to name a node in appMain's list. The rest of the edit
			// setup reads that node.
			String currentId = getIntent().getStringExtra("currentId");
			device = NodeUtils.findPlayNode(appMain.getPlayNodes(), currentId);
			titleText.setText(getString(R.string.modify_device_paramete));
			// The TDevNodeInfor built from the device id and connect mode supplies every value
			// shown below.
			devNodeInfo = TDevNodeInfor.changeToTDevNodeInfor(device.getDeviceId(), device.node.iConnMode);
			aliasEdit.setText("" + device.getName());
			// A recorder keeps the DVR box checked and locked, and its tiles show the stored
			// iChNo. A camera has channelCount forced to 1, the box locked unchecked and the panel
			// hidden.
			if (device.IsDvr()) {
				dvrCheckBox.setEnabled(false);
				channelLayout.setEnabled(false);
				dvrCheckBox.setChecked(true);
				dvrLabelLeft.setTextColor(getResources().getColor(R.color.adddev_label_on));
				dvrLabelRight.setTextColor(getResources().getColor(R.color.adddev_label_on));
				devChannelLayout.setVisibility(View.VISIBLE);
				setChannelSelection(devNodeInfo.iChNo);
			} else {
				if (device.isCamera()) {
					channelCount = 1;
					dvrCheckBox.setEnabled(false);
					dvrCheckBox.setChecked(false);
					dvrLabelLeft.setTextColor(getResources().getColor(R.color.adddev_label_off));
					dvrLabelRight.setTextColor(getResources().getColor(R.color.adddev_label_off));
					devChannelLayout.setVisibility(View.GONE);
				}
			}
			vendorId = devNodeInfo.dwVendorId;
			streamType = devNodeInfo.streamtype;
			if (streamType == 1) {
				streamText.setText(getString(R.string.subtype));
			} else {
				streamText.setText(getString(R.string.maintype));
			}

			// Checking a radio button here fires onCheckedChanged, which sets connectMode and the
			// visible layout. Both buttons are then made unclickable so an edit cannot switch
			// modes.
			if (devNodeInfo.iConnMode == PlayerClient.NPC_D_MPI_MON_DEV_NODE_CONNECT_DER) {
				ipEdit.setText("" + devNodeInfo.pAddress);
				portEdit.setText("" + devNodeInfo.devport);
				addTypeGroup.check(R.id.rb_direct);
			} else if (devNodeInfo.iConnMode == PlayerClient.NPC_D_MPI_MON_DEV_NODE_CONNECT_CLOUD) {
				umidEdit.setText("" + devNodeInfo.pDevId);
				addTypeGroup.check(R.id.rb_p2p);
			}
			findViewById(R.id.rb_p2p).setClickable(false);
			findViewById(R.id.rb_direct).setClickable(false);
			qrButton.setVisibility(View.GONE);
			searchBtn.setVisibility(View.GONE);
			userNameEdit.setText("" + devNodeInfo.pDevUser);
			passwordEdit.setText("" + devNodeInfo.pDevPwd);
		} else {
			// 添加设备
			portEdit.setText("5800");
			userNameEdit.setText("admin");
			Button addDeviceBtn = findViewById(R.id.btn_add_device);
			addDeviceBtn.setText(getString(R.string.add_device));
		}

		// Launch extras from a scanned code prefill the serial id and alias, but only when the
		// server extra is non-empty. Because this runs after the edit branch, it also overrides
		// the values loaded for an edit.
		String resultCodeDeviceName = intent.getStringExtra("resultCodeDeviceName");
		String resultCodeServer = intent.getStringExtra("resultCodeServer");
		maxChannels = intent.getIntExtra("channels", 0);
		if (!TextUtils.isEmpty(resultCodeServer)) {
			umidEdit.setText(resultCodeServer);
			aliasEdit.setText(resultCodeDeviceName);
		}
		// Must exist before any add result arrives, because addResultHandler dismisses it
		// unconditionally.
		loadingDialog = new ProgressMessageDialog(this);
		findViewById(R.id.btn_add_wifi).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(AcAddP2PDevice.this, AcApWifiSetting.class);
				startActivity(intent);// 跳转界面
			}
		});
		// Shows progress in scanDialog, which restartHandler dismisses. Mode 0 restarts by serial
		// id and mode 1 by IP address; both send the typed user name and password.
		findViewById(R.id.btn_add_restart).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showScanProgress(getString(R.string.adddev_restart));
				if (connectMode == 0) {
					String umid = umidEdit.getText().toString();
					String user = userNameEdit.getText().toString();
					String password = passwordEdit.getText().toString();
					RestartDeviceTask restartDeviceTask = new RestartDeviceTask(AcAddP2PDevice.this, false, umid, user, password, restartHandler);
					restartDeviceTask.start();
				} else if (connectMode == 1) {
					String ip = ipEdit.getText().toString();
					int devPort = 5800;
					String user = userNameEdit.getText().toString();
					String password = passwordEdit.getText().toString();
					RestartDeviceTask restartDeviceTask = new RestartDeviceTask(AcAddP2PDevice.this, true, ip, devPort, user, password, restartHandler);
					restartDeviceTask.start();
				}
			}
		});

		streamText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(AcAddP2PDevice.this, AcStreamSelect.class);
				intent.putExtra("stream", streamType);
				startActivityForResult(intent, 2);
			}
		});
		// In edit mode the progress dialog appears only after checkModifyInput has accepted the
		// fields and written them into devNodeInfo. In add mode connectMode picks the P2P or
		// direct path.
		findViewById(R.id.btn_add_device).setOnClickListener(new View.OnClickListener() {
			@SuppressWarnings("deprecation")
			@Override
			public void onClick(View v) {
				if (isModify) {
					if (checkModifyInput()) {
						modifyDialog = new ProgressMessageDialog(AcAddP2PDevice.this);
						modifyDialog.show();
						modifyDeviceNode();
					}
				} else {
					if (connectMode == 0) {
						addP2pDevice();
					} else {
						addDirectDevice();
					}
				}

			}
		});
		qrButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.d("PermissionResult", "CameraPermissionState = " + cameraPermission);
				if (cameraPermission == 1) {
					new IntentIntegrator(AcAddP2PDevice.this).setCaptureActivity(CustomCaptureActivity.class).setDesiredBarcodeFormats(IntentIntegrator.QR_CODE_TYPES).setPrompt("").setCameraId(0).setBeepEnabled(true).setBarcodeImageEnabled(true).initiateScan();
				} else if (cameraPermission == 0) {
					// A grant stores 1 in the static field, so later taps go straight to the
					// scanner without asking again.
					new com.tbruyelle.rxpermissions2.RxPermissions(AcAddP2PDevice.this).request(Manifest.permission.CAMERA).subscribe(new io.reactivex.functions.Consumer<Boolean>() {
						@Override
						public void accept(Boolean granted) throws Exception {
							if (granted) {
								Show.toast(getApplicationContext(), getResources().getString(R.string.permission_camera_note_2));
								cameraPermission = 1;
								new IntentIntegrator(AcAddP2PDevice.this).setCaptureActivity(CustomCaptureActivity.class).setDesiredBarcodeFormats(IntentIntegrator.QR_CODE_TYPES).setPrompt("").setCameraId(0).setBeepEnabled(true).setBarcodeImageEnabled(true).initiateScan();
							} else {
								Show.toast(getApplicationContext(), getResources().getString(R.string.permission_camera_note_3));
							}
						}
					});
				} else {
					Show.toast(getApplicationContext(), getResources().getString(R.string.permission_camera_note_1));
				}
			}
		});
		searchBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent searchIntent = new Intent(AcAddP2PDevice.this, AcSearchDevice.class);
				startActivityForResult(searchIntent, 3);
			}
		});
		// 返回
		findViewById(R.id.back_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AcAddP2PDevice.this.finish();
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			if (requestCode == 2) {
				streamType = data.getIntExtra("stream", 1);
				if (streamType == 1) {
					streamText.setText(getString(R.string.subtype));
				} else {
					streamText.setText(getString(R.string.maintype));
				}
			} else if (requestCode == 1) {
			} else if (requestCode == 3) {// get the code of scan from devices
				String deviceName = data.getStringExtra("deviceName");
				String umid = data.getStringExtra("umid");
				// A search result fills both the IP/port fields and the serial id whatever the
				// current mode, so switching modes afterwards still finds both. The alias is
				// filled only if empty, and the channel count comes from the found node.
				SearchDeviceInfo node = (SearchDeviceInfo) data.getSerializableExtra("node");
				ipEdit.setText("" + node.sIpaddr_1);
				portEdit.setText("" + node.iDevPort);
				umidEdit.setText(umid);
				if (TextUtils.isEmpty(aliasEdit.getText().toString())) {
					aliasEdit.setText(deviceName);
				}
				setChannelSelection(node.usChNum);
			} else if (requestCode == IntentIntegrator.REQUEST_CODE) {
				IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
				if (result != null) {
					if (result.getContents() == null) {
					} else {
						String contents = result.getContents();
						// Scanned text follows the same rule as typed serial ids: at most 32
						// characters, all from the hasInvalidChars set. The alias copies the text
						// only when adding and only if the alias is empty.
						if (contents.length() > 32 || hasInvalidChars(contents)) {
							Show.toast(getApplicationContext(), getResources().getString(R.string.scan_error));
							return;
						}
						umidEdit.setText("" + contents);// 添加设备
						if (!isModify) {
							if (TextUtils.isEmpty(aliasEdit.getText().toString())) {
								aliasEdit.setText(contents);
							}
						}
					}
				} else {

				}
			}
		}
	}
	@Override
	protected void onResume() {
		super.onResume();
	}
	/**
	 * Rejects a duplicate first, matching on alias or serial id across every node, then checks the
	 * channel limit, then the fields in order: alias, serial id, serial id format, user name, user
	 * name format. The password is never checked.
	 */
	void addP2pDevice() {
		List<PlayNode> nodes = appMain.getPlayNodes();
		String alias = aliasEdit.getText().toString(); // 别名
		String umid = umidEdit.getText().toString(); // 序列号
		String devUser = userNameEdit.getText().toString();
		String devPwd = passwordEdit.getText().toString();
		int channelNumber = 0;
		for (int i = 0; i < nodes.size(); i++) {
			PlayNode node = nodes.get(i);
			if (alias.equals(node.getName()) || umid.equals(node.umid)) {
				Show.toast(AcAddP2PDevice.this, R.string.dev_existent); // 此设备已存在
				return;
			}
		}

		// For a recorder, 0 channels, or more than a non-zero maxChannels, is refused. For
		// example, maxChannels 16 with the 32 tile selected shows over_maxchannel. A camera keeps
		// channelNumber at 0.
		if (dvrCheckBox.isChecked()) {
			if (channelCount == 0) {
				Show.toast(AcAddP2PDevice.this, getString(R.string.over_maxchannel));
				return;
			} else if (maxChannels != 0 && channelCount > maxChannels) {
				Show.toast(AcAddP2PDevice.this, getString(R.string.over_maxchannel));
				return;
			}
			channelNumber = channelCount;
		}

		if (TextUtils.isEmpty(alias)) {
			Show.toast(AcAddP2PDevice.this, R.string.input_not_empty);
		} else if (TextUtils.isEmpty(umid)) {
			Show.toast(AcAddP2PDevice.this, R.string.input_not_empty);
		} else if (umid.length() > 32 || hasInvalidChars(umid)) {
			Show.toast(AcAddP2PDevice.this, R.string.input_error);
		} else if (TextUtils.isEmpty(devUser)) {
			Show.toast(AcAddP2PDevice.this, R.string.enter_user_name);
		} else if (devUser.length() > 32 || hasInvalidChars(devUser)) {
			Show.toast(AcAddP2PDevice.this, R.string.username_error);
		} else {
			loadingDialog.show();
			// The parent is looked up again from parentId; when none matches, AddDeviceTask gets
			// null as the parent node.
			PlayNode node = NodeUtils.getParentNode(parentId, appMain.getPlayNodes());
			TFileListNode fileNode = null;
			if (node == null) {
				fileNode = null;
			} else {
				fileNode = node.node;
			}

			// The boolean argument is true when the DVR box is unchecked. The task later answers
			// through addResultHandler, which dismisses loadingDialog.
			AddDeviceTask addTask = new AddDeviceTask(this, !dvrCheckBox.isChecked(), fileNode, addResultHandler, alias, umid, channelNumber, devUser, devPwd, streamType);
			addTask.addDevice();
		}
	}
	/**
	 * Same flow as addP2pDevice, except that a duplicate means the same alias or the same IP and
	 * port strings. Because the match is on text, "5800" and "05800" count as different devices.
	 * Only emptiness of the IP and port is checked.
	 */
	void addDirectDevice() {
		List<PlayNode> nodes = appMain.getPlayNodes();
		String alias = aliasEdit.getText().toString(); // 别名
		String ip = ipEdit.getText().toString();
		String port = portEdit.getText().toString();
		String devUser = userNameEdit.getText().toString();
		String devPwd = passwordEdit.getText().toString();
		int channelNumber = 0;
		for (int i = 0; i < nodes.size(); i++) {
			PlayNode node = nodes.get(i);
			if (alias.equals(node.getName()) || (ip.equals(node.ip) && port.equals(node.port))) {
				Show.toast(AcAddP2PDevice.this, R.string.dev_existent); // 此设备已存在
				return;
			}
		}
		if (dvrCheckBox.isChecked()) {
			if (channelCount == 0) {
				Show.toast(AcAddP2PDevice.this, getString(R.string.over_maxchannel));
				return;
			} else if (maxChannels != 0 && channelCount > maxChannels) {
				Show.toast(AcAddP2PDevice.this, getString(R.string.over_maxchannel));
				return;
			}
			channelNumber = channelCount;
		}
		if (TextUtils.isEmpty(alias)) {
			Show.toast(AcAddP2PDevice.this, R.string.input_not_empty);
		} else if (TextUtils.isEmpty(ip) || TextUtils.isEmpty(port)) {
			Show.toast(AcAddP2PDevice.this, R.string.input_not_empty);
		} else if (TextUtils.isEmpty(devUser)) {
			Show.toast(AcAddP2PDevice.this, R.string.enter_user_name);
		} else if (devUser.length() > 32 || hasInvalidChars(devUser)) {
			Show.toast(AcAddP2PDevice.this, R.string.username_error);
		} else {
			loadingDialog.show();
			PlayNode node = NodeUtils.getParentNode(parentId, appMain.getPlayNodes());
			TFileListNode fileNode = null;
			if (node == null) {
				fileNode = null;
			} else {
				fileNode = node.node;
			}

			AddDeviceTask addTask;
			int devVendorId;
			// Only the exact text "34567" selects 2060; any other port text, including "034567",
			// selects 1009.
			if (port.equals("34567")) {
				devVendorId = 2060;
			} else {
				devVendorId = 1009;
			}
			addTask = new AddDeviceTask(this, !dvrCheckBox.isChecked(), fileNode, addResultHandler, alias, ip, port, devVendorId, channelNumber, devUser, devPwd, streamType);
			addTask.addDevice();
		}
	}
	/**
	 * Returns true if any character lies outside ASCII letters, digits, underscore, dot, at sign
	 * and hyphen. For example, "ab c" is true because of the space, while the empty string is
	 * false, so callers check emptiness separately. The pattern is compiled on every call.
	 */
	public boolean hasInvalidChars(String s) {
		Pattern p = Pattern.compile("[^A-Za-z0-9_.@-]");
		Matcher m = p.matcher(s);
		return m.find();
	}
	/**
	 * Trims the alias and refuses it only when another device, with a different device id, already
	 * uses it, so keeping the current name passes. Each failure marks the offending field with
	 * setError, focuses it and returns false before devNodeInfo is touched.
	 */
	public boolean checkModifyInput() {
		List<PlayNode> nodes = appMain.getPlayNodes();
		String alias = aliasEdit.getText().toString().trim(); // 别名
		
		for (int i = 0; i < nodes.size(); i++) {
			PlayNode node = nodes.get(i);
			if (alias.equals(node.getName())) {
				if (!node.getDeviceId().equals(device.getDeviceId())) {
					Show.toast(AcAddP2PDevice.this, R.string.dev_existent); // 此设备已存在
					return false;
				}

			}
		}
		// P2P mode validates the serial id, alias and user name in that order, then copies the
		// trimmed values into devNodeInfo. The password is copied without any check.
		if (connectMode == 0) {
			// p2p
			String umid = umidEdit.getText().toString().trim(); // 序列号
			String username = userNameEdit.getText().toString().trim();
			String password = passwordEdit.getText().toString().trim();
			String umidAgain = umidEdit.getText().toString().trim(); // 序列号
			if (TextUtils.isEmpty(umid)) {
				umidEdit.setError(getString(R.string.input_not_empty));
				umidEdit.requestFocus();
				return false;
			} else if (umid.length() > 32 || hasInvalidChars(umid)) {
				umidEdit.setError(getResources().getString(R.string.input_error));
				umidEdit.requestFocus();
				return false;
			}
			if (TextUtils.isEmpty(alias)) {
				aliasEdit.setError(getString(R.string.input_not_empty));
				aliasEdit.requestFocus();
				return false;
			}
			if (TextUtils.isEmpty(username)) {
				userNameEdit.setError(getString(R.string.input_not_empty));
				userNameEdit.requestFocus();
				return false;
			} else if (username.length() > 32 || hasInvalidChars(username)) {
				userNameEdit.setError(getString(R.string.username_error));
				userNameEdit.requestFocus();
				return false;
			}
			if (TextUtils.isEmpty(umidAgain)) {
				umidEdit.setError(getString(R.string.input_not_empty));
				umidEdit.requestFocus();
				return false;
			}
			devNodeInfo.pDevId = umid;
			devNodeInfo.pDevUser = username;
			devNodeInfo.sNodeName = alias;
			devNodeInfo.pDevPwd = password;
			devNodeInfo.pDevId = umidAgain;
			return true;
		} else {
			// direct
			String username = userNameEdit.getText().toString().trim();
			String password = passwordEdit.getText().toString().trim();
			String ip = ipEdit.getText().toString().trim();
			String port = portEdit.getText().toString().trim();

			if (TextUtils.isEmpty(alias)) {
				aliasEdit.setError(getString(R.string.input_not_empty));
				aliasEdit.requestFocus();
				return false;
			}
			if (TextUtils.isEmpty(username)) {
				userNameEdit.setError(getString(R.string.input_not_empty));
				userNameEdit.requestFocus();
				return false;
			} else if (username.length() > 32 || hasInvalidChars(username)) {
				userNameEdit.setError(getString(R.string.username_error));
				userNameEdit.requestFocus();
				return false;
			}
			if (TextUtils.isEmpty(port)) {
				portEdit.setError(getString(R.string.input_not_empty));
				portEdit.requestFocus();
				return false;
			}

			if (TextUtils.isEmpty(ip)) {
				ipEdit.setError(getString(R.string.input_not_empty));
				ipEdit.requestFocus();
				return false;
			}
			devNodeInfo.pDevUser = username;
			devNodeInfo.sNodeName = alias;
			devNodeInfo.pDevPwd = password;
			devNodeInfo.pAddress = ip;
			devNodeInfo.devport = Integer.parseInt(port);
			return true;
		}
	}
	@SuppressLint("HandlerLeak")
	public void modifyDeviceNode() {
		devNodeInfo.streamtype = streamType;
		ClientCore core = ClientCore.getInstance();
		TFileListNode pNode = device.node;
		int channel = 0;
		// The node-info request always counts as one reply. A recorder whose selected count
		// differs from dev_ch_num adds a second request and a second expected reply. For example,
		// changing from 8 to 16 channels gives modifyReplies 2: the first 200 reply leaves it at 1
		// and the screen open, and the second closes it. A failure in either sets modifyFailed
		// through message 3.
		modifyReplies = 1;
		modifyFailed = false;
		if (device.IsDvr() && channelCount != device.dev_ch_num) {
			modifyReplies++;
			Log.d("modifyDevNum", "modify the dev ch num ---------");
			core.modifyDevNum(pNode.dwNodeId, pNode.sDevId, channelCount, new Handler() {
				public void handleMessage(Message msg) {
					// A reply counts as success only when its header is present with code 200. A
					// missing body or header, or any other code, sends message 3.
					ResponseCommon response = (ResponseCommon) msg.obj;
					if (response != null && response.h != null) {
						if (response.h.e == 200) {
							addResultHandler.sendEmptyMessage(2);
						} else {
							Log.e("modifyNodeInfo", "Device's channels number has modified failed\u951b\u4e67ode = " + response.h.e);
							addResultHandler.sendEmptyMessage(3);
						}
					} else {
						Log.e("modifyNodeInfo", "Device's channels number has modified failed\u951b\u4e67ode = " + msg.what);
						addResultHandler.sendEmptyMessage(3);
					}
					super.handleMessage(msg);
				}
			});
		}
		// Cameras keep their stored iChNo, while recorders and other nodes send the currently
		// selected channelCount.
		if (device.isCamera()) {
			channel = devNodeInfo.iChNo;
		} else {
			channel = channelCount;
		}
		// Node id, type, id type and vendor come from the existing tree node; the editable values
		// come from devNodeInfo as filled by checkModifyInput.
		core.modifyNodeInfo(pNode.dwNodeId + "", devNodeInfo.sNodeName, pNode.iNodeType, pNode.id_type, pNode.usVendorId, devNodeInfo.pDevId, devNodeInfo.pAddress, devNodeInfo.devport, devNodeInfo.pDevUser, devNodeInfo.pDevPwd, channel, devNodeInfo.streamtype, "", 1, new Handler() {
			public void handleMessage(Message msg) {
				ResponseCommon response = (ResponseCommon) msg.obj;
				if (response != null && response.h != null) {
					if (response.h.e == 200) {
						addResultHandler.sendEmptyMessage(2);
					} else {
						Log.e("modifyNodeInfo", response.h.e + "");
						addResultHandler.sendEmptyMessage(3);
					}
				} else {
					Log.e("modifyNodeInfo", msg.what + "");
					addResultHandler.sendEmptyMessage(3);
				}
				super.handleMessage(msg);
			}
		});
	}
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		if (checkedId == R.id.rb_direct) {
			connectMode = 1;
			p2pLayout.setVisibility(View.GONE);
			directLayout.setVisibility(View.VISIBLE);
		} else {
			connectMode = 0;
			p2pLayout.setVisibility(View.VISIBLE);
			directLayout.setVisibility(View.GONE);
		}
	}
	/**
	 * Offers two choices with the first preselected. Index 0 sets vendorId 1009 with the "UMSP"
	 * label, and the other sets 2060 with an empty label.
	 */
	void showVendorDialog() {
		String[] items = { "UMSP", "" };
		final AlertDialog.Builder vendorBuilder = new AlertDialog.Builder(this).setTitle(R.string.device_vendor).setSingleChoiceItems(new String[] { items[0], items[1] }, 0, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				if (which == 0) {
					vendorId = 1009;
					vendorText.setText("UMSP");
				} else {
					vendorId = 2060;
					vendorText.setText("");
				}
				dialog.dismiss();
			}
		});
		vendorBuilder.show().show();
	}
	/* Wifi setting */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ck_oneC:
			channelCount = 1;
			break;
		case R.id.ck_fourC:
			channelCount = 4;
			break;
		case R.id.ck_eightC:
			channelCount = 8;
			break;
		case R.id.ck_sixteenC:
			channelCount = 16;
			break;
		case R.id.ck_24:
			channelCount = 24;
			break;
		case R.id.ck_32:
			channelCount = 32;
			break;
		case R.id.et_vendor:
			showVendorDialog();
			break;
		case R.id.btn_async_cancel:
			wifiDialog.dismiss();
			break;
		case R.id.btn_async_sure:
			String ssid = selectedSsid;
			String password = wifiPasswordEdit.getText().toString();
			Log.i("", "ssid = " + ssid);
			if (TextUtils.isEmpty(ssid)) {
				Show.toast(this, R.string.wifi_enter_ssid);
				return;
			}
			new SmartConfigTask(this, ssid, password).execute();
			break;
		}
		setChannelSelection(channelCount);
	}
	private TextView oneChannelText, fourChannelText, eightChannelText, sixteenChannelText;
	private TextView channel24Text, channel32Text;
	/**
	 * The dialog and its SSID scan are created only on the first call; later calls reshow the same
	 * dialog with the list from that scan.
	 */
	void showWifiDialog() {
		if (wifiDialog == null) {
			wifiDialog = new Dialog(this, R.style.MMTheme_DataSheet);
			View view = LayoutInflater.from(this).inflate(R.layout.layout_dialog_wifi_device, null);
			ssidSpinner = view.findViewById(R.id.wifi_enter_ssid);
			wifiPasswordEdit = view.findViewById(R.id.wifi_enter_pass);
			showPasswordCheck = view.findViewById(R.id.ck_show_pass);
			confirmButton = view.findViewById(R.id.btn_async_sure);
			confirmButton.setOnClickListener(this);
			cancelButton = view.findViewById(R.id.btn_async_cancel);
			cancelButton.setOnClickListener(this);
			showPasswordCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					if (isChecked) {
						wifiPasswordEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
					} else {
						wifiPasswordEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
					}
				}
			});
			ssidAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item);
			ssidAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			ssidSpinner.setAdapter(ssidAdapter);
			ssidSpinner.setOnItemSelectedListener(this);
			ssidSpinner.setSelection(0);
			// begin scan wifi
			new WifiScanTask().execute();
			wifiDialog.setContentView(view);
			wifiDialog.setCanceledOnTouchOutside(true);
		}
		wifiDialog.show();
	}
	/**
	 * onPreExecute shows a cancellable progress dialog and creates smartConfig. The background
	 * thread configures it with the SSID and password and then waits. onPostExecute closes both
	 * the progress dialog and the Wi-Fi dialog, whether the wait ran out or was cancelled.
	 */
	class SmartConfigTask extends AsyncTask<Void, Integer, Void> {
		Context context;
		ProgressMessageDialog progressDialog;
		String ssid, password;
		/**
		 * Set by the progress dialog's cancel listener on the main thread and polled by the
		 * background countdown loop.
		 */
		boolean cancelled = false;
		public SmartConfigTask(Context context, String ssid, String password) {
			super();
			this.context = context;
			this.ssid = ssid;
			this.password = password;
		}
		@Override
		protected void onPreExecute() {
			progressDialog = new ProgressMessageDialog(context);
			progressDialog.showMessage(getString(R.string.wifi_settings));
			progressDialog.setCancelable(true);
			progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					cancelled = true;
				}
			});
			progressDialog.show();
			smartConfig = new com.realtek.simpleconfiglib.a();
			super.onPreExecute();
		}
		@Override
		protected void onPostExecute(Void result) {
			finishConfig(result);
		}
		protected void finishConfig(Void result) {
			progressDialog.dismiss();
			wifiDialog.dismiss();
			super.onPostExecute(result);
		}
		@Override
		protected Void doInBackground(Void... params) {
			return runSmartConfig(params);
		}
		protected Void runSmartConfig(Void... params) {
			smartConfig.k();
			smartConfig.a(true);
			com.realtek.simpleconfiglib.a.b_3 = 12000;
			com.realtek.simpleconfiglib.a.c_3 = 0;
			com.realtek.simpleconfiglib.a.d_3 = 1;
			com.realtek.simpleconfiglib.a.e = 1000;
			if (Build.MANUFACTURER.equalsIgnoreCase("Samsung") && Build.MODEL.equalsIgnoreCase("")) {
				com.realtek.simpleconfiglib.a.f = 10;
			} else {
				com.realtek.simpleconfiglib.a.f = 0;
			}
			com.realtek.simpleconfiglib.a.g = 1;
			smartConfig.j();
			smartConfig.e("");
			smartConfig.b(ssid);
			smartConfig.c(password);
			smartConfig.o();
			// Waits at most 30 one-second steps, publishing the seconds left after each one (29
			// after the first sleep, down to 0). Cancelling ends the wait within about a second,
			// and an interrupted sleep is logged while the loop goes on.
			int second = 30;
			while (!cancelled && second > 0) {
				second--;
				Log.d("StartSmartConnection", "StartSmartConnection" + second);
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				publishProgress(second);
			}
			return null;
		}
		@Override
		protected void onProgressUpdate(Integer... values) {
			updateCountdown(values);
		}
		protected void updateCountdown(Integer... values) {
			// Replaces the progress message with the remaining seconds as plain digits.
			progressDialog.showMessage(values[0] + "");
			super.onProgressUpdate(values);
		}
	}
	/**
	 * Shows scanDialog, reads the scan results and the connected SSID off the main thread, and
	 * then fills the spinner.
	 */
	public class WifiScanTask extends AsyncTask<Void, Integer, List<ScanResult>> {
		private WifiAdmin wifiAdmin;
		private List<ScanResult> scanResults;
		private String currentSsid;
		@Override
		protected void onPreExecute() {
			showScanProgress(getResources().getString(R.string.wifi_searching));
			if (scanResults != null) {
				scanResults.clear();
			}
			if (wifiAdmin == null) {
				wifiAdmin = new WifiAdmin(AcAddP2PDevice.this);
			}
			super.onPreExecute();
		}
		@Override
		protected void onPostExecute(List<ScanResult> result) {
			showScanResults(result);
		}
		@Override
		protected List<ScanResult> doInBackground(Void... params) {
			return scanWifi(params);
		}
		protected List<ScanResult> scanWifi(Void... params) {
			scanResults = wifiAdmin.getScanResults();
			currentSsid = wifiAdmin.getConnectedSsid();
			return scanResults;
		}
		/**
		 * Null and empty results both give the same failure toast. Otherwise every SSID is
		 * appended to the adapter and the first is selected, which makes onItemSelected set
		 * selectedSsid.
		 */
		protected void showScanResults(List<ScanResult> result) {
			scanDialog.dismiss();
			if (result == null) {
				Show.toast(AcAddP2PDevice.this, R.string.wifi_get_failre);
			} else if (result.size() == 0) {
				Show.toast(AcAddP2PDevice.this, R.string.wifi_get_failre);
			} else {
				for (int i = 0; i < result.size(); i++) {
					String ssid = result.get(i).SSID;
					ssidAdapter.add(ssid);
				}
				ssidAdapter.notifyDataSetChanged();
				ssidSpinner.setSelection(0);
			}
			super.onPostExecute(scanResults);
		}
	}
	/**
	 * Reuses one dialog for every caller and replaces its message; it calls show only when the
	 * dialog is hidden, so back-to-back calls just change the text.
	 */
	public void showScanProgress(String message) {
		if (scanDialog == null) {
			scanDialog = new ProgressMessageDialog(AcAddP2PDevice.this);
			scanDialog.setCanceledOnTouchOutside(false);
		}
		scanDialog.showMessage(message);
		if (!scanDialog.isShowing()) {
			scanDialog.show();
		}
	}
	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		selectedSsid = (String) ssidSpinner.getItemAtPosition(position);
	}
	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}
	@SuppressLint("HandlerLeak")
	Handler restartHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			scanDialog.dismiss();
			switch (msg.what) {
			case 1:
				RestartInfoRet infoRet = (RestartInfoRet) msg.obj;
				Log.d("restart", "restart success!" + infoRet.Result);
				break;
			case 0:
				Log.d("restart", "restart failed");
				break;
			default:
				Log.d("restart", "restart failed");
			}
		}
	};
}
