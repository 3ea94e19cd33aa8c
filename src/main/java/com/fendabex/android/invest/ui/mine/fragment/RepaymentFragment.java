/*
 * Shows this month's repayments on two swipeable pages, unpaid and paid, where each row holds a
 * nested list of repayment details. onCreateView inflates once and builds a tab bar in which each
 * tab has a two-line custom view: a main title above a coloured sub-title. showRepayments is
 * called from outside with a RepaymentModel.Data. It fills both row adapters, switches each page
 * between its list and its empty view, and rewrites the tab texts through updateTabTitles. It
 * relies on setupTabs having filled recyclerViews and tabTitles, so it must run after
 * onCreateView. Tapping a detail row opens ProjectRepaymentNewActivity with that detail and its
 * project id.
 */
package com.fendabex.android.invest.ui.mine.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fendabex.android.invest.R;
import com.fendabex.android.invest.model.RepaymentModel;
import com.fendabex.android.invest.ui.common.adapter.BaseAdapter;
import com.fendabex.android.invest.ui.common.adapter.RVPagerAdapter;
import com.fendabex.android.invest.ui.common.base.activity.BaseActivity;
import com.fendabex.android.invest.ui.common.base.fragment.BaseFragment;
import com.fendabex.android.invest.ui.common.widget.EmptyView;
import com.fendabex.android.invest.ui.common.widget.recyclerview.RecyclerViewLinearDivider;
import com.fendabex.android.invest.ui.common.widget.refresh.SwipedRefreshRecyclerView;
import com.fendabex.android.invest.ui.manager.ProjectRepaymentNewActivity;
import com.fendabex.android.invest.util.AmountFormatter;
import com.fendabex.android.invest.util.DateUtils;
import com.fendabex.android.invest.util.DensityUtils;
import com.fendabex.android.invest.util.HtmlUtils;
import com.fendabex.android.invest.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 回款列表页
 */

public class RepaymentFragment extends BaseFragment {

    /**
     * Kept across onCreateView calls, so the layout, pages and adapters are built once and the
     * same view is returned on later calls.
     */
    private View rootView;
    private TabLayout tabLayout;
    private ViewPager viewPager;

