/*
 * Opens the page whose address is passed as the "go2Url" extra in a WebView with JavaScript on and
 * caching off. After each load, the page title is shown in the header bar. The back button closes
 * the screen.
 */
package com.draveza;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import com.eyeview.R;

public class DraveZaStatementActivity extends Activity {
	
	WebView webView;
	Button backButton;
	TextView titleView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_service_statement);
		webView = findViewById(R.id.webview);
		backButton = findViewById(R.id.back_btn);
		titleView = findViewById(R.id.tv_title);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		String url = getIntent().getStringExtra("go2Url");
		WebSettings webSettings = webView.getSettings();
		// The cache is bypassed, so reopening the screen always requests the page again rather
		// than showing a stored copy.
		webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		webSettings.setJavaScriptEnabled(true);
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
		webView.setWebViewClient(new WebViewClient() {
			@Override		
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
			}
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				// Callbacks that arrive while the activity is already finishing are ignored, so
				// the header is not updated after the user has left.
				if(!DraveZaStatementActivity.this.isFinishing()){
					String title = view.getTitle();
					if (!TextUtils.isEmpty(title)) {
						DraveZaStatementActivity.this.titleView.setText(title);
					} else {
						DraveZaStatementActivity.this.titleView.setText("");
					}
				}
			}
		});
		webView.loadUrl(url);
	}

}
