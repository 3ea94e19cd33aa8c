/*
 * Base for ViewPager adapters whose pages are plain Views built from a list of page models.
 * instantiateItem asks the subclass's createView for a new View for the page at that position,
 * adds it to the container and returns the View itself as the page key. isViewFromObject then
 * matches that key by identity, and destroyItem removes it.
 */
package com.fendabex.android.invest.ui.common.adapter;

import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.fendabex.android.invest.ui.common.base.activity.BaseActivity;

import java.util.ArrayList;
import java.util.List;

public abstract class BasePagerAdapter<P> extends PagerAdapter {
    private BaseActivity activity;
    private List<P> pages;

    public BasePagerAdapter(BaseActivity activity) {
        this.activity = activity;
        pages = new ArrayList<>();
    }

    @Override
    public int getCount() {
        return pages.size();
    }

    /**
     * 设置page
     *
     * @param pages the page list
     */
    public void setPages(List<P> pages) {
        // Copies into the adapter's own list, so later changes to the caller's list do not leak
        // in. It does not call notifyDataSetChanged.
        this.pages.clear();
        this.pages.addAll(pages);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = createView(pages.get(position));
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    public BaseActivity getActivity() {
        return activity;
    }

    @NonNull
    public abstract View createView(@NonNull P page);

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }


}
