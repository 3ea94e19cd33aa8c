package com.fendabex.android.invest.ui.common.presenter.tab;

import android.support.annotation.NonNull;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;

import com.fendabex.android.invest.ui.common.base.activity.BaseActivity;

/**
 * Presenter Layer.
 */
public interface TabPresenter {

    /**
     * Initial tab pages.
     *
     * @param viewPager view pager
     * @param tabLayout tab layout
     * @param activity  activity
     */
    void setupWithPager(ViewPager viewPager, TabLayout tabLayout, BaseActivity activity, boolean isIdentity);

    /**
     * Load sub tab content.
     *
     * @param position position
     */
    void loadTabContent(int position);

    /**
     * Set tab contents.
     *
     * @param term    term tab content
     * @param term180 term180 tab content
     * @param term540 term540 tab content
     * @param dynamic dynamic tab content
     */
    void setTitles(String term, String term180, String term540, String dynamic);

    /**
     * Add tab selected listener
     *
     * @param onTabSelectedListener listener
     */
    void addOnTabSelectedListener(@NonNull TabLayout.OnTabSelectedListener onTabSelectedListener);
}
