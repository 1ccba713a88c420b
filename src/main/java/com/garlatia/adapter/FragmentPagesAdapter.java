/*
 * Feeds a ViewPager fragments from a supplied list by index, with the page count equal to the list
 * size; FragmentPagerAdapter keeps each fragment once created and calls getItem only for pages it
 * has not built yet.
 */
package com.garlatia.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;

public class FragmentPagesAdapter extends FragmentPagerAdapter {
private ArrayList<Fragment> fragments;
	public FragmentPagesAdapter(FragmentManager fm) {
		super(fm);
	}
	public FragmentPagesAdapter(FragmentManager fm,ArrayList<Fragment> fragments){
		super(fm);
		this.fragments = fragments;
	}
	@Override
	public Fragment getItem(int index) {

		return fragments.get(index);
	}

	@Override
	public int getCount() {
		
		return fragments.size();
	}
	
}
