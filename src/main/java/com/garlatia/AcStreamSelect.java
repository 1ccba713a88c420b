package com.garlatia;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.eyeview.R;

public class AcStreamSelect extends Activity {

    private int streamType;
    CheckBox ckMain, ckSub;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_stream_select);

        ckMain = findViewById(R.id.ck_main);
        ckSub = findViewById(R.id.ck_sub);
        // Defaults to 1, so a caller that sends no extra sees the sub stream selected.
        streamType = getIntent().getIntExtra("stream", 1);
        if (streamType == 1) {
            ckSub.setChecked(true);
            ckMain.setChecked(false);
        } else {
            ckSub.setChecked(false);
            ckMain.setChecked(true);
        }

        findViewById(R.id.back_btn).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // The listeners are attached only after the initial state is set, so setting that state
        // does not trigger returnResult and close the screen at once.
        ckSub.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    // Unchecking the other box fires its listener with isChecked false, which it
                    // ignores, so only one result is sent.
                    ckMain.setChecked(false);
                    returnResult(1);
                }
            }
        });

        ckMain.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    ckSub.setChecked(false);
                    returnResult(0);
                }
            }
        });
    }

    /**
     * Leaving with the back button sends no result, so the caller gets RESULT_CANCELED.
     */
    void returnResult(int type) {
        Intent data = new Intent();
        data.putExtra("stream", type);
        setResult(RESULT_OK, data);
        finish();
    }
}
