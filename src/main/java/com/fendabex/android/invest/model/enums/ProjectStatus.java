/*
 * Source-retained annotation listing project stage codes in steps of ten, from 10 to 60, with
 * minus one meaning all projects.
 */
package com.fendabex.android.invest.model.enums;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface ProjectStatus {

    // 所有
    int ALL = -1;

    // 预约预热
    int PRE_RESERVATION = 10;

    // 预约中
    int RESERVING = 20;

    // 即将开始
    int PRE_START = 30;

    // 众筹中
    int CROWD_FUNDING = 40;

    // 众筹成功
    int CROWD_FUNDING_SUC = 50;

    // 已结束
    int QUIT = 60;
}
