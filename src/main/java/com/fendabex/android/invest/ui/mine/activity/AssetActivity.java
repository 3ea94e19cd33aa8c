/*
 * Hosts two tabbed pages, AssetFragment and EarnFragment, in a ViewPager tied to a TabLayout. A
 * right toolbar button opens TradeRecordActivity. onCreate calls onLoadError, which builds the
 * titles and fragments in matching order and hands both to UniversalFragmentPagerAdapter. A
 * boolean intent extra can open the second page directly.
 */
package com.fendabex.android.invest.ui.mine.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.fendabex.android.invest.R;
import com.fendabex.android.invest.ui.common.adapter.UniversalFragmentPagerAdapter;
import com.fendabex.android.invest.ui.common.base.activity.BaseActivity;
import com.fendabex.android.invest.ui.common.util.IntentHelper;
import com.fendabex.android.invest.ui.mine.fragment.AssetFragment;
import com.fendabex.android.invest.ui.mine.fragment.EarnFragment;

import java.util.ArrayList;
import java.util.List;

public class AssetActivity extends BaseActivity implements View.OnClickListener{

    private TabLayout tabLayout;
    private ViewPager viewPager;
    private String[] titles;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        onLoadError();
    }

    private void onLoadError() {
        setCenterTitle(getResources().getString(R.string.asset_mine));
        showBackNavigation();
        setRightButton(getResources().getString(R.string.trade_record), this);
        tabLayout = findViewById(R.id.tab_layout);
        viewPager = findViewById(R.id.view_pager);
        // Titles line up by index with the fragments list below: index 0 is AssetFragment and
        // index 1 is EarnFragment.
        titles = new String [] {
                getResources().getString(R.string.asset_detail),
                        getResources().getString(R.string.asset_my_invest)
        };
        List<Fragment> fragments = new ArrayList<>();
        fragments.add(AssetFragment.newInstance());
        fragments.add(EarnFragment.newInstance());


        // With only two pages, a limit of 1 keeps the other page alive whichever one is showing.
        viewPager.setOffscreenPageLimit(1);
        viewPager.setAdapter(new UniversalFragmentPagerAdapter(getSupportFragmentManager(), fragments, titles));
        // Passing false stops the TabLayout from rebuilding its tabs on adapter changes. The
        // adapter here is set once, before this call.
        tabLayout.setupWithViewPager(viewPager, false);

        if(getIntent() != null){
            // When the extra named by IntentHelper.getBoolIdName is true the pager opens on
            // EarnFragment; otherwise it stays on page 0.
            if(getIntent().getBooleanExtra(IntentHelper.getBoolIdName(), false)){
                viewPager.setCurrentItem(1);
            }
        }
    }

    @Override
    public void onClick(View view) {
        // Only the right button uses this listener, so every click opens the trade record screen
        // with a side slide.
        Intent intent = new Intent(this, TradeRecordActivity.class);
        this.startActivityWithTransition(TransitionType.SLIDE_SIDE, intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.tab_activity_layout;
    }

}
