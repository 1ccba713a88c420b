package com.garlatia;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.eyeview.R;
import com.garlatia.adapter.TabPagerAdapter;
import com.garlatia.fragment.AlarmEventFragment;
import com.garlatia.fragment.SystemEventFragment;
import com.slidingmenu.lib.SlidingMenu;

import java.util.ArrayList;

/**
 * 消息中心: the alarm-message page (pull to refresh, tap to mark read, long press to delete) and
 * the system-message page, in a pager. The title bar opens the menu and deletes all alarms.
 */
public class AlarmSyncCallbacks extends Fragment implements View.OnClickListener {

    private SlidingMenu slidingMenu;
    private ViewPager viewPager;
    private AlarmEventFragment alarmEventFragment;
    private SystemEventFragment systemEventFragment;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fg_message_center, container, false);
        if (slidingMenu != null) {
            rootView.findViewById(R.id.menu_btn).setOnClickListener(this);
        } else {
            rootView.findViewById(R.id.menu_btn).setVisibility(View.GONE);
        }
        rootView.findViewById(R.id.btn_delete_all).setOnClickListener(this);
        rootView.findViewById(R.id.btn_alarm_messages).setOnClickListener(this);
        rootView.findViewById(R.id.btn_system_messages).setOnClickListener(this);

        if (alarmEventFragment == null) {
            alarmEventFragment = new AlarmEventFragment();
            systemEventFragment = new SystemEventFragment();
        }
        ArrayList<Fragment> pages = new ArrayList<Fragment>();
        pages.add(alarmEventFragment);
        pages.add(systemEventFragment);
        viewPager = rootView.findViewById(R.id.vp_messages);
        viewPager.setAdapter(new TabPagerAdapter(getChildFragmentManager(), pages));
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                if (position == 0) {
                    alarmEventFragment.refreshList();
                }
            }
        });
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Shows the alarms already loaded; a pull on the list loads them again from the server.
        alarmEventFragment.refreshList();
    }

    public void setSlidingMenu(SlidingMenu slidingMenu) {
        this.slidingMenu = slidingMenu;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.menu_btn:
                slidingMenu.toggle();
                break;
            case R.id.btn_delete_all:
                viewPager.setCurrentItem(0);
                // An empty id asks to delete every alarm.
                alarmEventFragment.showDeleteDialog("");
                break;
            case R.id.btn_alarm_messages:
                viewPager.setCurrentItem(0);
                break;
            case R.id.btn_system_messages:
                viewPager.setCurrentItem(1);
                break;
        }
    }

    /**
     * Gets the message and unread alarm counts after an alarm list load.
     */
    public interface AlarmCountListener {
        void onCountChanged(int msg, int alarm);
    }
}
