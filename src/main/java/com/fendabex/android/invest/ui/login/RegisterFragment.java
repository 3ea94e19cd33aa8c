/*
 * Final step of registration: the user enters the SMS code sent to a phone number from the
 * arguments, with an optional invite code and, when the arguments ask for it, a password. The next
 * button is enabled only while the protocol checkbox is ticked and the code field is non-blank.
 * onClick validates the input and calls register(). register() stores the returned login state,
 * posts bus events and opens RegisterSucActivity. Resending a code and the 60-second countdown
 * work the same way as on the login screen.
 */
package com.fendabex.android.invest.ui.login;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.AppCompatTextView;
import android.text.Editable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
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
import com.fendabex.android.invest.api.CustomerApis;
import com.fendabex.android.invest.network.rx.callback.ErrorCallback;
import com.fendabex.android.invest.network.rx.callback.SuccessCallback;
import com.fendabex.android.invest.rxbus.RxBus;
import com.fendabex.android.invest.event.CodeMessage;
import com.fendabex.android.invest.util.AutoDisposeUtils;
import com.fendabex.android.invest.util.DateUtils;
import com.fendabex.android.invest.util.HtmlUtils;
import com.fendabex.android.invest.util.PasswordValidator;
import com.fendabex.android.invest.util.StringUtils;
import com.fendabex.android.invest.util.ToastUtils;
import com.fendabex.android.invest.util.UserPrefs;
import com.fendabex.android.invest.model.BaseModel;
import com.fendabex.android.invest.model.CustomerStatusModel;
import com.fendabex.android.invest.model.LoginModel;
import com.fendabex.android.invest.ui.common.base.fragment.BaseFragment;
import com.fendabex.android.invest.ui.common.listener.SimpleTextWatcher;
import com.fendabex.android.invest.ui.common.widget.LoadingButton;
import com.fendabex.android.invest.ui.web.TBSWebViewActivity;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class RegisterFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Handle of the running countdown; set in onSubscribe and disposed by cancelCountDown.
     */
    private Disposable disposable;
    private AppCompatEditText codeEdit;
    private String phoneNumber;
    private AppCompatTextView nextButton;
    private LoadingButton sendCodeButton;
    /**
     * Trimmed code and, when needed, trimmed password are saved by onClick and read later by
     * register().
     */
    private String code;
    private final int lightBlueColor = getColorCompat(R.color.light_blue);
    private final int grayColor = getColorCompat(R.color.gray3);
    private AppCompatEditText passwordEdit;
    private String password;
    private AppCompatEditText inviteCodeEdit;
    private CheckBox protocolCheck;
    /**
     * Taken from "need_user_pwd_check" (default false). It shows the password field, adds password
     * checks to onClick and the checkbox listener, and adds the password to the request.
     */
    private boolean needPasswordCheck;
    private String weChatUserInfo;

    @Nullable
    @Override
    public View onCreateView(@Nullable LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The layout must contain every id that initView looks up.
        return inflater.inflate(R.layout.activity_register, container, false);
    }

    public static RegisterFragment newInstance(Bundle args) {
        RegisterFragment fragment = new RegisterFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ((AppRunActivity) getActivity()).setToolbarTitle("注册");
        initView();
    }

    private void initView() {
        // View binding and listeners are set up only when arguments exist.
        if (getArguments() != null) {
            weChatUserInfo = getArguments().getString("weChatUserInfo");
            phoneNumber = getArguments().getString("phonenumber");
            needPasswordCheck = getArguments().getBoolean("need_user_pwd_check", false);
            codeEdit = (AppCompatEditText) getView().findViewById(R.id.code_edit);
            passwordEdit = (AppCompatEditText) getView().findViewById(R.id.check_password);
            protocolCheck = (CheckBox) getView().findViewById(R.id.tv_register_protocol_check);

            sendCodeButton = (LoadingButton) getView().findViewById(R.id.send_code);
            inviteCodeEdit = (AppCompatEditText) getView().findViewById(R.id.invite_code);
            nextButton = (AppCompatTextView) getView().findViewById(R.id.btn_next);
            TextView registerProtocol = (TextView) getView().findViewById(R.id.tv_register_protocol);
            registerProtocol.setText(HtmlUtils.fromHtml(getString(R.string.registerProtocol)));
            TextView targetMobile = (TextView) getView().findViewById(R.id.target_mobile);
            // The password field is removed from the layout (GONE) rather than just hidden when no
            // password is needed.
            passwordEdit.setVisibility(needPasswordCheck ? View.VISIBLE : View.GONE);
            codeEdit.requestFocus();
            ((AppRunActivity) getActivity()).showSoftKeyboard();
            codeEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    // The keyboard's next action moves focus to the invite code field. Returning
                    // true consumes every action, so the default focus change never runs.
                    if (actionId == EditorInfo.IME_ACTION_NEXT) {
                        inviteCodeEdit.requestFocus();
                    }
                    return true;
                }
            });
            targetMobile.setText("已发验证码至" + phoneNumber);
            nextButton.setOnClickListener(this);
            sendCodeButton.setOnClickListener(this);
            registerProtocol.setOnClickListener(this);
            codeEdit.addTextChangedListener(textWatcher);
            // Ticking the box re-evaluates next from the current text: it needs a non-blank
            // trimmed code and, if a password is required, a non-blank password too. Unticking
            // always disables the button.
            protocolCheck.setOnCheckedChangeListener((buttonView, isChecked) -> {
                if (needPasswordCheck) {
                    nextButton.setEnabled(
                            isChecked &&
                                    passwordEdit.getText().toString().trim().length() > 0 &&
                                    codeEdit.getText().toString().trim().length() > 0
                    );
                } else {
                    nextButton.setEnabled(
                            isChecked &&
                                    codeEdit.getText().toString().trim().length() > 0);
                }
            });
            sendCodeButton.setProgressColor(lightBlueColor);
            sendCodeButton.setTextColor(grayColor);
            sendCodeButton.setText("发送验证码");
            sendCodeButton.setTextSize(13);
            // A countdown starts at once since a code has already been sent; resending stays
            // disabled for 60 seconds.
            startCountDown();
            setSendCodeEnabled(false);
        }
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        codeEdit.removeTextChangedListener(textWatcher);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_next:
                code = codeEdit.getText().toString().trim();
                // Only emptiness of the trimmed code is checked here; unlike login, there is no
                // format check before register().
                if (StringUtils.isEmpty((CharSequence) code)) {
                    ToastUtils.showShort("验证码不能为空");
                    return;
                }
                // With a password required, it must be non-empty after trimming and pass
                // PasswordValidator.isValid. Either failure shows a toast and stops. Both branches
                // end in register().
                if (needPasswordCheck) {
                    password = passwordEdit.getText().toString().trim();
                    if (StringUtils.isEmpty((CharSequence) password)) {
                        ToastUtils.showShort("密码不能为空");
                        return;
                    }
                    if (!PasswordValidator.isValid(password)) {
                        ToastUtils.showShort("密码格式错误");
                        return;
                    }
                    register();
                } else {
                    register();
                }

                break;
            case R.id.send_code:
                sendCode();
                break;
            case R.id.tv_register_protocol:
                // Opens the registration terms in the web view activity, using a fixed URL.
                Intent intent = new Intent(getActivity(), TBSWebViewActivity.class);
                Bundle extras = new Bundle();
                extras.putString("url", "https://api.lendingapp.example/common/clause");
                intent.putExtras(extras);
                startActivity(intent);
                break;
            default:
                break;
        }
    }


    /**
     * 设置验证码按钮状态：可点击、不可点击
     */
    private void setSendCodeEnabled(boolean enable) {
        // Enabled state and color change together, so a disabled button always looks grey.
        sendCodeButton.setEnabled(enable);
        sendCodeButton.setTextColor(enable ? lightBlueColor : grayColor);
    }

    /**
     * 开始倒计时
     */
    private void startCountDown() {
        // Emits 1..60, one per second starting at once. The label reads 60 minus the value, from
        // "(59)" down to "(0)", and then onComplete resets it and re-enables resending.
        Observable.intervalRange(1, 60, 0, 1, TimeUnit.SECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Long>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        setSendCodeEnabled(false);
                        disposable = d;
                    }

                    @Override
                    public void onNext(Long time) {
                        updateCountDown(time);
                    }

                    // Timer errors are ignored, leaving the button disabled.
                    @Override
                    public void onError(Throwable e) {
                    }


                    public void updateCountDown(Long time) {
                        sendCodeButton.setText("重新获取(" + (60 - time) + ")");
                    }

                    @Override
                    public void onComplete() {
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
        // Does nothing when no countdown exists or it is already disposed, so it is safe from
        // onDestroy at any time.
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }
    }


    /**
     * 发送验证码
     */
    private void sendCode() {
        // Only a timestamp and the phone number are sent to request a code.
        Map<String, Object> params = new HashMap<>();
        params.put("timestamp", DateUtils.getTimestamp());
        params.put("mobilephone", phoneNumber);
        CustomerApis.getCustomerService().sendValidationCode(params)
                .subscribeOn(Schedulers.newThread())
                .observeOn(Schedulers.io())
                .doOnSubscribe(new Consumer<Disposable>() {
                    @Override
                    public void accept(Disposable d) throws Exception {
                        sendCodeButton.setLoading(true);
                    }
                })
                .subscribeOn(AndroidSchedulers.mainThread())
                .observeOn(AndroidSchedulers.mainThread())
                .as(AutoDisposeUtils.autoDisposable(RegisterFragment.this))
                .subscribe(new SuccessCallback<BaseModel>(false) {
                    @Override
                    public void onSuccess(BaseModel model) {
                        ToastUtils.showShort("验证码已发送");
                        sendCodeButton.setLoading(false);
                        // The countdown restarts only after the server confirms sending; on error
                        // loading just stops and the button stays enabled.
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

    SimpleTextWatcher textWatcher = new SimpleTextWatcher() {
        @Override
        public void afterTextChanged(Editable editable) {
            super.afterTextChanged(editable);
            // Watches only the code field: next needs the checkbox ticked and a non-blank trimmed
            // code. The password field is considered only when the checkbox changes.
            nextButton.setEnabled(protocolCheck.isChecked() && editable.toString().trim().length() > 0);
        }
    };


    /**
     * 注册
     */
    private void register() {
        Map<String, Object> params = new HashMap<>();
        params.put("timestamp", DateUtils.getTimestamp());
        params.put("mobilephone", phoneNumber);
        // The WeChat data is added whenever it is non-null, even if empty. The invite code is
        // added only when non-blank.
        if (weChatUserInfo != null) {
            params.put("weChatUserInfo", weChatUserInfo);
        }
        String operationCode = inviteCodeEdit.getText().toString().trim();
        if (StringUtils.isNotBlank(operationCode)) {
            params.put("inviteCode", operationCode);
        }
        // The password goes into the request only when one is required and onClick captured a
        // non-empty value.
        if (needPasswordCheck && !StringUtils.isEmpty((CharSequence) password)) {
            params.put("password", password);
        }
        // The code is sent under the key "validationCode".
        params.put("validationCode", code);
        CustomerApis
                .getCustomerService()
                .register(params)
                .subscribe(getActivity(), false, new SuccessCallback<LoginModel>() {
                    @Override
                    public void onSuccess(final LoginModel model) {
                        // The flags are saved before the session is stored. CodeMessage 300 marks
                        // a registration, where login posts 200.
                        UserPrefs.setIdentity(model.data.isIdentityVerified);
                        UserPrefs.setAssessment(model.data.isAssessmented);
                        UserPrefs.setJxbPayMemberCreated(model.data.isJxbPayMemberCreated);
                        UserSessionManager.getInstance().onLogin(model.data);
                        RxBus.getInstance().post(new CodeMessage(300));
                        RxBus.getInstance().post(new CustomerStatusModel());
                        Intent intent = new Intent(getActivity(), RegisterSucActivity.class);
                        // The success screen gets the identity and assessment flags, so it can
                        // decide what to offer next; this screen then closes.
                        intent.putExtra("isIdentityVerified", model.data.isIdentityVerified);
                        intent.putExtra("isAssessmented", model.data.isAssessmented);
                        startActivity(intent);
                        getActivity().finish();
                    }
                }, new ErrorCallback<Throwable>() {
                    @Override
                    public void onError(Throwable e, int code) {
                        super.onError(e, code);
                    }
                });
    }


    @Override
    public void onPause() {
        super.onPause();
        // Analytics page session for this screen: opened in onResume and closed here.
        MobclickAgent.onPageEnd("注册页面");
        MobclickAgent.onPause(getActivity());
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the countdown so it no longer updates the button after destruction.
        cancelCountDown();
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("注册页面");
        MobclickAgent.onResume(getActivity());
    }
}
