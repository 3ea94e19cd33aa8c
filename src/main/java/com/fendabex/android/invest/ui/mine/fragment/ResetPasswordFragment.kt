/*
 * Password reset step hosted by UpdatePhoneActivity for the phone number passed in the arguments.
 * Text watchers on the two fields switch the submit button on and off. The click handler checks
 * that both entries match and then their format before calling resetPassword. resetPassword sends
 * the password with a random code prepended through the customer service and reports the outcome
 * with toasts. mCurrentActivity is set in onActivityCreated, so the network callback relies on
 * that having run first.
 */
package com.fendabex.android.invest.ui.mine.fragment

import android.os.Bundle
import android.text.Editable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.fendabex.android.invest.R
import com.fendabex.android.invest.app.showToast
import com.fendabex.android.invest.model.SimpleModel
import com.fendabex.android.invest.api.CustomerApis
import com.fendabex.android.invest.network.rx.callback.SuccessCallback
import com.fendabex.android.invest.ui.common.base.fragment.BaseFragment
import com.fendabex.android.invest.ui.common.listener.SimpleTextWatcher
import com.fendabex.android.invest.ui.mine.activity.UpdatePhoneActivity
import com.fendabex.android.invest.util.PasswordValidator
import com.fendabex.android.invest.util.StringUtils
import kotlinx.android.synthetic.main.fragment_reset_password.*

class ResetPasswordFragment : BaseFragment() {

    companion object {
        fun newInstance(bundle: Bundle): ResetPasswordFragment {
            return ResetPasswordFragment().apply { this.arguments = bundle }
        }
    }

    // Assigned by casting the host activity in onActivityCreated; a different host activity makes
    // that cast throw.
    lateinit var mCurrentActivity: UpdatePhoneActivity

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_reset_password, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        mCurrentActivity = activity as UpdatePhoneActivity
        mCurrentActivity.setPageTitle("重置/修改密码")

        // Stays null when the arguments carry no "phone" entry, and is passed to the service
        // unchanged.
        val phone = arguments?.getString("phone")

        val etInputPassword = password
        etInputPassword.addTextChangedListener(object : SimpleTextWatcher() {
            override fun afterTextChanged(editable: Editable?) {
                super.afterTextChanged(editable)
                // The button turns on only when this field has any characters, blanks included,
                // and the confirm field has non-blank text.
                submit.isEnabled =
                        (editable!!.isNotEmpty() && confirm_password.text.trim().isNotEmpty())
            }
        })

        val etConfirmPassword = confirm_password
        etConfirmPassword.addTextChangedListener(object : SimpleTextWatcher() {
            override fun afterTextChanged(editable: Editable?) {
                super.afterTextChanged(editable)
                // Looks only at the confirm field, so the button state follows whichever field
                // changed last; the click handler still checks both entries.
                submit.isEnabled = (editable!!.isNotEmpty())
            }
        })

        val btnSubmit = submit
        btnSubmit.setOnClickListener {
            val password = etInputPassword.text.toString().trim()
            val confirmPassword = etConfirmPassword.text.toString().trim()
            // Both values are trimmed, so "abc " and "abc" count as equal; equality is checked
            // before format, so a mismatch is reported even if both are malformed.
            if (!StringUtils.isEqual(password, confirmPassword)) {
                showToast("两次密码输入不一致")
            } else if (PasswordValidator.isValid(password) && PasswordValidator.isValid(confirmPassword)) {
                resetPassword(phone, password)
            } else {
                showToast("密码格式不合法")
            }
        }
    }

    private fun resetPassword(phone: String?, password: String) {
        // The server gets the password with a random code prepended, never the raw text; the
        // subscription is bound to baseActivity.
        CustomerApis.getCustomerService().resetPassword(phone, StringUtils.prependRandomCode(password))
            .subscribe(baseActivity, object : SuccessCallback<SimpleModel>() {
                override fun onSuccess(model: SimpleModel?) {
                    // The !! throws if the response or its data is null, before either toast is
                    // shown.
                    if (model?.data!!.isSuccess) {
                        showToast("密码设置成功")
                        mCurrentActivity.onLoadError()
                    } else {
                        showToast(model.data.messages)
                    }
                }
            })
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
