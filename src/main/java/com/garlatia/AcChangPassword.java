/*
 * Lets a logged-in user change the account password and then forces a fresh login. onCreate wires
 * three length-limited fields, the back and save buttons, and a loading dialog. A save click
 * checks lengths, then the old password, then a non-blank new password, then a matching repeat,
 * and only then shows the dialog and calls ClientCore.modifyUserPassword. That call's handler
 * reads the response code and forwards MSG_SUCCESS or MSG_FAILURE to resultHandler, which
 * dismisses the dialog, reports the result and on success updates the cached password and returns
 * to AcLogin.
 */
package com.garlatia;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.Player.web.response.ResponseCommon;
import com.Player.web.websocket.ClientCore;
import com.eyeview.R;
import com.garlatia.entity.Show;
import com.garlatia.ui.component.ProgressMessageDialog;
import com.garlatia.utils.AppConfig;

public class AcChangPassword extends Activity implements View.OnClickListener,View.OnFocusChangeListener{
	private Button backButton;
	private EditText oldPassword,newPassword,againPassword;
	private Button saveButton;
	AppMain appMain;
	ProgressMessageDialog loadingDialog;
	public static final int MSG_SUCCESS = 2;
	public static final int MSG_FAILURE = 3;
	/**
	 * Runs on the main thread after the server reply. Any what other than MSG_FAILURE counts as
	 * success, so MSG_SUCCESS (2) and every other value take the same path.
	 */
	@SuppressLint("HandlerLeak")
	Handler resultHandler= new Handler(){
		@Override
		public void handleMessage(Message msg) {
			loadingDialog.dismiss();
			if(msg.what == MSG_FAILURE){
				Toast.makeText(AcChangPassword.this,getResources().getString(R.string.server_fail),Toast.LENGTH_SHORT).show();
				}
			else {
				Toast.makeText(AcChangPassword.this,
						getResources().getString(R.string.modify_success),Toast.LENGTH_SHORT).show();
				appMain = (AppMain) getApplicationContext();
				// When the application holds no user info, the success toast still shows but the
				// screen stays open: no login screen is started and nothing is finished.
				if (appMain.getUserInfo() == null) {
					return;
				}
				// Caches the repeated entry, which at this point equals the new password.
				appMain.getUserInfo().setPassword(againPassword.getText().toString());
				startActivity(new Intent(AcChangPassword.this,AcLogin.class).putExtra("isFromLogout",true));
				finish();

				// 退出AcAccountManage和AcMain
				if (AcMain.appContext!=null)
				{
					((Activity) AcAccountManage.activityContext).finish();
					((Activity) AcMain.appContext).finish();
				}
			}


		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		appMain = (AppMain) getApplicationContext();
		this.setContentView(R.layout.ac_change_password);
		backButton=findViewById(R.id.back_btn);
		oldPassword=findViewById(R.id.old_password);
		newPassword=findViewById(R.id.new_password);
		againPassword=findViewById(R.id.again_password);
		oldPassword.setFilters(inputFilters);
		newPassword.setFilters(inputFilters);
		againPassword.setFilters(inputFilters);
		backButton.setOnClickListener(this);
		oldPassword.setOnFocusChangeListener(this);
		newPassword.setOnFocusChangeListener(this);
		againPassword.setOnFocusChangeListener(this);
		saveButton=findViewById(R.id.btnSave);
		saveButton.setOnClickListener(this);
		loadingDialog = new ProgressMessageDialog(this);
		// The dialog gets its message here but is only shown on save, once the request is about to
		// be sent.
		loadingDialog.showMessageRes(R.string.modify_pass);
	}
	/**
	 * The fields accept at most 15 characters, and isValidLength passes the same.
	 */
	InputFilter[] inputFilters={new InputFilter.LengthFilter(15)};
	boolean isValidLength(String editString){
		return editString.length()<=15;
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@SuppressLint("HandlerLeak")
	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.back_btn:
			finish();
			break;
		case R.id.btnSave:
			// Each length check returns silently on failure, so no toast tells the user why
			// nothing happened.
			if (!isValidLength(oldPassword.getText().toString())) {
				return;
			}
			if (!isValidLength(newPassword.getText().toString())) {
				return;
			}

			if (!isValidLength(againPassword.getText().toString())) {
				return;
			}

			// The old-password field must equal AppConfig.loginPassword exactly, with no trimming.
			if (oldPassword.getText().toString().equals(AppConfig.loginPassword)) {

				// Rejects an empty new password here and one made only of whitespace in the next
				// branch: "   " trims to "" and gets password_error, while " ab" passes and is
				// sent with its space.
				if (TextUtils.isEmpty(newPassword.getText().toString())) {
					Show.toast(this, R.string.password_error);
				}else if(TextUtils.isEmpty(newPassword.getText().toString().trim())){
					Show.toast(this, R.string.password_error);
				} else {
					// Compares the new password with the repeat character for character, so "abc"
					// and "abc " count as different and give different_password.
					if (new StringBuilder().append(newPassword.getText().toString()).toString().equals(againPassword.getText().toString())) {
						loadingDialog.show();
						// The stored login password is sent as the old value rather than the old
						// field's text, though the two were just checked equal.
						ClientCore.getInstance().modifyUserPassword(AppConfig.loginPassword, againPassword.getText().toString(), new Handler()
								{
									@Override
									public void handleMessage(Message msg) {
										ResponseCommon response = (ResponseCommon) msg.obj;
										// A null response or missing header counts as failure and
										// logs msg.what; with a header, code 200 means success and
										// any other code, e.g. 401, is logged and reported as
										// failure.
										if (response != null && response.h != null)
										{
											if (response.h.e == 200)
												resultHandler.sendEmptyMessage(MSG_SUCCESS);
											else {
												Log.e("modifyUserPassword", "修改密码失败!code=" + response.h.e);
												resultHandler.sendEmptyMessage(MSG_FAILURE);
											}
										}
										else
										{
											Log.e("modifyUserPassword", "修改密码失败! error=" + msg.what);
											resultHandler.sendEmptyMessage(MSG_FAILURE);
										}
										super.handleMessage(msg);
									}
								});
					} else {
						Toast.makeText(this,
								getResources().getString(R.string.different_password),
								Toast.LENGTH_SHORT).show();
					}
				}
			} else {
				Toast.makeText(this,
						getResources().getString(R.string.password_error),
						Toast.LENGTH_SHORT).show();
			}
			break;
		default:
			break;
		}

	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
	
		
	}



}
