/*
 * Runs the launch screen that decides where the app goes after startup. onCreate sets fixed server
 * settings, reads saved login details from an XML file in the app's data directory, and works out
 * which runtime permissions are still missing. If the client is already logged in, it jumps
 * straight to AcMain. Otherwise it sets up the client either at once or, when a permission request
 * is needed, only after permissionHandler has counted one result per requested permission. Startup
 * then tries a full-screen ad after 2 s with a fallback at 10 s, and every route ends in
 * openNextScreen, which picks AcMainStyle, AcMain or AcLogin and finishes this activity.
 */
package com.garlatia;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.Player.Core.PlayerClient;
import com.Player.Source.LogOut;
import com.Player.web.response.ResponseServer;
import com.Player.web.websocket.ClientCore;
import com.push.sdk.config.PushConfig;
import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdConstant;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTFullScreenVideoAd;
import com.tbruyelle.rxpermissions2.Permission;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.eyeview.R;
import com.garlatia.entity.ConfigXml;
import com.garlatia.entity.PlayNode;
import com.garlatia.entity.Show;
import com.garlatia.utils.AdManager;
import com.garlatia.utils.AppConfig;
import com.garlatia.utils.CacheUtil;
import com.garlatia.utils.PermissionUtil;
import com.stream.NewAllStreamParser;

