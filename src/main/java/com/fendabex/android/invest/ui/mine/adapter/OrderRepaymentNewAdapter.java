/*
 * Each instance is one vlayout DelegateAdapter section of the repayment-order screen, and the
 * constructor used fixes its role. Passing a detail model gives a single project header row,
 * passing TYPE_TITLE or TYPE_TOTAL gives a single paid/unpaid tab bar or total row, and passing a
 * repayment list gives one row per repayment. getItemViewType, getItemCount and onBindViewHolder
 * all pick the role from the same fields: detailModel first, then viewType, else the list. The
 * total row reads totalAmount, tips and incomeType at bind time, so their setters take effect on
 * the next bind. Tab clicks report the chosen tab back to the owning activity through switchTab.
 */
package com.fendabex.android.invest.ui.mine.adapter;

import android.content.Intent;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.android.vlayout.DelegateAdapter;
import com.alibaba.android.vlayout.LayoutHelper;
import com.facebook.drawee.view.SimpleDraweeView;
import com.fendabex.android.invest.R;
import com.fendabex.android.invest.ui.common.dialog.AlertDialogs;
import com.fendabex.android.invest.ui.common.util.IntentHelper;
import com.fendabex.android.invest.model.OrderRepaymentDetailModel;
import com.fendabex.android.invest.ui.manager.RepaymentOrderNewActivity;
import com.fendabex.android.invest.ui.mi.det.MiPrjDetActivity;
import com.fendabex.android.invest.util.AmountFormatter;
import com.fendabex.android.invest.util.DateUtils;
import com.fendabex.android.invest.util.StringUtils;

import java.util.List;

public class OrderRepaymentNewAdapter extends DelegateAdapter.Adapter<RecyclerView.ViewHolder> {
    private RepaymentOrderNewActivity activity;
    private LayoutHelper layoutHelper;

    private OrderRepaymentDetailModel detailModel;
    private List<OrderRepaymentDetailModel.Repayment> repayments;
    private int viewType;


    /**
     * Callers pass TYPE_TITLE and TYPE_TOTAL to the viewType constructor. Their values 1 and 3
     * differ from header 0 and item 2, because onCreateViewHolder dispatches on all four.
     */
    public static int TYPE_TITLE = 1;
    private final int TYPE_HEADER = 0;
    public static int TYPE_TOTAL = 3;
    private final int TYPE_ITEM = 2;
    /**
     * The default matches the zero sentinel checked in onBindViewHolder, so a total row stays
     * hidden until setTotalAmount supplies another value.
     */
    private String totalAmount = "¥ 0.00";
    private String tips;
    private String incomeType;
    /**
     * 0 means the paid tab and 1 the unpaid tab. It is kept on the adapter rather than the holder
     * so a rebind restores the current choice.
     */
    private int selectedTab = 0;


    /**
     * Used for the title or total role. detailModel and repayments stay null, so getItemCount
     * relies on viewType being TYPE_TITLE or TYPE_TOTAL.
     */
    public OrderRepaymentNewAdapter(RepaymentOrderNewActivity activity, LayoutHelper layoutHelper, int viewType) {
        this.activity = activity;
        this.layoutHelper = layoutHelper;
        this.viewType = viewType;
    }

    /**
     * A non-null detailModel outranks viewType in every dispatch, giving exactly one header row.
     */
    public OrderRepaymentNewAdapter(RepaymentOrderNewActivity activity, LayoutHelper layoutHelper, OrderRepaymentDetailModel detailModel) {
        this.activity = activity;
        this.layoutHelper = layoutHelper;
        this.detailModel = detailModel;
    }

    /**
     * viewType keeps its default 0, which is neither TYPE_TITLE (1) nor TYPE_TOTAL (3), so every
     * row falls through to TYPE_ITEM and the count comes from repayments.size().
     */
    public OrderRepaymentNewAdapter(RepaymentOrderNewActivity activity, LayoutHelper layoutHelper, List<OrderRepaymentDetailModel.Repayment> repayments) {
        this.activity = activity;
        this.layoutHelper = layoutHelper;
        this.repayments = repayments;
    }

    public void setIncomeType(String incomeType) {
        this.incomeType = incomeType;
    }

    public void setTotalAmount(String amount) {
        this.totalAmount = amount;
    }

    public void setTips(String tips) {
        this.tips = tips;
    }

    @Override
    public LayoutHelper onCreateLayoutHelper() {
        return layoutHelper;
    }

