/*
 * Shows an order's repayment records in two swipeable tabs, each a list page with its own empty
 * message, and sizes an outer scrolling container to fit the visible list. onCreateView inflates
 * the layout once and builds the tabs, pages and custom tab headers. showRepayments must come
 * after that, because it fills the pages' adapters, writes the totals into the tab headers and
 * stores the container it will resize. The container height is recomputed inside a post() on that
 * container, both when data arrives and on each tab selection: 44dp per row, or one 44dp row when
 * the list is empty, plus the tab strip height. Each page's RepaymentAdapter binds one row per
 * repayment with its period text, formatted date and amount.
 */
package com.fendabex.android.invest.ui.mine.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fendabex.android.invest.R;
import com.fendabex.android.invest.model.OrderRepaymentsModel;
import com.fendabex.android.invest.ui.common.adapter.BaseAdapter;
import com.fendabex.android.invest.ui.common.adapter.RVPagerAdapter;
import com.fendabex.android.invest.ui.common.base.activity.BaseActivity;
import com.fendabex.android.invest.ui.common.base.fragment.BaseFragment;
import com.fendabex.android.invest.ui.common.widget.OnTabSelectedAdapter;
import com.fendabex.android.invest.ui.common.widget.recyclerview.RecyclerViewLinearDivider;
import com.fendabex.android.invest.ui.common.widget.refresh.SwipedRefreshRecyclerView;
import com.fendabex.android.invest.util.AmountFormatter;
import com.fendabex.android.invest.util.DateUtils;
import com.fendabex.android.invest.util.DensityUtils;
import com.fendabex.android.invest.util.HtmlUtils;
import com.fendabex.android.invest.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 订单详情中的回款信息页
 */
public class OrderDetFragment extends BaseFragment {
    /**
     * Cached across onCreateView calls; showRepayments also reads it, so it must not be called
     * before the view has been created.
     */
    private View rootView;

    /* 标签页 */
    private List<SwipedRefreshRecyclerView> tabPages;

    /* 标签页标题 */
    private String[] tabTitles;

    private TabLayout tabLayout;
    private ViewPager viewPager;

