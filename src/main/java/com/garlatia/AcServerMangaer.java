/*
 * Asks ClientCore for the server list when the activity is created and shows each server as a
 * "name  ip:port" row. The Handler is created in onCreate on the main thread, so handleMessage
 * runs there and can set the list's adapter directly.
 */
package com.garlatia;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.Player.web.response.ResponseGetServerList;
import com.Player.web.response.ServerListInfo;
import com.Player.web.websocket.ClientCore;
import com.eyeview.R;
import com.garlatia.entity.Show;

import java.util.ArrayList;
import java.util.List;

public class AcServerMangaer extends Activity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_server_manager);
		
		       
        loadServerList();
	}
	
	private void loadServerList(){
		ClientCore.getInstance().getServerList(new Handler(){
 			@Override
 			public void handleMessage(Message msg) {
 				ResponseGetServerList response = (ResponseGetServerList) msg.obj;
                // A missing response or header is treated as failure, and msg.what is logged as
                // the error.
                if ((response == null) || (response.h == null)) {
                	Log.e("WebSdkApi_Error", "获取服务器列表失败! error="+msg.what);
                	Show.toast(AcServerMangaer.this, "获取服务器列表失败!");
                } else {
                    // Only header code 200 with a non-null srvs array fills the list. Code 200
                    // with null srvs goes to the else branch and logs code 200.
                    if ((response.h.e == 200) && (response.b.srvs != null)) {
                        ServerListInfo[] srvs = response.b.srvs;
                        List<String> rows = new ArrayList<String>();
                        for(int i=0;i<srvs.length;i++){
                        	// Rows are name, two spaces, then ip:port.
                        	rows.add(srvs[i].name + "  " + srvs[i].ip + ":" + srvs[i].port);
                        }
                        ((ListView) findViewById(R.id.lv_servers)).setAdapter(new ArrayAdapter<String>(AcServerMangaer.this, android.R.layout.simple_list_item_1, rows));
                    } else {
                    	Log.e("WebSdkApi_Error", "获取服务器列表失败! code="+response.h.e);
                    	Show.toast(AcServerMangaer.this, "获取服务器列表失败!");
                    }
                }
 				super.handleMessage(msg);
 			}
 		});
	}
	

}
