package com.fendabex.android.invest.model.enums;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * 支付方式的枚举
 */
@Retention(RetentionPolicy.SOURCE)
public @interface PaymentMode {
    /**
     * ChinaPnR支付方式
     */
    int CHINA_PNR = 0x04;

    /**
     * 支付宝/微信方式
     */
    int ALI_PAY = 0x08;

    /**
     * 线下支付方式
     */
    int OFFLINE = 0x10;

    /**
     * 江西银行第一个开户行
     */
    int JX_BANK = 0x20;

    /**
     * 江西银行第二个开户行
     */
    int JX_BANK_NEW = 0x40;
}
