/*
 * Lists the entries of the static AcRemoteSearch.searchResults and opens AcRemotePlay for the
 * tapped one. The tapped file is passed through the static selectedFile, not the intent, along
 * with the title and device id this screen was started with.
 */
package com.garlatia;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.Player.Source.TVideoFile;
import com.eyeview.R;
import com.garlatia.adapter.RecordResultAdapter;

public class AcRemoteSearchList extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener {
	
	ListView listView;
	
	RecordResultAdapter adapter;
	
	/**
	 * Static, and set just before AcRemotePlay starts, so the next screen reads it from here.
	 */
	public static TVideoFile selectedFile;
	
	String title, deviceId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_remote_search_list);
		listView = findViewById(R.id.lvLive);
		listView.setOnItemClickListener(this);
		// The adapter and onItemClick both use AcRemoteSearch.searchResults. No header is added to
		// this list, so a tapped position indexes that list directly.
		adapter = new RecordResultAdapter(this, AcRemoteSearch.searchResults);
		listView.setAdapter(adapter);
		
		findViewById(R.id.back_btn).setOnClickListener(this);
		TextView titleView = findViewById(R.id.tv_title);
		title = getIntent().getStringExtra("title");
		deviceId = getIntent().getStringExtra("currentId");
		titleView.setText(title);
	}

	@Override
	protected void onResume() {		
		super.onResume();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_btn:
			finish();
			break;
		default:
			break;
		}
		
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Taps are ignored when the launching intent had no "currentId".
		if(deviceId != null){
			selectedFile = AcRemoteSearch.searchResults.get(position);
			Intent intent = new Intent(this, AcRemotePlay.class);
			intent.putExtra("title", title);
			intent.putExtra("currentId", deviceId);
			startActivity(intent);		
		}		
	}
}
