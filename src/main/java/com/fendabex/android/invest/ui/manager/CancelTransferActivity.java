/*
 * Shows one transfer application and lets the user cancel it. onCreate reads the id from the
 * intent and requests the application, then sets up the toolbar and binds the views in
 * onLoadError. The success callback fills those views from the returned model. The cancel button
 * asks for confirmation in a dialog; on confirm it sends a cancel request for the same transferId,
 * and a confirmed cancellation shows a toast and broadcasts a switch to the market.
 */
package com.fendabex.android.invest.ui.manager;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.TextView;

import com.fendabex.android.invest.R;
import com.fendabex.android.invest.api.TransferApi;
import com.fendabex.android.invest.network.rx.callback.ErrorCallback;
import com.fendabex.android.invest.network.rx.callback.SuccessCallback;
import com.fendabex.android.invest.util.AmountFormatter;
import com.fendabex.android.invest.util.StringUtils;
import com.fendabex.android.invest.util.ToastUtils;
import com.fendabex.android.invest.model.TransferApplyDataModel;
import com.fendabex.android.invest.ui.common.base.activity.BaseActivity;
import com.fendabex.android.invest.ui.common.dialog.AlertDialogs;
import com.fendabex.android.invest.ui.common.util.IntentHelper;

public class CancelTransferActivity extends BaseActivity {
    /**
     * Read from the intent extra under IntentHelper.getKeyIdName(). Both the load request and the
     * cancel request use it.
     */
    private int transferId;
    private TextView priceText;
    private TextView annualizedRateText;
    private TextView perChargeText;
    private TextView perRepayText;
    private TextView copiesText;
    private TextView expectRepayText;
    private TextView cancelButton;

    private TextView hintCopiesText; // R.id.hint_copies_edit_text

    @Override
    protected int getLayoutId() {
        return R.layout.cancel_transfer_layout;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The request is issued before the views are bound. Its success callback writes to the
        // fields set in onLoadError, so those must be assigned before the result is delivered.
        loadTransferApply();

        // Runs even when loadTransferApply has already called finish for a missing id.
        onLoadError();
    }

    // Sets up the toolbar, binds the views and the cancel button.
    private void onLoadError() {
        showBackNavigation();
        setCenterTitle(getString(R.string.cancel_transfer));
        setRootBackgroundColor(ContextCompat.getColor(this, R.color.root_bg_gray_f8));

        priceText = (TextView) findViewById(R.id.price_edit_text);
        annualizedRateText = (TextView) findViewById(R.id.annualized_rate);
        perChargeText = (TextView) findViewById(R.id.per_charge);
        perRepayText = (TextView) findViewById(R.id.per_repay);
        copiesText = (TextView) findViewById(R.id.copies_edit_text);
        hintCopiesText = (TextView) findViewById(R.id.hint_copies_edit_text);
        expectRepayText = (TextView) findViewById(R.id.expect_repay);
        cancelButton = (TextView) findViewById(R.id.btn_cancel);

        // Clicking does not cancel directly: it opens a two-button dialog, and only the confirm
        // listener sends the request.
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialogs.showCustomButtonDialog(CancelTransferActivity.this,
                        getString(R.string.alert_cancel_transfer), getString(R.string.confirm),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The dialog is closed before the request goes out, so the result
                                // is reported only through a toast.
                                dialog.dismiss();
                                // cancel transfer
                                TransferApi.getService()
                                        .cancelTransferApply(transferId)
                                        .subscribe(CancelTransferActivity.this, new SuccessCallback<TransferApplyDataModel>() {
                                            @Override
                                            public void onSuccess(TransferApplyDataModel model) {
                                                // The response's isCancelled flag decides the
                                                // outcome. The screen stays open either way, and
                                                // only success calls broadcastSwitchMarket.
                                                if (model.data.isCancelled) {
                                                    ToastUtils.showShort("取消成功");
                                                    IntentHelper.broadcastSwitchMarket();
                                                } else {
                                                    ToastUtils.showShort("取消失败");
                                                }
                                            }
                                        });
                            }
                        }, getString(R.string.cancel),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The second button just closes the dialog; nothing is sent.
                                dialog.dismiss();
                            }
                        }
                );
            }
        });
    }

    private void loadTransferApply() {
        if (getIntent() != null) {
            // -1 is returned when the extra is absent, and the check below treats it as a load
            // error.
            transferId = getIntent().getIntExtra(IntentHelper.getKeyIdName(), -1);
            if (transferId == -1) {
                showLoadErrorAndExit();
                return;
            }
        }

        TransferApi.getService()
                .getTransferApplyDetail(transferId)
                .subscribe(this, true, new SuccessCallback<TransferApplyDataModel>() {
                    @Override
                    public void onSuccess(TransferApplyDataModel model) {
                        // A response without transferApply is handled like a missing id: a toast,
                        // then finish.
                        if (model.data.transferApply == null) {
                            showLoadErrorAndExit();
                            return;
                        }

                        priceText.setText(AmountFormatter.formatDecimal(2, model.data.transferApply.transferAmount));

                        // A blank rate leaves the layout's existing text in place.
                        if (StringUtils.isNotBlank(model.data.transferApply.annualizedRate)) {
                            annualizedRateText.setText(model.data.transferApply.annualizedRate);
                        }

                        // The per-share fee is negated before formatting, so a fee of 1.5 is
                        // passed as -1.5 and appears as a deduction.
                        perChargeText.setText(AmountFormatter.formatDecimal(2, -model.data.transferApply.transferFeePerShare));
                        perRepayText.setText(AmountFormatter.formatDecimal(2, model.data.transferApply.realizedRepaymentAmountPerShare));
                        // excess is treated as the shares not yet bought: the hint below derives
                        // the bought count as transferCount minus excess.
                        copiesText.setText(String.valueOf(model.data.transferApply.excess));
                        // For example, transferCount 10 and excess 4 gives 6 bought out of 10.
                        hintCopiesText.setText("（ 已被购买" + (model.data.transferApply.transferCount - model.data.transferApply.excess) + "份，" + "共" + model.data.transferApply.transferCount + "份 ）");
                        // The expected repayment covers only the remaining shares: excess 4 at
                        // 25.5 per share gives 102, formatted to two decimals.
                        expectRepayText.setText(AmountFormatter.formatDecimal(2, model.data.transferApply.excess * model.data.transferApply.realizedRepaymentAmountPerShare));
                    }
                }, new ErrorCallback<Throwable>() {
                    @Override
                    public void onError(Throwable error, int code) {
                        // The base error handling runs first, then the screen closes because there
                        // is nothing to show.
                        super.onError(error, code);
                        finish();
                    }
                });
    }

    /**
     * Shared exit for a missing id or an empty response: shows the load-error toast, then closes
     * the activity.
     */
    private void showLoadErrorAndExit() {
        ToastUtils.showShort("加载出错");
        finish();
    }
}
