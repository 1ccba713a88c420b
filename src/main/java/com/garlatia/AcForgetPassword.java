/*
 * Sends the user name and email to the cloud client's password reset and shows the outcome in a
 * text view on the same screen. The reply arrives on a Handler created in the click, and its
 * status code picks the message.
 */
package com.garlatia;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.Player.web.response.ResponseCommon;
import com.Player.web.websocket.ClientCore;
import com.eyeview.R;
import com.garlatia.ui.component.ProgressMessageDialog;

/**
 * Password recovery for the "user" the login screen passes: the cloud server mails a new password
 * to the account's email, and the answer is shown.
 */
@SuppressLint("HandlerLeak")
public class AcForgetPassword extends Activity implements View.OnClickListener {
    private EditText userEdit, emailEdit;
    private TextView resultView;
    private ProgressMessageDialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_forget_password);
        userEdit = findViewById(R.id.et_user);
        emailEdit = findViewById(R.id.et_email);
        resultView = findViewById(R.id.tv_result);
        // A name passed in fills the field, and the user can still edit it.
        String user = getIntent().getStringExtra("user");
        if (user != null) {
            userEdit.setText(user);
        }
        findViewById(R.id.back_btn).setOnClickListener(this);
        findViewById(R.id.btn_send).setOnClickListener(this);
        loadingDialog = new ProgressMessageDialog(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_btn:
                finish();
                break;
            case R.id.btn_send:
                String user = userEdit.getText().toString().trim();
                // With an empty name, the prompt is shown in the result view and nothing is sent.
                if (TextUtils.isEmpty(user)) {
                    resultView.setText(R.string.enter_user_name);
                    break;
                }
                loadingDialog.show();
                // The email is trimmed and sent even if empty. The handler is created on the UI
                // thread, so its callback can update views.
                ClientCore.getInstance().resetUserPassword(user, emailEdit.getText().toString().trim(), new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        loadingDialog.dismiss();
                        ResponseCommon response = (ResponseCommon) msg.obj;
                        // A null response or header gives -1, which falls through to the server
                        // failure text. 200 reports that the mail was sent, 406 shows the user-id
                        // error and 407 the email mismatch.
                        int code = response != null && response.h != null ? response.h.e : -1;
                        if (code == 200) {
                            resultView.setText(R.string.misc_password_sent);
                        } else if (code == 406) {
                            resultView.setText(R.string.NPC_D_MPI_MON_ERROR_USERID_ERROR);
                        } else if (code == 407) {
                            resultView.setText(R.string.misc_email_mismatch);
                        } else {
                            resultView.setText(R.string.server_fail);
                        }
                    }
                });
                break;
        }
    }
}
