/*
 * Binds order records into list rows: onCreateViewHolder inflates item_order and caches its text
 * views in an InvestNoteViewHolder. bindItem, called through BaseAdapter with each
 * OrderModel.Order, fills in the order time, the investor name passed through
 * StringUtils.maskString, the formatted order total and the order status.
 */
package com.fendabex.android.invest.ui.mi.adapter;

import android.support.annotation.NonNull;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fendabex.android.invest.R;
import com.fendabex.android.invest.model.OrderModel;
import com.fendabex.android.invest.ui.common.adapter.BaseAdapter;
import com.fendabex.android.invest.ui.common.base.activity.BaseActivity;
import com.fendabex.android.invest.util.StringUtils;

import java.text.DecimalFormat;

public class InvestNoteNewAdapter extends BaseAdapter<OrderModel.Order> {

    public InvestNoteNewAdapter(BaseActivity ctx) {
        super(ctx);
    }

    @Override
    public void bindItem(@NonNull RecyclerView.ViewHolder holder, int position, @NonNull OrderModel.Order item) {

        // The cast holds because onCreateViewHolder in this adapter only ever creates
        // InvestNoteViewHolder instances.
        InvestNoteViewHolder viewHolder = (InvestNoteViewHolder) holder;
        // Every 'T' in createdOn becomes a space, so a timestamp shaped yyyy-MM-ddTHH:mm:ss shows
        // as yyyy-MM-dd HH:mm:ss.
        viewHolder.time.setText("下单时间: " + item.createdOn.replace("T", " "));
        viewHolder.name.setText(StringUtils.maskString(item.investorName,3,7));
        // The pattern 0.00 forces two decimals: a total of 1234.5 shows as '¥ 1234.50' and 3 shows
        // as '¥ 3.00'.
        DecimalFormat df = new DecimalFormat("0.00");
        viewHolder.expectedReturn.setText("\u00A5 " + df.format(item.originalOrderTotal));
        // The view named remainingPeriod shows the order status text unchanged.
        viewHolder.remainingPeriod.setText(item.orderStatus);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        return new InvestNoteViewHolder(LayoutInflater.from(getActivity()).inflate(R.layout.item_order, parent, false));
    }

    static class InvestNoteViewHolder extends RecyclerView.ViewHolder {
        AppCompatImageView avatar;
        TextView name;
        TextView time;
        TextView expectedReturn;
        TextView remainingPeriod;

        InvestNoteViewHolder(View itemView) {
            super(itemView);
            avatar = (AppCompatImageView) itemView.findViewById(R.id.avatar);
            name = (TextView) itemView.findViewById(R.id.name);
            time = (TextView) itemView.findViewById(R.id.time);
            expectedReturn = (TextView) itemView.findViewById(R.id.expected_return);
            remainingPeriod = (TextView) itemView.findViewById(R.id.remaining_period);
        }
    }
}
