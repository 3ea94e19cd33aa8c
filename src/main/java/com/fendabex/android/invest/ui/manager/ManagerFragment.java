package com.fendabex.android.invest.ui.manager;

import android.animation.LayoutTransition;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.LinearLayoutCompat;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.fendabex.android.invest.R;
import com.fendabex.android.invest.event.CountEvent;
import com.fendabex.android.invest.ui.common.util.IntentHelper;
import com.fendabex.android.invest.util.DensityUtils;
import com.fendabex.android.invest.util.StringUtils;
import com.fendabex.android.invest.ui.common.adapter.UniversalFragmentPagerAdapter;
import com.fendabex.android.invest.ui.common.popup.FilterPopup;
import com.fendabex.android.invest.ui.common.base.activity.BaseActivity;
import com.fendabex.android.invest.ui.common.widget.OnTabSelectedAdapter;
import com.fendabex.android.invest.ui.main.fragment.BaseMainFragment;
import com.fendabex.android.invest.ui.mine.activity.RepaymentPlanActivity;
import com.fendabex.android.invest.ui.mine.fragment.TabFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * Object: 投资经理页面
 */

public class ManagerFragment extends BaseMainFragment {
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private ViewGroup rootView;
    private List<TabFragment> tabFragments;// 主tab的fragment

    //--------------------------------------------
    private FilterPopup projectPopup;
    private MgrPrjFragment projectFragment;
    private LinearLayoutCompat projectTabView;

    private FilterPopup orderPopup;
    private MgrOrderFragment orderFragment;
    private LinearLayoutCompat orderTabView;

