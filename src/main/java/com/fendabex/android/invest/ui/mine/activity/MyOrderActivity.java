/*
 * Shows the user's orders on two pager pages, invested and transferred, each a TabFragment holding
 * three OrdersFragment lists titled all, unpaid and paid. The radio group and the ViewPager are
 * kept in step in both directions: checking a button moves the pager, and selecting a page checks
 * the matching button and recolours every label. initPager builds both tabs, installs both
 * listeners and sets the adapter before initView checks the first button.
 */
package com.fendabex.android.invest.ui.mine.activity;

import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.fendabex.android.invest.R;
import com.fendabex.android.invest.ui.common.adapter.UniversalFragmentPagerAdapter;
import com.fendabex.android.invest.ui.common.base.activity.BaseActivity;
import com.fendabex.android.invest.ui.mine.fragment.OrdersFragment;
import com.fendabex.android.invest.ui.mine.fragment.TabFragment;

import java.util.ArrayList;
import java.util.List;

public class MyOrderActivity extends BaseActivity {

    private RadioGroup tabGroup;

    private ViewPager viewPager;

    private TabFragment investedTab;
    private TabFragment transferredTab;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initView();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.my_order_layout;
    }

    private void initView() {
        showBackNavigation();

        // Both views must be found before initPager runs, since it attaches listeners to them and
        // sets the pager's adapter.
        tabGroup = (RadioGroup) findViewById(R.id.order_radio_group);
        viewPager = (ViewPager) findViewById(R.id.view_pager);

        // Listeners and adapter are installed first, so checking the invested button just below
        // reaches the checked-change listener and moves the pager to page 0.
        initPager();
        RadioButton tagFirst = (RadioButton) tabGroup.findViewById(R.id.r_btn_invested);
        tagFirst.setChecked(true);
    }

    private void initPager() {
        createInvestedTab();
        createTransferredTab();

        // The order of this list fixes the page positions, 0 for invested and 1 for transferred,
        // which both listeners depend on.
        List fragments = new ArrayList<>();
        fragments.add(investedTab);
        fragments.add(transferredTab);

        tabGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
                if (viewPager == null) {
                    return;
                }
                // Only the two known button ids move the pager; any other checked id is ignored.
                switch (checkedId) {
                    case R.id.r_btn_invested:
                        viewPager.setCurrentItem(0);
                        break;
                    case R.id.r_btn_transferred:
                        viewPager.setCurrentItem(1);
                        break;
                }
            }
        });

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                if (tabGroup == null) {
                    return;
                }
                // The child index doubles as the page index, so the buttons must sit in the layout
                // in the same order as the pages; a child that is not a RadioButton still uses up
                // an index.
                for (int i = 0; i < tabGroup.getChildCount(); i++) {
                    View view = tabGroup.getChildAt(i);
                    if (view != null && view instanceof RadioButton) {
                        RadioButton radioButton = (RadioButton) view;
                        if (i == position) {
                            radioButton.setTextColor(ContextCompat.getColor(MyOrderActivity.this,
                                    R.color.primary_text_color_gray_4a));
                            // Checking the button again fires the checked-change listener, which
                            // sets the pager to the page it is already on.
                            radioButton.setChecked(true);
                        } else {
                            radioButton.setTextColor(ContextCompat.getColor(MyOrderActivity.this,
                                    R.color.dark_hint_color_gray_9b));
                        }

                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // A limit of 1 keeps one neighbouring page alive; with only two pages both stay in memory.
        viewPager.setOffscreenPageLimit(1);
        viewPager.setAdapter(new UniversalFragmentPagerAdapter(getSupportFragmentManager(), fragments));
        viewPager.setCurrentItem(0);
    }

    private void createInvestedTab() {
        List fragments = new ArrayList<>();
        // Here the first argument is always 0 and the second goes 0, 1, 2 in the same order as the
        // all, unpaid and paid titles below.
        OrdersFragment allFrag = OrdersFragment.newInstance(0, 0);
        OrdersFragment unpaidFrag = OrdersFragment.newInstance(0, 1);
        OrdersFragment paidFrag = OrdersFragment.newInstance(0, 2);
        fragments.add(allFrag);
        fragments.add(unpaidFrag);
        fragments.add(paidFrag);

        List<String> titles = new ArrayList<>();
        titles.add(getString(R.string.all));
        titles.add(getString(R.string.unpaid));
        titles.add(getString(R.string.paid));

        // Titles go in as an array in the same order as the fragment list, so each label lines up
        // with its list.
        investedTab = TabFragment.newInstance(fragments, titles.toArray(new String[titles.size()]));
    }

    private void createTransferredTab() {
        List fragments = new ArrayList<>();
        // Same three lists as the invested tab, differing only in the first argument, which here
        // is 1.
        OrdersFragment allFrag = OrdersFragment.newInstance(1, 0);
        OrdersFragment unpaidFrag = OrdersFragment.newInstance(1, 1);
        OrdersFragment paidFrag = OrdersFragment.newInstance(1, 2);
        fragments.add(allFrag);
        fragments.add(unpaidFrag);
        fragments.add(paidFrag);

        List<String> titles = new ArrayList<>();
        titles.add(getString(R.string.all));
        titles.add(getString(R.string.unpaid));
        titles.add(getString(R.string.paid));

        transferredTab = TabFragment.newInstance(fragments, titles.toArray(new String[titles.size()]));
    }
}
