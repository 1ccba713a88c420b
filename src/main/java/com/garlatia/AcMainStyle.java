/*
 * The main tabbed screen: a ViewPager of fragments switched either by swiping or by a row of
 * radio-button tabs. onCreate builds the tab buttons and the fragment list from the user info in
 * AppMain, registers a broadcast receiver and only then attaches the pager, because the adapter
 * takes that same fragment list. The tab list and the fragment list must stay index-aligned.
 * Message 0 on the handler, sent from onResume and from the receiver, refreshes the live list when
 * page 0 is current. The static currentPage is shared by all instances and read by that handler.
 */
package com.garlatia;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.RadioButton;

import com.Player.Core.PlayerClient;
import com.eyeview.R;
import com.garlatia.adapter.TabPagerAdapter;
import com.garlatia.entity.Show;
import com.garlatia.entity.UserInfo;
import com.garlatia.fragment.LiveListFragment;
import com.garlatia.fragment.MoreFragment;
import com.garlatia.fragment.RemoteSearchFragment;

import java.util.ArrayList;

@SuppressLint("InflateParams")
public class AcMainStyle extends FragmentActivity implements ViewPager.OnPageChangeListener, View.OnTouchListener {
	// 日志输出标志
	private static final String logTag = AcMain.class.getName();

	// 默认屏幕索引
	protected static final int DEFAULT_INDEX = 0;

	// 当前屏幕索引
	public static int currentPage;

	// 页面管理
	private ViewPager viewPager;

	// 页面适配
	private PagerAdapter pagerAdapter;

	/**
	 * Button i opens page i; the third button is dropped in local mode, leaving three tabs for
	 * three pages.
	 */
	private int[] titleStyleIds = { R.id.title_style2, R.id.title_style3,
		R.id.title_style4, R.id.title_style5 };

	// 多个Fragment集合
	public ArrayList<Fragment> fragments;
	/**
	 * Kept index-aligned with fragments, since onPageSelected uses the page index to pick the
	 * button.
	 */
	private ArrayList<RadioButton> radioButtons;

	private AppMain appMain;
	/**静态的当前激活的Activity*/
	public static Context activeContext;
	public boolean initialized = false;

	/**上一次按下返回键的时间*/
	long lastBackPressTime = 0;
	long lastActionTime = 0;

	// 初始化
	public AcMainStyle() {
		radioButtons = new ArrayList<RadioButton>();
		fragments = new ArrayList<Fragment>();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_main_style);
		Log.i("onCreate", "onCreate------->");
		// Needs the application class to be AppMain, or this cast throws ClassCastException.
		appMain = (AppMain) getApplicationContext();

		activeContext = this;
		AcThemes.previousActivity = this;

		// Both steps read appMain's user info with matching conditions, so they agree on whether
		// the alarm page exists.
		initTabButtons();
		initFragments();

		updateReceiver = new UpdateReceiver();
		IntentFilter intentFilter = new IntentFilter();
		
		intentFilter.addAction("android.intent.action.MY_RECEIVER");
		// registerReceiver 方法: 向系统注册给定的广播接收器并返回当前收到的黏性广播信息
		// BroadcastReceiver 类: 能够接收 Intent 广播并作出响应的组件
		// Intent 类: 在不同组件(如三个主要组件之间)之间传送的消息
		
		registerReceiver(updateReceiver, intentFilter);

