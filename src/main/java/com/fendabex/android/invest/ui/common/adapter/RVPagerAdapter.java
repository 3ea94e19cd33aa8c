/*
 * Pages a fixed list of SwipedRefreshRecyclerView instances in a ViewPager, with one title per
 * page. The views are kept and reused across instantiate and destroy cycles rather than recreated,
 * and each view is its own page key.
 */
package com.fendabex.android.invest.ui.common.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import com.fendabex.android.invest.ui.common.widget.refresh.SwipedRefreshRecyclerView;

import java.util.List;

public class RVPagerAdapter extends PagerAdapter {

    List<SwipedRefreshRecyclerView> views;
    String[] titles;

    public RVPagerAdapter(List<SwipedRefreshRecyclerView> views,String[] titles) {
        this.views = views;
        this.titles = titles;
    }

    @Override
    public int getCount() {
        return views.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView(views.get(position));
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
    	SwipedRefreshRecyclerView view = views.get(position);
        ViewParent parent = view.getParent();
        // A View can have only one parent and addView throws if it already has one, so a view
        // still attached elsewhere is detached first.
        if (parent != null){
        	ViewGroup group = (ViewGroup) parent;
        	group.removeView(view);
        }
        container.addView(view);
        return view;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // titles must have at least as many entries as views.
        return titles[position];
    }
}
