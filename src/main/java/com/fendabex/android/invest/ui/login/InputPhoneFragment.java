/*
 * Root page of the login flow, where the user either types a phone number or signs in with WeChat.
 * A number must pass the 11-character gate on the next button and then the blank and format
 * checks. A server check follows, and its answer opens the password, login or register page on the
 * host activity. The WeChat path first checks the client app, gets user info from it and sends
 * that to the server. A completed login stores the session and user flags, posts two events, and
 * then opens whichever of identity verification, risk assessment or account opening is first still
 * missing. A result asking for a phone number opens the bind page. Every page switch casts the
 * host to AppRunActivity.
 */
package com.fendabex.android.invest.ui.login;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatTextView;
import android.text.Editable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.fendabex.android.invest.R;
import com.fendabex.android.invest.app.UserSessionManager;
import com.fendabex.android.invest.api.CustomerApis;
import com.fendabex.android.invest.api.JxbPayApis;
import com.fendabex.android.invest.api.WeChatApi;
import com.fendabex.android.invest.network.rx.callback.SuccessCallback;
import com.fendabex.android.invest.network.rx.callback.ErrorCallback;
import com.fendabex.android.invest.event.CodeMessage;
import com.fendabex.android.invest.util.DateUtils;
import com.fendabex.android.invest.util.PasswordValidator;
import com.fendabex.android.invest.util.UserPrefs;
import com.fendabex.android.invest.util.StringUtils;
import com.fendabex.android.invest.util.ToastUtils;
import com.fendabex.android.invest.rxbus.RxBus;
import com.fendabex.android.invest.config.AppConfig;
import com.fendabex.android.invest.config.AppConstants;
import com.fendabex.android.invest.model.CheckLogin;
import com.fendabex.android.invest.model.CustomerStatusModel;
import com.fendabex.android.invest.model.LoginModel;
import com.fendabex.android.invest.model.SimpleModel;
import com.fendabex.android.invest.ui.common.base.activity.BaseActivity;
import com.fendabex.android.invest.ui.common.base.fragment.BaseFragment;
import com.fendabex.android.invest.ui.common.listener.SimpleTextWatcher;
import com.fendabex.android.invest.ui.mine.activity.CertificationNameActivity;
import com.fendabex.android.invest.ui.mine.activity.CreateJXAccActivity;
import com.fendabex.android.invest.ui.web.CommonShowWebActivity;
import com.fendabex.android.invest.ui.web.TBSWebViewActivity;

import java.util.HashMap;
import java.util.Map;

