package com.fendabex.android.invest.ui.login

import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.AppCompatEditText
import android.text.Editable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.fendabex.android.invest.R
import com.fendabex.android.invest.app.UserSessionManager
import com.fendabex.android.invest.config.AppConfig
import com.fendabex.android.invest.config.AppConstants
import com.fendabex.android.invest.model.CustomerStatusModel
import com.fendabex.android.invest.model.LoginModel
import com.fendabex.android.invest.model.SimpleModel
import com.fendabex.android.invest.api.CustomerApis
import com.fendabex.android.invest.api.JxbPayApis
import com.fendabex.android.invest.api.WeChatApi
import com.fendabex.android.invest.network.request.callback.SuccessCallback
import com.fendabex.android.invest.rxbus.RxBus
import com.fendabex.android.invest.event.CodeMessage
import com.fendabex.android.invest.ui.common.base.activity.BaseActivity
import com.fendabex.android.invest.ui.common.base.fragment.BaseFragment
import com.fendabex.android.invest.ui.common.dialog.AlertDialogs
import com.fendabex.android.invest.ui.common.listener.SimpleTextWatcher
import com.fendabex.android.invest.ui.mine.activity.CertificationNameActivity
import com.fendabex.android.invest.ui.mine.activity.CreateJXAccActivity
import com.fendabex.android.invest.ui.mine.activity.UpdatePhoneActivity
import com.fendabex.android.invest.ui.web.CommonShowWebActivity
import com.fendabex.android.invest.ui.web.TBSWebViewActivity
import com.fendabex.android.invest.util.DateUtils
import com.fendabex.android.invest.util.StringUtils
import com.fendabex.android.invest.util.ToastUtils
import com.fendabex.android.invest.util.UserPrefs

/**
 * Second step of the password login: verifies the password, then opens a verification-code dialog,
 * and completes the login with the code plus optional WeChat binding data.
 */
class PasswordFragment : BaseFragment() {

