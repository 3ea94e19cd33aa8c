/*
 * Source-retained annotation with four int codes, one to four, for an investment's processing
 * state.
 */
package com.fendabex.android.invest.model.enums;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface InvestStatus {
    int DEALING = 0x01;  // 处理中
    int CANCELED = 0x02; // 已撤销
    int FAILED = 0x03;   // 已失败
    int SUCCESS = 0x04;  // 成功
}
