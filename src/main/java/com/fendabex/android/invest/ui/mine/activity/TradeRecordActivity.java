/*
 * Shows trade records in three swipeable tabs, each a TradeRecordFragment built with its own type
 * code. They are joined to a TabLayout through a pager adapter that is given the tab titles as
 * well.
 */
package com.fendabex.android.invest.ui.mine.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;

import com.fendabex.android.invest.R;
import com.fendabex.android.invest.ui.common.adapter.UniversalFragmentPagerAdapter;
import com.fendabex.android.invest.ui.common.base.activity.BaseActivity;
import com.fendabex.android.invest.ui.mine.fragment.TradeRecordFragment;

import java.util.ArrayList;
import java.util.List;

public class TradeRecordActivity extends BaseActivity {

    private TabLayout tabLayout;
    private ViewPager viewPager;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
    }

    private void initView() {
        setRootBackgroundColor(ContextCompat.getColor(this, R.color.root_bg_gray_f8));

        setCenterTitle(getString(R.string.trade_record));

        showBackNavigation();

        tabLayout = findViewById(R.id.tab_layout);
        viewPager = findViewById(R.id.view_pager);

        // Titles and fragments are paired by position: All uses code 0, the jx_bank tab uses code
        // 3 and Others uses code 2, so both lists must be reordered together.
        String[] titles = new String[]{getString(R.string.all), getString(R.string.jx_bank), getString(R.string.others)};
        List<Fragment> fragments = new ArrayList<>();
        fragments.add(TradeRecordFragment.newInstance(0));
        fragments.add(TradeRecordFragment.newInstance(3));
        fragments.add(TradeRecordFragment.newInstance(2));
        // Keeps one page on each side of the current one alive, so the middle tab holds both
        // neighbours in memory.
        viewPager.setOffscreenPageLimit(1);
        UniversalFragmentPagerAdapter pagerAdapter = new UniversalFragmentPagerAdapter(
                getSupportFragmentManager(), fragments, titles
        );
        viewPager.setAdapter(pagerAdapter);

        // false means the tabs are not rebuilt when the adapter's data set changes.
        tabLayout.setupWithViewPager(viewPager, false);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.tab_activity_layout;
    }
}