    /**
     * Index 0 belongs to the unpaid page and index 1 to the paid page. The array length (two)
     * drives the title loops, and showRepayments replaces its entries with format strings.
     */
    private String[] tabTitles;
    /**
     * Page views in tab order. showRepayments reaches each adapter by index, casting it back to
     * RepaymentAdapter.
     */
    private List<SwipedRefreshRecyclerView> recyclerViews;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Only the first call inflates and builds the tabs; later calls skip setup, so data shown
        // earlier stays on screen.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.tab_fragment_layout, container, false);
            initViews();
        }
        return rootView;
    }

    private void initViews() {
        tabLayout = rootView.findViewById(R.id.tab_layout);
        viewPager = rootView.findViewById(R.id.view_pager);
        // Overrides the layout file's height with 56dp. requestLayout makes the new height take
        // effect.
        tabLayout.getLayoutParams().height = DensityUtils.dp2px(56.0f);
        tabLayout.requestLayout();

        setupTabs();
    }

    private void setupTabs() {
        // tab 标题
        tabTitles = new String[]{getString(R.string.no_unpaid_for_month), getString(R.string.no_paid_for_month)};

        // viewpager 选项卡对应的视图
        recyclerViews = new ArrayList<>(tabTitles.length);
        // 分割线
        RecyclerViewLinearDivider divider = new RecyclerViewLinearDivider(getActivity(), RecyclerView.VERTICAL,
                DensityUtils.dp2px(0.5f), ContextCompat.getColor(getActivity(), R.color.gray_ee), DensityUtils.dp2px(0.5f));
        // A single divider instance is shared by both lists.
        divider.setMargin(12);
        // 未回款列表
        SwipedRefreshRecyclerView unpaidRv = new SwipedRefreshRecyclerView(getActivity());
        unpaidRv.getRecyclerView().addItemDecoration(divider);
        unpaidRv.setEnabled(false);
        unpaidRv.setEmptyView(EmptyView.create(getBaseActivity()));
        // Type 0 makes every row of this list show the unpaid date and amount labels; the paid
        // list below passes 1.
        unpaidRv.setRecyclerViewAdapter(new RepaymentAdapter(getBaseActivity(), 0));
        // 已回款列表
        SwipedRefreshRecyclerView paidRv = new SwipedRefreshRecyclerView(getActivity());
        paidRv.getRecyclerView().addItemDecoration(divider);
        paidRv.setEnabled(false);
        paidRv.setEmptyView(EmptyView.create(getBaseActivity()));
        paidRv.setRecyclerViewAdapter(new RepaymentAdapter(getBaseActivity(), 1));
        // The order of adding fixes the page indexes, 0 unpaid and 1 paid, which must match
        // tabTitles and the indexes read in showRepayments.
        recyclerViews.add(unpaidRv);
        recyclerViews.add(paidRv);

        viewPager.setAdapter(new RVPagerAdapter(recyclerViews, tabTitles));
        // Creates one tab per adapter page, so getTabAt(i) in the loop below finds a tab for each
        // title.
        tabLayout.setupWithViewPager(viewPager);

        // 自定义tab标题的视图: [标题 Tab子标题]
        for (int i = 0; i < tabTitles.length; i++) {
            // tab
            TabLayout.Tab tab = tabLayout.getTabAt(i);

            // tab主标题和副标题
            LinearLayout titleContainer = new LinearLayout(getActivity());
            // Child 0 is the main title and child 1 the sub-title. The selection listener and
            // updateTabTitles read the children by these positions.
            titleContainer.setOrientation(LinearLayout.VERTICAL);

            // 主标题
            TextView mainTitle = new TextView(getActivity());
            mainTitle.setTextSize(14.0f);
            mainTitle.setGravity(Gravity.CENTER);
            // 根据选中状态确定主标题文字颜色
            if (i == 0) {
                // The pager starts on page 0, so that tab's title starts dark and the others grey.
                // The listener below keeps the colours in step afterwards.
                mainTitle.setTextColor(getColorCompat(R.color.primary_text_color_gray_4a));
            } else {
                mainTitle.setTextColor(getColorCompat(R.color.dark_hint_color_gray_9b));
            }
            // Neither TextView gets text here; both stay blank until updateTabTitles fills them
            // from showRepayments.
            titleContainer.addView(mainTitle);

            // 副标题
            TextView subTitle = new TextView(getActivity());
            subTitle.setTextSize(14.0f);
            subTitle.setGravity(Gravity.CENTER);
            // The sub-title colour is fixed. Only the main title is recoloured when the selection
            // changes.
            subTitle.setTextColor(Color.parseColor("#d75200"));
            titleContainer.addView(subTitle);

            if (tab != null) {
                // 自定义主标题和自标题的容器视图
                tab.setCustomView(titleContainer);
            }
        }

        // Both callbacks cast the custom view to LinearLayout, which holds because the loop above
        // installed one on every tab it found.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // 选中时主标题  加深的颜色
                LinearLayout layout = (LinearLayout) tab.getCustomView();
                if (null == layout) {
                    return;
                }
                // getChildAt returns null for a missing child, which the null check covers.
                TextView mainTitle = (TextView) layout.getChildAt(0);
                if (null != mainTitle) {
                    mainTitle.setTextColor(getColorCompat(R.color.primary_text_color_gray_4a));
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                // 没选中时主标题  浅色的颜色
                LinearLayout layout = (LinearLayout) tab.getCustomView();
                if (null == layout) {
                    return;
                }
                TextView mainTitle = (TextView) layout.getChildAt(0);
                if (null != mainTitle) {
                    mainTitle.setTextColor(getColorCompat(R.color.dark_hint_color_gray_9b));
                }
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                // 重新选中
            }
        });
    }

    /**
     * 动态更新 tab标题
     *
     * @param projectIncomeTypeTips 回款金额描述说明
     * @param tabSubTitles          tab副标题集合
     * @param tabMainTitles         tab主标题集合: 注意个数必须与总的页卡个数一样
     */
    private void updateTabTitles(final String projectIncomeTypeTips, final String[] tabSubTitles, final CharSequence[] tabMainTitles) {
        // Loops over tabTitles.length (two), so both arrays need at least two entries;
        // showRepayments always passes exactly two.
        for (int i = 0; i < tabTitles.length; i++) {
            // tab
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            if (tab != null) {
                LinearLayout titleContainer = (LinearLayout) tab.getCustomView();
                if (null == titleContainer) {
                    // Returns rather than skipping, so a tab without a custom view also leaves
                    // every later tab with its old titles.
                    return;
                }

                // 主标题视图
                TextView mainTitle = (TextView) titleContainer.getChildAt(0);
                // An empty main title keeps the text already shown instead of blanking it.
                if (null != mainTitle && !StringUtils.isEmpty(tabMainTitles[i])) {
                    mainTitle.setText(tabMainTitles[i]);
                }
                // 副标题视图
                if (null != titleContainer.getChildAt(1)) {
                    TextView subTitle = (TextView) titleContainer.getChildAt(1);
                    // Only the first (unpaid) tab merges its amount with the tips text via
                    // AmountFormatter.formatWithTips. The paid tab, or either tab when the tips
                    // are empty, shows the amount string alone.
                    if (!StringUtils.isEmpty((CharSequence) projectIncomeTypeTips) && 0 == i) {
                        subTitle.setText(AmountFormatter.formatWithTips(tabSubTitles[i], projectIncomeTypeTips));
                    } else {
                        subTitle.setText(tabSubTitles[i]);
                    }
                }
                // Sets the same container again after its children were edited.
                tab.setCustomView(titleContainer);
            }
        }
    }

    /**
     * 展示回款信息
     *
     * @param data 回款数据
     */
    public void showRepayments(RepaymentModel.Data data) {
        // Both casts depend on the adapters installed in setupTabs. Before onCreateView has run,
        // recyclerViews is null and this line throws.
        RepaymentAdapter unpaidAdapter = (RepaymentAdapter) recyclerViews.get(0).getRecyclerView().getAdapter();
        RepaymentAdapter paidAdapter = (RepaymentAdapter) recyclerViews.get(1).getRecyclerView().getAdapter();
        // tab标题
        CharSequence firstTitle;
        CharSequence secondTitle;

        // 未回款列表
        if (null != data.unpaidRepayments && data.unpaidRepayments.size() > 0) {
            // Hides any empty view left by an earlier call that had no unpaid items.
            recyclerViews.get(0).hideFillViews();
            // tab标题
            tabTitles[0] = getString(R.string.unpaid_for_month_1);
            // The tab text is a format string filled with the item count; for example, three
            // unpaid items put 3 into it. fromHtml then turns its markup into styled text.
            firstTitle = HtmlUtils.fromHtml(String.format(tabTitles[0], data.unpaidRepayments.size()));
            unpaidAdapter.setItems(data.unpaidRepayments);
            unpaidAdapter.notifyDataSetChanged();
        } else {
            // tab标题
            tabTitles[0] = getString(R.string.no_unpaid_for_month);
            firstTitle = tabTitles[0];
            // Clears the adapter's current list in place, so a page that had rows from an earlier
            // call shows none.
            unpaidAdapter.getItems().clear();
            unpaidAdapter.notifyDataSetChanged();
            // 提示信息
            SwipedRefreshRecyclerView recyclerView = recyclerViews.get(0);
            EmptyView emptyView = (EmptyView) recyclerView.getEmptyView();
            // Only the sub-hint is used on this page; the main hint line is hidden.
            emptyView.getHintText().setVisibility(View.GONE);
            // 没有未回款，而有已回款数据时，需要显示已回款提示
            if (null != data.paidRepayments && data.paidRepayments.size() > 0) {
                // For example, no unpaid items but two paid ones tells the user everything is
                // already paid, rather than saying there is nothing due.
                emptyView.setSubHintText(getString(R.string.unpaid_already));
            } else {
                emptyView.setSubHintText(getString(R.string.no_unpaid_for_month) + "哦~");
            }
            recyclerView.showEmptyView();

        }

        // 已回款列表
        if (null != data.paidRepayments && data.paidRepayments.size() > 0) {
            // Same flow as the unpaid branch, using index 1 and the paid strings.
            recyclerViews.get(1).hideFillViews();
            // tab标题
            tabTitles[1] = getString(R.string.paid_for_month_1);
            secondTitle = HtmlUtils.fromHtml(String.format(tabTitles[1], data.paidRepayments.size()));
            paidAdapter.setItems(data.paidRepayments);
            paidAdapter.notifyDataSetChanged();

        } else {
            // tab标题
            tabTitles[1] = getString(R.string.no_paid_for_month);
            secondTitle = tabTitles[1];
            paidAdapter.getItems().clear();
            paidAdapter.notifyDataSetChanged();
            // 提示信息
            SwipedRefreshRecyclerView recyclerView = recyclerViews.get(1);
            EmptyView emptyView = (EmptyView) recyclerView.getEmptyView();
            emptyView.getHintText().setVisibility(View.GONE);
            // 未回款提示(有已回款,而无未回款的时候才会显示)
            if (null != data.unpaidRepayments && data.unpaidRepayments.size() > 0) {
                // The paid page's hint depends on the unpaid list: with unpaid items waiting it
                // shows no_paid_not_start, otherwise the general "nothing paid this month" text.
                emptyView.setSubHintText(getString(R.string.no_paid_not_start));
            } else {
                emptyView.setSubHintText(getString(R.string.no_paid_for_month) + "哦~");
            }
            recyclerView.showEmptyView();
        }

        // 未回款金额文案 防空
        if (null == data.totalUnpaidAmountThisMonthStr) {
            // The nulls are replaced in the caller's model object itself. The empty strings then
            // reach updateTabTitles as blank sub-titles.
            data.totalUnpaidAmountThisMonthStr = "";
        }
        if (null == data.totalPaidAmountThisMonthStr) {
            data.totalPaidAmountThisMonthStr = "";
        }
        // 更新tab标题
        updateTabTitles(data.projectIncomTypeTips, new String[]{data.totalUnpaidAmountThisMonthStr, data.totalPaidAmountThisMonthStr},
                new CharSequence[]{firstTitle, secondTitle});
    }

    /**
     * 回款Adapter
     */
    private static class RepaymentAdapter extends BaseAdapter<RepaymentModel.Repayment> {

        // 0: 未回款, 1: 已回款
        int repaymentType = 0;

        /**
         * @param activity      构造adapter所需要的activity
         * @param repaymentType 回款类型
         */
        RepaymentAdapter(BaseActivity activity, int repaymentType) {
            super(activity);
            // Chooses the label strings in bindItem: 0 gives unpaid date and amount labels, 1
            // gives paid ones.
            this.repaymentType = repaymentType;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Each new row builds its own nested detail list in the holder's constructor; binding
            // later only swaps that list's data.
            return new RepaymentViewHolder(LayoutInflater.from(getActivity()).inflate(R.layout.item_repayment_layout, parent, false));
        }

        @Override
        public void bindItem(@NonNull RecyclerView.ViewHolder holder, int position, @NonNull RepaymentModel.Repayment data) {
            RepaymentViewHolder viewHolder = (RepaymentViewHolder) holder;
            // 底栏提示文案
            if (repaymentType == 0) {
                // The labels are set on every bind, because holders are reused between rows.
                viewHolder.dateLabel.setText(getActivity().getString(R.string.unpaid_date));
                viewHolder.amountLabel.setText(getActivity().getString(R.string.unpaid_money));
            } else {
                if (repaymentType == 1) {
                    viewHolder.dateLabel.setText(getActivity().getString(R.string.paid_date));
                    viewHolder.amountLabel.setText(getActivity().getString(R.string.paid_money));
                }
            }
            // 设置项目名
            if (null != data.project) {
                // A blank name clears the view, so a recycled row does not keep the previous
                // project's name.
                if (StringUtils.isNotBlank(data.project.name)) {
                    viewHolder.projectName.setText(data.project.name);
                } else {
                    // A blank name clears the view, so a recycled row does not keep the previous
                    // project's name.
                    viewHolder.projectName.setText("");
                }
                // 项目回款信息
                if (null != data.repaymentDetails && !data.repaymentDetails.isEmpty()) {
                    // The nested adapter takes the parent project's id so that every detail row
                    // can send it when tapped.
                    viewHolder.detailAdapter.projectId = data.project.id;
                    viewHolder.detailAdapter.setItems(data.repaymentDetails);
                    viewHolder.detailAdapter.notifyDataSetChanged();
                } else {
                    viewHolder.detailAdapter.projectId = data.project.id;
                    // An empty list still replaces the rows a recycled holder showed for its
                    // previous project.
                    viewHolder.detailAdapter.setItems(new ArrayList<RepaymentModel.RepaymentDetail>());
                    viewHolder.detailAdapter.notifyDataSetChanged();
                }
            }
            viewHolder.repayment = data;
        }

        /**
         * Created once per row view and rebound many times. It owns a nested RecyclerView whose
         * adapter is replaced only in data, never in instance.
         */
        private static class RepaymentViewHolder extends RecyclerView.ViewHolder {
            AppCompatTextView projectName;
            AppCompatTextView dateLabel;
            AppCompatTextView amountLabel;

            RecyclerView detailList;
            RepaymentDetailAdapter detailAdapter;
            RepaymentModel.Repayment repayment;

            RepaymentViewHolder(View itemView) {
                super(itemView);
                projectName = itemView.findViewById(R.id.prj_name);
                dateLabel = itemView.findViewById(R.id.date_label);
                amountLabel = itemView.findViewById(R.id.amount_label);

                // 加载回款子列表
                detailList = itemView.findViewById(R.id.swipe_view);
                // 设置布局管理器 -> 垂直线性布局
                detailList.setLayoutManager(new LinearLayoutManager(itemView.getContext()));
                // The row was inflated with the adapter's activity, so this cast holds when that
                // activity is a BaseActivity.
                detailAdapter = new RepaymentDetailAdapter((BaseActivity) itemView.getContext());
                detailList.setAdapter(detailAdapter);
            }
        }
    }

    /**
     * 回款明细Adapter
     */
    private static class RepaymentDetailAdapter extends BaseAdapter<RepaymentModel.RepaymentDetail> {

        /**
         * Set by the parent row before setItems and copied into each detail holder during bind.
         */
        int projectId;

        /**
         * @param activity 构造adapter所需要的activity
         */
        RepaymentDetailAdapter(BaseActivity activity) {
            super(activity);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new RepaymentDetailViewHolder(LayoutInflater.from(getActivity()).inflate(R.layout.item_sub_repayment_layout, parent, false));
        }

        @Override
        public void bindItem(@NonNull RecyclerView.ViewHolder holder, int position, @NonNull RepaymentModel.RepaymentDetail data) {
            RepaymentDetailViewHolder viewHolder = (RepaymentDetailViewHolder) holder;
            // 回款金额
            viewHolder.amountText.setText(AmountFormatter.formatWithTips(data.repaymentAmountStr, data.projectIncomTypeTips));
            // 回款日期
            if (StringUtils.isNotBlank(data.repaymentDate)) {
                // Shows only month and day. A blank date clears the field so a recycled row drops
                // its old date.
                viewHolder.dateText.setText(DateUtils.format(data.repaymentDate, "MM月dd日"));
            } else {
                viewHolder.dateText.setText("");
            }
            // Stored on the holder because onClick runs later and needs the detail and project
            // that were bound last.
            viewHolder.detail = data;
            viewHolder.projectId = projectId;
        }

        static class RepaymentDetailViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            TextView amountText;
            TextView dateText;
            RepaymentModel.RepaymentDetail detail;
            int projectId;


            RepaymentDetailViewHolder(View itemView) {
                super(itemView);
                amountText = itemView.findViewById(R.id.amount);
                dateText = itemView.findViewById(R.id.date);
                // The whole detail row is the click target, handled by the holder itself.
                itemView.setOnClickListener(this);
            }

            @Override
            public void onClick(View v) {
                BaseActivity activity = (BaseActivity) itemView.getContext();
                Intent intent = new Intent(activity, ProjectRepaymentNewActivity.class);
                // 加入回款数据
                intent.putExtra("Repayment", detail);
                intent.putExtra("Id", projectId);
                activity.startActivity(intent);
            }
        }

    }

}
