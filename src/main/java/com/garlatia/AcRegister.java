/*
 * Checks the registration form locally, then sends the account through the cloud client and
 * handles the reply in a Handler created on the UI thread. Only a 200 reply closes the screen and
 * returns the trimmed user name as "name"; any other reply keeps the form open for another
 * attempt.
 */
package com.garlatia;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.Player.web.response.ResponseCommon;
import com.Player.web.websocket.ClientCore;
import com.eyeview.R;
import com.garlatia.entity.Show;
import com.garlatia.ui.component.ProgressMessageDialog;

/**
 * Creates an account on the cloud server. On success the login screen (request 1) gets the new
 * user name back as "name".
 */
@SuppressLint("HandlerLeak")
public class AcRegister extends Activity implements View.OnClickListener {
    private EditText userEdit, passwordEdit, againEdit, emailEdit, phoneEdit;
    private ProgressMessageDialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_register);
        userEdit = findViewById(R.id.et_user);
        passwordEdit = findViewById(R.id.et_password);
        againEdit = findViewById(R.id.et_password_again);
        emailEdit = findViewById(R.id.et_email);
        phoneEdit = findViewById(R.id.et_phone);
        findViewById(R.id.back_btn).setOnClickListener(this);
        findViewById(R.id.btn_register).setOnClickListener(this);
        loadingDialog = new ProgressMessageDialog(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_btn:
                finish();
                break;
            case R.id.btn_register:
                register();
                break;
        }
    }

    void register() {
        // Declared final so the reply handler can put it in the result.
        final String user = userEdit.getText().toString().trim();
        // The password is not trimmed, so spaces count, and the confirmation is compared exactly
        // as typed.
        String password = passwordEdit.getText().toString();
        // The checks run in order and stop at the first failure: empty name, then empty password,
        // then mismatch.
        if (TextUtils.isEmpty(user)) {
            Show.toast(this, R.string.enter_user_name);
            return;
        }
        if (TextUtils.isEmpty(password)) {
            Show.toast(this, R.string.enter_password);
            return;
        }
        if (!password.equals(againEdit.getText().toString())) {
            Show.toast(this, R.string.different_password);
            return;
        }
        loadingDialog.show();
        // Email and phone are trimmed and sent even when empty; neither is checked.
        ClientCore.getInstance().registerUser(user, password, emailEdit.getText().toString().trim(),
                phoneEdit.getText().toString().trim(), new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        loadingDialog.dismiss();
                        ResponseCommon rc = (ResponseCommon) msg.obj;
                        // A missing response or header counts as a failure. 409 shows the
                        // user-exists message, and any other code shows the server failure text.
                        if (rc != null && rc.h != null && rc.h.e == 200) {
                            Show.toast(AcRegister.this, R.string.misc_register_ok);
                            setResult(RESULT_OK, new Intent().putExtra("name", user));
                            finish();
                        } else if (rc != null && rc.h != null && rc.h.e == 409) {
                            Show.toast(AcRegister.this, R.string.misc_user_exists);
                        } else {
                            Show.toast(AcRegister.this, R.string.server_fail);
                        }
                    }
                });
    }
}