    companion object {
        private const val PHONE_KEY = "phone"

        /**
         * Lets other screens build the argument bundle with the same key this fragment reads.
         */
        fun getPhoneKey() = PHONE_KEY

        fun newInstance(bundle: Bundle) = PasswordFragment().apply {
            arguments = bundle
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_password, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Cast fails with ClassCastException if this fragment is hosted by any activity other than
        // AppRunActivity.
        val runActivity = activity as AppRunActivity
        runActivity.setToolbarTitle("登录")

        // Both arguments may be null; they are captured once here and reused by the click handlers
        // below.
        val phone = arguments?.getString(PHONE_KEY)
        val weChatUserInfo = arguments?.getString("weChatUserInfo")
        val editText = requireView().findViewById<AppCompatEditText>(R.id.password_value)
        editText.addTextChangedListener(object : SimpleTextWatcher() {
            override fun afterTextChanged(editable: Editable?) {
                super.afterTextChanged(editable)
                val button: View = requireView().findViewById(R.id.btn_login)
                // Login stays disabled while the field is empty or whitespace, matching the trim
                // applied before sending.
                button.isEnabled = StringUtils.isNotBlank(editable)
            }
        })

        val forgetButton: View = requireView().findViewById(R.id.btn_forget_password)
        forgetButton.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                val intent = Intent(baseActivity, UpdatePhoneActivity::class.java)
                intent.putExtra(UpdatePhoneActivity.PHONE_EXTRA, phone)
                runActivity.startActivityWithTransition(BaseActivity.TransitionType.SLIDE_SIDE, intent)
            }
        })

        /*登录密码*/
        val loginButton: View = requireView().findViewById(R.id.btn_login)
        loginButton.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                val editText2 = requireView().findViewById<View>(R.id.password_value) as AppCompatEditText
                // Surrounding whitespace is stripped, so "  abc " is verified as "abc".
                val passwordStr = editText2.text.toString().trim()

                checkPassword(phone, passwordStr, weChatUserInfo)
            }
        })
    }

    private fun checkPassword(phone: String?, passwordStr: String, weChatUserInfo: String?) {
        val service = CustomerApis.getCustomerService()
        // The password is not sent as typed: StringUtils.prependRandomCode adds a prefix before
        // the request.
        service.verifyPassword(phone, StringUtils.prependRandomCode(passwordStr))
                .subscribe(baseActivity, SendCodeCallback(this, phone, weChatUserInfo))
    }


    /**
     * Called from VerifyCodeConsumer once a non-blank code arrives; phone and weChatUserInfo are
     * already null-coalesced to "" there.
     */
    internal fun loginWithCode(phone: String, code: String, weChatUserInfo: String) {
        val map = HashMap<String, Any>()
        map["timestamp"] = DateUtils.getTimestamp()
        map["mobilephone"] = phone
        map["validationcode"] = code
        // The WeChat field is only added when present, so a plain login sends no binding key.
        if (!StringUtils.isEmpty(weChatUserInfo)) {
            map["weChatUserInfo"] = weChatUserInfo
        }
        CustomerApis.getCustomerService().loginByCode(map)
                .subscribe(activity!!, true, object : SuccessCallback<LoginModel>() {
                    override fun onSuccess(model: LoginModel) {

                        // The session is stored before loginResult is checked, so it is recorded
                        // even for result 9.
                        UserSessionManager.getInstance().onLogin(model.data)

                        val loginResult = model.data.loginResult
                        // Only 1 (success) and 9 (phone already bound to another WeChat) are
                        // handled; any other value does nothing.
                        when (loginResult) {
                            1 -> {
                                //--- 登录成功 以后的流程
                                //1.账号是否已完成身份认证
                                //2.是否已经做过风险评测和风险及投资期限偏好测评
                                //3(加入条件：身份认证、风险评测之后)是否已开通江西银行账户
                                //4.首页

                                UserPrefs.setIdentity(model.data.isIdentityVerified)
                                // Flags are cached before navigation so later screens can read
                                // them without another request.
                                UserPrefs.setAssessment(model.data.isAssessmented)
                                UserPrefs.setJxbPayMemberCreated(model.data.isJxbPayMemberCreated)

                                // Listeners on RxBus learn of the login (200) and refresh customer
                                // status before this screen closes.
                                RxBus.getInstance().post(CodeMessage(200))
                                RxBus.getInstance().post(CustomerStatusModel())
                                // Checks run in order: identity, then risk assessment, then bank
                                // account; only the first missing step is opened.
                                if (!model.data.isIdentityVerified) {
                                    ToastUtils.showShort("请先实名认证")
                                    val intent = Intent(context, CertificationNameActivity::class.java)
                                    startActivity(intent)
                                    activity?.finish()
                                } else if (!model.data.isAssessmented) {
                                    val intent = Intent(context, TBSWebViewActivity::class.java)
                                    val bundle = Bundle()
                                    bundle.putString("url", AppConstants.RISK_ASSESSMENT_URL)
                                    intent.putExtras(bundle)
                                    startActivity(intent)
                                    activity?.finish()
                                } else if (!model.data.isJxbPayMemberCreated) {
                                    // With SKIP_JXB_ACCOUNT the account page is fetched and shown
                                    // as HTML instead of opening CreateJXAccActivity.
                                    if (AppConfig.SKIP_JXB_ACCOUNT) {
                                        loadAndShowPage(baseActivity)
                                    } else {
                                        val jxb = Intent(context, CreateJXAccActivity::class.java)
                                        startActivity(jxb)
                                        baseActivity?.finish()
                                    }
                                } else {
                                    // Everything is complete, so the login activity just closes.
                                    baseActivity?.finish()
                                }
                            }
                            9 -> {
                                // 400 tells listeners the login did not complete; the user must
                                // confirm unbinding first.
                                RxBus.getInstance().post(CodeMessage(400))
                                AlertDialogs.showCustomButtonDialog(activity as AppRunActivity?,
                                        "该账号已绑定过其他微信号，确定解除绑定吗?",
                                        "确定",
                                        DialogInterface.OnClickListener { _, _ ->
                                            unbindWeChat(phone, weChatUserInfo)
                                        },
                                        "取消",
                                        null)
                            }
                        }
                    }
                })
    }


    private fun loadAndShowPage(activity: BaseActivity?) {
        val jxbPayService = JxbPayApis.getJxbPayService()
        jxbPayService.fetchPage(AppConstants.JXB_OPEN_ACCOUNT_PAGE)
                .subscribe(activity!!, true, object : SuccessCallback<SimpleModel?>() {
                    override fun onSuccess(model: SimpleModel?) {
                        // The activity is kept open when the page HTML is empty, so the user is
                        // not left without a screen.
                        if (model != null && !StringUtils.isEmpty(model.data.postHtml)) {
                            val intent = Intent(activity, CommonShowWebActivity::class.java)
                            // content_type 2 tells CommonShowWebActivity that content holds HTML
                            // rather than a URL.
                            intent.putExtra("content_type", 2)
                            intent.putExtra("content", model.data.postHtml)
                            startActivity(intent)
                            this@PasswordFragment.activity?.finish()
                        }
                    }
                })
    }


    private fun unbindWeChat(phone: String?, code: String?) {
        val service = WeChatApi.getService()
        // The extra false flag and LoginErrorCallback make failures show the server message as a
        // toast.
        service.unbind(phone, code).subscribe(activity!!, true, false, object : SuccessCallback<SimpleModel?>() {
                    override fun onSuccess(model: SimpleModel?) {
                        // Only a reported success closes the activity; otherwise the user stays on
                        // this screen.
                        if (model != null && model.data.success) {
                            activity?.finish()
                        }
                    }
                }, LoginErrorCallback())

    }


    override fun onDestroyView() {
        super.onDestroyView()
    }

}
