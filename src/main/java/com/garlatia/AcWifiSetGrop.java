/*
 * Lets the user pick a scanned Wi-Fi network and push its SSID and password to a camera through
 * PlayerClient, then restart the camera. onCreate reads the DHCP info, binds the views and wires
 * the listeners, which also builds the spinner adapter. It then starts WifiScanTask, which fills
 * the SSID spinner. Confirm calls configureWifi: it validates the form, builds a TDevWifiInfor and
 * starts a worker thread that calls CameraSetWIFIConfig on the DHCP gateway address. The outcome
 * reaches setResultHandler as a message; on success it starts RestartDeviceTask with the
 * credentials the worker stored in fields, and restartResultHandler reports that result.
 */
package com.garlatia;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.net.DhcpInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.Player.Core.PlayerClient;
import com.Player.Source.TDevWifiInfor;
import com.eyeview.R;
import com.garlatia.entity.Show;
import com.garlatia.entity.json.RestartInfoRet;
import com.garlatia.ui.component.ProgressMessageDialog;
import com.garlatia.utils.WifiAdmin;

import java.util.List;

public class AcWifiSetGrop extends Activity
{	
	/**
	 * Set only by the spinner's selection listener, so it stays null until the spinner selects an
	 * item. configureWifi rejects it when empty.
	 */
	private String selectedSsid;
	private WifiManager wifiManager;
	private DhcpInfo dhcpInfo;
	private EditText devUserInput;
	private EditText devPasswordInput;
	private EditText devPortInput;
	private EditText wifiPasswordInput;
	private Spinner ssidSpinner;
	private CheckBox showPasswordCheck;
	private Button confirmButton;
	private Button cancelButton;
	private Button backButton;
	private Button restartButton;
	AppMain appMain;
	private ArrayAdapter<String> ssidAdapter;
	private ProgressMessageDialog progressDialog;
	/**
	 * deviceAddress and the three restart fields below are written by the worker thread in IP
	 * mode. restartDevice reads them after MSG_SET_SUCCESS, so they always describe the last
	 * IP-mode attempt.
	 */
	private String deviceAddress;
	private static final int MSG_SET_SUCCESS = 0;
	private static final int MSG_SET_FAILURE = 1;
	/**
	 * The UMID codes come only from the non-IP branch, and setResultHandler takes no action for
	 * them.
	 */
	private static final int MSG_UMID_SUCCESS = 2;
	private static final int MSG_UMID_FAILURE = 3;
	private String restartUser;
	private String restartPassword;
	private int restartPort;
	/**
	 * Static, so it is shared by every instance of this screen. onCreate resets it, and both the
	 * UI thread and the worker thread append to it.
	 */
	static String logText="";
	private TextView logView;
	
	//是否通过ip设置
	boolean connectByIp=false;
			
