/*
 * Shows one alarm's device, time, type and channel from the intent extras, then closes when a
 * CountdownTimer running on countText finishes. The static alarmShowing flag is set true on
 * create. The countdown finishing and the live button set it false; the cancel button only closes
 * the screen. loadAlarmInfo must run before bindViews because bindViews reads cameraName.
 * onNewIntent refreshes the fields and alarmNode, which the live button reads, without rewriting
 * the text views.
 */
package com.garlatia;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.Player.web.websocket.ClientCore;
import com.eyeview.R;
import com.garlatia.entity.PlayNode;
import com.garlatia.utils.CountdownTimer;

import java.util.List;

public class AcShowAlarm extends Activity {
	
	TextView deviceText, timeText, typeText, channelText, countText;
	Button liveButton, cancelButton;
	
	String cameraName,alarmTime;
	int alarmType;
	int channelNo;

	private Activity activity;

	
	private AppMain app;
	
	private PlayNode alarmNode;
	
	/**
	 * Static, so other code can see whether this screen is up.
	 */
	public static boolean alarmShowing = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_show_alarm);

			
		activity = this;
		app = (AppMain) getApplicationContext();

		alarmShowing = true;
		loadAlarmInfo();
		bindViews();
		
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent makes getIntent in loadAlarmInfo return the new extras.
		setIntent(intent);
		
		loadAlarmInfo();
	}
	
	/**
	 * Returns the first visible node whose sNodeName equals name and whose parent id is set. The
	 * search stops at that first match even when its getName is null, and in that case, or with no
	 * match, an empty new PlayNode is returned instead of null.
	 */
	private PlayNode findAlarmNode(String name){
		List<PlayNode> listNode = app.getVisibleNodes();		
		
		PlayNode node = new PlayNode();
		Log.d("SPECIALTEST", "current node list is " + listNode);
		if(listNode.size() > 0) {
			for (int i = 0; i < listNode.size(); i++) {
				if (listNode.get(i).node.sNodeName.equals(name) && listNode.get(i).getParentId() != null) {
					if(listNode.get(i).getName() != null){
						node = listNode.get(i);
						
						Log.d("SPECIALTEST", "find alarm node umid = " + node.getName());

					}

					break;
				}
			}
		}
		
		return node;
	}
	
	private void loadAlarmInfo(){
		Log.d("SPECIALTEST", "Here is showing the alarm page~~~ " + alarmShowing);
		cameraName = getIntent().getStringExtra("cameraName");
		alarmTime = getIntent().getStringExtra("alarmTime");
		// A missing alarmType gives -1, which alarmTypeText maps to its final fallback string. A
		// missing channel gives 0.
		alarmType = getIntent().getIntExtra("alarmType", -1);
		channelNo = getIntent().getIntExtra("alarmChNo", 0);
	
		// With no cameraName, alarmNode keeps its previous value, which is null on first creation.
		if (cameraName != null) {
			alarmNode = findAlarmNode(cameraName);			
		}
	}
	
	private void bindViews() {

		
		deviceText = findViewById(R.id.tv_show_alarm_dev);
		timeText = findViewById(R.id.tv_show_alarm_time);
		typeText = findViewById(R.id.tv_show_alarm_type);
		channelText = findViewById(R.id.tv_show_alarm_channel);
		countText = findViewById(R.id.tv_alarm_count);

		cancelButton = findViewById(R.id.btn_cancel_live_alarm);
		liveButton = findViewById(R.id.btn_to_live_alarm);

		// cameraName is read as "device channel" split on single spaces. "Cam1 2" shows "Cam1" and
		// "Channel: 2". In "Cam1  2" the second token is empty and "Cam1" has none, so channelNo is shown.
		deviceText.setText(cameraName.split(" ")[0]);
		timeText.setText(alarmTime);
		typeText.setText(alarmTypeText(this, alarmType));
		String channel = "Channel: "
				+ (cameraName.split(" ").length < 2 || TextUtils.isEmpty(cameraName.split(" ")[1]) ? "" + channelNo
						: cameraName.split(" ")[1]);

		channelText.setText(channel);

		// When the countdown finishes, the listener below clears alarmShowing and closes the
		// screen.
		CountdownTimer countdownTimer = new CountdownTimer(countText, "", 3, 1);
		countdownTimer.setListener(new CountdownTimer.CountdownListener() {

			@Override
			public void onFinish() {
				alarmShowing = false;
				finish();
			}
		});
		countdownTimer.start();


		cancelButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		liveButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// execute alarm to live
				
				Log.d("SPECIALTEST", "btn-to-live-------------");

				alarmShowing = false;
				
				Intent intent = null;
				ClientCore client = ClientCore.getInstance();
				
				// If not logged in, the button goes to AcLogo. If logged in with a found node, it
				// goes to AcMain with that node. Otherwise nothing is started, but the screen
				// still finishes.
				if (client == null || !client.IsLogin()) {
					intent = new Intent(activity, AcLogo.class);
				} else if (alarmNode != null && alarmNode.node != null) {
					intent = new Intent(activity, AcMain.class);
					intent.putExtra("alarmNode", alarmNode);
				}

				if(intent != null) {
					// isAlarmCalling is added whichever target was chosen.
					intent.putExtra("isAlarmCalling", true);
					startActivity(intent);
				}
				finish();
			}
		});
	}

	/**
	 * Maps type codes to string resources by exact match. Any code not listed, including the -1
	 * default, returns alarminfo_people.
	 */
	private String alarmTypeText(Context c, int type) {
		if (type == 3)
            return c.getString(R.string.alarminfo_video_cover);
        else if (type == 1)
            return c.getString(R.string.alarminfo_equipment);
        else if (type == 4)
            return c.getString(R.string.alarminfo_video_lose);
        else if (type == 5)
            return c.getString(R.string.alarminfo_probe);
        else if (type == 10)
            return c.getString(R.string.alarminfo_cross_line);
        else if (type == 11)
            return c.getString(R.string.alarminfo_area_intrusion);
        else if (type == 12)
            return c.getString(R.string.alarminfo_area_in);
        else if (type == 13)
            return c.getString(R.string.alarminfo_area_out);
        else if (type == 14)
            return c.getString(R.string.alarminfo_object_forget);
        else if (type == 15)
            return c.getString(R.string.alarminfo_object_pickup);
        else if (type == 2)
            return c.getString(R.string.alarminfo_move);
        else
            return c.getString(R.string.alarminfo_people);
	}
	
}
