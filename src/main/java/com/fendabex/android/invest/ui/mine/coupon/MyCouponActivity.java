/*
 * Hosts three coupon lists as ViewPager pages tied to a TabLayout. Tab order is unused, used,
 * expired, and the pages are CouponsFragment instances with status ids 1, 2 and 3. The index of
 * each title matches the index of its fragment.
 */
package com.fendabex.android.invest.ui.mine.coupon;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;

import com.fendabex.android.invest.R;
import com.fendabex.android.invest.ui.common.adapter.UniversalFragmentPagerAdapter;
import com.fendabex.android.invest.ui.common.base.activity.BaseActivity;
import com.fendabex.android.invest.ui.common.base.fragment.BaseFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * @ClassName: MyCouponActivity
 * @Description: 我的优惠券界面
 */

public class MyCouponActivity extends BaseActivity {
    private TabLayout    tabLayout;
    private ViewPager    viewPager;
    private List<BaseFragment> fragments;
    private String[]           tabTitles;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
    }

    private void initViews() {
        showBackNavigation();
        setCenterTitle(getString(R.string.my_coupon));

        setRootBackgroundColor(getResColor(R.color.root_bg_gray_f8));
        setFocusableOnTouch(true);

        tabLayout = (TabLayout) findViewById(R.id.tab_layout);
        viewPager = (ViewPager) findViewById(R.id.view_pager);

        tabTitles = new String[] { getString(R.string.unused),
                getString(R.string.used),
                getString(R.string.expired) };
        // With three titles the limit is 2, so every tab's fragment stays alive while swiping.
        // CouponsFragment's visibility check in onResume keeps the hidden tabs from reloading.
        viewPager.setOffscreenPageLimit(tabTitles.length - 1);
        fragments = new ArrayList<>(3);
        // Status ids are added in the same order as tabTitles, so page i shows the status named by
        // title i.
        fragments.add(CouponsFragment.newInstance(1));
        fragments.add(CouponsFragment.newInstance(2));
        fragments.add(CouponsFragment.newInstance(3));

        viewPager.setAdapter(new UniversalFragmentPagerAdapter(getSupportFragmentManager(), fragments, tabTitles));
        tabLayout.setupWithViewPager(viewPager);
    }

    @Override
    protected int getLayoutId() {
        // The layout must contain the tab_layout and view_pager ids that initViews looks up.
        return R.layout.tab_activity_layout;
    }
}
