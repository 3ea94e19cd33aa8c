/*
 * Shows the second login step: the user types an SMS code sent to a phone number passed in the
 * arguments, and a successful login sends the user on to the next setup screen that still needs
 * doing. initView reads the arguments, binds the views and starts a 60-second countdown that keeps
 * the resend button disabled. The next button, or the keyboard's done action, checks the code and
 * calls login(). login() routes by the server's loginResult: for a full login it checks identity,
 * then risk assessment, then account creation. If the account is already bound to another WeChat
 * user, it offers unbindWeChat().
 */
package com.fendabex.android.invest.ui.login;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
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

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import com.umeng.analytics.MobclickAgent;
import com.fendabex.android.invest.R;
import com.fendabex.android.invest.app.UserSessionManager;
import com.fendabex.android.invest.config.AppConfig;
import com.fendabex.android.invest.config.AppConstants;
import com.fendabex.android.invest.api.CustomerApis;
import com.fendabex.android.invest.api.JxbPayApis;
import com.fendabex.android.invest.api.WeChatApi;
import com.fendabex.android.invest.network.rx.callback.ErrorCallback;
import com.fendabex.android.invest.network.rx.callback.SuccessCallback;
import com.fendabex.android.invest.rxbus.RxBus;
import com.fendabex.android.invest.event.CodeMessage;
import com.fendabex.android.invest.util.AutoDisposeUtils;
import com.fendabex.android.invest.util.DateUtils;
import com.fendabex.android.invest.util.PasswordValidator;
import com.fendabex.android.invest.util.StringUtils;
import com.fendabex.android.invest.util.ToastUtils;
import com.fendabex.android.invest.util.UserPrefs;
import com.fendabex.android.invest.model.BaseModel;
import com.fendabex.android.invest.model.CustomerStatusModel;
import com.fendabex.android.invest.model.LoginModel;
import com.fendabex.android.invest.model.SimpleModel;
import com.fendabex.android.invest.ui.common.base.activity.BaseActivity;
import com.fendabex.android.invest.ui.common.base.fragment.BaseFragment;
import com.fendabex.android.invest.ui.common.dialog.AlertDialogs;
import com.fendabex.android.invest.ui.common.listener.SimpleTextWatcher;
import com.fendabex.android.invest.ui.common.widget.LoadingButton;
import com.fendabex.android.invest.ui.mine.activity.CertificationNameActivity;
import com.fendabex.android.invest.ui.mine.activity.CreateJXAccActivity;
import com.fendabex.android.invest.ui.web.CommonShowWebActivity;
import com.fendabex.android.invest.ui.web.TBSWebViewActivity;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * 发送验证码界面、
 */

