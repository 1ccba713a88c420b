/*
 * Signs a user in to the server or in local mode, then fetches the device list and opens the home
 * screen. login checks the input and the network, shows a wait dialog and passes the credentials
 * to the ClientCore singleton with loginHandler. A 200 reply requests the node list through
 * devListHandler; that result is converted, stored on the application object and followed by a
 * switch to the main activity. Credentials live in static AppConfig fields, which saveLoginState
 * and saveLoginFile copy to preferences and to an XML file.
 */
package com.garlatia;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.InputType;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.Player.web.response.DevItemInfo;
import com.Player.web.response.ResponseCommon;
import com.Player.web.response.ResponseDevList;
import com.Player.web.websocket.ClientCore;
import com.b.a.a.a;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.eyeview.R;
import com.igexin.sdk.PushManager;
import com.garlatia.entity.Config;
import com.garlatia.entity.LanguageInfo;
import com.garlatia.entity.PlayNode;
import com.garlatia.entity.Show;
import com.garlatia.entity.UserInfo;
import com.garlatia.ui.component.ProgressMessageDialog;
import com.garlatia.utils.AppConfig;
import com.garlatia.utils.AppUpdater;
import com.garlatia.utils.CacheUtil;
import com.garlatia.utils.ConfigStore;
import com.garlatia.utils.NetworkUtils;
import com.garlatia.utils.NodeUtils;
import com.garlatia.utils.PermissionUtil;
import com.garlatia.utils.PrefUtils;
import com.stream.NewAllStreamParser;
import com.umeye.privacypolicy.widget.GenericDialog;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.List;

/**
 * 登录页面.
 */
public class AcLogin extends Activity implements View.OnClickListener {
	public EditText userNameEdit;
	public EditText passwordEdit;
	public TextView forgetPasswordText;

	public CheckBox rememberCheckBox;
	boolean autoLogin;
	private AppMain appMain;

	private PopupWindow serverPopup;//服务器选择
	private Button sureButton,cancelButton;
	private EditText serverIdEdit;

	 protected static final int MODE_ONLINE=0;
	 protected static final int MODE_LOCAL=1;
	 protected static final int ERROR_CODE = -555;
	 protected Dialog agreeDialog;

	private static final String LOGIN_INFO_NAME = "loginInfo";
	private static final String NO_LOGIN_USER = "nologinuser"; // 免登录用户
	private static final String NO_LOGIN_USER_DEFAULT = "nologinuser"; // 免登录用户登入密码
	public static final String LOCAL_LOGIN_KEY = "LOGIN_isLocal"; // 是否本地登录
	public static String memoryFilePath = "/sdcard/SarmatTView/memory2.dat";

	protected String imsi;

	View registerView;
	private View serverButton;

