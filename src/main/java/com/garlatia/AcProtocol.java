package com.garlatia;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.eyeview.R;

/**
 * The user agreement and privacy policy (from the login screen's privacy dialog and the About screen).
 */
public class AcProtocol extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_protocol);
        findViewById(R.id.back_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