		// Looks the flag up by reflection so the code runs whether or not the platform defines it;
		// getInt(null) reads a static field.
		try {
			getWindow()
			.addFlags(
					WindowManager.LayoutParams.class
					.getField(
							"FLAG_NEEDS_MENU_KEY")
							.getInt(null));
		} catch (NoSuchFieldException e) {
			// Ignore since this field won't exist in most versions of Android
		} catch (IllegalAccessException e) {
			Log.w(logTag,
					"Could not access FLAG_NEEDS_MENU_KEY in addLegacyOverflowButton()",
					e);
		}
		// Runs last because the adapter needs the fragment list that initFragments has just
		// filled.
		initViewPager();
	}

	// 初始化页面管理器
	private void initViewPager() {
		viewPager = findViewById(R.id.pager);
		pagerAdapter = new TabPagerAdapter(getSupportFragmentManager(),
				fragments);
		viewPager.setAdapter(pagerAdapter);
		viewPager.setOnTouchListener(this);
		viewPager.setOnPageChangeListener(this);
	}

	@Override
	protected void onResume(){
		// The message is queued on the main looper and handled after onResume returns, so the list
		// refreshes on every return to this screen.
		handler.sendEmptyMessage(0);
		super.onResume();
	}
	// 初始化Fragment
	private void initFragments() {
		// add fragment
		LiveListFragment liveListFragment = new LiveListFragment();
		// Page order is live list 0, search 1, alarm 2 when present, more last; the handler casts
		// page 0 to LiveListFragment.
		fragments.add(liveListFragment);
		
		RemoteSearchFragment remoteSearchFragment=new RemoteSearchFragment();
		fragments.add(remoteSearchFragment);
		
		AlarmSyncCallbacks alarmSyncCallbacks=new AlarmSyncCallbacks();
		
		UserInfo ui=appMain.getUserInfo();
		// Example: a null user or local mode gives three pages (live, search, more), so more sits
		// at index 2.
		if(ui!=null && ui.isLocalMode()==false){
			fragments.add(alarmSyncCallbacks);
		}
						
		MoreFragment moreFragment = new MoreFragment();
		fragments.add(moreFragment);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	// 初始化标签按钮
	private void initTabButtons() {		
		UserInfo ui=this.appMain.getUserInfo();  
		for (int i = 0; i < titleStyleIds.length; i++) {
			// Assumes every id in titleStyleIds is a RadioButton in ac_main_style.
			radioButtons.add((RadioButton) findViewById(titleStyleIds[i]));
			radioButtons.get(i).setOnClickListener(new TabClickListener(i));
		}
		// With no user or in local mode the third tab is hidden and removed, matching
		// initFragments, which leaves out the alarm page. This keeps radioButtons index-aligned
		// with fragments for onPageSelected, and the last tab opens the last page.
		if((ui==null || ui.isLocalMode()) && radioButtons.size()>2){
			radioButtons.get(2).setVisibility(View.GONE);
			radioButtons.remove(2);
			// The old fourth button moves to index 2, but its listener still holds position 3, one
			// past the last of three pages, so it is replaced.
			radioButtons.get(2).setOnClickListener(new TabClickListener(2));
		}
	}
	
	/** Set ViewPager Current page */
	public void setCurrentPage(int index) {
		viewPager.setCurrentItem(index);
		// Set here as well, so the handler sees the new index even before onPageSelected fires.
		AcMainStyle.currentPage = index;
	}

	// 实现Tab切换
	private class TabClickListener implements View.OnClickListener {
		private int position;

		public TabClickListener(int position) {
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			setCurrentPage(position);
		}
		
	}
	@Override
	public void onPageScrollStateChanged(int state) {
		
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		
	}

	/**
	 * This method will be invoked when a new page becomes selected.
	 * Animation is not necessarily complete.
	 * @param position new page index
	 */
	@Override
	public void onPageSelected(int position) {
		Log.i("slide", "onPageSelected+agr0="+position);
		// Checks the matching tab when the user swipes, so the radio group follows the pager.
		radioButtons.get(position).setChecked(true);
		AcMainStyle.currentPage = position;
	}
	public class UpdateReceiver extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			// Runs on the main thread and uses the same refresh path as onResume.
			handler.sendEmptyMessage(0);
		}
	}
	/**
	 * Created in onCreate and unregistered in onDestroy; the two calls must stay paired.
	 */
	private UpdateReceiver updateReceiver;
	@Override
	protected void onDestroy() {
		unregisterReceiver(updateReceiver);
		super.onDestroy();
		
	}
	/**
	 * Created on the main thread while the activity is constructed, so messages run on the main
	 * looper.
	 */
	@SuppressLint("HandlerLeak") public Handler handler=new Handler(){
		@Override
		public void handleMessage(Message msg){
			super.handleMessage(msg);
			if(msg.what==0){
				if(fragments!=null && fragments.size()!=0){					
					// Pages other than 0 are skipped, so no other fragment is cast to
					// LiveListFragment.
					if(AcMainStyle.currentPage==0)
						((LiveListFragment)fragments.get(AcMainStyle.currentPage)).refreshList();
				}
			}
		}
	};

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(0, R.id.canvas_state_id, 0, getString(R.string.left));
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if(item.getItemId()==R.id.canvas_state_id){
				// The logout work runs on a separate thread. finish() does not wait for it. Logout
				// comes before releasing the client, and the client is cleared from AppMain last.
				new Thread(){
			        public void run(){
			        	stopService(new Intent(AcMainStyle.this, PushService.class));			        	
			            PlayerClient playerClient=appMain.getPlayerClient();        
			            appMain.getPlayNodes().clear();
						playerClient.Logout();
						playerClient.RealseClient();
			          	appMain.clearPlayerClient();
			        }
			    }.start();
			finish();
		}		
		return super.onOptionsItemSelected(item);
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// The first press records the time, shows the exit toast and schedules a reset after
			// 2000 ms. Example: a press at 0 ms and another at 1500 ms gives 1500, which is not
			// over 2000, so the activity finishes.
			if(lastBackPressTime==0){
				lastBackPressTime=System.currentTimeMillis();				
				handler.postDelayed(new Runnable() {
					
					@Override
					public void run() {
						lastBackPressTime=0;						
					}
				}, 2000);
				Show.toast(this,R.string.confirm_exit);
				return true;
			}else{
				// This covers a second press that arrives after 2000 ms but before the reset
				// runnable has run. That press only resets the time.
				if((System.currentTimeMillis()-lastBackPressTime)>2000){
					lastBackPressTime=0;
					return true;
				}else
				{
					lastBackPressTime=0;
					PushService.isRunning = false;
					finish();
					return true;
				}
			}
			
		}else {
			// Every key other than back gets the default handling.
			return super.onKeyDown(keyCode, event);
		}
	}
	/*判断Touch事件，滑动切换，不点击切换，保证正常的滑动事件响应
	 * (non-Javadoc)
	 * @see android.view.View.OnTouchListener#onTouch(android.view.View, android.view.MotionEvent)
	 */
	public boolean onTouch(View v, MotionEvent event) {
		switch(event.getAction()){
			case MotionEvent.ACTION_DOWN:				
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				this.viewPager.requestDisallowInterceptTouchEvent(false);
				break;
			case MotionEvent.ACTION_MOVE: 
				// During a drag, parent views are asked not to intercept, so the pager keeps the
				// gesture; ACTION_UP or ACTION_CANCEL lifts the request again.
				this.viewPager.requestDisallowInterceptTouchEvent(true);	
			default:
				break;
		}
		// The pager still gets the event, so a swipe turns the page.
		return false;
	}
	
}
