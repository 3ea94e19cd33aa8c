/*
 * Runs a dialog that collects an SMS verification code for login. It shows a hint that includes
 * the phone number from its arguments and starts a 60-second countdown as soon as the view is
 * created. While the countdown runs, the resend label is gray and disabled. Enter posts a
 * VerifyCodeRequest with the trimmed code on RxBus, and cancel dismisses the dialog. Tapping the
 * label after the countdown restarts the countdown and calls sendSmsCode, which requests a new
 * code and enables the label again if the request fails. The disposable field ties the countdown
 * to the dialog: each new countdown replaces the last one, and dismissal stops it.
 */
package com.fendabex.android.invest.ui.login

import android.content.DialogInterface
import android.os.Bundle
import android.support.v7.app.AppCompatDialogFragment
import android.support.v7.widget.AppCompatEditText
import android.support.v7.widget.AppCompatTextView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.fendabex.android.invest.R
import com.fendabex.android.invest.app.showToast
import com.fendabex.android.invest.model.BaseModel
import com.fendabex.android.invest.api.CustomerApis
import com.fendabex.android.invest.network.rx.callback.ErrorCallback
import com.fendabex.android.invest.network.rx.callback.SuccessCallback
import com.fendabex.android.invest.rxbus.RxBus
import com.fendabex.android.invest.event.VerifyCodeRequest
import com.fendabex.android.invest.util.DateUtils
import com.fendabex.android.invest.util.SchedulerTransformer
import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.disposables.Disposable
import java.util.concurrent.TimeUnit

class LoginVerifyDialogFragment : AppCompatDialogFragment(), View.OnClickListener {

    /**
     * Holds only the latest countdown subscription; a new startCountdown disposes the previous
     * one and replaces it.
     */
    var disposable: Disposable? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_login_verify_layout, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Enter and cancel both go to this fragment's onClick, which picks the action by view id.
        view!!.findViewById<AppCompatTextView>(R.id.enter)!!.apply {
            setOnClickListener(this@LoginVerifyDialogFragment)
        }

        view!!.findViewById<AppCompatTextView>(R.id.cancel)!!.apply {
            setOnClickListener(this@LoginVerifyDialogFragment)
        }

        // When the bundle has no "phone" key, phone is null and the resend handler below does
        // nothing.
        val phone = arguments?.getString("phone")

        view!!.findViewById<AppCompatTextView>(R.id.sms_hint)!!.apply {
            text = this@LoginVerifyDialogFragment.context?.getString(R.string.sms_hint, phone)
        }

        // The label starts gray and disabled for the first countdown; onComplete turns it blue and
        // enables it.
        view!!.findViewById<AppCompatTextView>(R.id.sms_time)!!.apply {
            setTextColor(this@LoginVerifyDialogFragment.resources.getColor(R.color.hint_color_gray_99))
        }

        view!!.findViewById<AppCompatTextView>(R.id.sms_time)!!.apply {
            isEnabled = false
        }

        // Starts the countdown before the label gets its listener; onSubscribe saves the
        // subscription in disposable.
        startCountdown()
        view!!.findViewById<AppCompatTextView>(R.id.sms_time)!!.apply {
            setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    if (phone != null) {
                        // The countdown restarts before the request is sent, so the label counts
                        // down again even if the request then fails.
                        startCountdown()
                        sendSmsCode(phone)
                    }
                }
            })
        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.enter -> {
                // Reads the code when the button is tapped. It is trimmed but not validated, so an
                // empty string is still posted, and the dialog stays open.
                val code = view!!.findViewById<AppCompatEditText>(R.id.verify_code)!!
                        .text.toString()
                RxBus.getInstance().post(VerifyCodeRequest(code.trim()))
            }

            R.id.cancel -> {
                // Dismisses the dialog even if the host has already saved its state.
                dismissAllowingStateLoss()
            }
        }
    }

    fun sendSmsCode(phone: String) {
        view!!.findViewById<AppCompatTextView>(R.id.sms_time)!!.apply {
            setTextColor(this@LoginVerifyDialogFragment.resources.getColor(R.color.hint_color_gray_99))
        }
        view!!.findViewById<AppCompatTextView>(R.id.sms_time)!!.apply {
            isEnabled = false
        }

        // The request body holds a timestamp from DateUtils and the phone number.
        val map = HashMap<String, Any>()
        map["timestamp"] = DateUtils.getTimestamp()
        map["mobilephone"] = phone

        CustomerApis.getCustomerService()
                .sendValidationCode(map)
                .compose(SchedulerTransformer())
                .subscribe(object : SuccessCallback<BaseModel<Any>>(false) {
                    override fun onSuccess(model: BaseModel<Any>) {
                        showToast("验证码发送成功")
                    }
                }, object : ErrorCallback<Throwable>() {
                    override fun onError(t: Throwable, code: Int) {
                        super.onError(t, code)

                        // Uses safe calls because the error can arrive after the view is
                        // destroyed. The label becomes tappable again while its color stays gray.
                        view?.findViewById<AppCompatTextView>(R.id.sms_time)?.apply {
                            isEnabled = true
                        }
                    }
                })
    }

    override fun onDismiss(dialog: DialogInterface?) {
        super.onDismiss(dialog)

        // Stops the countdown so its callbacks cannot touch the view after it is gone.
        disposable?.let {
            // Stops the countdown only if it has not already ended.
            if (!it.isDisposed) {
                it.dispose()
            }
        }
    }

    // Counts down 60 seconds before another code can be requested
    fun startCountdown() {
        // Emits 1 through 60, the first value at once and then one each second. For example, t=1
        // shows "59S" and t=60 shows "0S", after which onComplete runs.
        Observable.intervalRange(1, 60, 0, 1, TimeUnit.SECONDS)
                .compose(SchedulerTransformer())
                .subscribe(object : Observer<Long> {
                    override fun onSubscribe(d: Disposable) {
                        // Stops any earlier countdown first, so that only one subscription updates
                        // the label.
                        disposable?.dispose()
                        disposable = d
                    }

                    override fun onNext(t: Long) {
                        view!!.findViewById<AppCompatTextView>(R.id.sms_time)!!.apply {
                            text = (60 - t).toString() + "S"
                        }
                    }

                    override fun onError(e: Throwable) {
                        // On error the countdown just stops; the label keeps its last text and
                        // stays disabled.
                        disposable?.dispose()
                    }

                    // Runs after all 60 values and restores the resend text, the blue color and
                    // the enabled state.
                    override fun onComplete() {
                        view!!.findViewById<AppCompatTextView>(R.id.sms_time)!!.apply {
                            text = "获取验证码"
                        }

                        view!!.findViewById<AppCompatTextView>(R.id.sms_time)!!.apply {
                            setTextColor(this@LoginVerifyDialogFragment.resources.getColor(R.color.blue2))
                        }

                        view!!.findViewById<AppCompatTextView>(R.id.sms_time)!!.apply {
                            isEnabled = true
                        }

                        disposable?.dispose()
                    }
                })
    }

    companion object Factory {
        /**
         * The bundle should hold "phone", which the hint and the resend handler use.
         */
        fun newInstance(bundle: Bundle): LoginVerifyDialogFragment {
            return LoginVerifyDialogFragment().also {
                it.arguments = bundle
            }
        }
    }
}
