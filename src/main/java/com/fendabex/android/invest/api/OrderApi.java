/*
 * Declares the order endpoints as a Retrofit interface and hands out an implementation built by
 * the shared ApiClient. Every call is a form-encoded POST that returns an ApiObserver, so callers
 * subscribe to it to get the result. The list query takes free-form params, while the other calls
 * send a single order id or order number.
 */
package com.fendabex.android.invest.api;

import com.fendabex.android.invest.model.BaseModel;
import com.fendabex.android.invest.model.OrderDetailModel;
import com.fendabex.android.invest.model.OrderRepaymentsModel;
import com.fendabex.android.invest.model.OrdersModel;
import com.fendabex.android.invest.net.ApiClient;
import com.fendabex.android.invest.network.ApiObserver;

import java.util.Map;

import retrofit2.http.Field;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public class OrderApi {

    public interface OrderService {

        @FormUrlEncoded
        @POST("/api/order/orderList")
        ApiObserver<OrdersModel> getOrders(@FieldMap Map<String, Object> params);

        /**
         * 删除订单.
         * @param orderId 要删除的订单ID
         */
        @FormUrlEncoded
        @POST("/api/order/delete")
        ApiObserver<BaseModel> deleteOrder(@Field("orderId") int orderId);

        /**
         * 获取订单详情.
         * @param orderId 要获取详情的订单ID
         */
        @FormUrlEncoded
        @POST("/api/order/details")
        ApiObserver<BaseModel<OrderDetailModel>> getOrderDetail(@Field("orderId") int orderId);

        /**
         * 查询订单的还款计划.
         * @param orderNumber 要查询的订单号
         */
        @FormUrlEncoded
        @POST("/api/account/orderRepaymentDetails")
        ApiObserver<OrderRepaymentsModel> getOrderRepayments(@Field("orderNumber") String orderNumber);

    }

    /**
     * Delegates to the ApiClient singleton on each call; this class keeps no reference to the
     * returned service.
     */
    public static OrderService getService() {
        return ApiClient.getInstance().createService(OrderService.class);
    }

}
