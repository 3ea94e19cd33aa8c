/*
 * Source-retained annotation with int codes one to four naming kinds of redeemable item.
 */
package com.fendabex.android.invest.model.enums;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface RedeemType {
    int COUPON = 0x01;
    int REDEEM_CODE = 0x02;
    int ENTITY = 0x03;
    int CELLULAR_DATA = 0x04;
}
