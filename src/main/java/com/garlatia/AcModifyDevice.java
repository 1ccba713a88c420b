/*
 * Shows the settings menu for one play node and starts the sub-screen for whichever row is tapped.
 * onResume looks the node up from the "position" extra, hides rows that do not apply to its type,
 * and fetches DevInfo in the background. That fetch sets isOldDev, which picks the time screen and
 * decides whether the general event and video plan screens open. Every sub-screen is started with
 * REQUEST_ADD_DEVICE, and an OK result closes this screen with OK as well. Deletion goes from a
 * confirm dialog through ClientCore to deleteHandler, which posts DeletePlayNodeEvent on EventBus.
 * CheckDevInfoThread asks the device for hardware info, stores it in the static devHardInfo, and
 * reports through checkDevInfoHandler, which toggles the remote panel.
 */
package com.garlatia;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.Player.Core.PlayerClient;
import com.Player.Core.Utils.LogUtil;
import com.Player.Source.DevInfo;
import com.Player.web.response.ResponseCommon;
import com.Player.web.websocket.ClientCore;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.eyeview.R;
import com.garlatia.fragment.LiveListFragment;
import com.garlatia.entity.DeletePlayNodeEvent;
import com.garlatia.entity.DevHardInfo;
import com.garlatia.entity.PlayNode;
import com.garlatia.entity.Show;
import com.garlatia.entity.json.DevHardInfoRet;
import com.garlatia.ui.component.ProgressMessageDialog;
import com.garlatia.utils.AppUpdater;
import com.garlatia.utils.NodeUtils;
import com.garlatia.utils.DevCommandSender;
import com.garlatia.xvrview.AcDevInfoXVRView;
import com.garlatia.xvrview.AcDevTimeXVRView;
import com.garlatia.xvrview.GeneralEventActivity;
import com.garlatia.xvrview.VideoPlanActivity;
import com.draveza.PayDraveZaActivity;

import org.greenrobot.eventbus.EventBus;

/**
 * Implements View.OnClickListener so that a single onClick switch handles every row and both panel
 * headers that onCreate registers.
 */
public class AcModifyDevice extends Activity implements View.OnClickListener {

	/**
	 * Shared by all instances. CheckDevInfoThread replaces it with the Value of a reply whose
	 * Result is 1, so it becomes null when that reply carries no Value.
	 */
	public static DevHardInfo devHardInfo = new DevHardInfo();

	/**
	 * These are static, but onCreate sets them to the panels it shows (local expanded, remote
	 * collapsed), so each instance of this screen starts in step. Their values 1 and 0 must stay
	 * equal to statusOn and statusOff, because the toggles compare them against those constants.
	 */
	static int localConfigExpanded = 1;
	static int remoteConfigExpanded = 0;
	AppMain appMain;
	/**
	 * A non-null value means a fetch is running or has finished, and onResume starts a fetch only
	 * while this is null. A failed fetch sets it back to null, so the next onResume tries again.
	 */
	private DevInfo devInfo;
	/**
	 * Stays false until a DevInfo fetch succeeds, so until then the time, general event and video
	 * plan rows behave as they do for a newer device.
	 */
	private volatile boolean isOldDev;
	PlayNode playNode;

	View spareView;// 临时占位控件
	View extraView;
	View parametersLayout;// 基本参数
	View wifiLayout;// wifi配置
	View remoteLayout;// 远程搜索
	View cameraLayout;// 摄像机参数
	View defenceSettingsLayout;// 布防设置
	View codeLayout;// 二维码
	private View setPasswordLayout;// 修改密码
	private View timeLayout;// 时间配置
	private View infoLayout;// 设备信息
	View netConfigLayout;// 网络配置
	View generalConfigLayout;// 常规配置
	View videoConfigLayout;// 视频配置
	private LinearLayout generalEventLayout;//常规事件
	private LinearLayout videoPlanLayout;//录像计划
	View rootLayout;