    @Override
    public int getItemViewType(int position) {
        // position is ignored because each instance holds only one kind of row.
        if (null != detailModel) {
            return TYPE_HEADER;
        } else if (viewType == TYPE_TITLE) {
            return TYPE_TITLE;
        } else if (viewType == TYPE_TOTAL) {
            return TYPE_TOTAL;
        }
        return TYPE_ITEM;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The viewType parameter shadows the field; it is the value returned by getItemViewType.
        if (viewType == TYPE_HEADER) {
            return new ProjectViewHolder(LayoutInflater.from(activity).inflate(R.layout.repayment_order_project, parent, false));
        } else if (viewType == TYPE_TITLE) {
            return new TitleViewHolder(LayoutInflater.from(activity).inflate(R.layout.repayment_title_item_layout, parent, false));
        } else if (viewType == TYPE_TOTAL) {
            return new TotalViewHolder(LayoutInflater.from(activity).inflate(R.layout.repayment_total_item_layout, parent, false));
        } else {
            return new RepaymentItemViewHolder(LayoutInflater.from(activity).inflate(R.layout.repayment_order_project_item, parent, false));
        }

    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof RepaymentItemViewHolder) {
            // position indexes the list directly and runs from 0 to repayments.size() - 1, as
            // getItemCount reports.
            final OrderRepaymentDetailModel.Repayment repayment = repayments.get(position);
            RepaymentItemViewHolder viewHolder = (RepaymentItemViewHolder) holder;
            viewHolder.repaymentNoView.setText(repayment.repaymentCurrentNumberText);
            viewHolder.amountView.setText(AmountFormatter.formatWithTips(repayment.repaymentAmountStr, repayment.projectIncomTypeTips));
            viewHolder.amountView.setTextColor(activity.getResources().getColor(android.R.color.holo_red_light));
            String day = DateUtils.format(repayment.repaymentDate, "yyyy年MM月dd日");
            viewHolder.dayView.setText(day);
            // The tip shows only for an overdue repayment with non-blank text. Otherwise the else
            // branch hides it, so a recycled row never keeps an earlier row's tip.
            if (repayment.isOverDueProject && StringUtils.isNotBlank(repayment.overdueRepaymentTips)) {
                viewHolder.tipsView.setVisibility(View.VISIBLE);
                viewHolder.tipsView.setText(repayment.overdueRepaymentTips);
            } else {
                viewHolder.tipsView.setVisibility(View.GONE);
            }
        } else if (holder instanceof TitleViewHolder) {
            final TitleViewHolder viewHolder = (TitleViewHolder) holder;
            viewHolder.itemView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            // The holder's constructor always selects the paid line, so both lines are re-derived
            // from selectedTab on every bind.
            viewHolder.paidLine.setSelected(selectedTab == 0);
            viewHolder.unpaidLine.setSelected(selectedTab == 1);
            // The listeners are reassigned on each bind. selectedTab is updated before the lines
            // change, so a later rebind shows the same tab, and only then is the activity told.
            viewHolder.paidTitleView.setOnClickListener(view -> {
                selectedTab = 0;
                viewHolder.paidLine.setSelected(true);
                viewHolder.unpaidLine.setSelected(false);
                activity.switchTab(selectedTab);
            });

            viewHolder.unpaidTitleView.setOnClickListener(view -> {
                selectedTab = 1;
                viewHolder.paidLine.setSelected(false);
                viewHolder.unpaidLine.setSelected(true);
                activity.switchTab(selectedTab);
            });

        } else if (holder instanceof TotalViewHolder) {
            TotalViewHolder viewHolder = (TotalViewHolder) holder;
            // A blank or zero total hides the whole total row
            if (!StringUtils.isNotBlank(totalAmount) || "¥ 0.00".equals(totalAmount)) {
                viewHolder.totalLayout.setVisibility(View.GONE);
            } else {
                viewHolder.totalLayout.setVisibility(View.VISIBLE);
                if (StringUtils.isNotBlank(tips)) {
                    viewHolder.tipsView.setVisibility(View.VISIBLE);
                    viewHolder.tipsView.setText(tips);
                } else {
                    viewHolder.tipsView.setVisibility(View.GONE);
                }

                // The amount is combined with the income type given through setIncomeType.
                viewHolder.totalMoneyView.setText(AmountFormatter.formatWithTips(totalAmount, incomeType));
            }

        } else if (holder instanceof ProjectViewHolder) {
            ProjectViewHolder viewHolder = (ProjectViewHolder) holder;
            viewHolder.itemView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            final OrderRepaymentDetailModel.Data data = detailModel.data;
            viewHolder.projectNameView.setText(data.projectName);
            viewHolder.productNameView.setText(data.productName);
            viewHolder.dateView.setText(data.productInvestmentCycleText);
            viewHolder.returnTextView.setText(data.productAnnualizedReturnText);
            // INVISIBLE rather than GONE keeps the tip's space, so the header layout does not
            // shift when there is no tip.
            if (StringUtils.isEmpty(data.projectIncomTypeTips)) {
                viewHolder.returnTipsView.setVisibility(View.INVISIBLE);
            } else {
                viewHolder.returnTipsView.setVisibility(View.VISIBLE);
                viewHolder.returnTipsView.setText(data.projectIncomTypeTips);
            }

            viewHolder.amountView.setText(StringUtils.formatMoney(String.valueOf(data.originalOrderTotal), 0));
            // For example, 3 remaining of 12 gives "3/12". indexOf("/") is 1, so the span covers
            // only "3" and colours the remaining count red.
            String temp = data.remainingNumberOfRepayments + "/" + data.totalNumberOfRepayments;
            SpannableString s = new SpannableString(temp);
            s.setSpan(new ForegroundColorSpan(Color.RED), 0, temp.indexOf("/"), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            viewHolder.repaymentNumView.setText(s);
            viewHolder.projectImageView.setImageURI(data.projectImageUrl);
            // Projects flagged isShowDetail open the detail screen with projectId under the
            // IntentHelper key. Others show a message dialog with the model's unableDisplayHint
            // instead.
            viewHolder.itemView.setOnClickListener(view -> {
                if (data.isShowDetail) {
                    Intent intent = new Intent(activity, MiPrjDetActivity.class);
                    intent.putExtra(IntentHelper.getKeyIdName(), data.projectId);
                    activity.startActivity(intent);
                } else {
                    AlertDialogs.showMessageDialog(activity, "提示", data.unableDisplayHint, "我知道了", null);
                }
            });

        }

    }

