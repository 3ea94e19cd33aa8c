/*
 * Runs the checkout screen for buying a transfer. It loads the order from the checkout service,
 * caches the order and the chosen payment method in fields, and pushes them to the view. Applying
 * or removing a discount re-runs checkout and feeds the result through the same onCheckOrderLoaded
 * path, so the cache follows the last good load. Before paying, checkPayable checks account
 * binding and balance. payOrder then asks the server for access rules, and createOrder confirms
 * the order and hands the returned redirect HTML to a web screen. Dialogs along the way send the
 * user to identity verification, account creation or deposit screens.
 */
package com.fendabex.android.invest.ui.transfer.check_order;

import android.content.DialogInterface;
import android.content.Intent;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import com.umeng.analytics.MobclickAgent;
import com.fendabex.android.invest.R;
import com.fendabex.android.invest.api.CheckoutApis;
import com.fendabex.android.invest.api.JxbPayApis;
import com.fendabex.android.invest.config.AppConfig;
import com.fendabex.android.invest.config.AppConstants;
import com.fendabex.android.invest.network.rx.callback.ErrorCallback;
import com.fendabex.android.invest.network.rx.callback.SuccessCallback;
import com.fendabex.android.invest.util.AutoDisposeUtils;
import com.fendabex.android.invest.util.StringUtils;
import com.fendabex.android.invest.util.ToastUtils;
import com.fendabex.android.invest.model.BaseModel;
import com.fendabex.android.invest.model.CheckOrderModel;
import com.fendabex.android.invest.model.CreateOrderModel;
import com.fendabex.android.invest.model.OrderAccessModel;
import com.fendabex.android.invest.model.SimpleModel;
import com.fendabex.android.invest.ui.common.activity.CheckProtocolActivity;
import com.fendabex.android.invest.ui.common.activity.CommonFragmentActivity;
import com.fendabex.android.invest.ui.common.base.activity.BaseActivity;
import com.fendabex.android.invest.ui.common.dialog.AlertDialogs;
import com.fendabex.android.invest.ui.common.dialog.LoadingDialog;
import com.fendabex.android.invest.ui.common.util.IntentHelper;
import com.fendabex.android.invest.ui.mine.activity.CertificationNameActivity;
import com.fendabex.android.invest.ui.mine.activity.CreateJXAccActivity;
import com.fendabex.android.invest.ui.mine.activity.JXBankDepositActivity;
import com.fendabex.android.invest.ui.mine.coupon.ChooseCouponActivity;
import com.fendabex.android.invest.ui.web.CommonShowWebActivity;

public class CheckOrderPresenter implements TransferCheckOrderContract.TransferCheckOrderPresenter {

    /**
     * Holds the last order that passed the checks in onCheckOrderLoaded. It is null until the
     * first good load, and getCartItem, checkPayable, openProtocol and refreshOrder read it.
     */
    protected CheckOrderModel checkOrder;
    private TransferCheckOrderContract.TransferCheckOrderView view;
    /**
     * One cancel handler shared by the bind and deposit dialogs in checkPayable. It closes the
     * dialog and redraws the cached order, and only closes the dialog when no order has loaded.
     */
    private DialogInterface.OnClickListener cancelListener;
    // 选定的支付方式
    private CheckOrderModel.PaymentMethod selectedPayment;

