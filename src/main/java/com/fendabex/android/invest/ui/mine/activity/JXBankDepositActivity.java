/*
 * Shows the deposit screen as a two-page ViewPager with tabs, and builds the tabs only after the
 * first successful payment-info request. onCreate does the one-time toolbar and view setup, and
 * every onResume fetches payment info again. The firstLoad flag chooses the path for each success:
 * the first one creates both fragments from the model, attaches the adapter and styles the tabs.
 * Later successes push the new data into whichever fragment reports itself visible. Any failed
 * request closes the activity, and selectTab lets other code switch pages.
 */
package com.fendabex.android.invest.ui.mine.activity;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fendabex.android.invest.R;
import com.fendabex.android.invest.api.PaymentApi;
import com.fendabex.android.invest.network.rx.callback.ErrorCallback;
import com.fendabex.android.invest.network.rx.callback.SuccessCallback;
import com.fendabex.android.invest.util.DensityUtils;
import com.fendabex.android.invest.util.DrawableTintUtils;
import com.fendabex.android.invest.util.StringUtils;
import com.fendabex.android.invest.model.ThirdPartyPaymentModel;
import com.fendabex.android.invest.ui.common.adapter.UniversalFragmentPagerAdapter;
import com.fendabex.android.invest.ui.common.base.activity.BaseActivity;
import com.fendabex.android.invest.ui.common.base.fragment.BaseFragment;
import com.fendabex.android.invest.ui.mine.fragment.JXBankQuickDepositFragment;
import com.fendabex.android.invest.ui.mine.fragment.JXBankTransferFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * 第一次加载成功后才展示Tab
 */
public class JXBankDepositActivity extends BaseActivity {
    private TabLayout tabLayout;
    private ViewPager viewPager;

