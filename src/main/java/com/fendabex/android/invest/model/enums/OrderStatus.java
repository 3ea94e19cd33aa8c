/*
 * Source-retained annotation with int filter codes zero to two for orders: all, undone and done.
 */
package com.fendabex.android.invest.model.enums;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface OrderStatus {

    /**
     * 所有
     */
    int ALL = 0x00;

    /**
     * 未完成
     */
    int UNDONE = 0x01;

    /**
     * 已结束
     */
    int DONE = 0x02;
}