    /**
     * The view is kept for the presenter's whole life. The cancel listener is built once here so
     * every dialog reuses the same instance.
     */
    public CheckOrderPresenter(TransferCheckOrderContract.TransferCheckOrderView view) {
        this.view = view;
        this.cancelListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                if (checkOrder != null) {
                    CheckOrderPresenter.this.view.showOrder(checkOrder);
                }
            }
        };
    }

    @Override
    public void onResume(final BaseActivity activity) {
        // Fetches the checkout order again on each call, so returning from the verification,
        // account or deposit screens shows fresh flags and balance.
        CheckoutApis.getCheckoutService().checkout().subscribe(activity, true, new SuccessCallback<CheckOrderModel>() {
            @Override
            public void onSuccess(CheckOrderModel checkOrderModel) {
                CheckOrderPresenter.this.onCheckOrderLoaded(activity, checkOrderModel);
            }
        }, new ErrorCallback<Throwable>() {
            @Override
            public void onError(Throwable throwable, int statusCode) {
                super.onError(throwable, statusCode);
                // After the default error handling, a market-switch broadcast is sent through
                // IntentHelper.
                IntentHelper.broadcastSwitchMarket();
            }
        });
    }

    // 获取转让的购物车项目
    @Override
    public CheckOrderModel.ShoppingCartItem getCartItem() {
        // Returns null when the order, its data or the cart list is missing or empty. Otherwise it
        // returns only the first item, so the transfer is treated as a one-item cart.
        if (checkOrder == null || checkOrder.data == null
                || checkOrder.data.shoppingCartItems == null || checkOrder.data.shoppingCartItems.isEmpty()) {
            return null;
        }

        return checkOrder.data.shoppingCartItems.get(0);
    }

    // 订单成功加载, 获取购买受让项目购物车项目, 获取选定支付方式, 显示内容, 判断是否需要显示实名认证
    protected void onCheckOrderLoaded(BaseActivity activity, CheckOrderModel checkOrder) {
        // Both checks run before any field is replaced. A response with no payment methods or no
        // cart items only shows a toast and keeps the previous order and payment selection.
        if (checkOrder.data.paymentMethods == null || checkOrder.data.paymentMethods.isEmpty()) {
            ToastUtils.showShort(activity.getString(R.string.load_error));
            return;
        }

        if (checkOrder.data.shoppingCartItems == null || checkOrder.data.shoppingCartItems.isEmpty()) {
            ToastUtils.showShort(activity.getString(R.string.cart_empty));
            return;
        }

        // Reset before scanning, so a reload without the method whose id is 32 leaves
        // selectedPayment null, which checkPayable and startDeposit report as a payment error. The
        // loop has no break, so with ids [16, 32, 32] the last match wins. With [16] the result
        // stays null.
        selectedPayment = null;
        for (CheckOrderModel.PaymentMethod payment : checkOrder.data.paymentMethods) {
            if (payment.paymentMethodId == 32) {
                // 江西银行
                selectedPayment = payment;
            }
        }

        // The order is cached before the view is drawn and before any dialog opens, so listeners
        // and later calls see the new data.
        this.checkOrder = checkOrder;
        this.view.showOrder(checkOrder);

        // This runs on every load, so each reload while unverified shows the verification dialog
        // again.
        if (!checkOrder.data.isIdentityVerified) {
            showIdentityVerifyDialog(activity);
        }
    }

    @Override
    public void applyDiscountCode(String discountCode, final BaseActivity activity) {
        final LoadingDialog loadingDialog = new LoadingDialog();
        // The apply response is ignored. Its only role is to trigger a fresh checkout, whose
        // totals then include the discount.
        CheckoutApis.getCheckoutService().applyDiscountCoupon(discountCode).flatMap(new Function<BaseModel, Observable<CheckOrderModel>>() {
            @Override
            public Observable<CheckOrderModel> apply(BaseModel baseModel) throws Exception {
                return CheckoutApis.getCheckoutService().checkout();
            }
        }).subscribeOn(Schedulers.newThread()).observeOn(Schedulers.io()).doOnSubscribe(new Consumer<Disposable>() {
            @Override
            public void accept(Disposable d) throws Exception {
                loadingDialog.showLoading(activity.getSupportFragmentManager());
            }
        }).subscribeOn(AndroidSchedulers.mainThread()).observeOn(AndroidSchedulers.mainThread())
                .as(AutoDisposeUtils.autoDisposable(activity))
                .subscribe(new SuccessCallback<CheckOrderModel>() {
                    @Override
                    public void onSuccess(CheckOrderModel model) {
                        onCheckOrderLoaded(activity, model);
                        // The dialog is dismissed after onCheckOrderLoaded, even when that method
                        // returned early with an empty-list toast.
                        loadingDialog.dismiss();
                    }
                }, new ErrorCallback<Throwable>() {
                    @Override
                    public void onError(Throwable throwable, int statusCode) {
                        super.onError(throwable, statusCode);
                        loadingDialog.dismiss();
                    }
                });
    }

    @Override
    public void cancelDiscount(final BaseActivity activity) {
        final LoadingDialog loadingDialog = new LoadingDialog();
        // Same chain as applyDiscountCode, with the removal call in front. The removal result is
        // discarded, and the recomputed order is shown.
        CheckoutApis.getCheckoutService().removeDiscountCoupon().flatMap(new Function<BaseModel, Observable<CheckOrderModel>>() {
            @Override
            public Observable<CheckOrderModel> apply(BaseModel baseModel) throws Exception {
                return CheckoutApis.getCheckoutService().checkout();
            }
        }).subscribeOn(Schedulers.newThread()).observeOn(Schedulers.io()).doOnSubscribe(new Consumer<Disposable>() {
            @Override
            public void accept(Disposable disposable) throws Exception {
                loadingDialog.showLoading(activity.getSupportFragmentManager());
            }
        }).subscribeOn(AndroidSchedulers.mainThread()).observeOn(AndroidSchedulers.mainThread())
                .as(AutoDisposeUtils.autoDisposable(activity)).subscribe(new SuccessCallback<CheckOrderModel>() {
            @Override
            public void onSuccess(CheckOrderModel checkOrderModel) {
                onCheckOrderLoaded(activity, checkOrderModel);
                loadingDialog.dismiss();
            }
        }, new ErrorCallback<Throwable>() {
            @Override
            public void onError(Throwable throwable, int statusCode) {
                super.onError(throwable, statusCode);
                loadingDialog.dismiss();
            }
        });
    }

    @Override
    public void selectCoupon(BaseActivity activity, int couponId, String couponCode) {

    }

    @Override
    public void selectVoucher(BaseActivity activity, String voucherName, int voucherId) {

    }

    @Override
    public void chooseCoupon(BaseActivity activity) {
        // Only starts the coupon screen. Nothing here reads a result back from it.
        Intent intent = new Intent(activity, ChooseCouponActivity.class);
        activity.startActivityWithTransition(BaseActivity.TransitionType.SLIDE_SIDE, intent);
    }

    @Override
    public CheckOrderModel.PaymentMethod getPaymentMethod() {
        // Returns the id-32 method picked on the last good load, or null.
        return selectedPayment;
    }

    // 检查支付状态
    @Override
    public boolean checkPayable(final BaseActivity activity) {
        // The checks run in order: missing data, then no member account, then balance below the
        // total. Only when all pass does this return true. A missing method or order goes through
        // showError, which also calls view.onLoadError. The other two failures open a dialog whose
        // confirm button leads to setup or deposit and whose cancel button redraws the order.
        if (selectedPayment == null || checkOrder == null || checkOrder.data == null) {
            showError("支付方式出错");
            return false;
        }

        if (!selectedPayment.isMemberCreated) {
            AlertDialogs.showCustomButtonDialog(activity, "还未绑定江西银行账户",
                    "前去绑定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            // Despite its name, refreshOrder here routes to identity verification
                            // or account opening. It does not reload the order.
                            refreshOrder(activity);
                        }
                    }, activity.getString(R.string.cancel), cancelListener);

            return false;
        }

        // Example: a balance of 500 against a total of 800 gives 500 < 800, so the deposit dialog
        // opens and this returns false. A balance equal to the total passes.
        if (selectedPayment.availableBalance < checkOrder.data.orderTotal) {
            AlertDialogs.showCustomButtonDialog(activity, "存管余额不足",
                    "前往充值", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            startDeposit(activity);
                        }
                    }, activity.getString(R.string.cancel), cancelListener);
            return false;
        }

        return true;
    }

    /**
     * The confirm button opens the certification screen. The cancel button goes through showError,
     * which toasts order_canceled and calls view.onLoadError.
     */
    public void showIdentityVerifyDialog(final BaseActivity activity) {
        AlertDialogs.showCustomButtonDialog(activity, "请先进行实名验证",
                "现在前往", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        Intent intent = new Intent(activity, CertificationNameActivity.class);
                        // The paymentId extra follows AppConfig.jxbPayComplianceEnabled: 64 when
                        // set, 32 otherwise. refreshOrder uses the same pairing.
                        if (AppConfig.jxbPayComplianceEnabled) {
                            intent.putExtra("paymentId", 64);
                        } else {
                            intent.putExtra("paymentId", 32);
                        }

                        activity.startActivityWithTransition(
                                BaseActivity.TransitionType.PUSH_BOTTOM, intent);
                    }
                }, activity.getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        showError(activity.getString(R.string.order_canceled));
                    }
                });
    }

    @Override
    public void payOrder(final BaseActivity activity, boolean useLimit, final String token, final String orderNumber) {
        // Asks the server whether this order may proceed, given useLimit. When the response, its
        // data or isSuccess is missing or false, nothing happens, and no error callback is
        // attached here.
        CheckoutApis.getCheckoutService().checkCustomerOrderAccess(useLimit).subscribe(activity, true, new SuccessCallback<OrderAccessModel>() {
            @Override
            public void onSuccess(OrderAccessModel orderAccessModel) {
                if (orderAccessModel == null || orderAccessModel.data == null || !orderAccessModel.data.isSuccess) {
                    return;
                }

                // Each message is followed by a newline. For example, ["a","b"] becomes "a\nb\n",
                // trailing newline included. A null or empty array gives an empty body.
                StringBuilder builder = new StringBuilder();
                if (orderAccessModel.data.messages != null && orderAccessModel.data.messages.length > 0) {
                    for (String item : orderAccessModel.data.messages) {
                        builder.append(item);
                        builder.append("\n");
                    }
                }

                // Type 0 shows a dialog whose button finishes the activity. Type 1 asks before
                // calling createOrder and passes no listener for the second button. Type 2 calls
                // createOrder directly. Any other value does nothing.
                switch (orderAccessModel.data.type) {
                    case 0: // 禁止支付
                        AlertDialogs.showMessageDialog(activity,
                                orderAccessModel.data.title, builder.toString(), "确定",
                                (dialog, which) -> activity.finish());
                        break;
                    case 1: // 可以支付
                        AlertDialogs.createAndShowDialog(activity,
                                orderAccessModel.data.title, builder.toString(),
                                "继续支付",
                                (dialog, which) -> createOrder(token, orderNumber, activity),
                                "重新选择", null, null);
                        break;
                    case 2:
                        createOrder(token, orderNumber, activity);
                        break;
                    default:
                        break;
                }
            }
        });
    }

    // 重定向到支付网站
    public void createOrder(String token, String orderNumber, final BaseActivity activity) {
        // Confirms the order by number with AppConstants.ORDER_TYPE. Every failure path, whether
        // null data, isSuccess false or a request error, records the same analytics failure event.
        // Only a false isSuccess also shows the server message, in a dialog that finishes the
        // activity.
        CheckoutApis.getCheckoutService().confirmOrder(orderNumber, AppConstants.ORDER_TYPE)
                .subscribe(activity, true, new SuccessCallback<CreateOrderModel>() {
                    @Override
                    public void onSuccess(CreateOrderModel createOrderModel) {
                        if (createOrderModel.data == null) {
                            MobclickAgent.onEvent(activity, "TrackingConfirmOrderFaile");
                            return;
                        }

                        if (!createOrderModel.data.isSuccess) {
                            MobclickAgent.onEvent(activity, "TrackingConfirmOrderFaile");
                            AlertDialogs.showMessageDialog(activity,
                                    "", createOrderModel.data.message,
                                    "确定", (dialog, which) -> activity.finish());
                        } else {
                            MobclickAgent.onEvent(activity, "TrackingConfirmOrderJumpJXpay");
                            // On success, the web screen gets the order id, the order number and
                            // the redirect HTML as content, with content_type 2. This activity
                            // then finishes, so it drops out of the back stack.
                            Intent intent = new Intent(activity, CommonShowWebActivity.class);
                            intent.putExtra("order_id", createOrderModel.data.orderId);
                            intent.putExtra("order_number", createOrderModel.data.orderNumber);
                            intent.putExtra("content", createOrderModel.data.paymentRedirectHtml);
                            intent.putExtra("content_type", 2);
                            activity.startActivityWithTransition(BaseActivity.TransitionType.SLIDE_SIDE, intent);
                            activity.finish();
                        }
                    }
                }, new ErrorCallback<Throwable>() {
                    @Override
                    public void onError(Throwable throwable, int statusCode) {
                        super.onError(throwable, statusCode);
                        MobclickAgent.onEvent(activity, "TrackingConfirmOrderFaile");
                    }
                });
    }

    // 协议
    @Override
    public void openProtocol(BaseActivity activity) {
        // Without a loaded order, a toast is shown and nothing opens. Otherwise
        // useTransferAgreement picks the transfer agreement URL over the project one, passed under
        // the IntentHelper.getDataIdName() key.
        if (checkOrder == null || checkOrder.data == null) {
            ToastUtils.showShort("协议未上传，请联系客服");
            return;
        }

        Intent intent = new Intent(activity, CheckProtocolActivity.class);
        if (checkOrder.data.useTransferAgreement) {
            intent.putExtra(IntentHelper.getDataIdName(), checkOrder.data.transferAgreementUrl);
        } else {
            intent.putExtra(IntentHelper.getDataIdName(), checkOrder.data.projectAgreementUrl);
        }

        activity.startActivityWithTransition(BaseActivity.TransitionType.SLIDE_SIDE, intent);
    }

    // 显示错误信息
    public void showError(String info) {
        // Blank text skips the toast, but view.onLoadError runs in every case. That lets callers
        // use this to signal the view with or without a message.
        if (StringUtils.isNotBlank(info)) {
            ToastUtils.showShort(info);
        }

        this.view.onLoadError();
    }

    // 前往创建存管账户
    @Override
    public void refreshOrder(BaseActivity activity) {
        // Reads checkOrder.data directly, so an order must already have loaded. An unverified user
        // is sent to certification with paymentId 64 or 32, matching the compliance flag. A
        // verified user gets the posted member page when the flag is set, or the account creation
        // screen when it is not. These screens open with plain startActivity, without a
        // transition.
        if (AppConfig.jxbPayComplianceEnabled) {
            if (!checkOrder.data.isIdentityVerified) {
                ToastUtils.showShort("请先实名认证");
                Intent nameIntent = new Intent(activity, CertificationNameActivity.class);
                nameIntent.putExtra("paymentId", 64);
                activity.startActivity(nameIntent);
            } else {
                openPostPage(activity);
            }
        } else {
            if (!checkOrder.data.isIdentityVerified) {
                ToastUtils.showShort("请先实名认证");
                Intent nameIntent = new Intent(activity, CertificationNameActivity.class);
                nameIntent.putExtra("paymentId", 32);
                activity.startActivity(nameIntent);
            } else {
                activity.startActivity(new Intent(activity, CreateJXAccActivity.class));
            }
        }
    }

    public void openPostPage(final BaseActivity activity) {
        // Requests the member page for AppConstants.JXB_OPEN_ACCOUNT_PAGE. A null model or empty
        // postHtml does nothing. Otherwise the HTML opens in the web screen with content_type 2,
        // and this activity stays open, unlike in createOrder.
        JxbPayApis.getJxbPayService().createMemberPage(AppConstants.JXB_OPEN_ACCOUNT_PAGE).subscribe(activity, true, new SuccessCallback<SimpleModel>() {
            @Override
            public void onSuccess(SimpleModel simpleModel) {
                if (simpleModel == null || StringUtils.isEmpty((CharSequence) simpleModel.data.postHtml)) {
                    return;
                }

                Intent intent = new Intent(activity, CommonShowWebActivity.class);
                intent.putExtra("content_type", 2);
                intent.putExtra("content", simpleModel.data.postHtml);
                activity.startActivity(intent);
            }
        });
    }

    // 打开存管充值界面
    @Override
    public void startDeposit(BaseActivity activity) {
        // With a bound card the deposit screen opens. Without one, the compliance flag chooses
        // CommonFragmentActivity with page_name 200, and otherwise the account creation screen. A
        // null selection goes through showError instead.
        if (selectedPayment == null) {
            showError("支付方式出错");
            return;
        }

        if (selectedPayment.isCardBound) {
            activity.startActivityWithTransition(BaseActivity.TransitionType.SLIDE_SIDE,
                    new Intent(activity, JXBankDepositActivity.class));
        } else {
            if (AppConfig.jxbPayComplianceEnabled) {
                Intent intent = new Intent(activity, CommonFragmentActivity.class);
                intent.putExtra("page_name", 200);
                activity.startActivityWithTransition(BaseActivity.TransitionType.SLIDE_SIDE, intent);
            } else {
                activity.startActivityWithTransition(BaseActivity.TransitionType.SLIDE_SIDE,
                        new Intent(activity, CreateJXAccActivity.class));
            }
        }
    }
}
