/*
 * Shows a swipeable pager with one image page per demo device copied from AcTest.devList, and
 * plays the selected device's stream into that page's ImageView through PlayerCore. If the shared
 * app PlayerClient is not logged in, the screen switches to p2p mode: a background thread creates
 * a second PlayerClient and polls its server connection, then posts to loadHandler, which starts
 * playback on the main thread. Otherwise playback starts directly in onCreate. Page selection and
 * the play button both go through playDevice, and onDestroy interrupts the wait thread and stops
 * the player on a separate thread.
 */
package com.garlatia;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.Player.Core.PlayerClient;
import com.Player.Core.PlayerCore;
import com.Player.Source.TDemoDevInfo;
import com.Player.Source.TDemoSrvInfo;
import com.eyeview.R;
import com.garlatia.ui.component.ProgressMessageDialog;
import com.garlatia.utils.AppConfig;

import java.util.ArrayList;

public class AcTestPlay extends Activity implements View.OnClickListener {
	PlayerCore player;
	private AppMain app;
	PlayerClient client;
	PlayerClient p2pClient;
	Thread connectThread;
	boolean paused;
	Button playButton;
	ProgressMessageDialog loadingDialog;
	public ProgressMessageDialog messageDialog;
	private ViewPager pager;
	private ArrayList<TDemoDevInfo> devices;
	private ArrayList<ImageView> pageViews;
	private TextView titleView;
	int position = 0;
	/**
	 * Set to 1 only in onCreate. It chooses PlayP2PDemo over PlayDemo and decides whether
	 * onDestroy destroys p2pClient.
	 */
	int p2pMode = 0; // 0：不需要连服务器web,1：需要连服务器web
	static final int CONNECT_WAIT_SECONDS = 30;
	TDemoSrvInfo serverInfo;
	String pendingName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		app = (AppMain) this.getApplicationContext();
		setContentView(R.layout.ac_test_play);
		playButton = findViewById(R.id.demo_play);
		titleView = findViewById(R.id.tv_title);
		// Index i of devices, pageViews and the pager's pages all refer to the same device, so one
		// position indexes all three.
		devices = new ArrayList<TDemoDevInfo>(AcTest.devList);
		pageViews = new ArrayList<ImageView>(devices.size());
		pager = findViewById(R.id.guidePages);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		// 左上右下
		layoutParams.setMargins(10, 10, 10, 10);
		// Each ImageView gets id i (0..n-1), and all of them share the one layoutParams object.
		for (int i = 0; i < devices.size(); i++) {
			// 创建ImageView并设置宽高
			ImageView imageView = new ImageView(this);
			imageView.setId(i);
			imageView.setLayoutParams(layoutParams);
			// 为ImageView添加图片资源
			imageView.setImageResource(R.drawable.loding_demo);
			pageViews.add(imageView);
		}
		// 创建适配器
		PageAdapter adapter = new PageAdapter();
		pager.setAdapter(adapter);
		// 设置监听
		pager.setOnPageChangeListener(new PageChangeListener());
		// This must be a valid index into devices, because playDevice reads devices and pageViews
		// at it without checking.
		position = getIntent().getIntExtra("position", 0);
		findViewById(R.id.back_btn).setOnClickListener(this);
		playButton.setOnClickListener(this);
		player = new PlayerCore(this);
		client = app.getPlayerClient();
		// A client that is not logged in forces the p2p path, so this screen waits for its own
		// connection before playing.
		if (!client.IsLogin()) {
			p2pMode = 1;
		}
		if (p2pMode == 1) {
			connectToServer();
		} else {
			titleView.setText(playDevice(position));
			pager.setCurrentItem(position);
		}
	}

	/**
	 * Binds the player to the page's ImageView, starts the stream for the current mode, puts the
	 * loading image on that page and returns the device name for the title. It also clears paused,
	 * so the play button's next press stops the stream.
	 */
	String playDevice(int position) {
		paused = false;
		if (pageViews == null)
			return "";
		// The ImageView passed here is where the player draws this device's stream.
		player.InitParam("", 1, pageViews.get(position));
		TDemoDevInfo device = devices.get(position);
		if (p2pMode == 0) {
			player.PlayDemo(AcTest.srvInfo.sStreamSrvIpaddr,
					AcTest.srvInfo.iStreamSrvPort, device.sCameraId,
					device.iVendorId, device.iConnMode, device.sConnParam);
		} else {
			player.PlayP2PDemo(AcTest.srvInfo.sStreamSrvIpaddr,
					AcTest.srvInfo.iStreamSrvPort, device.sCameraId,
					device.iVendorId, device.iConnMode, device.sConnParam);
		}
		pageViews.get(position).setImageResource(R.drawable.loding_demo);
		return device.sDevName;
	}

	/**
	 * Runs on the main thread once the connect thread finishes, so the dialog and views are
	 * touched safely here. A screen already destroyed starts nothing.
	 */
	Handler loadHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (isDestroyed()) {
				return;
			}
			loadingDialog.dismiss();
			titleView.setText(playDevice(position));
			pager.setCurrentItem(position);
		}
	};

	/**
	 * Reuses one loadingDialog across calls but creates a fresh p2pClient each time. This is the
	 * same client onDestroy later destroys.
	 */
	public void connectToServer() {
		if (loadingDialog == null) {
			loadingDialog = new ProgressMessageDialog(this);
		}
		loadingDialog.show();
		p2pClient = new PlayerClient();
		connectThread = new Thread() {
			public void run() {
				PlayerClient pc = p2pClient;
				// The address must have the form "host:port". For "example:8000", ip is "example"
				// and port is 8000. A missing colon throws ArrayIndexOutOfBoundsException, and a
				// non-numeric port throws NumberFormatException, on this thread.
				String[] array = AppConfig.currentServerAddress.split(":");
				String ip = array[0];
				int port = Integer.parseInt(array[1]);
				long clientHandle = pc.PlayerClient_RTS_CreateClient(ip, port);
				// A zero handle gets exactly one retry; a second zero waits for no connection.
				if (clientHandle == 0)
					clientHandle = pc.PlayerClient_RTS_CreateClient(ip, port);
				try {
					// 等待P2P服务器连接状态变为2, at most CONNECT_WAIT_SECONDS; onDestroy interrupts
					for (int i = 0; clientHandle != 0 && i < CONNECT_WAIT_SECONDS; i++) {
						// The state is checked once per second, so with 30 checks the wait is
						// about 30 seconds before playback is tried anyway.
						if (pc.QueryP2pServerConnState() == 2) {
							break;
						}
						Thread.sleep(1000);
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				// Sent after a timeout or an interrupt too: the dialog closes and playback is
				// attempted, unless the screen is gone.
				loadHandler.sendEmptyMessage(0);
			}
		};
		connectThread.start();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onClick(View v) {
		final int viewId = v.getId();
		switch (viewId) {
		case R.id.back_btn:
			finish();
			break;
		case R.id.demo_play:
				// A resume restarts the whole stream through playDevice rather than continuing it,
				// and then shows the pause icon.
				if (paused) {
					paused = false;
					playDevice(position);
					playButton.setBackgroundResource(R.drawable.demo_pause);
				} else {
					// After stopping, the page gets the loading image again one second later. The
					// page is read from position when the Runnable runs, so a swipe in between
					// changes which page is reset.
					player.Stop();
					paused = true;
					playButton.setBackgroundResource(R.drawable.demo_play);
					Handler handler = new Handler();
					handler.postDelayed(new Runnable() {

						@Override
						public void run() {
							pageViews.get(position).setImageResource(
									R.drawable.loding_demo);
						}
					}, 1000);
				}
			break;
		default:
			break;
		}
	}

	/**
	 * The dialog is created once and cannot be closed by touching outside it. Later calls only
	 * change its text and show it again.
	 */
	public void showMessage(String text) {
		if (messageDialog == null) {
			messageDialog = new ProgressMessageDialog(this);
			messageDialog.setCanceledOnTouchOutside(false);
		}
		messageDialog.showMessage(text);
		messageDialog.show();
	}

	@Override
	protected void onDestroy() {
		// Interrupting ends the sleep, so the thread still sends its message. loadHandler then
		// drops it because isDestroyed() is true.
		if (connectThread != null) {
			connectThread.interrupt();
		}
		if (loadingDialog != null) {
			loadingDialog.dismiss();
		}
		// Stop and the client teardown run on a new thread. In p2p mode p2pClient is non-null,
		// because onCreate always calls connectToServer when p2pMode is 1.
		new Thread() {
			@Override
			public void run() {
				player.Stop();
				if (p2pMode == 1) {
					p2pClient.PlayerClient_RTS_DestroyClient();
				}
			}
		}.start();
		super.onDestroy();
	}

	/**
	 * Pages are the views already built in pageViews. instantiateItem adds the view at a position
	 * and returns that same view as its key, so isViewFromObject can compare by identity, and
	 * destroyItem removes it again.
	 */
	class PageAdapter extends PagerAdapter {
		@Override
		public int getCount() {
			// 获取ViewPager中所有子控件个数
			return pageViews.size();
		}

		@Override
		public int getItemPosition(Object object) {
			return super.getItemPosition(object);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// 页面View是否就是instantiateItem返回的object
			return view == object;
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			// 销毁View，类似于Adapter
			((ViewPager) container).removeView(pageViews.get(position));
		}

		@Override
		public Object instantiateItem(View container, int position) {
			// 创建View,类似于Adapter中的getView，container是ViewPager，position是页面位置
			((ViewPager) container).addView(pageViews.get(position));
			return pageViews.get(position);
		}

		@Override
		public CharSequence getPageTitle(int position) {
			Log.i("viewPager", "currentPage:" + position + "," + pager.getCurrentItem());
			return super.getPageTitle(position);
		}

		/**
		 * Returning null means the pager keeps no adapter state across recreation.
		 */
		@Override
		public Parcelable saveState() {
			return null;
		}

		@Override
		public void startUpdate(View container) {
		}

		@Override
		public void finishUpdate(View container) {
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {
		}
	}

	class PageChangeListener implements ViewPager.OnPageChangeListener {
		@Override
		public void onPageScrollStateChanged(int state) {
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		@Override
		public void onPageSelected(int currentPage) {
			Log.i("viewPager", "currentPage:" + currentPage);
			// Keeping position in step lets the play button and the delayed image reset act on the
			// page now visible. Each selection starts that device's stream at once.
			position = currentPage;
				titleView.setText(playDevice(currentPage));
		}
	}
}
