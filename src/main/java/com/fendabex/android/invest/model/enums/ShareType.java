/*
 * Source-retained annotation giving each share target its own int code; the five values are
 * distinct but not ascending in declaration order.
 */
package com.fendabex.android.invest.model.enums;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface ShareType {

    /**
     * 微信朋友圈
     */
    int WEIXIN = 0x12;

    /**
     * 微信
     */
    int WEIXIN_GROUP = 0x24;

    /**
     * 新浪微博
     */
    int WEIBO = 0x36;

    /**
     * QQ
     */
    int QQ = 0x60;

    /**
     * 钉钉
     */
    int DINGDING = 0x48;
}
