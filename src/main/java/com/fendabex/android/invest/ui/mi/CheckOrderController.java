/*
 * Acts as the confirmation screen's presenter, extending CheckOrderPresenter; each method sends
 * one checkout request through CheckoutApis and routes the result. The loading paths, onResume and
 * selectVoucher, hand the model to onCheckOrderLoaded and broadcast a switch to home on failure.
 * selectCoupon posts a new quantity and then reloads through onResume. createOrder turns a created
 * order into a redirect to the web payment page, reading the inherited checkOrder for the project
 * id.
 */
package com.fendabex.android.invest.ui.mi;

import android.content.DialogInterface;
import android.content.Intent;

import com.umeng.analytics.MobclickAgent;
import com.fendabex.android.invest.config.AppConstants;
import com.fendabex.android.invest.model.CheckOrderModel;
import com.fendabex.android.invest.model.CreateOrderModel;
import com.fendabex.android.invest.model.SimpleModel;
import com.fendabex.android.invest.api.CheckoutApis;
import com.fendabex.android.invest.network.rx.callback.ErrorCallback;
import com.fendabex.android.invest.network.rx.callback.SuccessCallback;
import com.fendabex.android.invest.ui.common.base.activity.BaseActivity;
import com.fendabex.android.invest.ui.common.dialog.AlertDialogs;
import com.fendabex.android.invest.ui.common.util.IntentHelper;
import com.fendabex.android.invest.ui.transfer.check_order.CheckOrderPresenter;
import com.fendabex.android.invest.ui.transfer.check_order.TransferCheckOrderContract;
import com.fendabex.android.invest.ui.web.CommonShowWebActivity;
import com.fendabex.android.invest.util.StringUtils;

/**
 * 确认订单页的 presenter
 */
public class CheckOrderController extends CheckOrderPresenter {

    /**
     * The view is passed to the superclass, which is where the shown code's callbacks are
     * delivered.
     */
    CheckOrderController(TransferCheckOrderContract.TransferCheckOrderView view) {
        super(view);
    }

    @Override
    public void onResume(final BaseActivity activity) {
        CheckoutApis.getCheckoutService().checkout().subscribe(activity, true, new SuccessCallback<CheckOrderModel>() {
            @Override
            public void onSuccess(CheckOrderModel data) {
                onCheckOrderLoaded(activity, data);
            }
        }, new ErrorCallback<Throwable>() {
            @Override
            public void onError(Throwable data, int errorDestination) {
                // Default error handling runs first; the screen is then abandoned, because it
                // cannot show anything without an order.
                super.onError(data, errorDestination);
                IntentHelper.broadcastSwitchHome();
            }
        });
    }

    @Override
    public void selectVoucher(final BaseActivity activity, String productId, int productNum) {
        // An empty id or a count below 1 (such as the -1 the activity sets after its first resume)
        // means nothing is to be submitted, so it only reloads.
        if (StringUtils.isEmpty(productId) || productNum < 1) {
            onResume(activity);
            return;
        }
        CheckoutApis.getCheckoutService().checkoutProduct(productId, productNum).subscribe(activity, true, new SuccessCallback<CheckOrderModel>() {
            @Override
            public void onSuccess(CheckOrderModel data) {
                onCheckOrderLoaded(activity, data);
            }
        }, new ErrorCallback<Throwable>() {
            @Override
            public void onError(Throwable data, int errorDestination) {
                super.onError(data, errorDestination);
                IntentHelper.broadcastSwitchHome();
            }
        });
    }

    @Override
    public void selectCoupon(final BaseActivity activity, int addNum, String productGuid) {
        // addNum is sent exactly as the caller passes it, which is the activity's parsed chooser
        // value. On success the whole order is fetched again rather than patched locally; on
        // failure only default handling runs and the view keeps its old numbers.
        CheckoutApis.getCheckoutService().addProductToCart(productGuid, addNum)
                .subscribe(activity, true, new SuccessCallback<SimpleModel>() {
                    @Override
                    public void onSuccess(SimpleModel data) {
                        // 更新数量成功,重新获取服务器数据
                        onResume(activity);
                    }
                }, new ErrorCallback<Throwable>() {
                    @Override
                    public void onError(Throwable data, int errorDestination) {
                        super.onError(data, errorDestination);
                    }
                });

    }

    @Override
    public void createOrder(final String realMoney, String cartItemGuid, final BaseActivity activity) {
        CheckoutApis.getCheckoutService().confirmOrder(cartItemGuid, AppConstants.ORDER_TYPE)
                .subscribe(activity, true, new SuccessCallback<CreateOrderModel>() {
                    @Override
                    public void onSuccess(CreateOrderModel createOrderModel) {
                        // A response without data records only a failure event; no dialog is shown
                        // and the screen stays open.
                        if (createOrderModel.data == null) {
                            MobclickAgent.onEvent(activity, "TrackingConfirmOrderFaile");
                            return;
                        }
                        if (!createOrderModel.data.isSuccess) {
                            MobclickAgent.onEvent(activity, "TrackingConfirmOrderFaile");
                            // A server-side refusal shows its message, and confirming the dialog
                            // closes the screen.
                            AlertDialogs.showMessageDialog(activity, "温馨提示", createOrderModel.data.message, "确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    activity.finish();
                                }
                            });
                        } else {
                            MobclickAgent.onEvent(activity, "TrackingConfirmOrderJumpJXpay");
                            Intent intent = new Intent(activity, CommonShowWebActivity.class);
                            intent.putExtra("content_type", 2);
                            // project_id is added only when an order has already been loaded into
                            // checkOrder; otherwise the extra is omitted.
                            if (checkOrder != null && checkOrder.data != null) {
                                intent.putExtra("project_id", String.valueOf(checkOrder.data.projectId));
                            }
                            intent.putExtra("real_money", String.valueOf(realMoney));
                            intent.putExtra("order_id", createOrderModel.data.orderId);
                            intent.putExtra("order_number", createOrderModel.data.orderNumber);
                            // The payment page receives the server's redirect HTML as its content.
                            intent.putExtra("content", createOrderModel.data.paymentRedirectHtml);
                            activity.startActivityWithTransition(BaseActivity.TransitionType.SLIDE_SIDE, intent);
                            // Finishing removes the confirmation screen, so returning from payment
                            // does not land on an order that has already been placed.
                            activity.finish();
                        }
                    }
                }, new ErrorCallback<Throwable>() {
                    @Override
                    public void onError(Throwable data, int errorDestination) {
                        super.onError(data, errorDestination);
                        // Transport errors record the same failure event as a refused order, but
                        // the screen stays open.
                        MobclickAgent.onEvent(activity, "TrackingConfirmOrderFaile");
                    }
                });
    }
}
