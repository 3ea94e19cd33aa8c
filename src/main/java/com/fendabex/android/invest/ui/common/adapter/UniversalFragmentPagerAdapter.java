/*
 * Serves a given list of fragments to a ViewPager, optionally with page titles; getItem returns
 * the fragment at the position and the count is the list size.
 */
package com.fendabex.android.invest.ui.common.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * 通用的 FragmentPagerAdapter
 */
public class UniversalFragmentPagerAdapter extends FragmentPagerAdapter {

    private List<? extends Fragment> fragments;

    private String[] titles;

    public UniversalFragmentPagerAdapter(final FragmentManager fm, List<? extends Fragment> fragments) {
        super(fm);
        this.fragments = fragments;
    }

    public UniversalFragmentPagerAdapter(final FragmentManager fm, List<? extends Fragment> fragments,String[] titles) {
        super(fm);
        this.fragments = fragments;
        this.titles = titles;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Without titles it falls back to PagerAdapter's default, which gives no title. With
        // titles, the array must cover every position.
        if (titles != null) {
            return titles[position];
        }
        return super.getPageTitle(position);
    }
}
