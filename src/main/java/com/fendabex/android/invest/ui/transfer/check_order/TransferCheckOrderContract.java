/*
 * Declares both sides of the check-order screen. The presenter receives each user action together
 * with the calling activity and exposes the cart item and payment method. The view only renders a
 * loaded CheckOrderModel or reacts to a failed load.
 */
package com.fendabex.android.invest.ui.transfer.check_order;

import android.support.annotation.NonNull;

import com.fendabex.android.invest.model.CheckOrderModel;
import com.fendabex.android.invest.ui.common.base.activity.BaseActivity;

public interface TransferCheckOrderContract {

  interface TransferCheckOrderPresenter {
    void onResume(BaseActivity context);

    void applyDiscountCode(String discountCode, BaseActivity context);

    void cancelDiscount(BaseActivity context);

    void chooseCoupon(BaseActivity context);

    /**
     * The position and code arguments appear in opposite order in selectCoupon and selectVoucher.
     */
    void selectCoupon(BaseActivity context, int position, String couponCode);

    void selectVoucher(BaseActivity context, String couponCode, int position);

    void startDeposit(BaseActivity context);

    void openProtocol(BaseActivity context);

    boolean checkPayable(BaseActivity context);

    /**
     * As called from the activity, amountPaid is the displayed actual-pay text and paymentStrategy
     * names the payment route.
     */
    void payOrder(BaseActivity context, boolean usingBalance, String amountPaid, String paymentStrategy);

    void refreshOrder(BaseActivity context);

    CheckOrderModel.ShoppingCartItem getCartItem();

    CheckOrderModel.PaymentMethod getPaymentMethod();
  }

  interface TransferCheckOrderView {
    void showOrder(@NonNull CheckOrderModel model);

    void onLoadError();
  }
}
