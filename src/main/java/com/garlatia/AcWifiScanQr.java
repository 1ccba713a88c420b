/*
 * Builds a QR image from the "ssid" and "pass" intent extras joined by "@" and shows it. Both
 * buttons close this screen, and the finish button also closes the activity held in
 * AcWifiTool.instance.
 */
package com.garlatia;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.eyeview.R;
import com.garlatia.utils.CacheUtil;

public class AcWifiScanQr extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_scan_qr);
		ImageView qrImage = findViewById(R.id.logo);
		// A missing extra is joined as the text "null". For example, ssid "Home" with no pass
		// gives "Home@null".
		String qrText = getIntent().getStringExtra("ssid") + "@"
				+ getIntent().getStringExtra("pass");

		Bitmap bitmap = CacheUtil.createQrBitmap(qrText);
		// If createQrBitmap returns null, the image view keeps whatever the layout gave it.
		if (bitmap != null) {

			qrImage.setImageBitmap(bitmap);
		}

		findViewById(R.id.back_btn).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();

			}
		});

		findViewById(R.id.wifi_tool_finish).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						finish();
						AcWifiTool.instance.finish();

					}
				});
	}
}
