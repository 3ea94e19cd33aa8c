/*
 * Bottom sheet for buying copies of a transfer listing. The caller passes the listing through
 * setData, and the user picks a count within the remaining copies. The buy button adds that count
 * to the cart and opens the transfer checkout screen. setData may run before the views exist, so
 * it stores the hint text, range and unit amount in fields that initView and refreshRange apply
 * once the views are bound. The soft keyboard is hidden on every dismiss.
 */
package com.fendabex.android.invest.ui.common.dialog;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.fendabex.android.invest.R;
import com.fendabex.android.invest.model.BaseModel;
import com.fendabex.android.invest.model.TransferDetModel;
import com.fendabex.android.invest.api.CheckoutApis;
import com.fendabex.android.invest.network.rx.callback.ErrorCallback;
import com.fendabex.android.invest.network.rx.callback.SuccessCallback;
import com.fendabex.android.invest.ui.common.base.activity.BaseActivity;
import com.fendabex.android.invest.ui.common.base.fragment.BaseBottomSheetFragment;
import com.fendabex.android.invest.ui.common.widget.ChooseCopiesNumView;
import com.fendabex.android.invest.ui.transfer.check_order.TransferCheckOrderActivity;
import com.fendabex.android.invest.util.AmountFormatter;
import com.fendabex.android.invest.util.NumberUtils;
import com.fendabex.android.invest.util.StringUtils;

public class MktDetBuyDialog extends BaseBottomSheetFragment {
    private TransferDetModel.Data data;

    private TextView leftCopies;
    private TextView actualPay;
    private ChooseCopiesNumView chooseNumView;
    private View buyButton;

    private String leftCopiesText;
    private int minValue;
    private int maxValue;
    /**
     * Price per copy, multiplied by the chosen count to give the displayed payment.
     */
    private double amount = 0d;

    @Override
    public int getLayoutId() {
        return R.layout.mkt_det_buy_dialog_layout;
    }

    @Override
    public void initView(View root) {
        leftCopies = (TextView) root.findViewById(R.id.left_copies);
        actualPay = (TextView) root.findViewById(R.id.actual_pay);
        chooseNumView = (ChooseCopiesNumView) root.findViewById(R.id.choose_num_view);
        buyButton = root.findViewById(R.id.btn_buy);

        if (StringUtils.isNotBlank(leftCopiesText)) {
            leftCopies.setText(leftCopiesText);
        }

        // Shows the initial payment before the range is applied; later changes arrive through the
        // listener below.
        actualPay.setText(AmountFormatter.format("￥"
                + AmountFormatter.formatDecimal(2, chooseNumView.getCurrentNum() * amount)));

        refreshRange();

        chooseNumView.setOnDataChangeListener(new ChooseCopiesNumView.OnDataChangeListener() {
            @Override
            public void onDataChange(String data) {
                if (StringUtils.isBlank(data)) {
                    actualPay.setText("");
                } else {
                    // The text is ￥ followed by copies times amount to two decimals. For example,
                    // 2 copies at 50 give 100.00.
                    int copies = NumberUtils.parseInt(data);
                    actualPay.setText(AmountFormatter.format("￥"
                            + AmountFormatter.formatDecimal(2, copies * amount)));
                }
            }
        });

        root.setFocusable(true);
        root.setFocusableInTouchMode(true);
        // Touching anywhere in the sheet moves focus to the root, taking it from the copy input.
        // Returning false lets the touch be handled as usual.
        root.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                root.requestFocus();
                return false;
            }
        });

        buyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // On success the sheet closes and the checkout screen opens. On error the base
                // error handling runs and the sheet still closes.
                CheckoutApis.getCheckoutService().addProductToCartWithTransfer(data.transferApplyInProjectDetailModel.productId,
                        data.transferApplyInProjectDetailModel.transferApplyId,
                        chooseNumView.getCurrentNum())
                        .subscribe(getActivity(), true, new SuccessCallback<BaseModel>() {
                            @Override
                            public void onSuccess(BaseModel baseModel) {
                                dismiss();
                                // 跳转确认订单
                                ((BaseActivity) getActivity()).startActivityWithTransition(BaseActivity.TransitionType.SLIDE_SIDE,
                                        new Intent(getActivity(),
                                        TransferCheckOrderActivity.class));
                            }
                        }, new ErrorCallback<Throwable>() {
                            @Override
                            public void onError(Throwable throwable, int status) {
                                super.onError(throwable, status);
                                dismiss();
                            }
                        });
            }
        });


    }

    @Override
    public void show(FragmentManager manager) {
        super.show(manager, "BUY_DIALOG");
    }

    /**
     * Stores the bounds and applies them at once if the views already exist.
     */
    public void setRange(int minValue, int maxValue) {
        this.minValue = minValue;
        this.maxValue = maxValue;
        refreshRange();
    }

    public void refreshRange() {
        // The views are null until initView, so earlier calls only keep the values. The buy button
        // is enabled only for a non-empty range that starts at 1 or more, so 0..0 keeps it
        // disabled.
        if (chooseNumView != null) {
            chooseNumView.setMinValue(minValue);
            chooseNumView.setMaxValue(maxValue);
            if (buyButton != null) {
                buyButton.setEnabled(maxValue >= minValue && minValue >= 1);
            }
        }
    }

    public void setData(@NonNull TransferDetModel.Data data) {
        this.data = data;
        // Example: excess 4 with transferCount 10 gives a hint of 4 remaining out of 10 and a
        // range of 1..4. Excess 0 or less gives 0..0, which disables buying.
        this.leftCopiesText = "剩余"
                + data.transferApplyInProjectDetailModel.excess
                + "份/共"
                + data.transferApplyInProjectDetailModel.transferCount
                + "份";
        if (data.transferApplyInProjectDetailModel.excess > 0) {
            setRange(1, data.transferApplyInProjectDetailModel.excess);
        } else {
            setRange(0, 0);
        }
        amount = data.transferApplyInProjectDetailModel.transferAmount;
    }

    @Override
    public void dismiss() {
        // After the base dismiss, the keyboard is hidden using the content view's window token, so
        // a keyboard opened by the copy input does not stay up.
        super.dismiss();

        ((InputMethodManager)getContext().getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(contentView.getWindowToken(), 0);
    }
}
