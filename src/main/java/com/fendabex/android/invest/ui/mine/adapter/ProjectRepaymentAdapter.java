/*
 * Lists repayment summaries, one row per order, on top of BaseAdapter, which hands each row's
 * OrderRepaymentDetail to bindItem. Each row shows the product name, subscription amount,
 * repayment amount, an optional income-type tip and the repayment status. Tapping a row opens
 * RepaymentOrderNewActivity for that order, identified by its order number.
 */
package com.fendabex.android.invest.ui.mine.adapter;

import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fendabex.android.invest.R;
import com.fendabex.android.invest.model.ProjectRepaymentModel;
import com.fendabex.android.invest.ui.common.adapter.BaseAdapter;
import com.fendabex.android.invest.ui.common.base.activity.BaseActivity;
import com.fendabex.android.invest.ui.manager.RepaymentOrderNewActivity;
import com.fendabex.android.invest.util.StringUtils;

public class ProjectRepaymentAdapter extends BaseAdapter<ProjectRepaymentModel.OrderRepaymentDetail> {
    public ProjectRepaymentAdapter(BaseActivity activity) {
        super(activity);
    }

    @Override
    public void bindItem(@NonNull RecyclerView.ViewHolder holder, int position,
                         @NonNull final ProjectRepaymentModel.OrderRepaymentDetail detail) {
        final ProjectRepaymentViewHolder viewHolder = ((ProjectRepaymentViewHolder) holder);
        viewHolder.nameView.setText(detail.productName);
        // setScale(2) fixes the subscription amount at two decimal places after the label prefix.
        viewHolder.orderAmountView.setText("认购款: " + detail.originalOrderTotal.setScale(2));
        viewHolder.repaymentAmountView.setText(detail.repaymentAmountStr);
        if (StringUtils.isEmpty(detail.projectIncomTypeTips)) {
            // INVISIBLE keeps the tip's space reserved, so the row layout stays the same whether
            // or not a tip exists.
            viewHolder.repaymentTipsView.setVisibility(View.INVISIBLE);
        } else {
            viewHolder.repaymentTipsView.setVisibility(View.VISIBLE);
            viewHolder.repaymentTipsView.setText(detail.projectIncomTypeTips);
        }

        viewHolder.statusView.setText(detail.repaymentStatus);
        // The listener is replaced on every bind and captures the final detail, so a recycled row
        // always opens the order it currently shows.
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), RepaymentOrderNewActivity.class);
                // The order number travels as an intent extra under the literal key "orderNumber".
                intent.putExtra("orderNumber", detail.orderNumber);
                getActivity().startActivity(intent);
            }
        });
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // There is only one view type, so viewType is ignored and every row inflates the same
        // layout.
        return new ProjectRepaymentViewHolder(LayoutInflater
                .from(getActivity()).inflate(R.layout.item_repayment_project, parent, false));
    }

    static class ProjectRepaymentViewHolder extends RecyclerView.ViewHolder {
        TextView nameView;
        TextView orderAmountView;
        TextView repaymentAmountView;
        TextView repaymentTipsView;
        TextView statusView;

        public ProjectRepaymentViewHolder(View itemView) {
            super(itemView);
            nameView = (TextView) itemView.findViewById(R.id.repayment_project_tv_name);
            orderAmountView = (TextView) itemView.findViewById(R.id.repayment_project_tv_orderamount);
            repaymentAmountView = (TextView) itemView.findViewById(R.id.repayment_project_tv_repayment_amount);
            repaymentTipsView = (TextView) itemView.findViewById(R.id.repayment_amount_tips);
            statusView = (TextView) itemView.findViewById(R.id.repayment_project_tv_status);
        }
    }
}
