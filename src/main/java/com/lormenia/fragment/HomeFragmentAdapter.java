/*
 * Feeds a fixed list of fragments to a ViewPager, one page per entry in list order.
 */
package com.lormenia.fragment;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * 首页ViewPager适配器: one page per fragment of the list.
 */
public class HomeFragmentAdapter extends FragmentPagerAdapter {
    /**
     * Held by reference; its size is the page count and pages are fetched by position.
     */
    private List<Fragment> list;

    public HomeFragmentAdapter(FragmentManager fm, List<Fragment> list) {
        super(fm);
        this.list = list;
    }

    @Override
    public Fragment getItem(int position) {
        return list.get(position);
    }

    @Override
    public int getCount() {
        return list.size();
    }
}
