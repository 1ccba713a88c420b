/*
 * Account settings screen with two switches and two links. Each switch is stored as an int, 1 for
 * on and 0 for off. The auto-login switch is kept in a preferences file named after this class.
 * The memory switch is kept in a file named per user. onCreate restores both switches before it
 * attaches their listeners, so the restore does not write anything back. The storage permission is
 * requested each time the memory switch is clicked, through RxPermissions wrapped around that
 * view's click stream.
 */
package com.garlatia;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ToggleButton;

import com.tbruyelle.rxpermissions2.RxPermissions;
import com.eyeview.R;
import com.jakewharton.rxbinding2.view.RxView;
import com.garlatia.entity.Show;
import com.garlatia.utils.AppConfig;

import io.reactivex.functions.Consumer;

public class AcAccountManage extends Activity implements View.OnClickListener {
    private AppMain appMain;
    private SharedPreferences.Editor autoEditor;
    private int autoLoginState;
    SharedPreferences appPrefs;
    SharedPreferences memoryPrefs;
    private SharedPreferences.Editor memoryEditor;
    private int memoryState;
    public static final String AUTO_KEY = "auto";
    public static final String MEMORY_KEY = "memory";
    ToggleButton autoLoginToggle;
    ToggleButton memoryToggle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must be assigned before checkStoragePermission runs, because that method casts this
        // static field back to an Activity to build RxPermissions.
        activityContext=this;
        setContentView(R.layout.ac_account_manage);
        appMain = (AppMain) getApplicationContext();
         autoLoginToggle = findViewById(R.id.auto_login);
         memoryToggle = findViewById(R.id.ismemory);
        findViewById(R.id.rl_changepassword).setOnClickListener(this);
        findViewById(R.id.rl_showuserinfo).setOnClickListener(this);
        appPrefs = getSharedPreferences(AcAccountManage.class.getSimpleName(), Activity.MODE_PRIVATE);
        // The file name joins the key with the current user name, so each user gets a separate
        // memory flag; for example, user "user01" reads and writes the file "memoryuser01".
        // getUserInfo() must already be set when this screen opens.
        memoryPrefs = getSharedPreferences(MEMORY_KEY + appMain.getUserInfo().getUserName(), Activity.MODE_PRIVATE);
        autoEditor = appPrefs.edit();
        memoryEditor = memoryPrefs.edit();
        // A missing key reads as 0, so auto-login starts off until it is turned on once.
        autoLoginState = appPrefs.getInt(AUTO_KEY, 0);
        if (autoLoginState == 1) {
            autoLoginToggle.setChecked(true);
        } else {
            autoLoginToggle.setChecked(false);
        }
        // Nothing is requested yet; this only subscribes to clicks on the memory switch, and each
        // later click triggers the permission check.
        checkStoragePermission(memoryToggle, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        memoryState = memoryPrefs.getInt(MEMORY_KEY, 0);
        // The switches are set here, before their listeners exist below, so restoring the saved
        // state does not fire onCheckedChanged and commit the same value again.
        if (memoryState == 1) {
            memoryToggle.setChecked(true);
        } else {
            memoryToggle.setChecked(false);
        }
        findViewById(R.id.back_btn).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        autoLoginToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    autoEditor.putInt(AUTO_KEY, 1);
                    // Auto-login signs in with the remembered password, so it is kept from now on.
                    AppConfig.rememberPassword = true;
                    // Runs only after rememberPassword is set to true; turning auto-login off
                    // leaves rememberPassword and the login file as they are.
                    AcLogin.saveLoginFile();
                } else {
                    autoEditor.putInt(AUTO_KEY, 0);
                }
                // commit() writes synchronously on the UI thread, and one commit serves both
                // branches.
                autoEditor.commit();
            }
        });
        memoryToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    memoryEditor.putInt(MEMORY_KEY, 1);
                } else {
                    memoryEditor.putInt(MEMORY_KEY, 0);
                }
                memoryEditor.commit();
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Only the two rows registered in onCreate use this listener, so any other id falls
        // through and does nothing.
        switch (v.getId()) {
            case R.id.rl_changepassword:
                startActivity(new Intent(this, AcChangPassword.class));
                break;
            case R.id.rl_showuserinfo:
                startActivity(new Intent(this, AcShowCountInformation.class));
                break;
        }
    }

    @SuppressLint("CheckResult")
    private void checkStoragePermission(View view, String permission) {
        RxPermissions permissionRequest=new RxPermissions((Activity)AcAccountManage.activityContext);
        // ensure() turns each click into a request for the permission and emits true only when it
        // is granted.
        RxView.clicks(view).compose(permissionRequest.ensure(permission)).subscribe(new Consumer<Boolean>() {
            @Override
            public void accept(Boolean granted) {
                Log.e("PermissionResult","{accept}granted="+granted);
                // Either outcome leaves the switch and its saved value unchanged; a refusal only
                // shows a toast.
                if(granted){
                    Log.d("PermissionResult","已经获取STORAGE权限");

                }else {
                    Show.toast(getApplicationContext(), R.string.permission_storage_note_2);
                    Log.d("PermissionResult", "2131558787");
                }
            }
        });
    }

    /**
     * Static, so it holds the most recently created instance of this screen.
     */
    public static Context activityContext;

}
