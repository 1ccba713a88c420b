/*
 * Shows the device list held by AppMain and keeps each device's online state up to date.
 * NodeLoadTask reads AppMain's visible nodes off the main thread, then hands them to both nodes
 * and the adapter at once. A swipe refresh or a successful add-device result asks ClientCore for
 * the node list; handleNodeList converts and sorts the reply, stores it in AppMain, reloads the
 * view and reschedules polling. While the fragment is resumed, DevStatePoller asks for the state
 * of every distinct umid in nodes and writes the replies into AppMain's play nodes. pollHandler
 * then schedules the next run 30 seconds later, and onPause stops the cycle.
 */
package com.garlatia.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.Player.web.response.DevItemInfo;
import com.Player.web.response.DevState;
import com.Player.web.response.ResponseDevList;
import com.Player.web.response.ResponseDevState;
import com.Player.web.websocket.ClientCore;
import com.eyeview.R;
import com.garlatia.AcAddP2PDevice;
import com.garlatia.AcLive;
import com.garlatia.AcMain;
import com.garlatia.AppMain;
import com.garlatia.adapter.PlayNodeAdapter;
import com.garlatia.entity.OnClickItemToAddListener;
import com.garlatia.entity.PlayNode;
import com.garlatia.entity.Show;
import com.garlatia.utils.NodeUtils;
import com.slidingmenu.lib.SlidingMenu;

import java.util.ArrayList;
import java.util.List;

/**
 * 直播列表fragment
 */
public class LiveListFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener,View.OnClickListener,AdapterView.OnItemClickListener,AdapterView.OnItemLongClickListener{

	private View rootView;
	private ListView listView;
	private Activity activity;
	private Button menuButton;
	private Button addButton;
	private SlidingMenu slidingMenu;

	/**
	 * Request code for the add-device screen, checked again in onActivityResult.
	 */
	public static int REQUEST_ADD_DEVICE = 10;


	public PlayNodeAdapter adapter;
	public AppMain appMain;
    private SwipeRefreshLayout swipeLayout;

	
	public SlidingMenu getSlidingMenu() {
		return slidingMenu;
	}

	public void setSlidingMenu(SlidingMenu slidingMenu) {
		this.slidingMenu = slidingMenu;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Log.i("slide", "liveFragment-onCreateView");
		activity=getActivity();
		// The host's application must be an AppMain; until this line runs, appMain is null and
		// refreshList does nothing.
		appMain = (AppMain) activity.getApplication();
		cachedNodes.clear();
		// rootView is kept across view recreations and detached from any old parent below, because
		// Android throws IllegalStateException when adding a view that already has a parent.
		if (rootView == null)
			initView(inflater, container);
		refreshList();
		ViewGroup parent = (ViewGroup) rootView.getParent();
		if (parent != null) {
			parent.removeView(rootView);
		}

		return rootView;
	}

	@Override
    public void onResume() {
		Log.w("onResume", "onResume--------->FgListManagerNew");
	
	    // The first state poll runs 100 ms after each resume.
	    startPolling(100);
        super.onResume();
    }

	public OnClickItemToAddListener getAddListener() {
		return addListener;
	}

	public void setAddListener(OnClickItemToAddListener addListener) {
		this.addListener = addListener;
	}

	OnClickItemToAddListener addListener; 

	@SuppressLint("InlinedApi")
	public void initView(LayoutInflater inflater, ViewGroup container) {
		rootView = inflater
				.inflate(R.layout.fg_mk_list_manager, container, false);

		menuButton = rootView.findViewById(R.id.menu_btn);
		addButton = rootView.findViewById(R.id.btn_add);

		menuButton.setOnClickListener(this);
		addButton.setOnClickListener(this);

		listView = rootView.findViewById(R.id.lvLive);
		adapter = new PlayNodeAdapter(activity, this);
		// The adapter gets whatever addListener holds at inflation, while onItemClick reads the
		// field at tap time; to reach both, setAddListener must be called before the first
		// onCreateView.
		adapter.setOnClickItemToAddListener(addListener);

		listView.setOnItemClickListener(this);
		listView.setOnItemLongClickListener(this);

		listView.setAdapter(adapter);
		
		 swipeLayout = rootView.findViewById(R.id.swipe_container);  
	        swipeLayout.setOnRefreshListener(this);  
	        swipeLayout.setColorScheme(android.R.color.holo_blue_bright, android.R.color.holo_green_light,  
	        		android.R.color.holo_orange_light, android.R.color.holo_red_light);

		 // The menu button is hidden for good if no sliding menu was set before the view was first
		 // inflated.
		 if (slidingMenu == null)
			    menuButton.setVisibility(View.GONE);
	}