public class InputPhoneFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Holds the last successful check result; the register branch reads the need-password flag
     * from it.
     */
    private CheckLogin checkLoginResult;
    private String phoneNumber;
    private AppCompatTextView nextButton;
    private EditText phoneInput;
    /**
     * Rebuilt on each check result and on a bind-phone result, so no page receives keys meant for
     * another.
     */
    private Bundle loginBundle;

    @Nullable
    @Override public View onCreateView(@Nullable LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.activity_login, container, false);
    }

    /**
     * The arguments are an empty Bundle that nothing in this class reads.
     */
    public static InputPhoneFragment newInstance() {
        Bundle bundle = new Bundle();
        InputPhoneFragment inputPhoneFragment = new InputPhoneFragment();
        inputPhoneFragment.setArguments(bundle);
        return inputPhoneFragment;
    }

    @Override public void onDestroyView() {
        super.onDestroyView();

        // Detaches the watcher so it stops touching nextButton after this view is destroyed.
        phoneInput.removeTextChangedListener(phoneTextWatcher);
    }

    @Override public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        AppRunActivity activity = (AppRunActivity) getActivity();
        activity.setToolbarTitle("填写手机号");
        if (getView() != null) {
            nextButton = getView().findViewById(R.id.btn_next);
            phoneInput = getView().findViewById(R.id.phone_num_input);

            // Puts focus on the phone field as soon as the page is set up.
            phoneInput.requestFocus();
            // Both buttons end in onClick, which chooses the action by view id.
            nextButton.setOnClickListener(this::onClick);
            getView().findViewById(R.id.btn_wx_login).setOnClickListener(this);

            phoneInput.addTextChangedListener(phoneTextWatcher);
            phoneInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    // The keyboard's done action acts as a tap on next only once the 11-character
                    // gate has enabled the button.
                    if (actionId == EditorInfo.IME_ACTION_DONE && nextButton.isEnabled()) {
                        nextButton.performClick();
                    }

                    // Returning true consumes every editor action, including done while the button
                    // is disabled, so the keyboard's own handling never runs for this field.
                    return true;
                }
            });
        }
    }

    @Override public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_next:
                // Trimmed so an input made only of spaces is caught as blank before the format
                // check.
                phoneNumber = phoneInput.getText().toString().trim();

                if (StringUtils.isBlank(phoneNumber)) {
                    ToastUtils.showLong("请输入你的手机号码");
                } else if (!PasswordValidator.isValidPhone(phoneNumber)) {
                    ToastUtils.showLong("请输入正确的手机号码");
                } else {
                    requestCheckLogin();
                }
                break;
            case R.id.btn_wx_login:
                startWeChatLogin();
                break;
        }
    }

    SimpleTextWatcher phoneTextWatcher = new SimpleTextWatcher() {
        @Override public void afterTextChanged(Editable editable) {
            super.afterTextChanged(editable);

            // Enables next only at exactly 11 characters; shorter or longer input keeps it
            // disabled whatever the characters are.
            nextButton.setEnabled(editable.length() == 11);
        }
    };

    /**
     * Unlike BindPhoneFragment, no error callback is passed here, so failures fall to whatever
     * subscribe does by default.
     */
    private void requestCheckLogin() {
        // Builds the same request fields as the bind page's check, with a fresh timestamp on every
        // call.
        Map<String, Object> requestMap = new HashMap<>(3);
        requestMap.put("timestamp", DateUtils.getTimestamp());
        requestMap.put("mobilephone", phoneNumber);
        requestMap.put("isDengBao", true);
        requestMap.put("needToSendValidationCode", true);

        // Runs under the base activity with true as the second argument, like the other requests
        // in this class.
        CustomerApis.getCustomerService().checkRegistered(requestMap).subscribe(getBaseActivity(), true, new SuccessCallback<CheckLogin>() {
            @Override public void onSuccess(CheckLogin checkLoginModel) {
                checkLoginResult = checkLoginModel;
                loginBundle = new Bundle();

                // Same routing as the bind page but without WeChat info. For example, isRegistered
                // true with needUserNamePwdCheck false shows a toast and opens login with the
                // number under "phonenumber".
                if (checkLoginModel.data.isRegistered) {
                    if (checkLoginModel.data.needUserNamePwdCheck) {
                        loginBundle.putString(PasswordFragment.Companion.getPhoneKey(), phoneNumber);
                        ((AppRunActivity) getActivity()).showPasswordFragment(loginBundle);
                    } else {
                        ToastUtils.showShort("号码已经注册，请直接登录!");
                        loginBundle.putString("phonenumber", phoneNumber);
                        ((AppRunActivity) getActivity()).showLoginFragment(loginBundle);
                    }
                } else {
                    loginBundle.putString("phonenumber", phoneNumber);
                    loginBundle.putBoolean("need_user_pwd_check", checkLoginResult.data.needUserNamePwdCheck);
                    ((AppRunActivity) getActivity()).showRegisterFragment(loginBundle);
                }
            }
        });
    }

    /**
     * 开始微信登录流程
     */
    private void startWeChatLogin() {
        // A missing client or one that cannot log in stops here with a toast, before any login
        // attempt is made.
        if (!com.fendabex.android.invest.wxapi.WeChatApi.getInstance(getActivity()).isWXAppInstalled()) {
            ToastUtils.showShort("请先安装微信客户端");
            return;
        } else if (!com.fendabex.android.invest.wxapi.WeChatApi.getInstance(getActivity()).isSupportLogin()) {
            ToastUtils.showShort("当前微信版本不支持登录");
            return;
        }

        com.fendabex.android.invest.wxapi.WeChatApi.getInstance(getBaseActivity()).login(new com.fendabex.android.invest.wxapi.WeChatApi.WeChatAuthCallback() {
            @Override public void onSuccess(String info) {
                // Empty info, or a fragment with no base activity left, ends with the error toast
                // instead of a server login.
                if (!StringUtils.isEmpty((CharSequence) info) && getBaseActivity() != null) {
                    loginWithWeChat(info);
                } else {
                    ToastUtils.showShort(getString(R.string.get_wx_info_error));
                }
            }

            @Override public void onFailure(int code) {
                ToastUtils.showShort(getString(R.string.get_wx_info_error));
            }

            // Cancelling is silent: no toast and no state change.
            @Override public void onCancel() {
            }
        });
    }

    /**
     * 微信登录流程
     */
    private void loginWithWeChat(String userInfo) {
        WeChatApi.getService().weChatLogin(userInfo).subscribe(getBaseActivity(), true, new SuccessCallback<LoginModel>() {
            @Override
            public void onSuccess(LoginModel loginModel) {
                if (loginModel != null) {
                    // loginResult 1 is treated as a completed login and 8 opens the bind page; any
                    // other value goes straight on to the analytics call below.
                    if (loginModel.data.loginResult == 1) {
                        // The session and the three status flags are stored before the two events
                        // are posted.
                        UserSessionManager.getInstance().onLogin(loginModel.data);
                        UserPrefs.setIdentity(loginModel.data.isIdentityVerified);
                        UserPrefs.setAssessment(loginModel.data.isAssessmented);
                        UserPrefs.setJxbPayMemberCreated(loginModel.data.isJxbPayMemberCreated);
                        RxBus.getInstance().post(new CodeMessage(200));
                        RxBus.getInstance().post(new CustomerStatusModel());

                        // Flags are checked in a fixed order and only the first missing step
                        // opens. For example, a verified identity without an assessment opens the
                        // risk-assessment page even if the pay member is also not created.
                        if (!loginModel.data.isIdentityVerified) {
                            ToastUtils.showShort("请先实名认证");
                            Intent intent = new Intent(getContext(), CertificationNameActivity.class);
                            startActivity(intent);
                            getActivity().finish();
                        } else if (!loginModel.data.isAssessmented) {
                            Intent intent = new Intent(getContext(), TBSWebViewActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putString("url", AppConstants.RISK_ASSESSMENT_URL);
                            intent.putExtras(bundle);
                            startActivity(intent);
                            getActivity().finish();
                        } else if (!loginModel.data.isJxbPayMemberCreated) {
                            // With the compliance switch on, the host is finished only if the
                            // server-built form page actually opens; with it off, the account
                            // screen opens and the host closes at once.
                            if (AppConfig.jxbPayComplianceEnabled) {
                                showPostHtml(getBaseActivity());
                            } else {
                                startActivity(new Intent(getBaseActivity(), CreateJXAccActivity.class));
                                getActivity().finish();
                            }
                        } else {
                            // Every step is complete, so only the host activity closes.
                            getBaseActivity().finish();
                        }
                    } else if (loginModel.data.loginResult == 8) {
                        loginBundle = new Bundle();
                        // The info travels in the arguments so the bind page can pass it on after
                        // its own phone check.
                        loginBundle.putString("weChatUserInfo", userInfo);
                        ((AppRunActivity) getBaseActivity()).showBindPhoneFragment(loginBundle);
                    }

                    // Runs for every non-null response, including the bind case and results other
                    // than 1 or 8, passing the response's customerGuid as the account id.
                    MobclickAgent.onProfileSignIn("acmeinvest", loginModel.data.customerGuid);
                } else {
                    ToastUtils.showShort("微信登录失败，请使用其它登录方式");
                }
            }
        }, new ErrorCallback<Throwable>() {
            @Override
            public void onError(Throwable throwable, int apiType) {
                super.onError(throwable, apiType);
            }
        });
    }

    /**
     * Asks the server for the account-opening page and shows its postHtml in CommonShowWebActivity
     * with content_type 2.
     */
    private void showPostHtml(BaseActivity activity) {
        JxbPayApis.getJxbPayService().createMemberPage(AppConstants.JXB_OPEN_ACCOUNT_PAGE).subscribe(activity, true, new SuccessCallback<SimpleModel>() {
            @Override
            public void onSuccess(SimpleModel result) {
                // A null result or an empty postHtml opens nothing and leaves the current page in
                // place.
                if (result != null && !StringUtils.isEmpty((CharSequence) result.data.postHtml)) {
                    Intent intent = new Intent(activity, CommonShowWebActivity.class);
                    intent.putExtra("content_type", 2);
                    intent.putExtra("content", result.data.postHtml);
                    activity.startActivity(intent);
                    getActivity().finish();
                }
            }
        });
    }
}
