/*
 * Source-retained annotation with int codes zero to three for a redeemable item's availability
 * state.
 */
package com.fendabex.android.invest.model.enums;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface RedeemStatus {
    int AVAILABLE = 0x00;//可用
    int OUT_OF_STOCK = 0x01;//缺货
    int DELETED = 0x02;//删除
    int UNPUBLISHED = 0x03;//未发布
}