	// 显示登录等待
	private ProgressMessageDialog waitDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_login);
		LanguageInfo info = new LanguageInfo(this);
		// The privacy dialog shows until the user agrees once. Disagreeing closes this screen;
		// agreeing stores the flag so later launches skip the dialog.
		if(!PrefUtils.getBoolean(this, "IS_AGREE_PRIVACY_POLICY",false)){
			GenericDialog.showPrivacyPolicyDialog(this, info.isZh(), new GenericDialog.OnClickCallBack() {
				@Override
				public void onPrivacypolicyClick() {
					Intent intent = new Intent(AcLogin.this, AcProtocol.class);
					startActivity(intent);
				}

				@Override
				public void onDisagreeClick() {
					finish();
				}

				@Override
				public void onAgreeClick() {
					PrefUtils.putBoolean(AcLogin.this,"IS_AGREE_PRIVACY_POLICY",true);
				}
			});
		}
		appMain = ((AppMain) getApplicationContext());

		// Set while this screen is up and cleared in onDevListResult just before the home activity
		// starts.
		AcShowAlarm.alarmShowing = true;
		userNameEdit = findViewById(R.id.et_user);
		passwordEdit = findViewById(R.id.et_password);
		// The password variation switches the field to a monospace face. The default face is
		// therefore set after it and copied to the user name field so both look alike.
		passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		passwordEdit.setTypeface(Typeface.DEFAULT);
		userNameEdit.setTypeface(passwordEdit.getTypeface());
		
		registerView = findViewById(R.id.txt_register);
		forgetPasswordText = findViewById(R.id.txt_forget);
		getString(R.string.register);
		getString(R.string.forget_pass);
		rememberCheckBox = findViewById(R.id.ck_login_remenber);

		registerView.setOnClickListener(this);
		forgetPasswordText.setOnClickListener(this);
		findViewById(R.id.btn_login).setOnClickListener(this);
		findViewById(R.id.btn_local_login).setOnClickListener(this);
		findViewById(R.id.log_btn).setOnClickListener(this);
		serverButton = findViewById(R.id.server_btn);
		serverButton.setOnClickListener(this);
		// 设置服务器界面
		View serverModeView = LayoutInflater.from(this).inflate(R.layout.popup, null);

		serverModeView.setBackgroundResource(R.drawable.popup_bg);
		sureButton = serverModeView.findViewById(R.id.button1_sure);
		cancelButton = serverModeView.findViewById(R.id.button2_cancel);
		serverIdEdit = serverModeView. findViewById(R.id.server_id);

		sureButton.setOnClickListener(this);
		cancelButton.setOnClickListener(this);

		serverPopup=new PopupWindow(serverModeView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT,false);
		serverPopup.setBackgroundDrawable(getResources().getDrawable(R.drawable.popup_bg));
		serverPopup.setFocusable(true);
		// This call replaces the background set two lines earlier. A non-null background together
		// with outside-touchable lets a touch outside dismiss the popup.
		serverPopup.setBackgroundDrawable(new BitmapDrawable());
		serverPopup.setOutsideTouchable(true);

		// This may start a login at once, so the popup and every field it uses must already exist.
		restoreSavedLogin();
		PermissionUtil.checkPermissions(this);
		serverIdEdit.setText(AppConfig.backupServerIp);
		if (firstLaunch) {
			firstLaunch = false;
			try {
				appMain.getUtilHelper().start();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	/**
	 * Because this is static, the helper start above runs once per process, not once per activity
	 * instance.
	 */
	static boolean firstLaunch = true;
	/**
	 * 从登录信息读取用户账号密码地址等，并自动登录
	 */

	@SuppressLint("CheckResult")
	void restoreSavedLogin() {
		// The cursor is moved to the end of the user name. The password is filled in only when
		// remember is on.
		userName = AppConfig.accountId;
		password = AppConfig.loginPassword;
		userNameEdit.setText(userName);

		Editable userNameText = userNameEdit.getText();
		if (userNameText instanceof Spannable) {
			Spannable spanText = userNameText;
			Selection.setSelection(spanText, userNameText.length());
		}
		rememberCheckBox.setChecked(AppConfig.rememberPassword);
		boolean remember = rememberCheckBox.isChecked();
		if (remember) {
			passwordEdit.setText(password);
		}

		// The permission is asked for only when no IMSI is cached yet. If the system says a
		// rationale is due, a toast is shown instead of a new request.
		if (AppConfig.imsi == null && ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
			Log.d("PermissionResult", "App have no permission to write files.");
			if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_PHONE_STATE)) {
				Show.toast(this, "App have no permission to write files.");
			} else {
				new RxPermissions(this).request(Manifest.permission.READ_PHONE_STATE).subscribe(new io.reactivex.functions.Consumer<Boolean>() {
					@Override
					public void accept(Boolean granted) throws Exception {
						if (granted)
							Log.d("PermissionResult", "2131558786");
						else {
							Show.toast(AcLogin.this, R.string.permission_storage_note_2);
							Log.d("PermissionResult", "2131558787");
						}
					}
				});
			}
		}
		// The request above completes asynchronously, so the IMSI is read without waiting for the
		// user's answer.
		imsi = CacheUtil.getImsi(this);
		AppConfig.imsi = imsi;
		try {
			// The version name is stored into AppConfig inside the log expression, so it is set as
			// a side effect of this line. A failure is only printed.
			Log.i(LOGIN_INFO_NAME, "versionName:" + (AppConfig.versionName = CacheUtil.getVersionName(this)) + ",imsi:" + imsi);
		} catch (Exception e) {
			e.printStackTrace();
		}

		AcNativeSetting.headType = PrefUtils.getInt(this, "head_type", 1);
		// A build whose local_mode string is "true" logs in locally at once. Otherwise auto-login
		// runs only when the "auto" preference is 1 and the screen was not opened from logout, and
		// it uses the stored password.
		if ("true".equals(getString(R.string.local_mode))) {
			login(true);
		} else {
			boolean isLogout = getIntent().getBooleanExtra("isFromLogout", false);
			if (!isLogout) {
				SharedPreferences preferences = getSharedPreferences(
						AcAccountManage.class.getSimpleName(), MODE_PRIVATE);
				if (preferences.getInt("auto", 0) == 1) {
					autoLogin = true;
					rememberCheckBox.setChecked(true);
					passwordEdit.setText(password);
					login(false);
				}
			}
		}

	}

	@Override
	protected void onResume() {
		super.onResume();

	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		// Request code 1 is the registration screen started in onClick. Its returned name fills
		// the user field.
		case 1:
			if (data != null) {
				String name = data.getStringExtra("name");
				userNameEdit.setText(name + "");
			}
			break;
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 判断网络连接模式
	 * 
	 */
	public int getConnectType() {
		// Returns 1 by default, 2 on Wi-Fi and 4 on Ethernet. Ethernet is checked last, so it wins
		// when both report connected.
		int retType=1;
		// 无线网
		if (PermissionUtil.isWifiConnected((Context) this)) {
			retType=2;
		}
		// 有线网
		if (PermissionUtil.isEthernetConnected(this)) {
			retType=4;
		}
		return retType;
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.txt_register) {
			// 新用户注册
			startActivityForResult(new Intent(this, AcRegister.class), 1);

		} else if (id == R.id.txt_forget) {
			// 忘记密码
			String user = userNameEdit.getText().toString();
			startActivity(new Intent(this, AcForgetPassword.class)
					.putExtra("user", user));

		} else if (id == R.id.btn_login) {
			login(false);

		} else if (id == R.id.btn_local_login) {
			login(true);

		}else if( id == R.id.button1_sure){//确定
			//设置服务器
			serverPopup.dismiss();
			String serverId=serverIdEdit.getText().toString().trim();
			if(TextUtils.isEmpty(serverId)){
				return;
			}
			// An empty entry or the current address changes nothing; only a new address rebuilds
			// the client.
			if(serverId.equals(AppConfig.backupServerIp)){
				return;
			}

			AppConfig.backupServerIp = serverId;

			//设置服务器相关设置。
			AppConfig.rememberPassword=rememberCheckBox.isChecked();
			// The client is released and its best-server values are set to empty and zero.
			// setupHost then gets the new address with the current IMSI, token and connection
			// type, and the best server is requested again.
			ClientCore clientCore=ClientCore.getInstance();
			clientCore.RelaseClient();
			clientCore.setCurrentBestServer("", 0, "", 0, "", 0, "", 0, false);
			clientCore.setupHost(AppConfig.backupServerIp, 0, AppConfig.imsi, getConnectType(), AppConfig.token, CacheUtil.getVersionName(this), "", "");
			clientCore.getCurrentBestServer(new Handler());

			// rememberPassword was just copied from the checkbox, so the file keeps or drops the
			// password according to the current checkbox state.
			saveLoginFile();
			appMain.setClientCore(clientCore);

		}else if( id == R.id.button2_cancel){//取消
			serverPopup.dismiss();

		}else if (id == R.id.log_btn) {
			serverPopup.showAsDropDown(v);
		}else if (id == R.id.server_btn) {
			startActivity(new Intent(this, AcApWifiSetting.class));
		}
	}

	public void login(boolean local) {
		if (!validateInput(local)) {
			return;
		}
		if (!local && !NetworkUtils.isNetworkAvailable(this)) {
			Show.toast(this, R.string.net_error);
			return;
		}
		// The dialog is built once and reused on later attempts. It stays up until a login failure
		// or the device-list reply dismisses it.
		if(waitDialog==null){
			waitDialog=new ProgressMessageDialog(this);
            waitDialog.showMessageRes(R.string.loging);
			waitDialog.setCanceledOnTouchOutside(false);
		}
		waitDialog.show();

		// 服务器IP
		String[] serverAddr = AppConfig.currentServerAddress.split(":");
		// currentServerAddress must have the form host:port. Anything else makes the indexing or
		// the integer parse throw.
		String serverIP=serverAddr[0];
		int servPort = Integer.parseInt(serverAddr[1]);

		// 用户名和密码
		String userName = NO_LOGIN_USER;
		String pwd = NO_LOGIN_USER_DEFAULT;
		// Local mode sends the fixed no-login user and password constants instead of the typed
		// values.
		if (!local) {
			userName = userNameEdit.getText().toString();
			pwd = passwordEdit.getText().toString();
		}
		this.userName = userName;
		loginServer(serverIP, servPort, userName, pwd, local);
	}

	void loginServer(String serverIp, int servPort, String userName,
			String pwd, boolean local) {
		
		ClientCore clientObj = ClientCore.getInstance();
		localLogin = local;
		// 本地登陆
		if(local) {
			clientObj.setLocalList(true);
			clientObj.loginServerAtUserId("", userName, pwd, loginHandler);
		}else{
			clientObj.setLocalList(false);
			clientObj.loginServerAtUserId("", userName, pwd, loginHandler);
			// Online logins use a per-user memory file: user "u1" gets
			// "/sdcard/SarmatTView/u1memory2.dat".
			memoryFilePath="/sdcard/SarmatTView/" + userName
					+ "memory2.dat";
		}
		// This runs right after the request is sent, before the reply, so the typed values and the
		// auto flag are stored even if the login then fails.
		saveLoginState(local);
	}

	/**
	 * 
	 * @param isLocalLogin
	 *            true: 本地登陆； false:服务器登陆
	 * @return 输入是否有效
	 */
	public boolean validateInput(boolean isLocalLogin) {
		// Local mode needs no input. Online mode needs a user name and then a password, and a
		// toast names the first one missing.
		if (!isLocalLogin) {
			if (TextUtils.isEmpty(userNameEdit.getText().toString())) {
				Show.toast(this, R.string.enter_user_name);
				return false;
			}

			if (TextUtils.isEmpty(passwordEdit.getText().toString())) {
				Show.toast(this, R.string.enter_password);
				return false;
			}
		}

		return true;
	}

	// 标记是否是本地登陆
	private boolean localLogin = false;
	private String userName;
	private String password;

	// 登录
	@SuppressLint("HandlerLeak")
	private Handler loginHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			 onLoginResult(msg);
		}
	};
	@SuppressLint("HandlerLeak")
	private Handler devListHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
            // The wait dialog closes on any device-list reply, whether it succeeded or failed.
            waitDialog.dismiss();
            Log.d("Test", "AcLogin GetDevListHandler ----- ");
		 	onDevListResult(msg);
		}
	};

	private void saveLoginState(boolean isLocalLogin) {
		AppConfig.accountId = userNameEdit.getText().toString();
		AppConfig.loginPassword = passwordEdit.getText().toString();
		AppConfig.rememberPassword = rememberCheckBox.isChecked();

		SharedPreferences preferences = getSharedPreferences(
				AcAccountManage.class.getSimpleName(), MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		// Auto-login follows the remember checkbox: checked stores 1, which restoreSavedLogin
		// reads on the next start.
		editor.putInt("auto", rememberCheckBox.isChecked() ? 1
				: 0);
		editor.putBoolean(LOCAL_LOGIN_KEY, isLocalLogin);
		// commit writes synchronously, so the preferences are on disk before the file below is
		// written.
		editor.commit();
		saveLoginFile();
	}
	public static void saveLoginFile() {
		// The password is kept only when the user asked to remember it.
		String loginXml = "<root>\n"
				+ "<Item server=\""
				+ TextUtils.htmlEncode(AppConfig.backupServerIp)
				+ "\""
				+ " username=\""
				+ TextUtils.htmlEncode(AppConfig.accountId)
				+ "\""
				+ " password=\""
				+ (AppConfig.rememberPassword ? TextUtils.htmlEncode(AppConfig.loginPassword) : "")
				+ "\""
				+ " imsi=\""
				+ AppConfig.imsi
				+ "\""
				+ " remember=\""
				+ AppConfig.rememberPassword
				+ "\"/>" + "\n" + "</root>";
		try {

			File file = new File(AppConfig.localConfigPath);
			// RandomAccessFile in rw mode does not truncate, so the old file is deleted first.
			// Without that, a shorter new text would leave the tail of the previous one. The bytes
			// use the platform default charset, and any exception is only printed.
			if (file.exists()) {
				file.delete();
			}
			file.createNewFile();
			RandomAccessFile raf = new RandomAccessFile(file, "rw");
			raf.write(loginXml.getBytes(), 0, loginXml.getBytes().length);
			raf.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

	@SuppressLint("HandlerLeak")
	public void onLoginResult(Message msg) {
		Log.d("AcNativeSetting", "OnLogin------- special head type = " + AcNativeSetting.headType);
		// Head type 2 is passed to the stream parser before the reply is handled; other values
		// leave the parser untouched.
		if (AcNativeSetting.headType == 2){
			Show.toast(getApplicationContext(), "change to Special Head type 2");
			NewAllStreamParser.setHeadType(AcNativeSetting.headType);
		}
		ClientCore clientCore=ClientCore.getInstance();
		ResponseCommon responseCommon = (ResponseCommon) msg.obj;
		if (responseCommon != null && null != responseCommon.h) {
			// On 200 the wait dialog stays open while the device-list request continues the flow.
			// The push client id is stored in a.c and given to ClientCore, and the setUserPush
			// reply is only logged.
			if (responseCommon.h.e == 200) { //请求成功
				// 服务器登陆成功，获取设备列表
				clientCore.getNodeList(responseCommon.isLocalLogin,"", 0, 0, devListHandler);
				String sdkToken = PushManager.getInstance().getClientid(AcLogin.this);
				a.c = sdkToken;
				
				Log.d("AcLogin", "UserPush client_token = " + sdkToken);
				clientCore.setPushToken(sdkToken);

				clientCore.setUserPush( 1, getConnectType(), sdkToken,
										  2, 0, 0, new Handler(){
					@Override
					public void handleMessage(Message msg) {
						ResponseCommon responseCommon = (ResponseCommon) msg.obj;
						if ( null == responseCommon || null == responseCommon.h
							|| responseCommon.h.e != 200 ){
							Log.i("setUserPush", "设置用户推送失败");
						}else Log.i("setUserPush", "设置用户推送成功");
					}
				} );

			} else if (responseCommon.h.e == 406) {
                // 406 maps to a user-name error, 512 to a password error, and any other code to a
                // generic failure.
                waitDialog.dismiss();
				Log.e("loginServerAtUserId", "登录失败! 用户名错误");
				Show.toast(AcLogin.this,
						R.string.NPC_D_MPI_MON_ERROR_USERID_ERROR);
			} else if (responseCommon.h.e == 512) {
                waitDialog.dismiss();
				Log.e("loginServerAtUserId", "密码错误");
				Show.toast(AcLogin.this,
						R.string.NPC_D_MPI_MON_ERROR_USERPWD_ERROR);
			} else {
                waitDialog.dismiss();
				Log.e("loginServerAtUserId", "登录失败!code=" + responseCommon.h.e);
				Show.toast(AcLogin.this,
						R.string.NPC_D_MPI_MON_ERROR_EXEC_ORDER_CALL_FAIL);
			}
		} else {
            // A null reply or a null header also counts as failure and is logged with msg.what.
            waitDialog.dismiss();
			Log.e("loginServerAtUserId", "登录失败! error=" + msg.what);
			Show.toast(AcLogin.this,
					R.string.NPC_D_MPI_MON_ERROR_EXEC_ORDER_CALL_FAIL);
		}
	}


	/*获取设备列表*/
	void onDevListResult(Message msg){
		//--------------取预留设备的地址--------------------------
		String defaultServ=ConfigStore.getValue(this,"defaultServerAddress");
		// A non-empty defaultServerAddress entry replaces AppConfig.serverAddress before that
		// value goes into UserInfo and the user directory.
		if(!TextUtils.isEmpty(defaultServ)){
			AppConfig.serverAddress=defaultServ;
		}
		//--------------取预留设备的地址end----------------------------

		ResponseDevList devList = (ResponseDevList) msg.obj;
		Log.d("Test", "AcLogin ResponseDevList" + (devList != null ? devList.toJsonString() : null));
		if (null != devList && null != devList.h) {
			if (devList.h.e == 200) {
				List<DevItemInfo> nodeList = devList.b.nodes;
				List<PlayNode> nodes = new ArrayList<>();
				for (int i = 0; i < nodeList.size(); i++) {
					DevItemInfo info = nodeList.get(i);
					// Null entries are skipped here, but preConnectDev receives the unfiltered
					// nodeList.
					if (info != null) {
						PlayNode pnode = PlayNode.ChangeData(info);
						Log.d("Test", "nodeList[" + i + "] = " + pnode.getName());
						nodes.add(pnode);
					}
				}
				NodeUtils.sortNodes(nodes);
				appMain.setPlayNodes(nodes);
				ClientCore.getInstance().preConnectDev(nodeList, 10);
				UserInfo info = new UserInfo(AppConfig.serverAddress,
						userName,"", imsi,8300,localLogin);
				appMain.setUserInfo(info);
				Config.InitUserDir(AppConfig.serverAddress, userName, "");

				// Home style 1 opens AcMainStyle and any other value opens AcMain. This screen
				// then finishes, so Back does not return to it.
				Intent intent = new Intent(AcLogin.this, appMain.getHomeStyle() == 1 ? AcMainStyle.class : AcMain.class);
				AcShowAlarm.alarmShowing = false;
				startActivity(intent);
				finish();
			} else {
				// On failure only a log is written. devListHandler has already closed the dialog,
				// and the user stays on this screen.
				Log.e("getNodeList", "获取设备列表失败!code=" + devList.h.e);
			}
		} else {
			Log.e("getNodeList", "获取设备列表失败! error=" + msg.what);
		}
	}

}
