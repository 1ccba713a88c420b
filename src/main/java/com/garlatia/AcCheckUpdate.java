/*
 * Shows the about screen: app title, version, the current server, and links to an update check, a
 * help page, the protocol text and a feedback email. Visibility of the help and feedback buttons
 * comes from two static flags, both false here, and onCreate always hides the feedback layout.
 * onClick routes every tap by view id; the update check hands the product id, the cached version
 * code, the channel code and the shared player client to AppUpdater.
 */
package com.garlatia;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.os.StrictMode;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.Player.Source.LogOut;
import com.Player.web.websocket.ClientCore;
import com.eyeview.R;
import com.garlatia.utils.AppConfig;
import com.garlatia.utils.AppUpdater;
import com.garlatia.utils.CacheUtil;
import com.garlatia.utils.FileUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;

public class AcCheckUpdate extends Activity implements View.OnClickListener{
	TextView versionView;
	private TextView protocolView;
	AppMain appMain;
	private LinearLayout feedbackLayout;
	Button helpAboutButton;
	Button feedbackButton;
	static String supportEmail = "support@company.example";
	/**
	 * Read once per onCreate; with both flags false, neither the help nor the feedback button is
	 * shown.
	 */
	private static boolean helpAboutEnabled = false;
	private static boolean feedbackEnabled = false;

	@Override
	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		setContentView(R.layout.ac_check_update);
		appMain = (AppMain) getApplicationContext();
		findViewById(R.id.back_btn).setOnClickListener(this);
		findViewById(R.id.check_version).setOnClickListener(this);
		((TextView)findViewById(R.id.tv_title)).setText((getString(R.string.abouttitle)+ "  " + getString(R.string.app_name)));
		versionView =findViewById(R.id.version);
		// AppConfig.versionName is appended to whatever text the layout already gives the version
		// view.
		versionView.append(AppConfig.versionName);
		String[] server = ClientCore.getInstance().getCurrentServer();
		// When no current server is known, the server view keeps its layout text; otherwise it
		// shows the first two array elements as Ser:<first>,<second>.
		if (server != null)
		{
			((TextView)findViewById(R.id.server)).setText("Ser:"+server[0]+","+server[1]);
		}

		helpAboutButton = findViewById(R.id.rl_help_about);
		helpAboutButton.setVisibility(helpAboutEnabled ? View.VISIBLE : View.GONE);
		helpAboutButton.setOnClickListener(this);

		feedbackButton = findViewById(R.id.btn_feedback);
		feedbackButton.setVisibility(feedbackEnabled ? View.VISIBLE : View.GONE);
		feedbackButton.setOnClickListener(this);

        protocolView = findViewById(R.id.tv_showpro);
		// The underline marks the protocol text as a link; a tap opens AcProtocol.
		protocolView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		protocolView.setOnClickListener(this);

		feedbackLayout = findViewById(R.id.feedback);
		feedbackLayout.setOnClickListener(this);
		feedbackLayout.setVisibility(View.GONE);

		StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
		StrictMode.setVmPolicy(builder.build());
		builder.detectFileUriExposure();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_btn:
			finish();
			break;
		case R.id.check_version:
			new AppUpdater(this, AppConfig.productId, CacheUtil.getVersionCode(this), AppConfig.channelCode, appMain.getPlayerClient(), true).start();
			break;
		case R.id.btn_feedback:
		case R.id.feedback:
            // Example subject: "FEEDBACK From <app_name> Android-<AppConfig.versionName>".
            String subject = "FEEDBACK" + " From " + getString(R.string.app_name) + " " + "Android" + "-" + AppConfig.versionName;
            String[] to = new String[]{"feedback@company.example", "feedback2@company.example"};
			// ACTION_SEND_MULTIPLE lets one message carry both the feedback file and the current
			// log file as EXTRA_STREAM attachments.
			Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
			intent.setData(Uri.parse("mailto:"));
			intent.putExtra(Intent.EXTRA_SUBJECT, subject);
			intent.putExtra(Intent.EXTRA_TEXT, "");
			intent.putExtra(Intent.EXTRA_EMAIL, to);

			// If a path lookup throws FileNotFoundException, neither the attachment list nor the
			// MIME type is set, and the chooser still opens with only the subject, empty body and
			// recipients.
			try {
                ArrayList<Uri> uris= new ArrayList<Uri>();

                // The feedback file is attached first and the current log file second, both as
                // file URIs.
                uris.add(Uri.fromFile(new File(FileUtils.getFeedbackFilePath())));
                uris.add(Uri.fromFile(new File(LogOut.getCurrentFile())));

                intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
                intent.setType("text/plain");
            } catch (FileNotFoundException e) {
				e.printStackTrace();
			}

			startActivity(Intent.createChooser(intent, "Please choose the Email type"));

			break;

		case R.id.rl_help_about:
			startActivity(new Intent(this, AcHelpAbout.class));
			break;

        case R.id.tv_showpro:
			startActivity(new Intent(this, AcProtocol.class));
            break;
		default:
			break;
		}
		
	}
	
}
