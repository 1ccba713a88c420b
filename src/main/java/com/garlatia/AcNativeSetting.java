package com.garlatia;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.garlatia.fragment.NativeSettingFragment;

/**
 * Local settings screen: hosts NativeSettingFragment (PTZ step, do-not-disturb, alarm voice,
 * screen scale). It also holds two settings the players read: the stream head type (pref
 * "head_type", loaded by AcLogo and AcLogin; 2 switches the stream parser's head type) and the
 * fluent mode (pref "fluent", loaded by PlayFragment).
 */
public class AcNativeSetting extends FragmentActivity {
    public static int headType = 1;
    public static int fluentMode = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(android.R.id.content, new NativeSettingFragment()).commit();
        }
    }
}
