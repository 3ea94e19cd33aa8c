/*
 * Handles the credential-check reply by opening the code-entry dialog and routing the code it
 * yields back to the login. On success it registers a VerifyCodeConsumer on the fragment's RxBus
 * subscription, so a VerifyCodeRequest that carries the code reaches
 * PasswordFragment.loginWithCode.
 */
package com.fendabex.android.invest.ui.login

import android.os.Bundle
import com.fendabex.android.invest.app.showToast
import com.fendabex.android.invest.model.SimpleModel
import com.fendabex.android.invest.network.rx.callback.SuccessCallback
import com.fendabex.android.invest.event.VerifyCodeRequest
import com.fendabex.android.invest.ui.common.base.activity.BaseActivity

class SendCodeCallback(
        val passwordFragment: PasswordFragment,
        val phone: String?,
        val weChatUserInfo: String?
) : SuccessCallback<SimpleModel?>() {

    /**
     * A null model is ignored. A failed check shows the server messages and opens no dialog.
     */
    override fun onSuccess(model: SimpleModel?) {
        if (model != null) {
            if (model.data.isSuccess) {
                val bundle = Bundle()
                bundle.putString("phone", phone)
                val verifyDialog = LoginVerifyDialogFragment.Factory.newInstance(bundle)
                // Not cancelable, so back presses and outside touches leave it open;
                // VerifyCodeConsumer dismisses it once a code arrives.
                verifyDialog.isCancelable = false
                // The consumer of an earlier dialog is removed first, so each code is sent once.
                passwordFragment.unregisterRxBus()
                passwordFragment.registerRxBus(VerifyCodeRequest::class.java, VerifyCodeConsumer(verifyDialog, this))
                // The host must be a BaseActivity, both for this cast and for its fragment
                // manager.
                val baseActivity: BaseActivity = passwordFragment.activity as BaseActivity
                verifyDialog.show(baseActivity.supportFragmentManager, verifyDialog.javaClass.simpleName)
            } else {
                passwordFragment.showToast(model.data.messages)
            }
        }
    }


}
