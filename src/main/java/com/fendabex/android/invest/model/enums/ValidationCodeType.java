/*
 * Source-retained annotation with int codes zero to four naming the purpose of a verification
 * code: account opening, card binding, phone change, password reset or deposit.
 */
package com.fendabex.android.invest.model.enums;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface ValidationCodeType {

    /**
     * 开通个人账户验证码
     */
    int CREATE_PERSONAL_ACC = 0x00;

    /**
     * 绑定借记卡验证码
     */
    int BIND_DEBIT_CARD = 0x01;

    /**
     * 更换绑定手机号验证码
     */
    int RESET_PHONE = 0x02;

    /**
     * 重置交易密码验证码
     */
    int RESET_PWD = 0x03;

    /**
     * 充值验证码
     */
    int DEPOSIT = 0x04;
}