	public void refreshList() {
		 Log.d("RefreshListView","RefreshListView---->");
		if (appMain != null){
		new NodeLoadTask().execute();
		}
	}

	@Override
    public void onPause(){
    	// Clearing the flag also stops a state reply that is already on its way from rescheduling,
    	// because pollHandler checks polling.
    	polling = false;
    	pollHandler.removeCallbacks(pollRunnable);
    	  super.onPause();
        Log.i("onPause", "onPause---->FgListManagerNew");
    	
     }

	  @Override
	    public void onStop() {
	    	cachedNodes.clear();
	        super.onStop();
	        Log.i("slide", "liveFragment--onStop");
	    }

	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.menu_btn: //左上角 功能菜单
			onMenuClicked();
			break;
		case R.id.btn_add: // 右上 加号 添加设备
			Intent intent = new Intent(activity,AcAddP2PDevice.class);
			startActivityForResult(intent,REQUEST_ADD_DEVICE);
			break;
		}
	}

	public void onMenuClicked() {
		// The host activity must be an AcMain; in tab mode the menu button switches to tab 0
		// instead of toggling the menu.
		AcMain act = (AcMain) activity;
		if (AcMain.useTabs) {
			act.selectTab(0);
		}
		else {
			if (slidingMenu != null) {
				slidingMenu.toggle();
			}
		}
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Safe to index because nodes and the adapter's list are always replaced together.
		PlayNode node = nodes.get(position);
		if(node.IsDvr())
		{
			// A DVR tap toggles its expansion and copies the new flag onto the AppMain play node
			// with the same dwNodeId; the list is then reloaded so the change shows.
			node.isExanble = !node.isExanble;
			for (int i = 0; i < appMain.getPlayNodes().size(); i++){
				if(node.getNode().dwNodeId.equals(appMain.getPlayNodes().get(i).getNode().dwNodeId)){
					appMain.getPlayNodes().get(i).isExanble = node.isExanble;
					break;
				}
			}
			refreshList();
			return;
		}else{
		if (node.isCamera()) // 点击进入直播
		{
			// Offline cameras only show a toast. With an add listener, the tap goes to the
			// listener unless the adapter is in select mode; otherwise the node is passed to
			// AcLive.
			if(nodes.get(position).isOnline()){
			if(addListener !=null){ // 点击添加通道
				if(!adapter.isSelectMode()){
					addListener.playItemNode(nodes.get(position));
				}

			}else{
				 // 点击进入直播
				startActivity(new Intent(getActivity(),
						AcLive.class).putExtra("node",
						nodes.get(position)));			
			}
			}else{
				Show.toast(activity, R.string.camera_offline);
			}
		}
		}
		
	}
	
	
	 @Override  
       public void onRefresh() { 
		 ClientCore client = ClientCore.getInstance();
		 // The reply reaches responseHandler and then handleNodeList, which also stops the swipe
		 // spinner.
		 client.getNodeList("",0,0,responseHandler);
	    }  
	
	 /** 
	   * 内部列表刷新 加载线程 
	   * 
	   */  
	  class NodeLoadTask extends AsyncTask<Void, Integer, Void> 
	  {  
	    boolean refreshing = false;  
	    List<PlayNode> loaded;
	    public NodeLoadTask () {  
	    }  
	      public NodeLoadTask (boolean refresh) {  
	          refreshing = refresh;  
	      }  
	    
	    @Override  
	    protected void onPreExecute() {  
	    	 
	    	super.onPreExecute();
	    }  
	    @Override  
	    protected Void doInBackground(Void... params) {  
	    	// The list is built off the main thread. nodes and the adapter receive it together in
	    	// onPostExecute, so taps and the poller never index a list the adapter does not show.
	    	loaded = appMain.getVisibleNodes();
	    	return null;  
	    }  
	    @Override  
	    protected void onPostExecute(Void result) {  
	    	// Stops a swipe spinner that is still running before showing the new list.
	    	if(swipeLayout.isRefreshing()){
	        swipeLayout.setRefreshing(false); 
	    	}
	    	nodes = loaded;
	    	adapter.setPlayNodes(nodes);
	      super.onPostExecute(result);  
	    }
		  }

	private List<PlayNode> cachedNodes = new ArrayList<PlayNode>();

	/**
	 * Schedules one DevStatePoller run after delay milliseconds, in place of any run still
	 * pending, so a state reply in flight and a new start never make two cycles.
	 */
	public void startPolling(int delay){
        polling = true;
    	pollHandler.removeCallbacks(pollRunnable);
    	pollHandler.postDelayed(pollRunnable, delay);
	}
	
	boolean polling = false;
	
	public List<PlayNode> nodes = new ArrayList<PlayNode>();
	
	public int refreshCount = 0;
	
	public boolean loadingFlag = false;
	
	@SuppressLint("HandlerLeak")
	private Handler responseHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// 接收ResponseDevList对象
			handleNodeList(msg);
		}};
		
	void handleNodeList(Message msg){
		ResponseDevList result = (ResponseDevList) msg.obj;
		swipeLayout.setRefreshing(false);
		// On a missing result or header the current list is kept; the spinner has already stopped
		// above, so it stops on every path.
		if (result == null || result.h == null) {
			Log.e("getNodeList", "获取设备列表失败! error=" + msg.what);
			return;
		}
		// Any header code other than 200 counts as a failure.
		if (result.h.e != 200) {
			Log.e("getNodeList", "获取设备列表失败!code=" + result.h.e);
			return;
		}
		List<DevItemInfo> all = result.b.nodes;
		List<PlayNode> loadedNodes = new ArrayList<PlayNode>();
		// Null entries in the reply are skipped rather than converted.
		for (int i = 0; i < all.size(); i++) {
			DevItemInfo node = all.get(i);
			if (node == null) 
				continue;
			PlayNode playNode = PlayNode.ChangeData(node);
			loadedNodes.add(playNode);
			}
		// Sorted before it is stored, so every later read of AppMain's nodes sees the sorted
		// order.
		NodeUtils.sortNodes(loadedNodes);
		appMain.setPlayNodes(loadedNodes);
		refreshList(); // 更新显示
		// Removing any pending run first keeps only one poller scheduled. A reply that arrives
		// while paused leaves polling to onResume.
		pollHandler.removeCallbacks(pollRunnable);
		if (polling)
			startPolling(100);
	}
	
	/**
	 * Gets message 0 at the end of each poll cycle and, while polling is on, schedules the next
	 * run after 30000 ms.
	 */
	Handler pollHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (polling)
				startPolling(30000);
			super.handleMessage(msg);
		}
	};
	
	DevStatePoller pollRunnable = new DevStatePoller();
	
	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {
		
		return true;
	}

	class DevStatePoller implements Runnable {

		@Override
		public void run() {
		  Log.d("getDevState","开始获取设备状态");
		  ClientCore client = ClientCore.getInstance();
			// With no list there is nothing to ask about, so the cycle goes straight to
			// rescheduling.
			if(nodes ==null) { pollHandler.sendEmptyMessage(0); return; }
			//===========获取设备状态
			List<String> devids = new ArrayList<String>();
			for(int i = 0; i < nodes.size(); i++)
			{
				String umid = nodes.get(i).umid;
				String devid = nodes.get(i).node.sDevId;
				// Each umid is requested once and empty ones are skipped, so two channels on one
				// device produce a single id.
				if(!devids.contains(umid))
					if(!TextUtils.isEmpty(umid)) devids.add(umid);
			}
			// With no ids no request is sent and the next run is scheduled at once.
			if(devids.size() > 0)
				client.getDevState(devids, new Handler()
				{

					@Override
					public void handleMessage(Message msg) {
						ResponseDevState state = (ResponseDevState)msg.obj;
						
						// A failed or incomplete reply leaves the states unchanged but still
						// reschedules below.
						if(state == null ||  state.h == null || state.h.e != 200 || state.b == null || state.b.devs == null) 
						{
							 
						}
						else{
						List<DevState> states = state.b.devs;
					
						List<PlayNode> playNodes = appMain.getPlayNodes();
						for (int i = 0; i < states.size(); i++){
							DevState devstate = states.get(i);
							for (int j = 0; j < playNodes.size(); j++){
								PlayNode playNode = playNodes.get(j);
								// Matching by umid writes each returned state onto every AppMain
								// play node with that umid.
								if (devstate.dev_id.equals(playNode.umid)){ 
									// 更新设备状态
									playNode.node.ucDevState = devstate.state;
								}
							}
						}
						// Reloads the view from AppMain so the new states appear.
						refreshList();
						}
						pollHandler.sendEmptyMessage(0);
						super.handleMessage(msg);
					}
				});
			else
			pollHandler.sendEmptyMessage(0);
		}
	};

	@Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d("onActivityResult", "fgListonActivityResult: requestCode=" + requestCode
                 + ",resultCode=" + resultCode);
       
        // Only a successful return from the add-device screen fetches the list again.
        if (requestCode == REQUEST_ADD_DEVICE && resultCode == Activity.RESULT_OK) {
        	// 获取当前节点
        	int channel = 0;
        	int timeout = 0;
        	ClientCore client = ClientCore.getInstance();
           	 client.getNodeList("",channel,timeout,responseHandler);	
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

}
