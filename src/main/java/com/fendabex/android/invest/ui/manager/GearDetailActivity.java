/*
 * Detail screen for one investment holding. It shows the project, the owner, the return figures
 * and the list of related orders, and each order opens its own detail screen. onCreate checks the
 * string id from the intent and binds views in onLoadError. loadDetail then fetches the detail,
 * and bindData copies it into the views and builds a GearAdapter for the orders. Each
 * OrderViewHolder keeps the item bound to it and, on click, opens the market project detail or the
 * order detail, depending on whether the order is a transfer application.
 */
package com.fendabex.android.invest.ui.manager;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.fendabex.android.invest.R;
import com.fendabex.android.invest.api.InvestmentApis;
import com.fendabex.android.invest.network.rx.callback.ErrorCallback;
import com.fendabex.android.invest.network.rx.callback.SuccessCallback;
import com.fendabex.android.invest.util.AmountFormatter;
import com.fendabex.android.invest.util.DensityUtils;
import com.fendabex.android.invest.util.StringUtils;
import com.fendabex.android.invest.util.ToastUtils;
import com.fendabex.android.invest.model.GearDetModel;
import com.fendabex.android.invest.ui.common.adapter.BaseAdapter;
import com.fendabex.android.invest.ui.common.base.activity.BaseActivity;
import com.fendabex.android.invest.ui.common.util.ImageLoader;
import com.fendabex.android.invest.ui.common.util.IntentHelper;
import com.fendabex.android.invest.ui.common.widget.recyclerview.RecyclerViewLinearDivider;
import com.fendabex.android.invest.ui.mine.activity.OrderDetActivity;
import com.fendabex.android.invest.ui.transfer.detail.MktPrjDetActivity;

public class GearDetailActivity extends BaseActivity {
    private TextView prjNameText;
    private TextView descriptionText;
    private SimpleDraweeView avatarView;
    private TextView ownerNameText;
    private TextView expectedReturnText;
    private TextView investmentSharesText;
    private TextView remainingPeriodText;
    private TextView actuallyPaidText;
    private TextView recycledText;
    private TextView expectedToGetText;
    private TextView transferringCountText;
    private View advancedLine;
    private RecyclerView recyclerView;

    /**
     * Created anew on every bindData call that has a non-empty order list; otherwise it stays
     * null.
     */
    private GearAdapter adapter;
    /**
     * Assigned inside the onCreate check. A null or blank value ends the screen before any view is
     * bound or any request is sent.
     */
    private String detailId;

    @Override
    protected int getLayoutId() {
        return R.layout.gear_detail_layout;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The assignment happens inside the condition, so detailId is set even when the check
        // fails. The short-circuit stops getStringExtra from being called on a null intent.
        if (getIntent() == null || StringUtils.isBlank(detailId = getIntent().getStringExtra(IntentHelper.getKeyIdName()))) {
            showLoadErrorAndExit();
            return;
        }
        // Views must be bound before loadDetail, because bindData writes to them when the response
        // arrives.
        onLoadError();
        loadDetail();
    }

    // Sets up the toolbar, binds the views and prepares the order list.
    private void onLoadError() {
        showBackNavigation();
        setCenterTitle(getString(R.string.prj_gear_det));
        setRootBackgroundColor(Color.WHITE);

        prjNameText = (AppCompatTextView) findViewById(R.id.prj_name);
        descriptionText = (AppCompatTextView) findViewById(R.id.description);
        avatarView = (SimpleDraweeView) findViewById(R.id.project_owner_avatar);
        ownerNameText = (AppCompatTextView) findViewById(R.id.project_owner_name);
        recyclerView = (RecyclerView) findViewById(R.id.swipe_view);

        expectedReturnText = (AppCompatTextView) findViewById(R.id.expected_return);
        investmentSharesText = (AppCompatTextView) findViewById(R.id.investment_shares);
        remainingPeriodText = (AppCompatTextView) findViewById(R.id.remaining_period);
        actuallyPaidText = (AppCompatTextView) findViewById(R.id.actually_paid);
        recycledText = (AppCompatTextView) findViewById(R.id.recycled);
        expectedToGetText = (AppCompatTextView) findViewById(R.id.expected_to_get);
        advancedLine = findViewById(R.id.advanced_line);
        transferringCountText = (AppCompatTextView) findViewById(R.id.transferring_count);

        // Orders are stacked vertically, one row per order.
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        // The divider is 0.75dp thick in divider gray; the last argument also passes 0.75dp
        // converted to pixels.
        RecyclerViewLinearDivider divider = new RecyclerViewLinearDivider(this,
                LinearLayoutManager.VERTICAL, DensityUtils.dp2px(0.75f), getResColor(R.color.divider_color_gray_d4),
                DensityUtils.dp2px(0.75f));

        divider.setMargin(12);
        recyclerView.addItemDecoration(divider);
    }

    private void loadDetail() {
        InvestmentApis.getInvestmentService()
                .getInvestManagementProductDetails(detailId)
                .subscribe(this, true, new SuccessCallback<GearDetModel>() {
                    @Override
                    public void onSuccess(GearDetModel model) {
                        bindData(model.data);
                    }
                }, new ErrorCallback<Throwable>() {
                    @Override
                    public void onError(Throwable error, int code) {
                        super.onError(error, code);
                        finish();
                    }
                });
    }

