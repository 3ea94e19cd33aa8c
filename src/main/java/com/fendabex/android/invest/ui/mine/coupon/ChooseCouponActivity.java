/*
 * Lists the vouchers the user may apply at checkout and lets them pick one or apply none. onCreate
 * calls onLoadError, which binds the views and sets up the list and its empty state. onResume then
 * fetches discounts each time the screen becomes visible, so the list and the select-all box
 * follow the server after returning from another screen. Tapping a voucher is handled in
 * CouponsAdapter; tapping the check button cancels any applied voucher and closes the screen on
 * success.
 */
package com.fendabex.android.invest.ui.mine.coupon;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.AppCompatCheckBox;
import android.view.View;

import com.fendabex.android.invest.R;
import com.fendabex.android.invest.model.DiscountsModel;
import com.fendabex.android.invest.model.SimpleModel;
import com.fendabex.android.invest.api.CheckoutApis;
import com.fendabex.android.invest.network.rx.callback.SuccessCallback;
import com.fendabex.android.invest.ui.common.base.activity.BaseActivity;
import com.fendabex.android.invest.ui.common.widget.EmptyView;
import com.fendabex.android.invest.ui.common.widget.MultiRelativeLayout;
import com.fendabex.android.invest.ui.common.widget.refresh.SwipedRefreshRecyclerView;
import com.fendabex.android.invest.ui.mine.activity.MyPointActivity;
import com.fendabex.android.invest.util.DateUtils;
import com.fendabex.android.invest.util.DensityUtils;

public class ChooseCouponActivity extends BaseActivity implements View.OnClickListener {
    /**
     * 全选框
     */
    private AppCompatCheckBox selectAllCheckBox;

    /**
     * 确定按钮
     */
    private MultiRelativeLayout checkButton;

    /**
     * 优惠券列表
     */
    private SwipedRefreshRecyclerView couponRecyclerView;
    private CouponsAdapter couponsAdapter;

    @Override
    protected int getLayoutId() {
        return R.layout.choose_coupon_activity_layout;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // onLoadError binds the views here; it must run before onResume because the discount
        // callback uses selectAllCheckBox and couponRecyclerView.
        onLoadError();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 刷新列表时标记checkBox的状态，若userAppliedDiscountVouchers为空选中，否则不选中
        CheckoutApis.getCheckoutService().getDiscounts().subscribe(this, new SuccessCallback<DiscountsModel>() {
            @Override
            public void onSuccess(DiscountsModel response) {
                selectAllCheckBox.setChecked(response.data.userAppliedDiscountVouchers == null || response.data.userAppliedDiscountVouchers.isEmpty());
                // The adapter is built once, on the first response, with clickable rows and then
                // attached; later responses only refresh its time and items.
                if (couponsAdapter == null) {
                    couponsAdapter = new CouponsAdapter(ChooseCouponActivity.this);
                    couponsAdapter.setClickable(true);
                    // The server timestamp, parsed with the yyyyMMddHHmmss pattern rather than
                    // taken from the device clock, becomes the adapter's reference time for
                    // marking expired vouchers.
                    couponsAdapter.setCurrentTime(DateUtils.parseTime(response.timestamp, "yyyyMMddHHmmss"));
                    couponsAdapter.setItems(response.data.availableVouchers);
                    couponRecyclerView.setRecyclerViewAdapter(couponsAdapter);
                } else {
                    couponsAdapter.setCurrentTime(DateUtils.parseTime(response.timestamp, "yyyyMMddHHmmss"));
                    couponsAdapter.setItems(response.data.availableVouchers);
                    couponsAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    public void onLoadError() {
        showBackNavigation();
        setCenterTitle(getString(R.string.choose_coupon));
        selectAllCheckBox = (AppCompatCheckBox) findViewById(R.id.checkbox);
        checkButton = (MultiRelativeLayout) findViewById(R.id.btn_check);
        couponRecyclerView = (SwipedRefreshRecyclerView) findViewById(R.id.swipe_view);

        checkButton.setOnClickListener(this);

        // Pull-to-refresh and load-more are both off; the list is refreshed only through onResume.
        couponRecyclerView.setNeedPullUp(false);
        couponRecyclerView.setNeedPullDown(false);
        couponRecyclerView.addDivider(DensityUtils.dp2px(8.0F), getResColor(R.color.transparent), true);

        View emptyView = couponRecyclerView.getEmptyView();
        // Without an EmptyView the empty-state setup is skipped; the listener and list setup above
        // still apply.
        if (emptyView == null || !(emptyView instanceof EmptyView)) {
            return;
        }

        EmptyView v = (EmptyView) emptyView;
        v.setHintImg("/empty_no_coupons.png");
        v.setHintText(getString(R.string.no_data_for_no_coupons));
        v.setSubHintText(getString(R.string.go_to_points_mall));
        // The empty state's button opens MyPointActivity with a side-slide transition.
        v.setButton(getString(R.string.redeem_all), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityWithTransition(BaseActivity.TransitionType.SLIDE_SIDE, new Intent(ChooseCouponActivity.this, MyPointActivity.class));
            }
        });
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_check) {
            CheckoutApis.getCheckoutService().removeDiscountVoucher().subscribe(this, new SuccessCallback<SimpleModel>() {
                @Override
                public void onSuccess(SimpleModel response) {
                    // The screen closes only when the response reports success; otherwise it stays
                    // open.
                    if (response.data.success) finish();
                }
            });
        }
    }
}
