/*
 * Shows the signed-in account's user id, e-mail and phone number, read from the server, in
 * read-only text fields. onCreate binds the fields and starts loadUserInfo, which shows a progress
 * dialog and queries the account named by AppConfig.accountId through ClientCore. The query
 * callback sorts the reply into message 0 (success, reply attached) or message 1 (failure) and
 * forwards it to the activity's own handler field. That handler closes the dialog and either fills
 * the fields or shows a toast and closes the screen.
 */
package com.garlatia;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;

import com.Player.web.response.ResponseQueryUserInfo;
import com.Player.web.websocket.ClientCore;
import com.eyeview.R;
import com.garlatia.entity.Show;
import com.garlatia.ui.component.ProgressMessageDialog;
import com.garlatia.utils.AppConfig;

@SuppressLint("HandlerLeak")
public class AcShowCountInformation extends Activity implements View.OnClickListener {
    private EditText etUserId;
    private EditText etEmail;
    private EditText etPhone;

    private ProgressMessageDialog loadingDialog;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_show_count_info);
        etUserId = findViewById(R.id.userId);
        etEmail = findViewById(R.id.e_mail);
        etPhone = findViewById(R.id.phone);

        findViewById(R.id.rl_pwd).setVisibility(View.GONE);

        findViewById(R.id.back_btn).setOnClickListener(this);
        loadUserInfo(this);
    }

    /**
     * The context argument is not read; the dialog is always built on this activity. The dialog is
     * created once and reused, and it must exist before the reply arrives because the handler
     * dismisses it without a null check.
     */
    public void loadUserInfo(Context context){
        if (loadingDialog == null) {
            loadingDialog = new ProgressMessageDialog(AcShowCountInformation.this);
        }
        loadingDialog.show();
        // The reply arrives asynchronously in msg.obj and may be null when the request fails, in
        // which case msg.what is logged as the error.
        ClientCore.getInstance().queryUserInfo(AppConfig.accountId, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                ResponseQueryUserInfo responseQueryUserInfo = (ResponseQueryUserInfo) msg.obj;
                if (responseQueryUserInfo != null && responseQueryUserInfo.h != null) {
                    // Only header code 200 counts as success; the whole reply object travels on as
                    // the obj of message 0.
                    if (responseQueryUserInfo.h.e == 200) {
                        handler.sendMessage(Message.obtain(handler, 0, responseQueryUserInfo));
                    } else if (responseQueryUserInfo.h.e == 406) {
                        handler.sendEmptyMessage(1);
                    } else {
                        Log.e("showCount", "查找账户信息失败!code=" + responseQueryUserInfo.h.e);
                        handler.sendEmptyMessage(1);
                    }
                } else {
                    Log.e("showCount", "查找账户信息失败! error=" + msg.what);
                    handler.sendEmptyMessage(1);
                }

                super.handleMessage(msg);
            }
        });
    }

    /**
     * Runs on the main thread, so it is the one place that touches the views and the dialog.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // The dialog is dismissed before the switch, so it closes for every message, including
            // unknown codes.
            loadingDialog.dismiss();
            switch(msg.what) {
                case 1:
                    Log.d("CountMessage", "this is count message case 1");
                    Show.toast(getApplicationContext(), "this is count message case 1");
                    // On failure the screen does not stay open empty; the toast is shown and the
                    // activity finishes.
                    finish();
                    break;
                case 0:
                    ResponseQueryUserInfo responseQueryUserInfo = (ResponseQueryUserInfo)msg.obj;

                    if (responseQueryUserInfo != null && responseQueryUserInfo.b != null) {
                        Log.d("CountMessage", "userID = " + responseQueryUserInfo.b.user_name + ";E-mail = "
                                + responseQueryUserInfo.b.email + ";Phone = " + responseQueryUserInfo.b.user_phone);
                        // The id field shows the locally stored account id, not the user_name from
                        // the reply, which is only logged.
                        etUserId.setText(AppConfig.accountId);
                        etEmail.setText(responseQueryUserInfo.b.email);

                        // When no phone number came back, the field is left empty and only a hint
                        // is set.
                        if (TextUtils.isEmpty(responseQueryUserInfo.b.user_phone)) {
                            etPhone.setHint("注册时未填写");
                        }
                        else {
                            etPhone.setText(responseQueryUserInfo.b.user_phone);
                        }
                        Show.toast(getApplicationContext(), "userID = " + AppConfig.accountId + ";E-mail = "
                                + responseQueryUserInfo.b.email + ";Phone = " + responseQueryUserInfo.b.user_phone);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_btn:
                finish();
        }
    }
}
