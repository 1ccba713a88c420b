package com.garlatia;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Window;

import com.garlatia.fragment.ImageListFragment;

/**
 * The More tab's images row: the pictures and videos of the snapshot folder (ImageListFragment)
 * on a screen of their own.
 */
public class AcImageList extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(android.R.id.content, new ImageListFragment()).commit();
        }
    }
}