public class LoginFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Handle of the running countdown, captured in onSubscribe; cancelCountDown disposes it so the
     * timer stops updating the button.
     */
    private Disposable disposable;
    private EditText codeEdit;
    private String phoneNumber;
    private AppCompatTextView nextButton;
    private LoadingButton sendCodeButton;
    /**
     * Trimmed code saved by onClick just before login() reads it into the request.
     */
    private String code;
    /**
     * Both colors are resolved once when the fragment is constructed and reused for the enabled
     * and disabled states of the send button.
     */
    private final int lightBlueColor = getColorCompat(R.color.light_blue);
    private final int grayColor = getColorCompat(R.color.gray3);
    /**
     * Optional argument; login() sends it when it is non-empty, and unbindWeChat sends it with the
     * phone number.
     */
    private String weChatUserInfo;

    public static LoginFragment newInstance(Bundle args) {
        LoginFragment fragment = new LoginFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The layout inflated here must contain every id that initView looks up.
        return inflater.inflate(R.layout.activity_login_send_code, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ((AppRunActivity) getActivity()).setToolbarTitle("登录");
        // Runs here rather than in onCreateView because initView calls getView() and the host
        // activity, and both must already exist.
        initView();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Detaches the watcher set up in initView, so it stops touching nextButton once the view
        // is gone.
        codeEdit.removeTextChangedListener(textWatcher);
    }

    private void initView() {
        // All view binding and listener setup happens only when arguments are present; without
        // them none of the fields below are assigned.
        if (getArguments() != null) {
            weChatUserInfo = getArguments().getString("weChatUserInfo");
            phoneNumber = getArguments().getString("phonenumber");
            nextButton = (AppCompatTextView) getView().findViewById(R.id.btn_next);
            sendCodeButton = (LoadingButton) getView().findViewById(R.id.send_code);
            codeEdit = (EditText) getView().findViewById(R.id.code_edit);
            // Focus and the soft keyboard go straight to the code field, because a code has
            // already been sent when this screen opens.
            codeEdit.requestFocus();
            ((AppRunActivity) getActivity()).showSoftKeyboard();
            codeEdit.addTextChangedListener(textWatcher);
            codeEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    // The done key behaves like tapping next only while the button is enabled,
                    // that is, while the field is not empty. So it runs the same checks in
                    // onClick.
                    if (actionId == EditorInfo.IME_ACTION_DONE && nextButton.isEnabled()) {
                        nextButton.performClick();
                    }
                    // Returning true consumes every editor action, not just done, so the
                    // keyboard's default handling never runs for this field.
                    return true;
                }
            });
            sendCodeButton.setOnClickListener(this);
            nextButton.setOnClickListener(this);
            TextView targetMobile = (TextView) getView().findViewById(R.id.target_mobile);
            targetMobile.setText("证验码已发送至" + phoneNumber);
            sendCodeButton.setProgressColor(lightBlueColor);
            sendCodeButton.setTextColor(grayColor);
            sendCodeButton.setText("发送验证码");
            sendCodeButton.setTextSize(13);
            // A countdown starts at once because a code was just sent; the resend button stays
            // grey and disabled until the 60 seconds end.
            startCountDown();
            setSendCodeEnabled(false);
        }
    }


    @Override
    public void onPause() {
        super.onPause();
        // Analytics page tracking: each onPause closes the page session that onResume opened.
        MobclickAgent.onPageEnd("发送验证码页面");
        MobclickAgent.onPause(getActivity());
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the countdown so it cannot keep writing to the button after the fragment is
        // destroyed.
        cancelCountDown();
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("发送验证码页面");
        MobclickAgent.onResume(getActivity());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_next:
                // The code is trimmed before checking, so whitespace-only input counts as blank. A
                // non-blank value must also pass PasswordValidator.isSmsCode before login is
                // attempted.
                code = codeEdit.getText().toString().trim();
                // An empty or whitespace-only field shows a prompt and stops here, and so does a
                // code that isValid's sibling check isSmsCode rejects. Only a code that passes
                // both reaches login().
                if (StringUtils.isBlank(code)) {
                    ToastUtils.showLong("请输入验证码");
                    return;
                }
                if (!PasswordValidator.isSmsCode(code)) {
                    ToastUtils.showLong("请输入正确的验证码");
                    return;
                }
                login();
                break;
            case R.id.send_code:
                // Requests a new code; the button is disabled during a countdown, so this is
                // reached only after the previous countdown ends.
                sendCode();
                break;
            default:
                break;
        }
    }


    /**
     * 设置验证码按钮状态：可点击、不可点击
     */
    private void setSendCodeEnabled(boolean enable) {
        // Enabled state and text color always change together, so a disabled button always looks
        // grey.
        sendCodeButton.setEnabled(enable);
        sendCodeButton.setTextColor(enable ? lightBlueColor : grayColor);
    }

    /**
     * 开始倒计时
     */
    private void startCountDown() {
        // Emits 1 through 60, the first value at once and then one per second. The label shows 60
        // minus the value: 1 gives "(59)" and 60 gives "(0)". About 59 seconds after the start,
        // onComplete restores the label.
        Observable.intervalRange(1, 60, 0, 1, TimeUnit.SECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Long>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        setSendCodeEnabled(false);
                        // Keeping the handle lets onDestroy stop the timer. A second call
                        // overwrites the handle of any earlier countdown.
                        disposable = d;
                    }

                    @Override
                    public void onNext(Long time) {
                        updateCountDown(time);
                    }

                    // Errors are ignored, so a failed timer leaves the button in its disabled
                    // state.
                    @Override
                    public void onError(Throwable e) {
                    }


                    public void updateCountDown(Long time) {
                        sendCodeButton.setText("重新获取(" + (60 - time) + ")");
                    }

                    @Override
                    public void onComplete() {
                        // When the countdown ends the label is reset and the button is re-enabled,
                        // so the user can ask for another code.
                        sendCodeButton.setText("发送验证码");
                        setSendCodeEnabled(true);
                        cancelCountDown();

                    }
                });
    }

    /**
     * 取消倒计时
     */
    private void cancelCountDown() {
        // Safe to call repeatedly or before any countdown has started: a null handle or one that
        // is already disposed is skipped.
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }
    }


    /**
     * 发送验证码
     */
    private void sendCode() {
        // The request carries only a timestamp and the phone number from the arguments.
        Map<String, Object> params = new HashMap<>();
        params.put("timestamp", DateUtils.getTimestamp());
        params.put("mobilephone", phoneNumber);
        CustomerApis.getCustomerService().sendValidationCode(params)
                .subscribeOn(Schedulers.newThread())
                .observeOn(Schedulers.io())
                .doOnSubscribe(new Consumer<Disposable>() {
                    @Override
                    public void accept(@NonNull Disposable d) throws Exception {
                        // The button shows its loading state from subscription until success or
                        // error clears it.
                        sendCodeButton.setLoading(true);
                    }
                })
                .subscribeOn(AndroidSchedulers.mainThread())
                .observeOn(AndroidSchedulers.mainThread())
                .as(AutoDisposeUtils.autoDisposable(LoginFragment.this))
                .subscribe(new SuccessCallback<BaseModel>(false) {
                    @Override
                    public void onSuccess(BaseModel model) {
                        ToastUtils.showShort("验证码已发送");
                        sendCodeButton.setLoading(false);
                        // A new 60-second countdown begins only after the server confirms the code
                        // was sent; on error the button is simply re-enabled.
                        startCountDown();
                    }
                }, new ErrorCallback<Throwable>() {
                    @Override
                    public void onError(Throwable e, int code) {
                        super.onError(e, code);
                        sendCodeButton.setLoading(false);
                    }
                });
    }


    /**
     * Enables next whenever the field holds at least one character, including spaces; onClick does
     * the trimming and validation.
     */
    SimpleTextWatcher textWatcher = new SimpleTextWatcher() {
        @Override
        public void afterTextChanged(Editable editable) {
            super.afterTextChanged(editable);
            nextButton.setEnabled(editable.length() > 0);
        }
    };

    /**
     * 登录
     */
    private void login() {
        Map<String, Object> params = new HashMap<>();
        params.put("timestamp", DateUtils.getTimestamp());
        params.put("mobilephone", phoneNumber);
        // The stored code is sent under the key "validationcode"; the WeChat data is added only
        // when it is non-empty.
        params.put("validationcode", code);
        if (!StringUtils.isEmpty((CharSequence) weChatUserInfo)){
            params.put("weChatUserInfo", weChatUserInfo);
        }

        CustomerApis
                .getCustomerService()
                .login(params)
                .subscribe(getActivity(), true, new SuccessCallback<LoginModel>() {
                    @Override
                    public void onSuccess(final LoginModel model) {
                        // The session is stored before loginResult is checked, so it is recorded
                        // for every successful response, including result 9 and any other value.
                        UserSessionManager.getInstance().onLogin(model.data);

                        int loginResult = model.data.loginResult;
                        // Result 1 is a full login. The three flags are saved, events are posted
                        // on the bus (CodeMessage 200 here, 400 for result 9), and the first unmet
                        // requirement decides the next screen, in the order identity, assessment,
                        // account.
                        if (loginResult == 1) {
                            UserPrefs.setIdentity(model.data.isIdentityVerified);
                            UserPrefs.setAssessment(model.data.isAssessmented);
                            UserPrefs.setJxbPayMemberCreated(model.data.isJxbPayMemberCreated);

                            RxBus.getInstance().post(new CodeMessage(200));
                            RxBus.getInstance().post(new CustomerStatusModel());
                            // 是否可直接登入
                            if (!model.data.isIdentityVerified) {
                                ToastUtils.showShort("请先实名认证");
                                Intent intent = new Intent(getContext(), CertificationNameActivity.class);
                                startActivity(intent);
                                getActivity().finish();
                            } else if (!model.data.isAssessmented) {
                                Intent intent = new Intent(getContext(), TBSWebViewActivity.class);
                                Bundle extras = new Bundle();
                                extras.putString("url", AppConstants.RISK_ASSESSMENT_URL);
                                intent.putExtras(extras);
                                startActivity(intent);
                                getActivity().finish();
                            } else if (!model.data.isJxbPayMemberCreated) {

                                // When the compliance flag is on, the account-opening page is
                                // fetched and shown as HTML. Otherwise the native account creation
                                // activity opens.
                                if (AppConfig.jxbPayComplianceEnabled) {
                                    showPostHtml(getBaseActivity());
                                } else {
                                    startActivity(new Intent(getContext(), CreateJXAccActivity.class));
                                    getBaseActivity().finish();
                                }

                            } else {
                                // All three requirements are met, so the host simply closes.
                                getBaseActivity().finish();
                            }
                        } else if (loginResult == 9) {
                            RxBus.getInstance().post(new CodeMessage(400));
                            AlertDialogs.showCustomButtonDialog((AppRunActivity)getActivity(), "该账号已绑定过其他微信号，确定解除绑定吗?", "确定", (dialog, which) ->
                               unbindWeChat() , "取消", null);
                        }
                    }
                }, new ErrorCallback<Throwable>() {
                    @Override
                    public void onError(Throwable e, int code) {
                        super.onError(e, code);
                    }
                });
    }

    /**
     * Fetches the account-opening page for a fixed page constant and shows the returned HTML. The
     * host activity is finished only when the response has a non-empty postHtml.
     */
    private void showPostHtml(BaseActivity baseActivity) {

        JxbPayApis
                .getJxbPayService()
                .createMemberPage(AppConstants.JXB_OPEN_ACCOUNT_PAGE)
                .subscribe(baseActivity, true, new SuccessCallback<SimpleModel>() {
                    @Override
                    public void onSuccess(SimpleModel model) {
                        if (model != null && !StringUtils.isEmpty((CharSequence) model.data.postHtml)) {
                            Intent intent = new Intent(baseActivity, CommonShowWebActivity.class);
                            // Content type 2 goes with content that is the HTML body itself rather
                            // than a URL.
                            intent.putExtra("content_type", 2);
                            intent.putExtra("content", model.data.postHtml);
                            baseActivity.startActivity(intent);
                            getActivity().finish();
                        }

                    }
                });
    }

    // 微信解绑
    private void unbindWeChat() {
        // Reached only from the confirm button in the result-9 dialog. It sends the phone number
        // and WeChat data, and closes the host only when the response reports success.
        WeChatApi.getService()
                .bindMobile( phoneNumber, weChatUserInfo)
                .subscribe(getActivity(), true, false, new SuccessCallback<SimpleModel>() {
                    @Override
                    public void onSuccess(final SimpleModel model) {
                        if (model != null && model.data.success) {
                            getActivity().finish();
                        }

                    }
                }, new ErrorCallback<Throwable>() {
                    @Override
                    public void onError(Throwable e, int code) {
                        super.onError(e, code);
                        // After the shared error handling, the exception's message is also shown
                        // as a toast.
                        ToastUtils.showShort(e.getMessage());
                    }
                });
    }
}