    @Override
    public int getItemCount() {
        // The header, title and total roles each render a single row, and only the list role sizes
        // itself from its data.
        if (null != detailModel || viewType == TYPE_TITLE || viewType == TYPE_TOTAL) {
            return 1;
        } else {
            return repayments.size();
        }

    }

    class ProjectViewHolder extends RecyclerView.ViewHolder {
        private SimpleDraweeView projectImageView;
        private TextView projectNameView, productNameView, dateView, returnTextView,returnTipsView,
                repaymentNumView, amountView;

        public ProjectViewHolder(View itemView) {
            super(itemView);
            projectNameView = (TextView) itemView.findViewById(R.id.txt_project_name);
            productNameView = (TextView) itemView.findViewById(R.id.txt_product_name);
            projectImageView = (SimpleDraweeView) itemView.findViewById(R.id.img_project);
            dateView = (TextView) itemView.findViewById(R.id.txt_date);
            returnTextView = (TextView) itemView.findViewById(R.id.txt_returntext);
            returnTipsView = (TextView) itemView.findViewById(R.id.txt_returntext_tips);
            amountView = (TextView) itemView.findViewById(R.id.txt_amount);
            repaymentNumView = (TextView) itemView.findViewById(R.id.txt_repayment_num);
        }
    }

    class RepaymentItemViewHolder extends RecyclerView.ViewHolder {
        private TextView repaymentNoView, dayView, amountView, tipsView;

        public RepaymentItemViewHolder(View itemView) {
            super(itemView);
            repaymentNoView = (TextView) itemView.findViewById(R.id.txt_repayment_no);
            dayView = (TextView) itemView.findViewById(R.id.txt_day);
            amountView = (TextView) itemView.findViewById(R.id.txt_amount);
            tipsView = (TextView) itemView.findViewById(R.id.tips);
        }
    }

    class TitleViewHolder extends RecyclerView.ViewHolder {
        private AppCompatTextView paidTitleView, unpaidTitleView;
        private View paidLine, unpaidLine;

        public TitleViewHolder(View itemView) {
            super(itemView);
            paidTitleView = (AppCompatTextView) itemView.findViewById(R.id.paid_title);
            unpaidTitleView = (AppCompatTextView) itemView.findViewById(R.id.unpaid_title);
            paidLine = itemView.findViewById(R.id.line_paid);
            unpaidLine = itemView.findViewById(R.id.line_unpaid);
            // This is the initial state only; onBindViewHolder resets both lines from selectedTab.
            paidLine.setSelected(true);
        }
    }

    class TotalViewHolder extends RecyclerView.ViewHolder {
        private AppCompatTextView totalMoneyView, tipsView;
        private View totalLayout;

        public TotalViewHolder(View itemView) {
            super(itemView);
            totalMoneyView = (AppCompatTextView) itemView.findViewById(R.id.total_money);
            tipsView = (AppCompatTextView) itemView.findViewById(R.id.tips);
            totalLayout = itemView.findViewById(R.id.total_money_layout);
        }
    }
}
