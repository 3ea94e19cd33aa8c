package com.fendabex.android.invest.model.enums;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * 登录状态的枚举
 */
@Retention(RetentionPolicy.SOURCE)
public @interface LoginStatus {
    /**
     * 登录成功
     */
    int LOGIN_IN = 0x24;

    /**
     * 登出
     */
    int LOGIN_OUT = 0x48;

    /**
     * 登录失败
     */
    int LOGIN_FAIL = 0x72;

    /**
     * 取消登录
     */
    int LOGIN_CANCEL = 0x96;
}