    /**
     * Created once in setupTabs and null until the first successful load, which is why
     * updateFragments checks it before iterating.
     */
    private List<BaseFragment> fragments;
    /**
     * Tab labels in page order. The selection listener also uses them to tell tabs apart by their
     * text, so index 0 must stay the transfer page and index 1 the quick-deposit page.
     */
    private String[] tabTitles;
    /**
     * True until the first successful response. After that, each resume refreshes the existing
     * fragments instead of rebuilding the adapter and tabs.
     */
    private boolean firstLoad = true;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // onLoadError performs only the one-time view setup here. It must run before onResume,
        // because the request callbacks use tabLayout, viewPager and tabTitles.
        onLoadError();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, including the first one after onCreate, so coming back from
        // another screen refetches the payment data.
        loadPaymentData();
    }

    private void onLoadError() {
        showBackNavigation();
        setCenterTitle(getString(R.string.account_deposit));
        setRootBackgroundColor(getResColor(R.color.root_bg_gray_f8));
        setFocusableOnTouch(true);

        tabLayout = (TabLayout) findViewById(R.id.tab_layout);
        viewPager = (ViewPager) findViewById(R.id.view_pager);
        tabTitles = new String[]{getString(R.string.bank_transfer), getString(R.string.quick_recharge)};
        viewPager.setOffscreenPageLimit(3);
    }

    private void loadPaymentData() {
        PaymentApi.getService()
                .getDepositInfo(32)
                .subscribe(this, true, new SuccessCallback<ThirdPartyPaymentModel>() {
                    @Override
                    public void onSuccess(ThirdPartyPaymentModel model) {
                        if (firstLoad) {
                            // The flag is cleared only after setupTabs finishes. A failed first
                            // request therefore never reaches the refresh branch, because the
                            // error callback finishes the activity.
                            setupTabs(model);
                            firstLoad = false;
                        } else {
                            updateFragments(model);
                        }
                    }
                }, new ErrorCallback<Throwable>() {
                    @Override
                    public void onError(Throwable e, int code) {
                        super.onError(e, code);
                        // After the shared error handling, the activity closes. This applies both
                        // to a failed first load, where no tabs were ever shown, and to a failed
                        // refresh.
                        finish();
                    }
                });
    }

    private void setupTabs(ThirdPartyPaymentModel model) {
        // Insertion order defines page order and must match the order of tabTitles.
        fragments = new ArrayList<>(3);
        fragments.add(JXBankTransferFragment.newInstance(model));
        fragments.add(JXBankQuickDepositFragment.newInstance(model));

        viewPager.setAdapter(new UniversalFragmentPagerAdapter(getSupportFragmentManager(), fragments));
        // setupWithViewPager creates one tab per adapter page, so the loop below can fetch tabs by
        // the same index as the titles.
        tabLayout.setupWithViewPager(viewPager);

        for (int i = 0; i < tabTitles.length; i++) {
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            TextView textView = new TextView(this);
            textView.setTextSize(14f);
            textView.setText(tabTitles[i]);
            textView.setGravity(Gravity.CENTER);
            // The first tab starts selected, so it gets the dark text colour and a red-tinted
            // badge as its right-hand compound drawable.
            if (i == 0) {
                textView.setTextColor(getResColor(R.color.primary_text_color_gray_4a));
                Drawable tip = getResources().getDrawable(R.drawable.ic_recommend_gray);
                // setCompoundDrawables uses the drawable's bounds as given, so without explicit
                // bounds the badge would not show. Here the size is 32dp by 14dp, converted to
                // pixels.
                tip.setBounds(0, 0, DensityUtils.dp2px(32f), DensityUtils.dp2px(14f));
                DrawableTintUtils.tintDrawable(tip, R.color.red_alert);
                textView.setCompoundDrawables(null, null, tip, null);
                textView.setCompoundDrawablePadding(DensityUtils.dp2px(2f));
                textView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            } else {
                textView.setTextColor(getResColor(R.color.dark_hint_color_gray_9b));
            }
            if (tab != null) {
                tab.setCustomView(textView);
            }
        }

        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                TextView textView = (TextView) tab.getCustomView();
                if (textView != null) {
                    textView.setTextColor(BaseActivity.getResColor(R.color.primary_text_color_gray_4a));
                    // The first tab is recognised by comparing its text with tabTitles[0]. Index 2
                    // of getCompoundDrawables is the right-hand badge set in setupTabs.
                    if (StringUtils.isEqual(textView.getText().toString(), tabTitles[0])) {
                        DrawableTintUtils.tintDrawable(textView.getCompoundDrawables()[2], R.color.red_alert);
                    }
                    if (StringUtils.isEqual(textView.getText().toString(), tabTitles[1])) {
                        // Selecting the second tab toggles the soft keyboard, and selecting any
                        // other tab hides it.
                        toggleKeyboard();
                    } else { //隐藏键盘
                        hideKeyboard();
                    }
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                TextView textView = (TextView) tab.getCustomView();
                if (textView != null) {
                    textView.setTextColor(BaseActivity.getResColor(R.color.dark_hint_color_gray_9b));
                    if (StringUtils.isEqual(textView.getText().toString(), tabTitles[0])) {
                        // An unselected first tab keeps its badge but tints it grey to match the
                        // hint text colour.
                        DrawableTintUtils.tintDrawable(textView.getCompoundDrawables()[2], R.color.dark_hint_color_gray_9b);
                    }
                }
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
    }

    /**
     * Only fragments whose getUserVisibleHint is true receive the fresh model.data. The other page
     * keeps the data it was created with.
     */
    private void updateFragments(ThirdPartyPaymentModel model) {
        if (fragments != null) {
            for (BaseFragment fragment : fragments) {
                if (fragment != null) {
                    if (fragment instanceof JXBankTransferFragment && fragment.getUserVisibleHint()) {
                        ((JXBankTransferFragment) fragment).bindData(model.data);
                    } else if (fragment instanceof JXBankQuickDepositFragment && fragment.getUserVisibleHint()) {
                        ((JXBankQuickDepositFragment) fragment).bindData(model.data);
                    }
                }
            }
        }
    }

    public void selectTab(int index) {
        // Works only after setupTabs has attached the adapter, that is, after the first successful
        // load.
        viewPager.setCurrentItem(index);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.tab_activity_layout;
    }
}