import io.reactivex.functions.Consumer;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class AcLogo extends Activity {

	/**
	 * Log tag for failures reported by the best-server callback in setupClient.
	 */
	public static final String WEB_SDK_ERROR_TAG = "WebSdkApi_Error";

	AppMain appMain;
	ImageView loadingImage;
	ImageView iconImage;
	AnimationDrawable loadingAnimation;
	/**
	 * Set by checkPermissions; only phoneStatePermissionGranted is read, in onCreate's no-request
	 * branch, to allow the IMSI lookup.
	 */
	private boolean storagePermissionGranted = false;
	private boolean phoneStatePermissionGranted = false;
	/**
	 * Default list; on Android 10 and newer onCreate swaps in the eight-entry background list
	 * before checkPermissions, so both the missing list and the result-count threshold use the
	 * longer array.
	 */
	String[] requiredPermissions = new String[] {
			Manifest.permission.READ_PHONE_STATE,
			Manifest.permission.WRITE_EXTERNAL_STORAGE,
			Manifest.permission.CAMERA,
			Manifest.permission.RECORD_AUDIO,
			Manifest.permission.ACCESS_FINE_LOCATION,
			Manifest.permission.ACCESS_COARSE_LOCATION,
			Manifest.permission.ACCESS_WIFI_STATE
	};
	String[] requiredPermissionsWithBackground = new String[] {
			Manifest.permission.READ_PHONE_STATE,
			Manifest.permission.WRITE_EXTERNAL_STORAGE,
			Manifest.permission.CAMERA,
			Manifest.permission.RECORD_AUDIO,
			Manifest.permission.ACCESS_FINE_LOCATION,
			Manifest.permission.ACCESS_COARSE_LOCATION,
			Manifest.permission.ACCESS_BACKGROUND_LOCATION,
			Manifest.permission.ACCESS_WIFI_STATE
	};
	/**
	 * Rebuilt by checkPermissions and never cleared after a grant, so openNextScreen pairs it with
	 * permissionResultCount to tell whether a request is still running.
	 */
	List<String> missingPermissions = new ArrayList<String>();
	/**
	 * Reset to 0 before a request; permissionHandler adds one per result message, and startup
	 * proceeds once it reaches requiredPermissions.length.
	 */
	int permissionResultCount = 0;
	private FrameLayout splashContainer;
	private Handler handler;
	/**
	 * Set when the ad actually appears, so the 10 s fallback leaves navigation to the ad's close,
	 * complete or skip callbacks.
	 */
	private boolean adShown;
    @SuppressLint("HandlerLeak")
    private Handler permissionHandler = new Handler(){

		public void handleMessage(Message msg) {
			
			permissionResultCount++;
			switch(msg.what){
			// Runs for each granted permission; the lookup happens only while imsi is
			// still empty.
			case MSG_IMSI_CHECK:
				if(AppConfig.imsi == null || AppConfig.imsi.equals("") ){
					AppConfig.imsi = CacheUtil.getImsi(getApplicationContext());
				}
				break;
			case MSG_PERMISSION_RATIONALE:
				Show.toast(getApplicationContext(), msg.obj + getResources().getString(R.string.permission_note_1));
				break;
			case MSG_PERMISSION_DENIED:
				Show.toast(getApplicationContext(), msg.obj + getResources().getString(R.string.permission_note_2));
				break;
			}
			// Example: on Android 10 with only CAMERA missing, all eight permissions are
			// requested, giving seven grants and one denial, and the eighth message triggers the
			// same startup as onCreate's no-request branch.
			if(permissionResultCount >= requiredPermissions.length){

				ClientCore clientCore = ClientCore.getInstance();

				PushConfig.init(AcLogo.this);
				setupClient(clientCore);

				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						showFullScreenAd(TTAdConstant.VERTICAL);
					}
				}, 2000);
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						if (!adShown) {
							openNextScreen();
						}
					}
				}, 10000);
			}
		};
	};

    public static final int MSG_IMSI_CHECK = 10;
    public static final int MSG_PERMISSION_RATIONALE = 11;
    public static final int MSG_PERMISSION_DENIED = 12;
    public static final int MSG_FAIL = -1;
    public static final int MSG_OTHER = 4;
    public static final int MSG_ERROR = -3;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_logo);

		// Set before the saved config is read, so a server stored there can replace the backup
		// host.
		AppConfig.token = "1000000214";
		AppConfig.backupServerIp = "v4.api.umeye.com";

		loadingImage = findViewById(R.id.loading_img);
		loadingImage.setVisibility(View.GONE);

		iconImage = findViewById(R.id.icon2);
		iconImage.setVisibility(View.VISIBLE);

		appMain = (AppMain) getApplicationContext();

		// "theme" defaults to 0; it is passed to appMain.setHomeStyle, and openNextScreen later picks
		// AcMainStyle when the style is 1.
		int homeStyle = com.garlatia.utils.PrefUtils.getInt(this, "theme", 0);

		//check preference special head type
		AcNativeSetting.headType = com.garlatia.utils.PrefUtils.getInt(this, "head_type", 1);
		Log.d("AcNativeSetting", "OnLogin------- special head type = "+ AcNativeSetting.headType);
		if(AcNativeSetting.headType == 2) {
			Show.toast(getApplicationContext(), "change to Special Head type 2");
			NewAllStreamParser.setHeadType(AcNativeSetting.headType);
		}

		appMain.setHomeStyle(homeStyle);

		// Both files live under the app's private data directory, keyed by the package name.
		AppConfig.localConfigPath = "//data//data//"+getPackageName()+"//"+ AppConfig.configFileName;
		AppConfig.localNodeListPath = "//data//data//"+getPackageName()+"//"+ AppConfig.nodeListFileName;

		String addr="";
		File configFile=null;
		ConfigXml configXml = new ConfigXml();
		try {
			configFile = new File(AppConfig.localConfigPath);
			if(configFile.exists()) {
				configXml.parseXml(configXml.getXml(AppConfig.localConfigPath));

				Log.d("configXml.username", configXml.username);
				addr=configXml.server;
				// A server value containing a colon leaves the default backup host in place; one
				// without a colon replaces it.
				if(addr.contains(":")){
				}else{
					AppConfig.backupServerIp=addr;
				}
				AppConfig.accountId=configXml.username;
				AppConfig.loginPassword=configXml.password;
				AppConfig.rememberPassword=configXml.remember;
			}

		} catch (Exception e) {
			// Any read or parse failure leaves the defaults and the saved credentials unset, and
			// startup continues.
			e.printStackTrace();
		}
		splashContainer = findViewById(R.id.splash_container);
		handler = new Handler();
		// Must come before checkPermissions so that the background-location entry is checked and
		// counted.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
			requiredPermissions = requiredPermissionsWithBackground;
		}
		checkPermissions();

		ClientCore clientCore = ClientCore.getInstance();
		LogOut.IniteWriteLog(this, null);
		// An existing login skips the ad, the permission request and client setup entirely.
		if(clientCore!=null && clientCore.IsLogin()) {
			Intent intent = new Intent(this, AcMain.class);
			startActivity(intent);
			finish();
		} else if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && missingPermissions.size() > 0){
			// From here the setup is deferred to permissionHandler, which waits until every result
			// has arrived.
			permissionResultCount = 0;
			requestPermissions(requiredPermissions);
		} else {

			// Only done here when READ_PHONE_STATE was already granted; after a request, the
			// handler does the lookup instead.
			if ((AppConfig.imsi == null || AppConfig.imsi.equals(""))
					&& phoneStatePermissionGranted) {
				AppConfig.imsi = CacheUtil.getImsi(getApplicationContext());
			}
			PushConfig.init(AcLogo.this);
			setupClient(clientCore);

			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					showFullScreenAd(TTAdConstant.VERTICAL);
				}
			}, 2000);
			// Fallback in case the ad never shows; if the ad has shown, its own callbacks
			// navigate.
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					if (!adShown) {
						openNextScreen();
					}
				}
			}, 10000);
		}
    }

	/**
	 * Loads one full-screen video ad and shows it as soon as it loads; a load error goes straight
	 * to the next screen.
	 */
	private void showFullScreenAd(int orientation) {
    if(isFinishing()){
        return;
    }
    AdSlot adSlot = new AdSlot.Builder()
            .setCodeId("YOUR_FULLSCREEN_CODE_ID")//广告位id
            .setAdCount(1)
            .setImageAcceptedSize(1080, 1920)
            .setSupportDeepLink(true)
            .setOrientation(orientation)
            .build();
		// A one-element array lets the anonymous listener store the loaded ad in a local variable.
		final TTFullScreenVideoAd[] ttFullScreenVideoAd = {null};
		TTAdNative adNative = AdManager.get().createAdNative(this);
		adNative.loadFullScreenVideoAd(adSlot, new TTAdNative.FullScreenVideoAdListener() {
			@Override
			public void onError(int code, String message) {
				Log.e("Advertise", "Callback --> onError: " + code + ", " + String.valueOf(message));
				openNextScreen();
			}

			@Override
			public void onFullScreenVideoAdLoad(TTFullScreenVideoAd ad) {
				Log.e("Advertise", "Callback --> onFullScreenVideoAdLoad");
				// The 10 s fallback may have opened the next screen while the ad loaded.
				if (isFinishing()) {
					return;
				}
				ttFullScreenVideoAd[0] = ad;
				ttFullScreenVideoAd[0].setFullScreenVideoAdInteractionListener(new TTFullScreenVideoAd.FullScreenVideoAdInteractionListener() {

					@Override
					public void onAdShow() {
						Log.d("Advertise", "Callback --> FullVideoAd show");
						adShown = true;
					}

					@Override
					public void onAdVideoBarClick() {
						Log.d("Advertise", "Callback --> FullVideoAd bar click");
					}

					// Close, complete and skip each call openNextScreen; after the first call
					// finishes the activity, isFinishing turns the later calls into no-ops.
					@Override
					public void onAdClose() {
						Log.d("Advertise", "Callback --> FullVideoAd close");
						openNextScreen();
					}

					@Override
					public void onVideoComplete() {
						Log.d("Advertise", "Callback --> FullVideoAd complete");
						openNextScreen();
					}

					@Override
					public void onSkippedVideo() {
						Log.d("Advertise", "Callback --> FullVideoAd skipped");
						openNextScreen();
					}
				});
				ttFullScreenVideoAd[0].showFullScreenVideoAd(AcLogo.this, TTAdConstant.RitScenes.GAME_GIFT_BONUS, null);
			}

			@Override
			public void onFullScreenVideoCached() {
				Log.e("Advertise", "Callback --> onFullScreenVideoCached");
			}
		});
	}

	/**
	 * Registers the client with AppMain, configures its host from the shared config and IMSI, then
	 * asks asynchronously for the current best server.
	 */
	@SuppressLint("HandlerLeak")
	public void setupClient(final ClientCore mClientCore) {

		appMain.setClientCore(mClientCore);

		int networkType;
		if(PermissionUtil.isWifiConnected((Context) AcLogo.this)){
			networkType = 2;
		} else {
			networkType = 1;
		}
		Log.d("TEST","clientCore.setupHost imsi = "+ AppConfig.imsi);
		// networkType is 2 when PermissionUtil.isWifiConnected passes, otherwise 1.
		mClientCore.setupHost(AppConfig.backupServerIp, 0, AppConfig.imsi, networkType, AppConfig.token, CacheUtil.getDeviceInfo(this), "", "");
		// A null response or header only logs msg.what; a header code of 200 stores
		// pay_ip:pay_port in AppConfig.lastError; any other code logs it and shows a toast.
		mClientCore.getCurrentBestServer( new Handler(){
			@Override
			public void handleMessage(Message msg) {
				ResponseServer rsInfo= (ResponseServer)msg.obj;
				if(rsInfo!=null && rsInfo.h!=null ){
					if(rsInfo.h.e==200){

						AppConfig.lastError =rsInfo.b.pay_ip+":"+rsInfo.b.pay_port;
					} else {
						Log.e(WEB_SDK_ERROR_TAG,"????????????! code="+rsInfo.h.e);
						Show.toast(AcLogo.this, R.string.connectserverfail);
					}
				} else {
					Log.e(WEB_SDK_ERROR_TAG,"????????????! error="+msg.what);
				}
				super.handleMessage(msg);
			}
		});
	}

	/**
	 * Reached from the ad callbacks and the 10 s fallback, so it must tolerate repeated calls and
	 * early calls.
	 */
	private void openNextScreen() {
		if(isFinishing()) {
			return;
		}
		// Example: with one permission missing on Android 10, an ad error arriving after five of
		// eight results returns here, and navigation waits for a later call.
		if(missingPermissions.size() > 0 && permissionResultCount < requiredPermissions.length){
			return;  // not all permission request progress are finished
		}

		PlayerClient playerClient = appMain.getPlayerClient();
		List<PlayNode> currentNodes = appMain.getPlayNodes();

		// A logged-in player client with at least one play node goes to a main screen chosen by
		// home style; anything else goes to login, in each case clearing the task.
		if (playerClient != null && playerClient.IsLogin() && currentNodes != null && currentNodes.size() > 0) {
			if (appMain.getHomeStyle() == 1){
				startActivity(new Intent(this, AcMainStyle.class).setFlags(
						Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
			} else {
				startActivity(new Intent(this, AcMain.class).setFlags(
						Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
			}
		} else {
			startActivity(new Intent(this, AcLogin.class).setFlags(
					Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
		}
		finish();
	}

	@Override
	protected void onResume() {
		Animation loadingAnimation = AnimationUtils.loadAnimation(this,
				R.anim.loading_anim);
		LinearInterpolator interpolator = new LinearInterpolator();
		loadingAnimation.setInterpolator(interpolator);

		super.onResume();
	}

	@Override
	protected void onPause() {

		super.onPause();

	}


	private boolean startedFlag = false;
	/**
	 * Reads the two flags through PackageManager, then rebuilds missingPermissions from whichever
	 * entries of requiredPermissions are not granted.
	 */
	private void checkPermissions() {
		PackageManager pm = getPackageManager();
		int hasStoragePermission = pm.checkPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, getPackageName());
		storagePermissionGranted = (hasStoragePermission == PackageManager.PERMISSION_GRANTED);

		int hasPhoneStatePermission = pm.checkPermission(Manifest.permission.READ_PHONE_STATE,getPackageName());
		phoneStatePermissionGranted = (hasPhoneStatePermission == PackageManager.PERMISSION_GRANTED);


		missingPermissions.clear();
		for(int i = 0; i < requiredPermissions.length; i++){
			if(ContextCompat.checkSelfPermission(this, requiredPermissions[i])
					!= PackageManager.PERMISSION_GRANTED){
				missingPermissions.add(requiredPermissions[i]);
			}
		}
	}

	@SuppressLint("CheckResult")
	public void requestPermissions(String...permissions) {
		@SuppressLint("CheckResult") RxPermissions request = new RxPermissions(this);
		// requestEach emits one Permission per requested name, and each is forwarded to
		// permissionHandler as a single message.
		request.requestEach(permissions)
				.subscribe(new Consumer<Permission>() {
					@Override
					public void accept(Permission result) throws Exception {
						//listen the response

						if(result.granted) {  //request permission success
							Log.d("PermissionResult", result.name + " is granted.");

							permissionHandler.sendEmptyMessage(MSG_IMSI_CHECK);

						} else if(result.shouldShowRequestPermissionRationale) { //user doesn't check not re-request message box
							Log.d("PermissionResult", result.name + getResources().getString(R.string.permission_note_1));
							Message message = new Message();
							message.what = MSG_PERMISSION_RATIONALE;
							message.obj = result.name;
							permissionHandler.sendMessage(message);
						}else { //request permission fail
							Log.d("PermissionResult", result.name + getResources().getString(R.string.permission_note_2));
							Message message = new Message();
							message.what = MSG_PERMISSION_DENIED;
							message.obj = result.name;
							permissionHandler.sendMessage(message);
						}
					}
				});
	}

}
