package com.fendabex.android.invest.model.enums;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * 订单结算状态
 */
@Retention(RetentionPolicy.SOURCE)
public @interface OrderPayStatus {
    /**
     * 待支付
     */
    int PENDING = 1;

    /**
     * 处理中
     */
    int PROCESSING = 2;

    /**
     * 支付完成(交易成功)
     */
    int COMPLETED = 3;

    /**
     * 已取消
     */
    int CANCELLED = 4;

    /**
     * 待扣款
     */
    int PENDING_DRAW_DOWN = 5;

    /**
     * 扣款中
     */
    int PROCESSING_DRAW_DOWN = 6;

    /**
     * 扣款完成，交易未确认
     */
    int DRAW_DOWN_COMPLETED = 7;

    /**
     * 冻结中
     */
    int FREEZING = 8;

    /**
     * 支付失败
     */
    int PAYMENT_FAILED = 9;

    /**
     * 撤销预授权交易中
     */
    int PROCESSING_CANCEL_PRE_AUTH = 10;

    /**
     * 撤销预授权交易失败
     */
    int CANCEL_PRE_AUTH_TRADE_FAILED = 11;

    /**
     * 完成预授权交易中
     */
    int PROCESSING_FINISH_PRE_AUTH_TRADE = 12;

    /**
     * 完成预授权交易失败
     */
    int FINISH_PRE_AUTH_TRADE_FAILED = 13;

    /**
     * 退款中
     */
    int PROCESSING_REFUND = 14;

    /**
     * 退款失败
     */
    int REFUND_FAILED = 15;

    /**
     * 交易关闭
     */
    int CLOSED = 16;
}
