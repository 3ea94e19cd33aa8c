/*
 * Binds voucher items to cards and, when clickable, applies the tapped voucher through the
 * checkout service. currentTime, set by the host from the server timestamp, decides which
 * unapplied vouchers are drawn as expired. Each holder keeps the voucher it last bound, and its
 * click handler reads that voucher. setClickable must be called before the list creates holders,
 * because the flag is passed in only at creation.
 */
package com.fendabex.android.invest.ui.mine.coupon;

import android.support.annotation.NonNull;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fendabex.android.invest.R;
import com.fendabex.android.invest.model.CouponsModel;
import com.fendabex.android.invest.model.SimpleModel;
import com.fendabex.android.invest.api.CheckoutApis;
import com.fendabex.android.invest.network.subscriber.callback.SuccessCallback;
import com.fendabex.android.invest.ui.common.adapter.BaseAdapter;
import com.fendabex.android.invest.ui.common.base.activity.BaseActivity;
import com.fendabex.android.invest.util.ActivityUtils;
import com.fendabex.android.invest.util.AmountFormatter;
import com.fendabex.android.invest.util.DateUtils;
import com.fendabex.android.invest.util.StringUtils;

public class CouponsAdapter extends BaseAdapter<CouponsModel.Voucher> {
    /**
     * Read only in onCreateViewHolder, so changing it later does not affect holders that already
     * exist.
     */
    private boolean clickable = false;
    /**
     * Compared with each voucher's parsed expireDate in bindItem; stays 0 until setCurrentTime is
     * called.
     */
    private long currentTime;

    CouponsAdapter(BaseActivity activity) {
        super(activity);
    }

    public void setCurrentTime(long currentTime) {
        this.currentTime = currentTime;
    }

    public void setClickable(boolean clickable) {
        this.clickable = clickable;
    }

    static class CouponViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        AppCompatTextView priceText, typeText, versionLimitText, dateText, nameText, conditionText, specialText;
        AppCompatImageView statusIcon;
        View secLeftView;

        CouponsModel.Voucher voucher;

        CouponViewHolder(View itemView, boolean clickable) {
            super(itemView);
            priceText = (AppCompatTextView) itemView.findViewById(R.id.price);
            typeText = (AppCompatTextView) itemView.findViewById(R.id.type);
            versionLimitText = (AppCompatTextView) itemView.findViewById(R.id.version_limit);
            dateText = (AppCompatTextView) itemView.findViewById(R.id.date);
            nameText = (AppCompatTextView) itemView.findViewById(R.id.name);
            conditionText = (AppCompatTextView) itemView.findViewById(R.id.condition);
            specialText = (AppCompatTextView) itemView.findViewById(R.id.special);
            statusIcon = (AppCompatImageView) itemView.findViewById(R.id.ic_status);
            secLeftView = itemView.findViewById(R.id.sec_left);

            // Non-clickable lists get no listener, so tapping a card does nothing.
            if (clickable) itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // voucher stays null until bindItem first runs for this holder.
            if (voucher == null) return;

            // The hosting activity is resolved from the clicked view; if none is found the tap is
            // ignored.
            final BaseActivity activity = (BaseActivity) ActivityUtils.getActivity(v);
            if (activity == null) return;

            // A blank id is sent as an empty string, and the screen closes only when the response
            // reports the voucher as applied.
            CheckoutApis.getCheckoutService().applyVoucher((String) StringUtils.emptyIfBlank(voucher.id)).request(activity, true, new SuccessCallback<SimpleModel>() {
                @Override
                public void onSuccess(SimpleModel response) {
                    if (response.data.isApplied) activity.finish();
                }
            });
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new CouponViewHolder(LayoutInflater.from(getBaseActivity()).inflate(R.layout.item_coupon_fragment, parent, false), clickable);
    }

    @Override
    public void bindItem(@NonNull RecyclerView.ViewHolder holder, int position, @NonNull CouponsModel.Voucher data) {
        CouponViewHolder h = (CouponViewHolder) holder;
        h.priceText.setText(AmountFormatter.formatDecimal(2, data.amount));
        h.typeText.setText(StringUtils.emptyIfBlank(data.type));
        h.versionLimitText.setText(StringUtils.emptyIfBlank(data.appliedToAppVersionText));
        // Shows the grant and expiry dates as yyyy/MM/dd through the wf_available_until format
        // string.
        h.dateText.setText(getFormattedString(R.string.wf_available_until,
                new Object[]{DateUtils.format(data.grantDate, "yyyy/MM/dd"), DateUtils.format(data.expireDate, "yyyy/MM/dd")}));
        h.nameText.setText(StringUtils.emptyIfBlank(data.source));
        h.conditionText.setText(StringUtils.emptyIfBlank(data.condition));
        h.specialText.setText(StringUtils.emptyIfBlank(data.appliedToProductInvestmentCyclesText));

        // Applied beats expired: an applied voucher gets the used icon even past its expiry, an
        // unapplied one expiring before currentTime is greyed with the expired icon, and any other
        // voucher hides the icon. Every branch sets all colors and visibility because holders are
        // recycled and would otherwise keep another item's styling.
        if (data.isApplied) {
            h.statusIcon.setVisibility(View.VISIBLE);
            h.statusIcon.setImageResource(R.drawable.ic_coupon_has_been_used);

            h.secLeftView.setBackgroundColor(getColor(R.color.tool_bar_end_color));
            h.nameText.setTextColor(getColor(R.color.primary_text_color_gray_4a));
            h.conditionText.setTextColor(getColor(R.color.dark_hint_color_gray_9b));
            h.specialText.setTextColor(getColor(R.color.dark_hint_color_gray_9b));
        } else if (DateUtils.parseTime(data.expireDate) < currentTime) {
            h.statusIcon.setVisibility(View.VISIBLE);
            h.statusIcon.setImageResource(R.drawable.ic_coupon_expired);

            h.secLeftView.setBackgroundColor(getColor(R.color.gray_dc));
            h.nameText.setTextColor(getColor(R.color.gray_dc));
            h.conditionText.setTextColor(getColor(R.color.gray_dc));
            h.specialText.setTextColor(getColor(R.color.gray_dc));
        } else {
            h.statusIcon.setVisibility(View.GONE);

            h.secLeftView.setBackgroundColor(getColor(R.color.tool_bar_end_color));
            h.nameText.setTextColor(getColor(R.color.primary_text_color_gray_4a));
            h.conditionText.setTextColor(getColor(R.color.dark_hint_color_gray_9b));
            h.specialText.setTextColor(getColor(R.color.dark_hint_color_gray_9b));
        }

        // Selected items get the primary-stroke border and others the plain white shape; both
        // branches set it for the same recycling reason.
        if (data.selected) {
            h.itemView.setBackgroundResource(R.drawable.shape_corner_4_stroke_primary_bg_white);
        } else {
            h.itemView.setBackgroundResource(R.drawable.shape_corner_4_bg_white);
        }

        // Stored last, so a tap always applies the voucher this holder currently shows.
        h.voucher = data;
    }
}
