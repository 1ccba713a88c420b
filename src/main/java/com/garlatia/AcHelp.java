package com.garlatia;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.eyeview.R;

/**
 * Usage tips page: how to add devices, watch live and recorded video and get alarms.
 */
public class AcHelp extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_help);
        findViewById(R.id.back_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
