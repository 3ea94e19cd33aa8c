/*
 * Handles a failed request by running the base error handling, then showing the throwable's
 * message as a short toast.
 */
package com.fendabex.android.invest.ui.login

import com.fendabex.android.invest.network.rx.callback.ErrorCallback
import com.fendabex.android.invest.util.ToastUtils

class LoginErrorCallback : ErrorCallback<Throwable>() {
    override fun onError(throwable: Throwable, code: Int) {
        super.onError(throwable, code)
        ToastUtils.showShort(throwable.message)
    }
}
