/*
 * Source-retained annotation listing project income type codes one to seven, such as rent,
 * property and product, with minus one meaning all types.
 */
package com.fendabex.android.invest.model.enums;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface ProjectType {

    // 所有
    int ALL = -0x01;

    // 其他收益
    int OTHERS = 0x01;

    // 租金收益
    int RENT = 0x02;

    // 物业收益
    int PROPERTY = 0x03;

    // 产品收益
    int PRODUCT = 0x04;

    // 回报
    int FEEDBACK = 0x05;

    // 分润收益(租金)
    int RENT_PROFIT = 0x06;

    // 分润收益(物业)
    int PROPERTY_PROFIT = 0x07;
}
