/*
 * Lets a fragment show a short toast through ToastUtils, with a message that may be null.
 */
package com.fendabex.android.invest.app

import android.support.v4.app.Fragment
import com.fendabex.android.invest.util.ToastUtils

/**
 * 在 Fragment 中显示短时提示
 */
fun Fragment.showToast(msg: String?) {
    ToastUtils.showShort(msg)
}
