package com.garlatia;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

/**
 * Message centre screen for the Events row of AcModifyDevice: hosts AlarmSyncCallbacks, the page
 * AcMain shows as a fragment, without its sliding menu.
 */
public class AcMessageCenter extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(android.R.id.content, new AlarmSyncCallbacks()).commit();
        }
    }
}
