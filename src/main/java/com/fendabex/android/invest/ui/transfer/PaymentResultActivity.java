/*
 * Shows the result of a transfer purchase: it loads one order's details by the id passed in the
 * intent and fills ten text views with them. initView must find the views before loadOrderDetail
 * starts, because the success callback writes into those fields. A missing id or a failed request
 * ends in an error toast or error handling, and the screen closes. The toolbar's done button sends
 * a switch broadcast instead of finishing.
 */
package com.fendabex.android.invest.ui.transfer;

import android.os.Bundle;
import android.support.v7.widget.AppCompatTextView;
import android.view.View;

import com.fendabex.android.invest.R;
import com.fendabex.android.invest.api.OrderApi;
import com.fendabex.android.invest.network.rx.callback.SuccessCallback;
import com.fendabex.android.invest.network.rx.callback.ErrorCallback;
import com.fendabex.android.invest.util.AmountFormatter;
import com.fendabex.android.invest.util.StringUtils;
import com.fendabex.android.invest.util.ToastUtils;
import com.fendabex.android.invest.model.BaseModel;
import com.fendabex.android.invest.model.OrderDetailModel;
import com.fendabex.android.invest.ui.common.base.activity.BaseActivity;
import com.fendabex.android.invest.ui.common.util.IntentHelper;

/**
 * <p>付款结果界面
 */
public class PaymentResultActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Written only by bindOrderDetail. Values absent from the reply leave these views with their
     * layout text.
     */
    private AppCompatTextView prjName, description, lastTime, transferIncomePerYear,
            transferPerCosts, lastRepayCount, preferRepay, orderPrice, numOfCopies, expectedReturn;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // 完成
            case R.id.tool_bar_right_btn:
                // Done sends IntentHelper's switch broadcast. This activity does not call finish
                // here.
                IntentHelper.broadcastSwitchManager();
                break;
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_payment_result_layout;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must run before loadOrderDetail so that the view fields are assigned before any reply
        // can bind to them.
        initView();
        loadOrderDetail();
    }

    private void initView() {
        setCenterTitle(getString(R.string.payment_result));
        setRightButton(getString(R.string.done), this);

        setRootBackgroundColor(getResColor(R.color.root_bg_gray_f8));
        prjName = findViewById(R.id.prj_name);
        description = findViewById(R.id.description);
        lastTime = findViewById(R.id.last_time);
        transferIncomePerYear = findViewById(R.id.transfer_income_per_year);
        transferPerCosts = findViewById(R.id.transfer_per_costs);
        lastRepayCount = findViewById(R.id.last_repay_count);
        preferRepay = findViewById(R.id.prefer_repay);
        orderPrice = findViewById(R.id.order_price);
        numOfCopies = findViewById(R.id.num_of_copies);
        expectedReturn = findViewById(R.id.expected_return);
    }

    private void loadOrderDetail() {
        if (getIntent() != null) {
            // -1 marks a missing extra. Only a real id triggers the request; otherwise a toast is
            // shown and the activity closes.
            int id = getIntent().getIntExtra(IntentHelper.getKeyIdName(), -1);
            if (id != -1) {
                OrderApi.getService().getOrderDetail(id)
                        .subscribe(this, true, new SuccessCallback<BaseModel<OrderDetailModel>>() {
                            @Override
                            public void onSuccess(BaseModel<OrderDetailModel> model) {
                                // Only the data payload of the reply is bound.
                                bindOrderDetail(model.data);
                            }
                        }, new ErrorCallback<Throwable>() {
                            @Override
                            public void onError(Throwable throwable, int code) {
                                super.onError(throwable, code);

                                // A failed detail load closes the screen after the base error
                                // handling.
                                finish();
                            }
                        });

                return;
            }
        }

        ToastUtils.showShort(getString(R.string.load_error));
        finish();
    }

    private void bindOrderDetail(OrderDetailModel model) {
        // The project and transfer sub-objects may be null, and each group is skipped as a whole
        // when absent. Blank strings inside a group leave their view unchanged.
        if (model.projectProductInfo != null) {
            if (StringUtils.isNotBlank(model.projectProductInfo.projectName)) {
                prjName.setText(model.projectProductInfo.projectName);
            }

            if (StringUtils.isNotBlank(model.projectProductInfo.productName)) {
                description.setText(model.projectProductInfo.productName);
            }
        }

        if (model.transferOrderInfo != null) {
            if (StringUtils.isNotBlank(model.transferOrderInfo.remainingDividendDateTimeStr)) {
                lastTime.setText(model.transferOrderInfo.remainingDividendDateTimeStr);
            }

            if (StringUtils.isNotBlank(model.transferOrderInfo.transferAnnualizedRate)) {
                transferIncomePerYear.setText(model.transferOrderInfo.transferAnnualizedRate);
            }

            // The unit price is shown to two decimals without a currency sign, unlike the amounts
            // below it.
            transferPerCosts.setText(AmountFormatter.formatDecimal(2, model.transferOrderInfo.transferUnitPrice));
            // Counts get a unit suffix before formatting. For example, remainingDividendTimes 3
            // becomes 3期, and orderItemCount 5 below becomes 5份.
            lastRepayCount.setText(AmountFormatter.format(model.transferOrderInfo.remainingDividendTimes + "期"));
            preferRepay.setText(AmountFormatter.format("¥" + AmountFormatter.formatDecimal(2, model.transferOrderInfo.expectedRepaymentAmountPerShare)));
        }

        // These three fields are written regardless of which sub-objects were present.
        numOfCopies.setText(AmountFormatter.format(model.orderItemCount + "份"));
        // The order price comes from originalOrderTotal, while the expected return comes from
        // orderTotal. Both are shown to two decimals with a ¥ prefix.
        orderPrice.setText(AmountFormatter.format("¥" + AmountFormatter.formatDecimal(2, model.originalOrderTotal)));
        expectedReturn.setText(AmountFormatter.format("¥" + AmountFormatter.formatDecimal(2, model.orderTotal)));
    }
}
