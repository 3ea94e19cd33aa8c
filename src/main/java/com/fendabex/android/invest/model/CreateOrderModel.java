/*
 * Order creation result: a success flag, order id and number, the payment HTML, and a message.
 */
package com.fendabex.android.invest.model;

public class CreateOrderModel extends BaseModel<CreateOrderModel.Data> {

    public static class Data {
        public boolean isSuccess; //是否成功下单
        public int orderId;
        public String orderNumber;
        public String paymentRedirectHtml; // 个人客户订单支付Html
        public String message;
    }
}
