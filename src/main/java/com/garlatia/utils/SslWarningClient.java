/*
 * WebViewClient that, on a certificate error, asks the user in a dialog whether to keep loading
 * the page or to cancel it.
 */
package com.garlatia.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.http.SslError;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class SslWarningClient extends WebViewClient{
	
	 Context context;
	 
	 public SslWarningClient(Context context) {
		this.context = context;
	}
	 /**
	  * The load stays paused until one of the two buttons calls proceed or cancel on the
	  * SslErrorHandler.
	  */
	 @Override
	 public void onReceivedSslError(WebView view, final SslErrorHandler handler,SslError error) {  
		  final AlertDialog.Builder builder = new AlertDialog.Builder(context);  
		  builder.setMessage("Warning!  SSL certificate invalid");  
		  builder.setPositiveButton("continue", new DialogInterface.OnClickListener() {  
	          @Override  
	          public void onClick(DialogInterface dialog, int which) {  
	              // Continues loading even though the certificate is invalid.
	              handler.proceed();  
	          }  
	      });  
		  builder.setNegativeButton("cancel", new DialogInterface.OnClickListener() {  
	          @Override  
	          public void onClick(DialogInterface dialog, int which) {  
	              // Stops loading the page.
	              handler.cancel();  
	          }  
	      });  
		  final AlertDialog dialog = builder.create();  
		  dialog.show();  
}   
}
