/*
 * Downloads the image named by the "PicUrl" intent extra on a background thread and shows it full
 * screen. A loading dialog is shown first. The worker decodes the stream and posts one of two
 * messages to the handler, which dismisses the dialog on the UI thread. It then either displays
 * the bitmap or shows a toast and closes the activity.
 */
package com.garlatia.ui;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;

import com.eyeview.R;
import com.garlatia.entity.Show;
import com.garlatia.ui.component.ProgressMessageDialog;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class ShowAlarmPic extends Activity implements View.OnClickListener {
	private static final int MSG_NO_PIC = 0;
	private static final int MSG_SHOW_PIC = 1;

	/**
	 * Created on the UI thread, so this handler runs its messages there and is the only place the
	 * worker's result reaches the views.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// This cannot be null here: loadPic shows the dialog before it starts the worker
			// thread.
			loadingDialog.dismiss();
			super.handleMessage(msg);
			switch (msg.what) {
			case MSG_NO_PIC:
				Show.toast(ShowAlarmPic.this, R.string.no_pic_show);
				(ShowAlarmPic.this).finish();
				break;
			case MSG_SHOW_PIC:
				picView.setImageBitmap(bitmap);
				break;
			default:
				break;
			}
		}
	};

	private ImageView picView;
	private Bitmap bitmap;
	private URL picUrl;
	public ProgressMessageDialog loadingDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.page_show_pic);
		picView = findViewById(R.id.img_alarm_picshow);
		// The image registers this listener, but onClick only acts on the back button id, so a tap
		// on the image does nothing.
		picView.setOnClickListener(this);
		findViewById(R.id.btn_back_pic).setOnClickListener(this);
		loadPic();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()){
			case R.id.btn_back_pic:
				this.finish();
				break;
		}
	}

	public void showLoading(String message) {
		if (loadingDialog == null) {
			loadingDialog = new ProgressMessageDialog(this);
			loadingDialog.setCanceledOnTouchOutside(false);
		}
		loadingDialog.showMessage(message);
		loadingDialog.show();
	}

	public void loadPic() {
		Runnable run = new Runnable() {
			@Override
			public void run() {
				HttpURLConnection conn = null;
				try {
					// A missing extra makes the URL constructor throw, and that path ends in
					// MSG_NO_PIC, the toast and finish.
					picUrl = new URL(getIntent().getStringExtra("PicUrl"));
					conn = (HttpURLConnection) picUrl.openConnection();
					// Only connecting is limited, to 10,000 ms, which is 10 seconds. A connection
					// that is already open can block on reading.
					conn.setConnectTimeout(10000);
					conn.setDoInput(true);
					conn.setUseCaches(false);
					InputStream is = conn.getInputStream();

					// decodeStream returns null when the bytes are not a decodable image, and that
					// also leads to MSG_NO_PIC.
					bitmap = BitmapFactory.decodeStream(is);
					if (bitmap != null)
						handler.sendEmptyMessage(MSG_SHOW_PIC);
					else
						handler.sendEmptyMessage(MSG_NO_PIC);
					is.close();
				} catch (Exception e) {
					handler.sendEmptyMessage(MSG_NO_PIC);
					e.printStackTrace();
				} finally {
					// Releases the connection and its stream on every path.
					if (conn != null)
						conn.disconnect();
				}
			}
		};
		showLoading("");
		new Thread(run).start();
	}
}
