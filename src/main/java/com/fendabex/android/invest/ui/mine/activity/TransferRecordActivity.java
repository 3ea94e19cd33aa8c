/*
 * Shows transfer-out records in four swipeable tabs, each a TransferRecordFragment with its own
 * status code. They are linked to a TabLayout through a pager adapter that takes the titles too.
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
import com.fendabex.android.invest.ui.mine.fragment.TransferRecordFragment;

import java.util.ArrayList;
import java.util.List;

public class TransferRecordActivity extends BaseActivity {

    private TabLayout tabLayout;
    private ViewPager viewPager;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
    }

    private void initView() {
        setRootBackgroundColor(ContextCompat.getColor(this, R.color.root_bg_gray_f8));

        setCenterTitle(getString(R.string.transfer_out_record));

        showBackNavigation();

        tabLayout = findViewById(R.id.tab_layout);
        viewPager = findViewById(R.id.view_pager);

        // The titles line up by index with the fragments below: All is 0, transferring is 1, ended
        // is 2 and canceled is 3, so changing one list means changing the other.
        String[] titles = new String[]{
                getString(R.string.all),
                getString(R.string.transferring),
                getString(R.string.ended),
                getString(R.string.canceled)
        };
        List<Fragment> fragments = new ArrayList<>();
        fragments.add(TransferRecordFragment.newInstance(0));
        fragments.add(TransferRecordFragment.newInstance(1));
        fragments.add(TransferRecordFragment.newInstance(2));
        fragments.add(TransferRecordFragment.newInstance(3));
        // Keeps the current page plus one neighbour on each side; a page further away may be torn
        // down and reloaded when it is revisited.
        viewPager.setOffscreenPageLimit(1);
        UniversalFragmentPagerAdapter pagerAdapter = new UniversalFragmentPagerAdapter(
                getSupportFragmentManager(), fragments, titles
        );
        viewPager.setAdapter(pagerAdapter);

        // Tabs take their titles from the pager adapter and are not repopulated if its data set
        // changes.
        tabLayout.setupWithViewPager(viewPager, false);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.tab_activity_layout;
    }
}
