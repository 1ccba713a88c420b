/*
 * Shows the record results held in RemoteSearchFragment.searchResults under the device name from
 * the intent. A tap stores the chosen file in NodeUtils.selectedFile and opens AcVod with the
 * name. downloadFile streams a file on a background thread through PlayerDownFileCore: it reads
 * frames until CurrentDownSize reaches AllFileSize, then stops the download.
 */
package com.garlatia;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.Player.Core.PlayerDownFileCore;
import com.Player.Source.TDateTime;
import com.Player.Source.TDownFrame;
import com.Player.Source.TVideoFile;
import com.eyeview.R;
import com.garlatia.adapter.RecordResultAdapter;
import com.garlatia.fragment.RemoteSearchFragment;
import com.garlatia.utils.NodeUtils;

import java.util.List;

public class AcSearchRecordResult extends Activity{

	private TextView titleView;
	private Button backButton;
	private ImageButton searchButton;
	
	private ListView resultList;
	
	private RecordResultAdapter resultAdapter;
	
	/**
	 * Static; set in initViews from the "deviceName" extra and forwarded to AcVod on each tap.
	 */
	public static String deviceName;
	
	private List<TVideoFile> results;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_search_record_result);
		initViews();
	}
	
	public void initViews(){
		titleView = findViewById(R.id.tvTitle);
		backButton = findViewById(R.id.btnBack);
		backButton.setOnClickListener(new NavigationClickListener());
		searchButton = findViewById(R.id.btnSearch);
		searchButton.setOnClickListener(new NavigationClickListener());
		
		resultList = findViewById(R.id.lvResult);
		resultAdapter = new RecordResultAdapter(this, RemoteSearchFragment.searchResults);
		resultList.setAdapter(resultAdapter);
		resultList.setOnItemClickListener(new ResultItemClickListener());
				
		deviceName = getIntent().getStringExtra("deviceName");
		// An empty or missing name leaves the layout's default title in place.
		if(!TextUtils.isEmpty(deviceName)){
			titleView.setText(deviceName);
		}
		// Same static list the adapter was given, so a tapped position in ResultItemClickListener
		// indexes the entry that was shown.
		results = RemoteSearchFragment.searchResults;
	}
	
	public class NavigationClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btnBack:
				finish();
				break;
			case R.id.btnSearch:
				// Activity.onSearchRequested opens the platform search UI.
				onSearchRequested();
				break;
			}
		}
	}
	
	class ResultItemClickListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			NodeUtils.selectedFile = results.get(position);
			
			Intent intent = new Intent(AcSearchRecordResult.this, AcVod.class);
			intent.putExtra("deviceName", deviceName);
			startActivity(intent);
		}
	}
	
	/**
	 * Runs on its own thread so the download loop does not block the UI thread.
	 */
	public void downloadFile(final TVideoFile file){
		
		new Thread(){
			@Override
			public void run() {
				
				PlayerDownFileCore downFileCore = new PlayerDownFileCore(NodeUtils.playerClient);
				
				// A nonzero return takes the download path and zero takes the error path. The file
				// is requested from offset 0 with two fresh TDateTime values.
				if( downFileCore.StartDownFile(file.FileName, file.nFileSize, 0, new TDateTime(), new TDateTime()) != 0 ){
					// Keeps polling until the sizes match. A null frame or frame data is skipped,
					// and valid frames are only logged.
					while( downFileCore.CurrentDownSize < downFileCore.AllFileSize )
					{
						TDownFrame frame = downFileCore.GetDownFileData();
						if( frame != null && frame.iData != null )
						{
							Log.d("GetDownFileData", "GetDownFileData size:" + frame.iData.length );
						}
					}
				}
				else
				{
					Log.e("StartDownFile", "StartDownFile Failed:" + ((AppMain)getApplicationContext()).getPlayerClient().GetLastErrorEx() );			
				}	
				// Reached after both branches, so StopDownFile runs whether the start call
				// succeeded or failed.
				downFileCore.StopDownFile();
				
				super.run();
			}
		}.start();
	
	}
	
}
