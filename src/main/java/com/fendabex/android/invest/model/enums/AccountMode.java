package com.fendabex.android.invest.model.enums;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * 开户状态的枚举
 */
@Retention(RetentionPolicy.SOURCE)
public @interface AccountMode {
    /**
     * 未开户
     */
    int ACCOUNT_NO = 0;

    /**
     * 已开户, 开户流程未走完
     */
    int ACCOUNT_YES_OPEN_PROCESS = 1;

    /**
     * 已开户, 未设置交易密码
     */
    int ACCOUNT_YES_PWD_NO = 2;

    /**
     * 已开户, 已设置交易密码
     */
    int ACCOUNT_YES_PWD_YES = 3;

    /**
     * 已开户, 开户失败
     */
    int ACCOUNT_FAILED = 4;
}
