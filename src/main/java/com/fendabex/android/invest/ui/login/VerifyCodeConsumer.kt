/*
 * Receives entered verification codes from RxBus and turns each non-blank one into a login through
 * the fragment held by SendCodeCallback. Blank codes only produce a toast and keep the dialog
 * open.
 */
package com.fendabex.android.invest.ui.login

import com.fendabex.android.invest.app.showToast
import com.fendabex.android.invest.event.VerifyCodeRequest
import com.fendabex.android.invest.util.StringUtils
import io.reactivex.functions.Consumer

class VerifyCodeConsumer(val dialog: LoginVerifyDialogFragment, val sendCodeCallback: SendCodeCallback) : Consumer<VerifyCodeRequest> {
    override fun accept(o: VerifyCodeRequest) {
        onCodeReceived(o)
    }

    /**
     * The dialog is dismissed first, if visible and allowing state loss, so it does not stay up
     * during the request. A null phone or WeChat info becomes an empty string for loginWithCode.
     */
    fun onCodeReceived(request: VerifyCodeRequest) {
        val code = request.verifyCode
        if (StringUtils.isNotBlank(code)) {
            if (dialog.isVisible) {
                dialog.dismissAllowingStateLoss()
            }
            sendCodeCallback.run {
                this.passwordFragment.loginWithCode(phone ?: "", code, weChatUserInfo ?: "")
            }
        } else {
            sendCodeCallback.passwordFragment.showToast("验证码不能为空")
        }
    }

}