	@Override 
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_group_wifi_setting);

		appMain = (AppMain)getApplicationContext();
		wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		// Read once here. The gateway captured now becomes the camera address later, so a network
		// change after creation is not seen.
		dhcpInfo = wifiManager.getDhcpInfo();
		logText = new String();
		// initViews must run first because setupListeners uses the view fields. setupListeners
		// creates ssidAdapter, which the scan task fills when it finishes.
		initViews();
		setupListeners();
		new WifiScanTask().execute(new Void[0]);
	}

	/**
	 * Raw AsyncTask: scanWifiNetworks runs on a background thread, and showScanResults then runs
	 * on the UI thread with its list.
	 */
	public class WifiScanTask extends AsyncTask
	{
		private List<ScanResult> scanResults;
		private WifiAdmin wifiAdmin;
		private String connectedSsid;
		
		@Override
		protected Object doInBackground(Object[] params) 
		{
			// execute passes a Void[] straight through as the varargs array, so this cast holds.
			return scanWifiNetworks((Void[]) params);
		}
	
		@Override
		protected void onPostExecute(Object result) 
		{			
			showScanResults((List) result);
		}
	
		@Override
		protected void onPreExecute()
		{
		    // The dialog shown here is dismissed in showScanResults, whatever the scan returned.
		    showProgress(getApplicationContext().getResources().getString(R.string.wifi_searching));
			if (scanResults != null)
			{
				scanResults.clear();
			}
			
			// WifiAdmin is created on the UI thread before the background scan uses it.
			if (wifiAdmin == null)
			{
				wifiAdmin = new WifiAdmin(AcWifiSetGrop.this);
			}
	
			super.onPreExecute();
		}
	
		protected List<ScanResult> scanWifiNetworks(Void... params) 
		{
			scanResults = wifiAdmin.getScanResults();
			connectedSsid = wifiAdmin.getConnectedSsid();
			return scanResults;
		}
	
		protected void showScanResults(List<ScanResult> wifiNetworks)
		{
			progressDialog.dismiss();
			// A null list and an empty list give the same failure toast, and the spinner stays
			// empty.
			if (wifiNetworks == null)
			{
				Show.toast(AcWifiSetGrop.this, R.string.wifi_get_failre);
			}
			else if (wifiNetworks.size() == 0)
			{
				Show.toast(AcWifiSetGrop.this, R.string.wifi_get_failre);
			} 
			else
			{
				// Each result's SSID is added in scan order, and duplicates are not removed.
				for (int i = 0; i < wifiNetworks.size(); i++)
				{
					ScanResult result = wifiNetworks.get(i);
					String ssid = result.SSID;				
					ssidAdapter.add(ssid);
				}
				ssidAdapter.notifyDataSetChanged();
				// Selecting position 0 lets the selection listener store the first SSID in
				// selectedSsid.
				ssidSpinner.setSelection(0);
			}
			super.onPostExecute(scanResults);
		}
	}

	private void setupListeners() {
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		confirmButton.setOnClickListener(new View.OnClickListener() {		
			@Override
			public void onClick(View v) {
				// The flag is set to true before every call, so a confirm tap always takes the IP
				// branch of configureWifi.
				connectByIp=true;
				configureWifi(selectedSsid,connectByIp);
			}
		});

		backButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				AcWifiSetGrop.this.finish();
			}
		});

		// The restart button is hidden, and its listener does nothing.
		restartButton.setVisibility(View.GONE);
		restartButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
		
		showPasswordCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					// HideReturnsTransformationMethod shows the password as plain text; unchecking
					// masks it again.
					wifiPasswordInput.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
				} else {
					wifiPasswordInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
				}				
			}
		});
		
		// The adapter starts empty and gets its entries only in showScanResults.
		ssidAdapter = new ArrayAdapter<String>(this, 
				android.R.layout.simple_spinner_item);
		ssidAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		ssidSpinner.setAdapter(ssidAdapter);
		ssidSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				selectedSsid = (String)ssidSpinner.getItemAtPosition(position);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {		
			}		
		});
		ssidSpinner.setSelection(0);
	}

	private void initViews() {
		devUserInput = findViewById(R.id.ed_wifi_enter_user);
		devPasswordInput = findViewById(R.id.ed_wifi_enter_userpass);
		devPortInput = findViewById(R.id.ed_wifi_enter_port);
		wifiPasswordInput = findViewById(R.id.ed_wifi_enter_pass);
		ssidSpinner = findViewById(R.id.sp_wifi_enter_ssid);
		showPasswordCheck = findViewById(R.id.ck_show_pass_ws);
		confirmButton = findViewById(R.id.btn_async_sure_ws);
		cancelButton = findViewById(R.id.btn_async_cancel_ws);
		backButton = findViewById(R.id.btn_wifigroup_back);
		restartButton = findViewById(R.id.btn_wifigroup_restart);
		logView = findViewById(R.id.showlog);
	}

	public void showProgress(String message) {
        if (progressDialog == null) {
            progressDialog = new ProgressMessageDialog(this);
            progressDialog.setCanceledOnTouchOutside(false);
        }

        progressDialog.showMessage(message);
        progressDialog.show();
    }

	/**
	 * Emptiness is checked, and the port must read as a number; the device password may stay
	 * empty.
	 */
	private boolean validateInputs() {
		if (TextUtils.isEmpty(devPortInput.getText().toString())) {
			Show.toast(this, "port can not be null");
			return false;	
		}		
		try {
			// Only parsing is checked, so zero, negative or very large port numbers pass. The text
			// is parsed again in the worker.
			Integer.parseInt(devPortInput.getText().toString());
		} catch (NumberFormatException e) {
			Show.toast(this, R.string.input_error);
			return false;
		}
		
		if (TextUtils.isEmpty(devUserInput.getText().toString())) {
			Show.toast(this, "please input the user name of your dev");
			return false;
		}
		
		if (TextUtils.isEmpty(wifiPasswordInput.getText().toString())) {
			Show.toast(this, R.string.wifi_enter_pass);
			return false;
		}
			
		return true;
	}

	public void configureWifi(String sWifiSSID, boolean byIp) {
		String sWifiPwd = wifiPasswordInput.getText().toString();	
		// This line is logged before validation, so rejected attempts also leave it in the log.
		logText+="start wifi set\n";
		if (TextUtils.isEmpty(sWifiSSID)) {
			Show.toast(this, R.string.wifi_enter_ssid);
			return;
		}
		if (!validateInputs()) {
			return;
		}

		// The dialog stays up until setResultHandler dismisses it, which happens for every message
		// the worker sends.
		showProgress("Wait a minuit, setting...");
		PlayerClient playerClient = appMain.getPlayerClient();
		
		TDevWifiInfor wifiApCfg = new TDevWifiInfor();
		wifiApCfg.bEnable = 1;
		wifiApCfg.bDhcpEnable = 1;
		wifiApCfg.bFieldEnable_AuthType = 0;
		wifiApCfg.sWifiSSID = sWifiSSID;
		wifiApCfg.sWifiPwd = sWifiPwd;
		
		// The device call blocks until the camera answers, so it runs off the UI thread; the
		// outcome reaches setResultHandler.
		new Thread() {
			@Override
			public void run() {
				// The worker reads the EditText contents itself, so it uses their text at that
				// moment rather than at the time of the tap.
				if (byIp) {
					String ip = formatIpAddress(dhcpInfo.gateway);
					int port = Integer.parseInt(devPortInput.getText().toString());
					String user = devUserInput.getText().toString();
					String pass = devPasswordInput.getText().toString();
					int vendorId = 1009;
					// Stored for restartDevice, which runs only after a successful set.
					deviceAddress = ip;
					restartPort = port;
					restartUser = user;
					restartPassword = pass;
					Log.d("AcApWifiSetting", "ip info: ipaddress = " + ip + ",port = " + port + ", iVendorId = " + vendorId);
					long ret = playerClient.CameraSetWIFIConfig(ip,port,vendorId,user,pass, wifiApCfg);
					// The log is appended before the message is sent, so the handler already sees
					// this text when it shows the log.
					logText+="current mode is connected to the AP dev by ip("+ip+"),\nthe return of CameraSetWIFIConfig is "+ret+".\n"+
					"more info: port = "+port+",user = "+user+",user pass = "+pass+",\ncurrent wifi ssid = "+sWifiSSID+",wifi pass = "+sWifiPwd;
					// Any positive return counts as success; zero or a negative code counts as
					// failure.
					if (ret > 0) {
						setResultHandler.sendEmptyMessage(MSG_SET_SUCCESS);
					} else {
						Log.e("AcApWifiSetting", "ip failed error code = " + ret);
						setResultHandler.sendEmptyMessage(MSG_SET_FAILURE);
					} 			
				} else {
					// This branch takes only the Wi-Fi settings from the form and reports through
					// the UMID message codes.
					String umid = "rjksrqghq8yx";
					String user = "admin";
					String pass = "";

					long ret = playerClient.CameraSetWIFIConfig(umid,user,pass,wifiApCfg);
					Log.d("AcApWifiSetting", "umid info: umid = " + umid + ",user = " + user + ", user pass = " + pass);
					if (ret > 0) {
						setResultHandler.sendEmptyMessage(MSG_UMID_SUCCESS);
					} else {
						Log.e("AcApWifiSetting", "umid failed error code = " + ret);
						setResultHandler.sendEmptyMessage(MSG_UMID_FAILURE);
					}		
				}
			}
		}.start();
	}

	@SuppressLint("HandlerLeak") 
	Handler setResultHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			logText+="wifi set end";
			logView.setText(logText);
			progressDialog.dismiss();
			switch(msg.what) {
			case MSG_SET_SUCCESS:
				Show.toast(AcWifiSetGrop.this, R.string.wifi_set_success);
				// restartDevice takes its address and credentials from the fields the worker
				// stored, not from these arguments.
				restartDevice(true, "");
				break;
			case MSG_SET_FAILURE:
				Show.toast(AcWifiSetGrop.this, R.string.wifi_set_fail);
				break;
			case MSG_UMID_SUCCESS:
				break;
			case MSG_UMID_FAILURE:
				break;
			default:
				break;
			}
		}	
	};

	@SuppressLint("HandlerLeak") 
		Handler restartResultHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				progressDialog.dismiss();
				switch(msg.what) {
				case -1:
					Show.toast(AcWifiSetGrop.this, "Not support to RESTART");
					break;
				case 1:
					int result = -2;
					RestartInfoRet ret = (RestartInfoRet) msg.obj;
					if (null != ret)
						result = ret.Result;
					Show.toast(AcWifiSetGrop.this, "RESTART success" + result);
					break;
				default:
					Show.toast(AcWifiSetGrop.this, "Failed to RESTART");
					break;
				}
			}	
	};
	
	private void restartDevice(boolean ipTag, String umid) {
		// Shows a new progress message; restartResultHandler dismisses the dialog when the restart
		// reports back.
		showProgress("设备正在重启，请稍后重连");
		new RestartDeviceTask(AcWifiSetGrop.this, true, deviceAddress, restartPort, restartUser, restartPassword, 
			restartResultHandler).start();
	}
	
	// DhcpInfo stores the address low byte first
	public static String formatIpAddress(long ip) {
		StringBuffer buffer = new StringBuffer();
		buffer.append(ip & 0xff).append(".");
		buffer.append((ip >> 8) & 0xff).append(".");
		buffer.append((ip >> 16) & 0xff).append(".");
		buffer.append((ip >> 24) & 0xff);
		return buffer.toString();
	}

	/**
	 * Creates a camera by address, connects, sends the Wi-Fi settings, then stops and disconnects.
	 * It returns the set result. A failed connect destroys the camera and returns the connect
	 * code; a failed create returns 0.
	 */
	public long createCameraAndSetWifi(String sDevAddr, int iDevPort, int iVendorID, String sDevUserName, String sDevUserPsw, TDevWifiInfor wifiApCfg) {		
		PlayerClient playerClient = appMain.getPlayerClient();
		long lCamera = 0;
		long iRet = 0;
		lCamera = 
			playerClient.PlayerClient_RTS_CreateCameraOfAddr(iVendorID, sDevAddr, iDevPort, 
				sDevUserName, sDevUserPsw, 0, 1);

		// A handle of 0 means creation failed, and iRet is still 0 here.
		if(lCamera != 0) {
			iRet = playerClient.Newstreamparser.Camera_Connect();
			if(iRet > 0) {
				Log.d("AcWifiSetGroup", "CreateCamera success...."
					+ "sDevAddr:"  + sDevAddr
					+ ",sDevUserName:" + sDevUserName
					+ ",iDevPort:" + iDevPort );
				iRet = playerClient.Newstreamparser.CameraSetWIFIConfig(wifiApCfg);
				// Stop and disconnect run whatever the set returned, so the camera is always
				// released on this path.
				playerClient.Newstreamparser.Camera_Stop();
				playerClient.Newstreamparser.Camera_Disconnect();				
				return iRet;
			} else {
				Log.d("AcWifiSetGroup", "Camera_Connect fail...." + iRet);
				playerClient.Newstreamparser.RTS_DestroyCamera();
			}
		} else{
			Log.d("AcWifiSetGroup", "Camera_Create fail...." + iRet);
		}			
		return iRet;
	}
}