    /* 内容所在的滚动布局容器 */
    private View contentContainer;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The view is inflated and wired only on the first call; later calls return the same tree,
        // so tabs, pages and listeners are built once per fragment instance.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.tab_fragment_layout, container, false);
            initViews();
        }

        return rootView;
    }

    private void initViews() {
        tabLayout = rootView.findViewById(R.id.tab_layout);
        viewPager = rootView.findViewById(R.id.view_pager);
        rootView.findViewById(R.id.divider).setVisibility(View.VISIBLE);
        // The tab strip is set to 56dp, converted to pixels, which holds the two stacked text
        // lines each tab gets in setupTabs; requestLayout applies the changed params.
        tabLayout.getLayoutParams().height = DensityUtils.dp2px(56f);
        tabLayout.requestLayout();

        setupTabs();
    }

    private void setupTabs() {
        // Exactly two tabs are built, and showRepayments and updateTabViews rely on this index
        // order: index 0 receives the paid repayments and index 1 the unpaid ones.
        tabTitles = new String[]{getString(R.string.no_unpaid_for_month), getString(R.string.no_paid_for_month)};
        tabPages = new ArrayList<>(tabTitles.length);

        for (int i = 0; i < tabTitles.length; i++) {
            // Each page gets its own divider instance, 0.5dp thick in the gray_ee colour, with a
            // start margin of 12 passed as given.
            RecyclerViewLinearDivider divider = new RecyclerViewLinearDivider(getActivity(), 1,
                    DensityUtils.dp2px(0.5f), ContextCompat.getColor(getActivity(), R.color.gray_ee));
            divider.setStartMargin(12);

            SwipedRefreshRecyclerView page = new SwipedRefreshRecyclerView(getActivity());
            page.getRecyclerView().addItemDecoration(divider);
            page.setEnabled(false);
            // Every page holds a RepaymentAdapter; showRepayments and the resize code cast the
            // adapter back to that type.
            page.setRecyclerViewAdapter(new RepaymentAdapter(getBaseActivity()));

            // 设置空视图
            AppCompatTextView emptyView = new AppCompatTextView(getActivity());
            emptyView.setTextSize(14f);
            emptyView.setTextColor(getColorCompat(R.color.dark_hint_color_gray_9b));
            emptyView.setBackgroundColor(getColorCompat(R.color.white));
            emptyView.setGravity(Gravity.CENTER);
            // Page 0 shows the no_recycled message when empty, and page 1 shows the repay_ended
            // message.
            if (i == 0) {
                emptyView.setText(getString(R.string.no_recycled));
            } else if (i == 1) {
                emptyView.setText(getString(R.string.repay_ended));
            }
            emptyView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            page.setEmptyView(emptyView);
            tabPages.add(page);
        }

        // setupWithViewPager creates the tabs from the pager adapter, so the custom tab views
        // below can only be attached after this call.
        viewPager.setAdapter(new RVPagerAdapter(tabPages, tabTitles));
        tabLayout.setupWithViewPager(viewPager);

        for (int i = 0; i < tabTitles.length; i++) {
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            // Each tab header is a vertical LinearLayout whose child 0 is the main label and child
            // 1 the sub-label; the selection listener and updateTabViews find the texts by these
            // indexes.
            LinearLayout tabView = new LinearLayout(getActivity());
            tabView.setOrientation(LinearLayout.VERTICAL);
            TextView tabLabelView = new TextView(getActivity());
            tabLabelView.setTextSize(14f);
            tabLabelView.setGravity(Gravity.CENTER);
            // Both labels start in the selected colour; the hint colour is applied only when a tab
            // is later unselected.
            tabLabelView.setTextColor(getColorCompat(R.color.primary_text_color_gray_4a));
            tabView.addView(tabLabelView);
            TextView tabSubLabelView = new TextView(getActivity());
            tabSubLabelView.setTextSize(12f);
            tabSubLabelView.setGravity(Gravity.CENTER);
            tabSubLabelView.setTextColor(getColorCompat(R.color.primary_text_color_gray_4a));
            tabView.addView(tabSubLabelView);
            if (tab != null) {
                tab.setCustomView(tabView);
            }
        }

        // 设置tab选中状态
        tabLayout.addOnTabSelectedListener(new OnTabSelectedAdapter() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {

                LinearLayout tabView = (LinearLayout) tab.getCustomView();
                if (tabView == null) {
                    return;
                }
                TextView tabLabelView = (TextView) tabView.getChildAt(0);
                if (tabLabelView != null) {
                    tabLabelView.setTextColor(getColorCompat(R.color.primary_text_color_gray_4a));
                    final int position = tab.getPosition();
                    // A position without a page is ignored. The resize also waits until
                    // showRepayments has stored contentContainer, so selections made before data
                    // arrives only recolour the label.
                    if (tabPages.size() > position && tabPages.get(position) != null) {

                        if (OrderDetFragment.this.contentContainer != null) {
                            // Posting runs the resize on a later pass of the main thread rather
                            // than inside the tab callback. Example: a page with 3 rows gets 3 ×
                            // 44dp in pixels plus the tab strip height; an empty page still gets
                            // one 44dp row for its empty view.
                            OrderDetFragment.this.contentContainer.post(() -> {
                                RepaymentAdapter adapter = (RepaymentAdapter) tabPages.get(position).getRecyclerView().getAdapter();
                                // 根据内容重设滚动容器高度
                                int contentHeight = 0;
                                if (adapter.getItems() != null && !adapter.getItems().isEmpty()) {
                                    contentHeight = adapter.getItems().size() * DensityUtils.dp2px(44f);
                                } else {
                                    contentHeight = DensityUtils.dp2px(44f);
                                }
                                OrderDetFragment.this.contentContainer.getLayoutParams().height = contentHeight + tabLayout.getHeight();
                                OrderDetFragment.this.contentContainer.requestLayout();
                            });
                        }
                    }

                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                LinearLayout tabView = (LinearLayout) tab.getCustomView();
                if (tabView == null) {
                    return;
                }
                TextView tabLabelView = (TextView) tabView.getChildAt(0);
                if (tabLabelView != null) {
                    // Only the main label is dimmed; the sub-label keeps one colour in both
                    // states.
                    tabLabelView.setTextColor(getColorCompat(R.color.dark_hint_color_gray_9b));
                }
            }
        });
    }

    /**
     * 更新标签头信息
     *
     * @param info           收益类型提示
     * @param incomeTexts    已回款金额，待回款金额
     * @param incomeSubTexts 已回款提示，待回款提示
     */
    private void updateTabViews(String info, String[] incomeTexts, CharSequence[] incomeSubTexts) {

        // Walks the two tab headers, so both arrays must hold at least two entries. A missing tab
        // is skipped, but a tab without a custom view ends the whole update and leaves the later
        // tabs untouched.
        for (int i = 0; i < 2; i++) {
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            if (tab == null) {
                continue;
            }
            LinearLayout tabView = (LinearLayout) tab.getCustomView();
            if (tabView == null) {
                return;
            }

            TextView tabLabelView = (TextView) tabView.getChildAt(0);
            if (tabLabelView != null) {
                // Only tab 1, and only with a non-empty info string, gets its amount passed
                // through formatWithTips together with that info; tab 0, or tab 1 with empty info,
                // shows the raw amount text.
                if (StringUtils.isEmpty(info) || i != 1) {
                    tabLabelView.setText(incomeTexts[i]);
                } else {
                    tabLabelView.setText(AmountFormatter.formatWithTips(incomeTexts[i], info));
                }
            }
            if (tabView.getChildAt(1) != null) {
                TextView tabSubLabelView = (TextView) tabView.getChildAt(1);
                tabSubLabelView.setText(incomeSubTexts[i]);
            }
            tab.setCustomView(tabView);
        }
    }

    /**
     * Fills both pages from data and shows the fragment, or hides the whole view when there is
     * nothing to show. parentScroller is the container whose height is fitted to the current list,
     * and it is kept for later tab selections.
     */
    public void showRepayments(@Nullable OrderRepaymentsModel.Data data, View parentScroller) {

        // 无数据，隐藏
        if (data == null) {
            rootView.setVisibility(View.GONE);
            return;
        }

        // 回款信息为空，隐藏
        if ((data.paidRepayments == null || data.paidRepayments.isEmpty())
                && (data.unpaidRepayments == null || data.unpaidRepayments.isEmpty())) {
            rootView.setVisibility(View.GONE);
            return;
        }

        // 初始化当前回款详情的父容器（用于嵌套滚动时，为列表重设高度）
        contentContainer = parentScroller;
        rootView.setVisibility(View.VISIBLE);

        CharSequence sub1 = "";
        CharSequence sub2 = "";

        for (int i = 0; i < tabTitles.length; i++) {
            SwipedRefreshRecyclerView tabPage = tabPages.get(i);
            RepaymentAdapter adapter = (RepaymentAdapter) tabPage.getRecyclerView().getAdapter();

            if (i == 0) {
                if (data.paidRepayments != null && !data.paidRepayments.isEmpty()) {
                    tabPage.hideFillViews();
                    // A page with rows hides its fill views and takes the list. An empty page
                    // shows its empty view and clears the adapter's current items, so rows from an
                    // earlier call do not remain.
                    adapter.setItems(data.paidRepayments);
                } else {
                    tabPage.showEmptyView();
                    adapter.getItems().clear();
                }
                // The sub-labels are fixed HTML string resources and do not depend on the data.
                sub1 = HtmlUtils.fromHtml(getString(R.string.wfd_recycled_tab_1));
            } else if (i == 1) {
                if (data.unpaidRepayments != null && !data.unpaidRepayments.isEmpty()) {
                    tabPage.hideFillViews();
                    adapter.setItems(data.unpaidRepayments);
                } else {
                    tabPage.showEmptyView();
                    adapter.getItems().clear();
                }
                sub2 = HtmlUtils.fromHtml(getString(R.string.wfd_expected_to_get_tab_2));
            }

            adapter.notifyDataSetChanged();
        }

        // 在 post() 中按当前页的内容重设容器高度
        contentContainer.post(() -> {
            RepaymentAdapter adapter = (RepaymentAdapter) tabPages.get(viewPager.getCurrentItem()).getRecyclerView().getAdapter();
            // 根据内容重设滚动容器高度
            int contentHeight = 0;
            if (adapter.getItems() != null && !adapter.getItems().isEmpty()) {
                contentHeight = adapter.getItems().size() * DensityUtils.dp2px(44f);
            } else {
                contentHeight = DensityUtils.dp2px(44f);
            }
            contentContainer.getLayoutParams().height = contentHeight + tabLayout.getHeight();
            contentContainer.requestLayout();
        });

        // A null unpaid-total string is replaced with an empty one in the model itself before it
        // is written into the header.
        if (data.totalAmountOfUnpaidRepaymentsStr == null) {
            data.totalAmountOfUnpaidRepaymentsStr = "";
        }
        // The paid total becomes text through String.valueOf and goes to tab 0. The unpaid total
        // string goes to tab 1, where the income-type tips may be applied.
        updateTabViews(data.projectIncomTypeTips, new String[]{String.valueOf(data.totalAmountOfPaidRepayments), data.totalAmountOfUnpaidRepaymentsStr}, new CharSequence[]{sub1, sub2});
    }

    private static class RepaymentAdapter extends BaseAdapter<OrderRepaymentsModel.Repayment> {

        RepaymentAdapter(BaseActivity activity) {
            super(activity);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new RepaymentViewHolder(LayoutInflater.from(getActivity()).inflate(R.layout.item_order_repayment_layout, parent, false));
        }

        @Override
        public void bindItem(@NonNull RecyclerView.ViewHolder holder, int position, @NonNull OrderRepaymentsModel.Repayment data) {
            RepaymentViewHolder vh = (RepaymentViewHolder) holder;
            // Blank texts are bound as empty strings. The date pattern gives year, month and day
            // with Chinese unit characters, and the amount is formatted together with the row's
            // own income-type tips.
            vh.nameView.setText(StringUtils.emptyIfBlank(data.repaymentCurrentNumberText));
            vh.dateView.setText(StringUtils.emptyIfBlank(DateUtils.format(data.repaymentDate, "yyyy年MM月dd日")));
            vh.priceView.setText(AmountFormatter.formatWithTips(data.repaymentAmountStr, data.projectIncomTypeTips));
        }

        static class RepaymentViewHolder extends RecyclerView.ViewHolder {
            AppCompatTextView nameView;
            AppCompatTextView dateView;
            AppCompatTextView priceView;

            RepaymentViewHolder(View itemView) {
                super(itemView);
                nameView = itemView.findViewById(R.id.name);
                dateView = itemView.findViewById(R.id.date);
                priceView = itemView.findViewById(R.id.price);
            }
        }
    }
}
