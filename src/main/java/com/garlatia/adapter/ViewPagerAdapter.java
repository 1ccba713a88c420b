/*
 * Pages a ViewPager through a fixed array of prebuilt views. instantiateItem adds the view at a
 * position to the pager and returns that same view as the page key, isViewFromObject matches by
 * identity, and destroyItem removes it again.
 */
package com.garlatia.adapter;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

public class ViewPagerAdapter extends PagerAdapter {
    private View[] pages;

    public ViewPagerAdapter(View[] views) {
        this.pages = views;
    }
    @Override
    public int getCount() {
        return pages.length;
    }
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ((ViewPager) container).addView(pages[position]);
        return pages[position];
    }
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        ((ViewPager) container).removeView(pages[position]);
    }
    @Override
    public int getItemPosition(Object object) {
        // The inherited result is POSITION_UNCHANGED, so notifyDataSetChanged keeps existing pages
        // in place.
        return super.getItemPosition(object);
    }
    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
