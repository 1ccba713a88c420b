/*
 * Loads the shop page of a payment server in a WebView and routes the payment links that page
 * produces. The page address is built from the server record held by the client core, the stored
 * user info, and the "umid", "channel" and "pt" extras. Alipay and WeChat links are handed to the
 * installed app. A toast is shown when the needed app is absent. "more_info" pages open in the
 * statement screen, and the order button opens the order page in the product screen.
 */
package com.draveza;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;
import android.widget.Toast;

import com.Player.web.response.ResponseServer;
import com.Player.web.response.UserInfo;
import com.Player.web.websocket.ClientCore;
import com.eyeview.R;
import com.garlatia.utils.AppConfig;
import com.garlatia.utils.PermissionUtil;

import java.util.List;

public class PayDraveZaActivity extends Activity {

	WebView webView;
	TextView checkOrderView;
	TextView titleView;

	/**
	 * Asks the package manager whether any activity can handle a VIEW intent for the alipays
	 * scheme. A resolved component means some app handles it.
	 */
	public boolean isAlipayInstalled(Context ctx) {
		Uri uri = Uri.parse("alipays://platformapi/startApp");
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		ComponentName componentName = intent.resolveActivity(ctx
				.getPackageManager());
		return componentName != null;
	}

	/**
	 * Scans every installed package and returns true on the first one named "com.tencent.mm". A
	 * null list, or no match, gives false.
	 */
	public boolean isWeChatInstalled(Context ctx) {
		final PackageManager packageManager = ctx.getPackageManager();
		List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);
		if (null != pinfo) {
			for (int i = 0; i < pinfo.size(); i++) {
				String pn = pinfo.get(i).packageName;
				if (pn.equals("com.tencent.mm")) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * These are read from the launching intent in onCreate and placed into the query of the shop
	 * URL.
	 */
	private String umid;
	private int channel;
	private String productType;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pay_yun_service);
		findViewById(R.id.back_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		webView = findViewById(R.id.webview);
		checkOrderView = findViewById(R.id.check_order);
		titleView = findViewById(R.id.tv_title);
		UserInfo info = null;
		try {
			info = UserInfo.getUserInfo(this);
		} catch (Exception e) {
			e.printStackTrace();
		}

		String[] errors = AppConfig.lastError.split(":");
		// The activity closes at once when user info can't be read or when lastError splits into
		// no parts, for example a string made only of colons.
		if (info == null || errors.length <= 0) {
			finish();
			return;
		}
		// The user parameter is the area code followed directly by the user name; area code 86 and
		// name alice give 86alice.
		String setupPwd = info.getAreaCode() + info.getUserName();
		ResponseServer server = ClientCore.getInstance().getServer();
		// Without a server record the screen stays open, but no page is loaded and the order
		// button has no handler.
		if (server == null || server.b == null) {
			return;
		}
		umid = getIntent().getStringExtra("umid");
		channel = getIntent().getIntExtra("channel", 0);
		productType = getIntent().getStringExtra("pt");
		// A missing or empty product type falls back to "101".
		if(TextUtils.isEmpty(productType)){
			productType = "101";
		}
		final String url = server.b.pay_ip + ":" + server.b.pay_port
				+ "/shopping/product.html?pt=" + productType + "&uid=" + umid
				+ "&appid=" + AppConfig.token + "&user=" + setupPwd + "&channel="
				+ channel + "&lang="
				+ (PermissionUtil.isChineseLocale((Context) this) ? 2 : 1);
		checkOrderView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String curUrl = url;
				// The order page takes the same query as the product page, so swapping the file
				// name keeps every parameter.
				String url2 = curUrl.replace("product.html", "order.html");
				Intent intent = new Intent(PayDraveZaActivity.this,
						CSProductActivity.class);
				intent.putExtra("go2Url", url2);
				startActivity(intent);
			}
		});
		webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Returning true stops the WebView from loading the link itself. Alipay links go
				// to the system as a VIEW intent only when some app can handle them.
				if (url.contains("alipays://platformapi")) {
					// 检测是否安装
					if (!isAlipayInstalled(PayDraveZaActivity.this)) {
						Toast.makeText(PayDraveZaActivity.this,
								R.string.have_not_install, Toast.LENGTH_SHORT)
								.show();
						return true;
					}
					Intent intent = new Intent(Intent.ACTION_VIEW,
							Uri.parse(url));
					startActivity(intent);
					return true;
				} else if (url.startsWith("weixin://wap/pay?")) {
					Intent intent = new Intent(Intent.ACTION_VIEW,
							Uri.parse(url));
					startActivity(intent);
					return true;
				} else if (url.contains("wx.tenpay.com")) {
					if (!isWeChatInstalled(PayDraveZaActivity.this)) {
						Toast.makeText(PayDraveZaActivity.this,
								R.string.have_not_install, Toast.LENGTH_SHORT)
								.show();
						return true;
					}
				}else if(url.contains("more_info.html")){
					Intent intent = new Intent(PayDraveZaActivity.this,
							DraveZaStatementActivity.class);
					intent.putExtra("go2Url", url);
					startActivity(intent);
					return true;
				}
				return super.shouldOverrideUrlLoading(view, url);
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				// The shop page gets a fixed title from resources as soon as it starts loading.
				if (url.contains("product.html")) {
					PayDraveZaActivity.this.titleView.setText(getResources()
							.getString(R.string.cloud_service));
				}
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				if(!PayDraveZaActivity.this.isFinishing()){
					// The product page keeps that fixed title rather than its own. For other
					// pages, unlike the other web screens, an empty title leaves the header
					// unchanged.
					if (url.contains("product.html")) {
						return;
					}
					String title = view.getTitle();
					if (!TextUtils.isEmpty(title)) {
						PayDraveZaActivity.this.titleView.setText(title);
					}
				}
			}
		});
		webView.loadUrl(url);
	}
}
