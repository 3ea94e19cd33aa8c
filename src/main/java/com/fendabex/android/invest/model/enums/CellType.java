/*
 * Source-retained annotation holding two distinct int codes for cell kinds, title and content.
 */
package com.fendabex.android.invest.model.enums;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface CellType {
    /**
     * 标题
     */
    int TITLE = 0x12;

    /**
     * 内容
     */
    int CONTENT = 0x24;
}