	ImageView localConfigIcon;
	ImageView remoteConfigIcon;
	LinearLayout progressContainer;// 加载进度条
	LinearLayout localConfigFrame;
	LinearLayout remoteConfigFrame;

	ProgressBar remoteProgressBar;
	TextView titleText;
	/**
	 * Read from the "iChNo" extra, with 0 as the default, and passed on to the code and video plan
	 * screens.
	 */
	private int chNo;
	int connMode;

	LinearLayout yunStorageLayout;

	private ProgressMessageDialog loadingDialog;

	public final int statusOff = 0;
	public final int statusOn = 1;

	@SuppressLint("HandlerLeak")
	public Handler deleteHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				// 删除成功
				Show.toast(AcModifyDevice.this, R.string.delete_success);
				// The result is set before finish so that the caller receives RESULT_OK. The
				// DeletePlayNodeEvent goes to the default EventBus for any subscriber.
				setResult(Activity.RESULT_OK);
				finish();
				EventBus.getDefault().post(new DeletePlayNodeEvent());
				break;
			case 1:
				// 删除失败
				Show.toast(AcModifyDevice.this, R.string.delete_failed);
				break;
			}

			// Runs for every what value, so the dialog that deleteDevice shows is closed on both
			// success and failure.
			loadingDialog.dismiss();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppUpdater.context = this;
		setContentView(R.layout.ac_modify_device_all);
		appMain = (AppMain) getApplication();

		wifiLayout = findViewById(R.id.layout_m_wifi);
		parametersLayout = findViewById(R.id.layout_m_parameters);
		cameraLayout = findViewById(R.id.layout_m_camera);
		remoteLayout = findViewById(R.id.layout_m_remote);
		defenceSettingsLayout = findViewById(R.id.layout_m_defence_settings);
		codeLayout = findViewById(R.id.layout_m_code);
		setPasswordLayout = findViewById(R.id.layout_m_set_password);
		infoLayout = findViewById(R.id.layout_m_info);
		timeLayout = findViewById(R.id.layout_m_time);
		netConfigLayout = findViewById(R.id.layout_m_netconfig);
		generalConfigLayout = findViewById(R.id.layout_m_general_config);
		videoConfigLayout = findViewById(R.id.layout_m_video_config);
		localConfigIcon = findViewById(R.id.iv_local_config);
		remoteConfigIcon = findViewById(R.id.iv_remote_config);
		progressContainer = findViewById(R.id.ll_show_pb);
		localConfigFrame = findViewById(R.id.frame_dev_local_config);
		remoteConfigFrame = findViewById(R.id.frame_dev_remote_config);
		remoteProgressBar = findViewById(R.id.pb_remote_config);

		yunStorageLayout = findViewById(R.id.layout_yun_storage);
		rootLayout = findViewById(R.id.layout_view);
		titleText = findViewById(R.id.title_name);

		parametersLayout.setOnClickListener(this);
		remoteLayout.setOnClickListener(this);
		defenceSettingsLayout.setOnClickListener(this);
		codeLayout.setOnClickListener(this);
		infoLayout.setOnClickListener(this);
		wifiLayout.setOnClickListener(this);
		setPasswordLayout.setOnClickListener(this);
		timeLayout.setOnClickListener(this);
		cameraLayout.setOnClickListener(this);
		netConfigLayout.setOnClickListener(this);
		generalConfigLayout.setOnClickListener(this);
		videoConfigLayout.setOnClickListener(this);
		findViewById(R.id.layout_m_name).setOnClickListener(this);
		findViewById(R.id.layout_m_event).setOnClickListener(this);
		yunStorageLayout.setOnClickListener(this);

		connMode = getIntent().getIntExtra("iConnMode", PlayerClient.NPC_D_MPI_MON_DEV_NODE_CONNECT_CLOUD);
		chNo = getIntent().getIntExtra("iChNo", 0);

		// Created before any fetch or delete can run, because deleteHandler and the onResume
		// callback both dismiss it.
		loadingDialog = new ProgressMessageDialog(this);

		findViewById(R.id.back_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The thread is interrupted and joined only when it is alive and its interrupt
				// flag is already set. In every other case finish runs at once. join would block
				// the UI thread until run returns.
				if (checkDevInfoThread != null && checkDevInfoThread.isAlive()) {
					if (checkDevInfoThread.isInterrupted()) {
						try {
							checkDevInfoThread.interrupt();
							checkDevInfoThread.join();
							Log.d("AcModifyDevice", "线程checkDevInfoThread已中断");
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}
				finish();
			}
		});

		findViewById(R.id.device_delete).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Uses the same alive and interrupted check as the back button. Nothing is deleted
				// here, because deletion happens only if the confirm dialog's positive button is
				// pressed.
				if (checkDevInfoThread != null && checkDevInfoThread.isAlive()) {
					if (checkDevInfoThread.isInterrupted()) {
						try {
							checkDevInfoThread.interrupt();
							checkDevInfoThread.join();
							Log.d("AcModifyDevice", "线程checkDevInfoThread已中断");
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}
				confirmDelete();
			}
		});

		findViewById(R.id.title_dev_local_config).setOnClickListener(this);
		findViewById(R.id.title_dev_remote_config).setOnClickListener(this);
		remoteConfigFrame.setVisibility(View.GONE);
		localConfigExpanded = statusOn;
		remoteConfigExpanded = statusOff;

		// 设备配置
		generalEventLayout = findViewById(R.id.layout_m_general_event);
		videoPlanLayout = findViewById(R.id.layout_m_video_plan);
		// Both rows start visible, and applyNodeVisibility in onResume may hide them again for
		// cameras.
		generalEventLayout.setVisibility(View.VISIBLE);
		videoPlanLayout.setVisibility(View.VISIBLE);

		generalEventLayout.setOnClickListener(this);
		videoPlanLayout.setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		// The node is looked up on every resume. It may be null, and then applyNodeVisibility and
		// onClick do nothing.
		String position = getIntent().getStringExtra("position");
		playNode = NodeUtils.findPlayNode(appMain.getPlayNodes(), position);
		// 设置可见控件
		applyNodeVisibility(playNode);
		// A node that is gone (deleted meanwhile) has no device to ask, so nothing is fetched.
		if (devInfo == null && playNode != null) {
			devInfo = new DevInfo();
			// A separate PlayerClient is used only for this fetch, not the app-wide one from
			// appMain that CheckDevInfoThread uses.
			final PlayerClient client = new PlayerClient();
			loadingDialog.show();
			// The blocking CameraGetDevInfo call runs off the UI thread, and its result is posted
			// back through deleteHandler so that the dialog and flag change on the main thread.
			DevCommandSender.runInBackground(new Runnable() {
				@Override
				public void run() {
					final int result = client.CameraGetDevInfo(playNode.getDeviceId(), devInfo);
					deleteHandler.post(new Runnable() {
						@Override
						public void run() {
							// A return value of 0 is treated as success, and any other value as
							// failure.
							if (result == 0) {
								loadingDialog.dismiss();
								LogUtil.LOGE("devVersion: " + devInfo.usDevVerNo);
								// Version numbers below 535 mark the device as old. For example,
								// 534 sets isOldDev to true and 535 sets it to false.
								if (devInfo.usDevVerNo < 535) {
									isOldDev = true;
								} else {
									isOldDev = false;
								}
							} else {
								// Cleared so that the null check in the next onResume starts a new
								// fetch.
								devInfo = null;
								loadingDialog.dismiss();
								Show.toast(AcModifyDevice.this, R.string.get_dev_version_failed);
							}
						}
					});
				}
			});
		}
		super.onResume();
	}

	/**
	 * Only ever hides views and never makes them visible. Because it runs on every resume, a row
	 * hidden once stays hidden for the life of this activity.
	 */
	void applyNodeVisibility(PlayNode node) {
		if (node == null)
			return;

		// Concatenating with an empty string turns a null name into the text "null" instead of
		// throwing.
		titleText.setText(node.getName() + "");

		// For a directory node the whole settings layout is hidden. The DVR and camera checks
		// below still run.
		if (node.IsDirectory()) {
			rootLayout.setVisibility(View.GONE);
		}

		// The DVR check comes first, so a node that passes both checks takes only this branch.
		if (node.IsDvr()) {
			findViewById(R.id.ll_devider1).setVisibility(View.GONE);
			findViewById(R.id.ll_devider4).setVisibility(View.GONE);
			wifiLayout.setVisibility(View.GONE);
			defenceSettingsLayout.setVisibility(View.GONE);
			cameraLayout.setVisibility(View.GONE);
			codeLayout.setVisibility(View.GONE);
		} else if (node.isCamera()) {
			// Cameras that do not use the cloud connect mode also lose the defence settings row.
			if (node.node.iConnMode != PlayerClient.NPC_D_MPI_MON_DEV_NODE_CONNECT_CLOUD) {
				defenceSettingsLayout.setVisibility(View.GONE);
				generalEventLayout.setVisibility(View.GONE);
			}
			videoPlanLayout.setVisibility(View.GONE);
			generalEventLayout.setVisibility(View.GONE);
			timeLayout.setVisibility(View.GONE);
			setPasswordLayout.setVisibility(View.GONE);
			netConfigLayout.setVisibility(View.GONE);
			generalConfigLayout.setVisibility(View.GONE);
			videoConfigLayout.setVisibility(View.GONE);
			findViewById(R.id.ll_devider3).setVisibility(View.GONE);
			findViewById(R.id.ll_devider4).setVisibility(View.GONE);
			findViewById(R.id.ll_devider6).setVisibility(View.GONE);
			findViewById(R.id.ll_devider8).setVisibility(View.GONE);
			findViewById(R.id.ll_devider9).setVisibility(View.GONE);
			infoLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * A finished Thread cannot be started again, so a new instance is created whenever none is
	 * alive. While one is running, only its state is logged.
	 */
	private void startCheckDevInfo() {
		if (checkDevInfoThread != null && checkDevInfoThread.isAlive()) {
			Log.d("AcModifyDevice", "线程 checkDevInfoThread.isAlive= " + checkDevInfoThread.isAlive());
		} else {
			checkDevInfoThread = new CheckDevInfoThread();
			checkDevInfoThread.start();
		}
	}

	@Override
	public void onClick(View v) {
		// Until onResume finds a node, every click is ignored, including the panel header toggles.
		if (playNode == null) {
			return;
		}

		Intent openIntent = null;

		// Cases that set openIntent launch it after the switch. The header cases only toggle
		// panels and leave it null.
		switch (v.getId()) {
		// The "currentId" extra holds node.dwNodeId for some screens and getDeviceId() for others,
		// so each target receives the kind of id it reads.
		case R.id.layout_m_name:
			openIntent = new Intent(this, AcAddDir.class);
			openIntent.putExtra("currentId", playNode.node.dwNodeId);
			openIntent.putExtra("isModify", true);
			break;
		case R.id.layout_m_parameters:
			// When the check thread is alive, the remote panel is toggled too. The parameters
			// screen opens in either case.
			if (checkDevInfoThread != null && checkDevInfoThread.isAlive()) {
				if (checkDevInfoThread.isInterrupted()) {
					try {
						checkDevInfoThread.interrupt();
						checkDevInfoThread.join();
						Log.d("AcModifyDevice", "线程checkDevInfoThread已中断");
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				toggleRemoteConfig();
			}
			openIntent = new Intent(this, AcAddP2PDevice.class);
			openIntent.putExtra("currentId", playNode.node.dwNodeId);
			openIntent.putExtra("isModify", true);
			break;
		case R.id.layout_m_camera:
			openIntent = new Intent(this, AcCameraParameters.class);
			openIntent.putExtra("currentId", playNode.getDeviceId());
			openIntent.putExtra("isModify", true);
			break;
		case R.id.layout_m_remote:
			// 远程搜索
			openIntent = new Intent(this, AcRemoteSearch.class);
			openIntent.putExtra("currentId", playNode.getDeviceId());
			openIntent.putExtra("title", playNode.getName());
			break;
		case R.id.layout_m_defence_settings:
			// 布防设置
			openIntent = new Intent(this, AcAlertSettings.class);
			openIntent.putExtra("currentId", playNode.getDeviceId());
			openIntent.putExtra("sDevId", playNode.node.sDevId);
			openIntent.putExtra("dwNodeId", playNode.node.dwNodeId);
			openIntent.putExtra("deviceName", playNode.getName());
			break;
		case R.id.layout_m_code:
			// 二维码
			openIntent = new Intent(this, AcDevCode.class);
			openIntent.putExtra("currentId", playNode.getDeviceId());
			openIntent.putExtra("deviceName", playNode.getName());
			openIntent.putExtra("iChNo", chNo);
			break;
		case R.id.layout_m_set_password:
			openIntent = new Intent(this, AcDevSetPassword.class);
			openIntent.putExtra("currentId", playNode.getDeviceId());
			openIntent.putExtra("devuser", playNode.dev_user);
			openIntent.putExtra("nodeId", playNode.node.dwNodeId);
			openIntent.putExtra("deviceName", playNode.getName());
			break;
		case R.id.layout_m_event:
			openIntent = new Intent(this, AcMessageCenter.class);
			openIntent.putExtra("currentId", playNode.node.dwNodeId);
			openIntent.putExtra("isModify", true);
			break;
		case R.id.layout_m_wifi:
			openIntent = new Intent(this, AcWifiList.class);
			openIntent.putExtra("currentId", playNode.node.dwNodeId);
			break;
		case R.id.layout_m_info:
			openIntent = new Intent(this, AcDevInfoXVRView.class);
			openIntent.putExtra("currentId", playNode.getDeviceId());
			openIntent.putExtra("deviceName", playNode.getName());
			openIntent.putExtra("isOldDev", isOldDev);
			break;
		case R.id.layout_m_time:
			// Old devices get AcDevTime and others get AcDevTimeXVRView. Both receive the same two
			// extras.
			if (isOldDev) {
				openIntent = new Intent(this, AcDevTime.class);
				openIntent.putExtra("currentId", playNode.getDeviceId());
				openIntent.putExtra("title", playNode.getName());
			} else {
				openIntent = new Intent(this, AcDevTimeXVRView.class);
				openIntent.putExtra("currentId", playNode.getDeviceId());
				openIntent.putExtra("title", playNode.getName());
			}
			break;
		// Flips between statusOn and statusOff. A value that equals neither leaves the panel
		// unchanged.
		case R.id.title_dev_local_config:
			if (localConfigExpanded == statusOn) {
				localConfigExpanded = statusOff;
				localConfigFrame.setVisibility(View.GONE);
				localConfigIcon.setImageDrawable(
						ContextCompat.getDrawable(getApplicationContext(), R.drawable.ico_group_expand_n));
			} else if (localConfigExpanded == statusOff) {
				localConfigExpanded = statusOn;
				localConfigFrame.setVisibility(View.VISIBLE);
				localConfigIcon.setImageDrawable(
						ContextCompat.getDrawable(getApplicationContext(), R.drawable.ico_group_expand_h));
			}
			break;
		case R.id.title_dev_remote_config:
			if (remoteConfigExpanded == statusOn) {
				Log.d("AcModifyDevice", "----");
				remoteConfigExpanded = statusOff;
				remoteConfigFrame.setVisibility(View.GONE);
				remoteConfigIcon.setImageDrawable(
						ContextCompat.getDrawable(getApplicationContext(), R.drawable.ico_group_expand_n));
			} else if (remoteConfigExpanded == statusOff) {
				// These four rows are hidden every time the panel is opened from its header, and
				// nothing in this class shows them again.
				netConfigLayout.setVisibility(View.GONE);
				generalConfigLayout.setVisibility(View.GONE);
				videoConfigLayout.setVisibility(View.GONE);
				codeLayout.setVisibility(View.GONE);
				remoteConfigExpanded = statusOn;
				remoteConfigFrame.setVisibility(View.VISIBLE);
				remoteConfigIcon.setImageDrawable(
						ContextCompat.getDrawable(getApplicationContext(), R.drawable.ico_group_expand_h));
			}
			break;
		case R.id.layout_yun_storage:
			openIntent = new Intent(this, PayDraveZaActivity.class);
			openIntent.putExtra("umid", playNode.umid);
			// The channel is sent one-based. For example, dev_ch_no 0 is sent as channel 1.
			openIntent.putExtra("channel", (playNode.dev_ch_no + 1));
			break;
		case R.id.layout_m_netconfig:
			Log.d("IpTest",
					"AcModify --- umid = " + playNode.umid + ",devuser = " + playNode.dev_user);
			openIntent = new Intent(this, AcDevNetConfig.class);
			openIntent.putExtra("currentId", playNode.node.dwNodeId);
			break;
		case R.id.layout_m_general_config:
			Log.d("General",
					"AcModify --- umid = " + playNode.umid + ",devuser = " + playNode.dev_user);
			openIntent = new Intent(this, AcDevGeneralConfig.class);
			openIntent.putExtra("currentId", playNode.node.dwNodeId);
			break;
		case R.id.layout_m_video_config:
			openIntent = new Intent(this, AcDevVideoConfig.class);
			openIntent.putExtra("currentId", playNode.node.dwNodeId);
			break;
		case R.id.layout_m_general_event:
			// Old devices get a toast and no screen. openIntent stays null, so nothing is
			// launched.
			if (isOldDev) {
				Show.toast(this, R.string.dev_not_support);
			} else {
				openIntent = new Intent(this, GeneralEventActivity.class);
				openIntent.putExtra("currentId", playNode.getDeviceId());
				openIntent.putExtra("sDevId", playNode.node.sDevId);
				openIntent.putExtra("dwNodeId", playNode.node.dwNodeId);
				openIntent.putExtra("deviceName", playNode.getName());
			}
			break;
		case R.id.layout_m_video_plan:
			if (isOldDev) {
				Show.toast(this, R.string.dev_not_support);
			} else {
				openIntent = new Intent(this, VideoPlanActivity.class);
				openIntent.putExtra("currentId", playNode.getDeviceId());
				openIntent.putExtra("dwNodeId", playNode.node.dwNodeId);
				openIntent.putExtra("iChNo", chNo);
			}
		}
		// Every sub-screen uses the same request code, so onActivityResult treats an OK result
		// from any of them the same way.
		if (openIntent != null) {
			startActivityForResult(openIntent, LiveListFragment.REQUEST_ADD_DEVICE);
		}
	}

	// 按返回键时
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first key-down of a press is handled here. Auto-repeat events go straight to
		// super.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {

			if (checkDevInfoThread != null) {
				if (checkDevInfoThread.isAlive()) {
					if (checkDevInfoThread.isInterrupted()) {
						try {
							checkDevInfoThread.isInterrupted();
							checkDevInfoThread.join();
							Log.d("AcModifyDevice", "线程checkDevInfoThread已中断");
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}
			}

			// While the remote progress bar is shown, back hides the progress container and the
			// remote frame. Returning true consumes the press, so the activity stays open.
			if (progressContainer != null && remoteProgressBar.isShown()) {
				// 关闭加载进度
				progressContainer.setVisibility(View.GONE);
				remoteConfigFrame.setVisibility(View.GONE);
				Log.d("AcModifyDevice", "Remote View 关闭");
				return true;
			}
		}

		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Also created on the UI thread and fed by CheckDevInfoThread: -1 means no usable reply, 0
	 * means a reply without hardware info or a build string, and 1 means the build passed its
	 * check. Each case hides the progress container and then toggles the remote panel.
	 */
	Handler checkDevInfoHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			progressContainer.setVisibility(View.GONE);

			switch (msg.what) {
			case -1:
				remoteReady = true;
				Log.i("AcModifyDevice", "handler = -1");
				// Unlike case 0, this case hides the time row but keeps the info row.
				netConfigLayout.setVisibility(View.GONE);
				generalConfigLayout.setVisibility(View.GONE);
				timeLayout.setVisibility(View.GONE);
				videoConfigLayout.setVisibility(View.GONE);
				codeLayout.setVisibility(View.GONE);
				toggleRemoteConfig();
				break;
			case 0:
				// devHardInfo为null

				remoteReady = false;
				Log.i("AcModifyDevice", "handler = 0");
				netConfigLayout.setVisibility(View.GONE);
				generalConfigLayout.setVisibility(View.GONE);
				// Without hardware info the info row is hidden, and the time row stays.
				infoLayout.setVisibility(View.GONE);
				videoConfigLayout.setVisibility(View.GONE);
				codeLayout.setVisibility(View.GONE);
				toggleRemoteConfig();
				// 本地配置状态不变，改变远程面板
				break;
			case 1:
				remoteReady = true;
				toggleRemoteConfig();
				break;
			}
		}
	};

	Boolean remoteReady = false;

	/**
	 * Uses the same flip as the remote header in onClick, but without hiding the config rows. A
	 * collapsed panel opens and an open panel collapses.
	 */
	void toggleRemoteConfig() {
		if (remoteConfigExpanded == statusOff) {
			remoteConfigExpanded = statusOn;
			remoteConfigFrame.setVisibility(View.VISIBLE);
			remoteConfigIcon.setImageDrawable(
					ContextCompat.getDrawable(getApplicationContext(), R.drawable.ico_group_expand_h));
		} else if (remoteConfigExpanded == statusOn) {
			remoteConfigExpanded = statusOff;
			remoteConfigFrame.setVisibility(View.GONE);
			remoteConfigIcon.setImageDrawable(
					ContextCompat.getDrawable(getApplicationContext(), R.drawable.ico_group_expand_n));
		}

	}

	/**
	 * Sends the node's dwNodeId as a string, together with its node type and id_type. Must run on
	 * the UI thread, because the reply Handler is bound to the calling thread's looper.
	 */
	void deleteDevice() {
		loadingDialog.show();
		ClientCore.getInstance().deleteNodeInfo(String.valueOf(playNode.node.dwNodeId), playNode.node.iNodeType, playNode.node.id_type, new Handler() {
			@Override
			public void handleMessage(Message msg) {
				ResponseCommon rsp = (ResponseCommon) msg.obj;
				// Success requires a response with a header whose code e is 200. A missing
				// response, a missing header or any other code is reported as failure 1.
				if (rsp != null && rsp.h != null) {
					if (rsp.h.e == 200) {
						deleteHandler.sendEmptyMessage(0);
					} else {
						Log.e("deleteNodeInfo", " 删除设备设备失败!code=" + rsp.h.e);
						deleteHandler.sendEmptyMessage(1);
					}
				} else {
					Log.e("deleteNodeInfo", " 删除设备设备失败! error=" + msg.what);
					deleteHandler.sendEmptyMessage(1);
				}
				super.handleMessage(msg);
			}
		});
	}

	/**
	 * Only the positive button calls deleteDevice. The negative button has no listener, so it just
	 * closes the dialog.
	 */
	void confirmDelete() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.delete);
		builder.setMessage(getString(R.string.delete_tips));
		builder.setPositiveButton(R.string.positive, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				deleteDevice();
			}
		});
		builder.setNegativeButton(R.string.negative, null);
		builder.show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == LiveListFragment.REQUEST_ADD_DEVICE && resultCode == RESULT_OK) {
			// 修改成功
			setResult(RESULT_OK);
			finish();// finish当前页面
		}
	}

	/**
	 * Stays null until startCheckDevInfo runs. The back, delete and parameters handlers all check
	 * for null before using it.
	 */
	CheckDevInfoThread checkDevInfoThread;

	/**
	 * Makes one request: a JSON object with Operation and Request_Type is sent through
	 * CallCustomFunc on the app-wide PlayerClient, and the trimmed reply is parsed as
	 * DevHardInfoRet.
	 */
	class CheckDevInfoThread extends Thread {
		@Override
		public void run() {
			// The interrupt flag is checked only once, before the call. An interrupt that arrives
			// during the blocking call does not stop it.
			if (!isInterrupted()) {
				try {
					// A null device id sends nothing and posts no message, so the panels stay as
					// they are.
					if (playNode.getDeviceId() != null) {
						PlayerClient playerClient = appMain.getPlayerClient();
						JSONObject jsonObject = new JSONObject();
						jsonObject.put("Operation", 7);
						jsonObject.put("Request_Type", 0);
						String inputJson = jsonObject.toString();
						Log.d("CallCustomFunc", "Modify get inputJson:" + inputJson);
						byte[] reply = playerClient.CallCustomFunc(playNode.getDeviceId(), 0x00010203, inputJson.getBytes());
						if (reply != null) {
							// trim removes leading and trailing characters up to and including the
							// space character, which includes any NUL padding at the ends of the
							// reply.
							String replyJson = new String(reply).trim();
							Log.d("CallCustomFunc", "CallCustomFunc:" + replyJson);
							DevHardInfoRet devHardInfoRet = JSON.parseObject(replyJson, DevHardInfoRet.class);
							if (devHardInfoRet != null && devHardInfoRet.Result == 1) {
								Log.d("DevConfig", "" + devHardInfoRet.toString());
								devHardInfo = devHardInfoRet.Value;
								if (devHardInfo != null && devHardInfo.SYS_Build != null) {
									// Needs at least three numeric parts separated by "-". With
									// fewer parts or non-numeric text, the indexing or
									// Integer.parseInt throws, and the exception is caught below.
									String[] devBuild = devHardInfo.SYS_Build.split("-");
									// 固件编译日期不早于 2018-03-28
									if (Integer.parseInt(devBuild[0]) >= 2018 && Integer.parseInt(devBuild[1]) > 3
											|| Integer.parseInt(devBuild[0]) >= 2018 && Integer.parseInt(devBuild[1]) == 3
													&& Integer.parseInt(devBuild[2]) >= 28) {
										Log.d("ConfigTest",
												"---" + Integer.parseInt(devBuild[0]) + Integer.parseInt(devBuild[1]) + Integer.parseInt(devBuild[2]));
										// Sent only when the parsed parts pass the check above. A
										// build that fails the check posts no message, so
										// checkDevInfoHandler does not run.
										checkDevInfoHandler.sendEmptyMessage(1);
									}
								} else {
									checkDevInfoHandler.sendEmptyMessage(0);
								}
							} else {
								checkDevInfoHandler.sendEmptyMessage(-1);
							}
						} else {
							checkDevInfoHandler.sendEmptyMessage(-1);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					Log.d("Exception", "AcModifyDevice e = " + e.toString());
				}
			}
		}
	}
}
