// Stand-in for the SlidingMenu library's SlidingFragmentActivity (com.slidingmenu.lib.app), which
// no registry serves: a FragmentActivity whose content and behind (menu) views sit in a SlidingMenu.
package com.slidingmenu.lib.app;

import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.slidingmenu.lib.SlidingMenu;

public class SlidingFragmentActivity extends FragmentActivity {

    private SlidingMenu slidingMenu;

    public SlidingMenu getSlidingMenu() {
        if (slidingMenu == null) {
            slidingMenu = new SlidingMenu(this);
            super.setContentView(slidingMenu);
        }
        return slidingMenu;
    }

    @Override
    public void setContentView(int layoutResID) {
        setContentView(getLayoutInflater().inflate(layoutResID, null));
    }

    @Override
    public void setContentView(View view) {
        getSlidingMenu().setContent(view);
    }

    public void setBehindContentView(View view) {
        getSlidingMenu().setMenu(view);
    }

    public void showContent() {
        getSlidingMenu().showContent();
    }
}
