/*
 * Declares the checkout-flow endpoints: adding a product to the cart, checking out, listing
 * discounts, applying or removing vouchers and coupons, checking order access and confirming the
 * order with a payment method and return URL. Several calls carry no parameters and no cart
 * identifier (checkout, getDiscounts and the remove calls). They therefore act on whatever order
 * state the server ties to the request.
 */
package com.fendabex.android.invest.api;

import com.fendabex.android.invest.model.BaseModel;
import com.fendabex.android.invest.model.CheckOrderModel;
import com.fendabex.android.invest.model.CreateOrderModel;
import com.fendabex.android.invest.model.DiscountsModel;
import com.fendabex.android.invest.model.OrderAccessModel;
import com.fendabex.android.invest.model.SimpleModel;
import com.fendabex.android.invest.net.ApiClient;
import com.fendabex.android.invest.network.ApiObserver;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public class CheckoutApis {

  public static CheckoutService getCheckoutService() {
    return ApiClient.getInstance().createService(CheckoutService.class);
  }

  public interface CheckoutService {

    /**
     * Same path as checkout() below, but this one posts productGuid and quantity as form fields,
     * while checkout() posts an empty body.
     */
    @FormUrlEncoded
    @POST("/api/checkout")
    ApiObserver<CheckOrderModel> checkoutProduct(@Field("productGuid") String productGuid,
                                                 @Field("quantity") int quantity);

    /**
     * The Java names differ from the wire names: projectId is sent as productGuid and orderAmount
     * as quantity.
     */
    @FormUrlEncoded
    @POST("/api/checkout/addproducttocart")
    ApiObserver<SimpleModel> addProductToCart(@Field("productGuid") String projectId,
                                              @Field("quantity") int orderAmount);

    @POST("/api/checkout/discounts")
    ApiObserver<DiscountsModel> getDiscounts();

    @FormUrlEncoded
    @POST("/api/checkout/applydiscountvoucher")
    ApiObserver<SimpleModel> applyDiscountVoucher(@Field("discountVoucherGuid") String guid);

    @POST("/api/checkout/removediscountcoupon")
    ApiObserver<BaseModel> removeDiscountCoupon();

    @FormUrlEncoded
    @POST("/api/checkout/checkCustomerOrderAccess")
    ApiObserver<OrderAccessModel> checkCustomerOrderAccess(@Field("IsTransfer") boolean isTransfer);

    /**
     * Both values are form-encoded, so characters such as : and / in returnURL are percent-escaped
     * on the wire.
     */
    @FormUrlEncoded
    @POST("/api/checkout/confirmOrderV2")
    ApiObserver<CreateOrderModel> confirmOrder(@Field("paymentMethodSystemName") String paymentMethodSystemName,
                                               @Field("returnUrl") String returnURL);

    /**
     * Same endpoint as addProductToCart, with transferApplyId added. It returns BaseModel instead
     * of SimpleModel.
     */
    @FormUrlEncoded
    @POST("/api/checkout/addproducttocart")
    ApiObserver<BaseModel> addProductToCartWithTransfer(@Field("productGuid") String productGuid,
                                                        @Field("transferApplyId") int transferApplyId,
                                                        @Field("quantity") int quantity);

    @FormUrlEncoded
    @POST("/api/checkout/applydiscountcoupon")
    ApiObserver<BaseModel> applyDiscountCoupon(@Field("discountCouponCode") String couponCode);

    @POST("/api/checkout")
    ApiObserver<CheckOrderModel> checkout();

    @POST("/api/checkout/removeDiscountVoucher")
    ApiObserver<SimpleModel> removeDiscountVoucher();
  }
}
