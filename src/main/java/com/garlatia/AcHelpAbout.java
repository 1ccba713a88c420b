/*
 * Shows the about layout; the only behaviour is the back button, which calls finish().
 */
package com.garlatia;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.eyeview.R;

/**
 * About the software: its name and what it does.
 */
public class AcHelpAbout extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_help_about);
        // Nothing is returned to the caller when this screen closes.
        findViewById(R.id.back_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