    /**
     * Blank text fields are skipped, which leaves the layout's existing text in place.
     */
    private void bindData(GearDetModel.Data data) {
        if (StringUtils.isNotBlank(data.projectName)) {
            prjNameText.setText(data.projectName);
        }

        if (StringUtils.isNotBlank(data.productName)) {
            descriptionText.setText(data.productName);
        }

        ImageLoader.load(avatarView, data.financierAvatarUrl);

        if (StringUtils.isNotBlank(data.financierName)) {
            ownerNameText.setText(data.financierName);
        }

        // The return is scaled by 100 before percent formatting, so 0.085 is passed as 8.5 with
        // two decimals.
        expectedReturnText.setText(AmountFormatter.formatDecimal(2, data.currentProductAnnualizedReturn * 100));
        investmentSharesText.setText(String.valueOf(data.boughtCurrentProductCount));
        remainingPeriodText.setText(String.valueOf(data.currentProductInterestEndDays));

        // The paid, repaid and pending totals all come from investAndRepaymentAmountInfo, each
        // shown to two decimals.
        actuallyPaidText.setText(AmountFormatter.formatDecimal(2, data.investAndRepaymentAmountInfo.totalRealPayAmount));
        recycledText.setText(AmountFormatter.formatDecimal(2, data.investAndRepaymentAmountInfo.totalAlreadyRepaymentAmount));
        expectedToGetText.setText(AmountFormatter.formatDecimal(2, data.investAndRepaymentAmountInfo.totalWaitRepaymentAmount));

        // The transfer section appears only when the product has shares in transfer. The else
        // branch hides only the line, so the count text keeps whatever visibility it already had.
        if (data.ifProductHasTransferShare) {
            advancedLine.setVisibility(View.VISIBLE);
            transferringCountText.setVisibility(View.VISIBLE);

            if (StringUtils.isNotBlank(data.transferCountStr)) {
                transferringCountText.setText(data.transferCountStr);
            }
        } else {
            advancedLine.setVisibility(View.GONE);
        }

        // With no orders no adapter is set and the list stays empty. Otherwise a fresh adapter
        // replaces any earlier one.
        if (data.investOrderInfoModelList != null && !data.investOrderInfoModelList.isEmpty()) {
            adapter = new GearAdapter(this);
            adapter.setItems(data.investOrderInfoModelList);
            recyclerView.setAdapter(adapter);
        }
    }


    /**
     * Used only when the intent id is missing; network errors close the screen through the
     * ErrorCallback instead.
     */
    private void showLoadErrorAndExit() {
        ToastUtils.showShort(getString(R.string.load_error));
        finish();
    }

    /**
     * Adapter over the order list. bindItem receives each item with its holder, and this class
     * only inflates the rows and fills them.
     */
    private static class GearAdapter extends BaseAdapter<GearDetModel.InvestOrderInfoModel> {
        GearAdapter(BaseActivity activity) {
            super(activity);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // The holder gets the adapter's activity so its click handler can start screens.
            return new OrderViewHolder(LayoutInflater.from(getActivity())
                    .inflate(R.layout.item_gear_info_layout, parent, false), getActivity());
        }

        @Override
        public void bindItem(@NonNull RecyclerView.ViewHolder holder, int position, @NonNull GearDetModel.InvestOrderInfoModel item) {
            // The cast holds because onCreateViewHolder only ever creates OrderViewHolder.
            OrderViewHolder viewHolder = (OrderViewHolder) holder;
            // A blank string clears the holder's current text.
            if (StringUtils.isNotBlank(item.orderInfoStr)) {
                viewHolder.infoText.setText(item.orderInfoStr);
            } else {
                viewHolder.infoText.setText("");
            }

            if (StringUtils.isNotBlank(item.investDateStr)) {
                viewHolder.dateText.setText(item.investDateStr);
            } else {
                viewHolder.dateText.setText("");
            }

            if (StringUtils.isNotBlank(item.statusStr)) {
                viewHolder.statusText.setText(item.statusStr);
            } else {
                viewHolder.statusText.setText("");
            }

            // The status "待支付" (awaiting payment) is colored red_alert; every other status uses
            // the gray hint color.
            if (StringUtils.isEqual(item.statusStr, "待支付")) {
                viewHolder.statusText.setTextColor(ContextCompat.getColor(getActivity(), R.color.red_alert));
            } else {
                viewHolder.statusText.setTextColor(ContextCompat.getColor(getActivity(), R.color.hint_color_gray_99));
            }

            // Storing the item lets onClick know which order the row is showing now.
            viewHolder.order = item;
        }

        static class OrderViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            TextView dateText;
            TextView infoText;
            TextView statusText;
            GearDetModel.InvestOrderInfoModel order;
            BaseActivity activity;

            OrderViewHolder(View itemView, BaseActivity activity) {
                super(itemView);
                this.activity = activity;
                dateText = (TextView) itemView.findViewById(R.id.date);
                infoText = (TextView) itemView.findViewById(R.id.info);
                // In the item layout, the status view uses the id remaining_period.
                statusText = (TextView) itemView.findViewById(R.id.remaining_period);
                itemView.setOnClickListener(this);
            }

            @Override
            public void onClick(View v) {
                // Does nothing if the holder was built without an activity.
                if (activity == null) return;
                Intent intent;
                // A transfer application opens the market project detail by transferApplyId. An
                // ordinary order opens the order detail with orderId, plus orderNumber under the
                // string-id key.
                if (order.isTransferApply) {
                    intent = new Intent(activity, MktPrjDetActivity.class);
                    intent.putExtra(IntentHelper.getKeyIdName(), order.transferApplyId);
                } else {
                    intent = new Intent(activity, OrderDetActivity.class);
                    intent.putExtra(IntentHelper.getKeyIdName(), order.orderId);
                    intent.putExtra(IntentHelper.getStringIdName(), order.orderNumber);
                }
                // Both targets open with the side-slide transition.
                activity.startActivityWithTransition(BaseActivity.TransitionType.SLIDE_SIDE, intent);
            }
        }
    }
}