    // 是否允许在次tab点击筛选
    private boolean projectEnabled = true, orderEnabled = true;
    // 外边用户是否跳转到某个指定tab，-1为无
    private int pendingTab = -1;


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 用于控制项目tab和订单tab加载时能否点击筛选
        registerRxBus(CountEvent.class, event -> {
            switch (event.getCount()) {
                // Count 18 is posted when the project "all" list starts loading; while it loads,
                // reselecting its tab opens no filter popup.
                case 18: // start 0
                    projectEnabled = false;
                    break;

                // Count 36 re-enables the project filter popup once that load ends. If the end
                // event never arrives, the popup stays blocked.
                case 36: // end 0
                    projectEnabled = true;
                    break;

                // Count 54 is posted by MgrOrderFragment with searchType 0 before each refresh or
                // load-more request. It blocks the order filter popup.
                case 54: // start 0
                    orderEnabled = false;
                    break;

                // Count 72 is posted by MgrOrderFragment with searchType 0 after both success and
                // error, so the order filter popup comes back either way. Other counts are
                // ignored.
                case 72: // end 0
                    orderEnabled = true;
                    break;
            }
        });
    }

    @Nullable
    @Override
    public View onCreateView(@Nullable LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The inflated view is kept and returned again when the view is recreated, so setupViews
        // runs once per fragment instance and the child fragments are not rebuilt.
        if (null == rootView) {
            rootView = (ViewGroup) inflater.inflate(R.layout.fragment_investman, container, false);
            setupViews();
        }
        return rootView;
    }

    @Override
    public Toolbar getToolbar() {
        // This relies on rootView already being inflated, so it must only be called after
        // onCreateView. The click listener is attached again on every call.
        Toolbar toolbar = (Toolbar) rootView.findViewById(R.id.tool_bar);
        View rightBtn = toolbar.findViewById(R.id.tool_bar_right_btn);
        rightBtn.setOnClickListener(v -> getBaseActivity().startActivityWithTransition(BaseActivity.TransitionType.SLIDE_SIDE, new Intent(getActivity(), RepaymentPlanActivity.class)));
        return toolbar;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters the CountEvent subscription made in onCreate so the lambda no longer touches
        // this fragment.
        unregisterRxBus();
    }

    private void setupViews() {
        tabLayout = (TabLayout) rootView.findViewById(R.id.tab_layout);
        viewPager = (ViewPager) rootView.findViewById(R.id.view_pager);
        // Index 0 holds the project TabFragment and index 1 the order TabFragment. onPageSelected
        // depends on this order through tabFragments.get(0) and get(1).
        tabFragments = new ArrayList<>(2);

        // 投资项目
        String[] statusArray = {"全部", "预售中", "认购中", "收益中", "已结束"};
        List<Fragment> tabChildren = new ArrayList<>(5);
        // Only the searchType 0 child is kept in a field. The transfer filter and reloads apply
        // only to this "all" list, which is the only one carrying the custom filter tab view.
        tabChildren.add(projectFragment = MgrPrjFragment.newInstance(0));
        tabChildren.add(MgrPrjFragment.newInstance(1));
        tabChildren.add(MgrPrjFragment.newInstance(2));
        tabChildren.add(MgrPrjFragment.newInstance(3));
        tabChildren.add(MgrPrjFragment.newInstance(4));
        // The callback builds the filter tab view once the child TabLayout exists. It is also what
        // assigns projectTabView and projectPopup, which onPageSelected dereferences.
        TabFragment prjTabFragment = TabFragment.newInstance(tabChildren, statusArray, layout -> setupTabView(layout, true));
        tabFragments.add(prjTabFragment);

        // 投资订单
        tabChildren = new ArrayList<>(5);
        tabChildren.add(orderFragment = MgrOrderFragment.newInstance(0));
        tabChildren.add(MgrOrderFragment.newInstance(1));
        tabChildren.add(MgrOrderFragment.newInstance(2));
        tabChildren.add(MgrOrderFragment.newInstance(3));
        tabChildren.add(MgrOrderFragment.newInstance(4));
        TabFragment orderTabFragment = TabFragment.newInstance(tabChildren, statusArray, layout -> setupTabView(layout, false));
        tabFragments.add(orderTabFragment);

        // 渲染此界面的ViewPager
        String[] titles = {getString(R.string.project), getString(R.string.order)};
        UniversalFragmentPagerAdapter pagerAdapter = new UniversalFragmentPagerAdapter(getChildFragmentManager(), tabFragments, titles);

        // A limit equal to the page count keeps both top-level pages alive, so switching between
        // project and order does not destroy their children or filter state.
        viewPager.setOffscreenPageLimit(tabFragments.size());
        viewPager.setAdapter(pagerAdapter);
        tabLayout.setupWithViewPager(viewPager);
    }

    /**
     * <p> 设置tab样式以及筛选功能 </p>
     */
    private void setupTabView(TabLayout tabLayout, boolean isProject) {
        // Each top-level tab (project and order) gets its own popup. The one created here is
        // stored below in projectPopup or orderPopup.
        final FilterPopup filterPopup = new FilterPopup((BaseActivity) getActivity());

        // 取出每个父tab下子tab的第一个tab item，并配置
        TabLayout.Tab tab = tabLayout.getTabAt(0);

        // 设置两层数据层，第一层是一个linearLayout，第二层在此布局下面有一个textView和一个image，同时linearLayout
        // 设置layoutTransition
        LinearLayoutCompat tabLayout1 = new LinearLayoutCompat(getActivity());
        tabLayout1.setGravity(Gravity.CENTER);
        // The LayoutTransition animates the width change when the label switches between "all" and
        // "transferable".
        tabLayout1.setLayoutTransition(new LayoutTransition());
        tabLayout1.setOrientation(LinearLayoutCompat.HORIZONTAL);
        tabLayout1.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        AppCompatTextView all = new AppCompatTextView(getActivity());
        all.setTextSize(14);
        all.setGravity(Gravity.CENTER);
        all.setTextColor(getColor(R.color.primary_text_color_gray_4a));
        all.setText(getString(R.string.all));
        all.setLayoutParams(new LinearLayoutCompat.LayoutParams(LinearLayoutCompat.LayoutParams.WRAP_CONTENT, LinearLayoutCompat.LayoutParams.WRAP_CONTENT));
        AppCompatImageView img = new AppCompatImageView(getActivity());
        img.setImageDrawable(getResources().getDrawable(R.drawable.ic_triangle_down));
        LinearLayoutCompat.LayoutParams params2 = new LinearLayoutCompat.LayoutParams(LinearLayoutCompat.LayoutParams.WRAP_CONTENT, LinearLayoutCompat.LayoutParams.WRAP_CONTENT);
        params2.leftMargin = DensityUtils.dp2px(4.0F);
        img.setLayoutParams(params2);
        tabLayout1.addView(all);
        tabLayout1.addView(img);

        if (isProject) {
            projectTabView = tabLayout1;
            projectPopup = filterPopup;
        } else {
            orderTabView = tabLayout1;
            orderPopup = filterPopup;
        }

        // getTabAt returns null if the child TabLayout has no tabs yet. In that case no custom
        // view is set, and reselection does nothing because getCustomView is null.
        if (null != tab) tab.setCustomView(tabLayout1);
        tabLayout.addOnTabSelectedListener(new OnTabSelectedAdapter() {
            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                // Only the tab with a custom view, sub-tab 0, opens the filter popup on a second
                // tap. The enabled flags suppress it while a load is in progress.
                View dataHolder = tab.getCustomView();
                if (null != dataHolder) {
                    if (isProject && projectEnabled) {
                        filterPopup.show(tabLayout, 0, -DensityUtils.dp2px(2.0F));
                        // Flips the arrow to point up while the popup is shown. The dismiss
                        // listener below resets it to 0.
                        img.setRotationX(180);
                    } else if (!isProject && orderEnabled) {
                        filterPopup.show(tabLayout, 0, -DensityUtils.dp2px(2.0F));
                        img.setRotationX(180);
                    }
                }
            }

            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // When the user leaves sub-tab 0 while the transferable filter is active, the
                // filter resets to "all" and the "all" list reloads unfiltered, so it is not left
                // filtered in the background.
                if (tab.getPosition() > 0 && !StringUtils.isEqual(getString(R.string.all), all.getText())) {
                    all.setText(getString(R.string.all));
                    filterPopup.selectTab(0);
                    if (isProject)
                        projectFragment.reloadWithTransfer(false);
                    else
                        orderFragment.reloadWithTransfer(false);
                }

                //友盟统计
                String ga = "";
                // The analytics label comes from the outer ViewPager: page 0 is "project" and any
                // other page is "order".
                if (viewPager.getCurrentItem() == 0) {
                    ga = "project";
                } else {
                    ga = "order";
                }
                switch (((TabLayout.Tab) tab).getPosition()) {
                    case 0:
                        MobclickAgent.onEvent(getBaseActivity(), "TrackingInvestManageALL", ga);
                        break;
                    case 1:
                        MobclickAgent.onEvent(getBaseActivity(), "TrackingInvestManageWillReserve", ga);
                        break;
                    case 2:
                        MobclickAgent.onEvent(getBaseActivity(), "TrackingInvestManageCrossfundingUnderway", ga);
                        break;
                    case 3:
                        MobclickAgent.onEvent(getBaseActivity(), "TrackingInvestManageIncome", ga);
                        break;
                    case 4:
                        MobclickAgent.onEvent(getBaseActivity(), "TrackingInvestManageEnd", ga);
                        break;
                }
            }
        });

        // Resets the arrow however the popup closes, whether by a selection or an outside tap.
        filterPopup.setOnDismissListener(() -> img.setRotationX(0));

        filterPopup.setOnCheckedChangeListener((button, isChecked) -> {
            switch (button.getId()) {
                case R.id.r_btn_all:
                    if (isChecked) {
                        all.setText(getString(R.string.all));
                        if (isProject)
                            projectFragment.reloadWithTransfer(false);
                        else
                            orderFragment.reloadWithTransfer(false);
                    }
                    break;
                case R.id.r_btn_transferable:
                    if (isChecked) {
                        all.setText(getString(R.string.transferable));
                        if (isProject)
                            projectFragment.reloadWithTransfer(true);
                        else
                            orderFragment.reloadWithTransfer(true);
                    }
                    break;
            }
            // Any button change closes the popup, including an unchecked event, so it can be
            // called twice during a single switch.
            filterPopup.dismiss();
        });

        // 跳转到参数指定的tab
        if (null != getArguments()) {
            // The pending tab is encoded in the argument. Values 20–24 target the order page and
            // values below 20 target the project page. Each is applied only in the matching
            // setupTabView call, because the other page's tab view may not exist yet.
            pendingTab = getArguments().getInt(IntentHelper.getTypeIdName(), -1);
            if (pendingTab != -1) {
                if ((pendingTab >= 20 && pendingTab < 25) && !isProject) {
                    onPageSelected(pendingTab);
                } else if (pendingTab < 20 && isProject) {
                    onPageSelected(pendingTab);
                }
                // Cleared after one use so the argument is not applied again. However,
                // setupTabView runs once per page and rereads the arguments each time.
                pendingTab = -1;
            }
        }
    }

    @Override
    protected void onPageSelected(int position) {
        // The last decimal digit selects the sub-tab. For example, 23 gives 3 and 7 gives 7, which
        // is then clamped to 4. Math.abs makes the result non-negative, so the < 0 branch never
        // triggers.
        int leafIndex = Math.abs(position % 10);
        if (leafIndex < 0) {
            leafIndex = 0;
        }
        if (leafIndex > 4) {
            leafIndex = 4;
        }

        if (null != viewPager.getAdapter() && viewPager.getAdapter().getCount() > 0) {
            // Only 20–24 route to the order page. Every other position, including 25 and above or
            // negative values, falls through to the project page.
            if (position >= 20 && position < 25) { // 订单tab
                viewPager.setCurrentItem(1, false);

                if (null != tabFragments && !tabFragments.isEmpty()) {
                    // Jumping to the order "all" sub-tab always resets the filter to unfiltered.
                    // If the child is not attached yet, only the flag is stored and refresh picks
                    // it up later.
                    if (leafIndex == 0) {
                        // 此fragment尚未被添加时只设置筛选状态，不做刷新
                        if (!orderFragment.isAdded()) {
                            ((TextView) orderTabView.getChildAt(0)).setText(getString(R.string.all));
                            orderFragment.setShowTransferProject(false);
                            orderPopup.selectTab(0);
                        } else {
                            ((TextView) orderTabView.getChildAt(0)).setText(getString(R.string.all));
                            orderFragment.reloadWithTransfer(false);
                            orderPopup.selectTab(0);
                        }
                    }

                    tabFragments.get(1).selectPage(leafIndex);
                }
            } else { // 项目tab
                viewPager.setCurrentItem(0, false);
                if (null != tabFragments && !tabFragments.isEmpty()) {
                    // Jumping to the project "all" sub-tab always turns on the transferable filter
                    // (popup index 1), the opposite of the order default. This dereferences
                    // projectTabView, so setupTabView must already have run for the project page.
                    if (leafIndex == 0) {
                        // 此fragment尚未被添加时只设置筛选状态，不做刷新
                        if (!projectFragment.isAdded()) {
                            ((TextView) projectTabView.getChildAt(0)).setText(getString(R.string.transferable));
                            projectFragment.setShowTransferProject(true);
                            projectPopup.selectTab(1);
                        } else {
                            ((TextView) projectTabView.getChildAt(0)).setText(getString(R.string.transferable));
                            projectFragment.reloadWithTransfer(true);
                            projectPopup.selectTab(1);
                        }
                    }
                    tabFragments.get(0).selectPage(leafIndex);
                }
            }
        }
    }
}
