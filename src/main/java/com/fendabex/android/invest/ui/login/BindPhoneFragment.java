/*
 * Binding page reached with the user info stored under weChatUserInfo. It asks for a phone number,
 * checks with the server whether that number is registered, and forwards to the password, login or
 * register page with the same info copied into the new arguments. The next button is enabled only
 * while the input holds exactly 11 characters, and a tap still runs blank and format checks before
 * the request goes out. The views are looked up in onActivityCreated, so the watcher, click
 * handler and onDestroyView all rely on that lookup having run.
 */
package com.fendabex.android.invest.ui.login;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatTextView;
import android.text.Editable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.fendabex.android.invest.R;
import com.fendabex.android.invest.api.CustomerApis;
import com.fendabex.android.invest.network.rx.callback.SuccessCallback;
import com.fendabex.android.invest.network.rx.callback.ErrorCallback;
import com.fendabex.android.invest.util.DateUtils;
import com.fendabex.android.invest.util.PasswordValidator;
import com.fendabex.android.invest.util.StringUtils;
import com.fendabex.android.invest.util.ToastUtils;
import com.fendabex.android.invest.model.CheckLogin;
import com.fendabex.android.invest.ui.common.base.fragment.BaseFragment;
import com.fendabex.android.invest.ui.common.listener.SimpleTextWatcher;

import java.util.HashMap;
import java.util.Map;

/**
 * Description: 绑定手机页面逻辑
 */
public class BindPhoneFragment extends BaseFragment implements View.OnClickListener {
    private AppCompatTextView nextButton;
    private EditText phoneInput;
    /**
     * wechatUserInfo comes from the arguments and is passed on unchanged; phoneNumber holds the
     * trimmed input of the last tap and is what the result handler sends forward.
     */
    private String wechatUserInfo, phoneNumber;
    private Bundle resultBundle;

    public static BindPhoneFragment newInstance(Bundle bundle) {
        BindPhoneFragment bindPhoneFragment = new BindPhoneFragment();
        bindPhoneFragment.setArguments(bundle);
        return bindPhoneFragment;
    }

    @Nullable
    @Override public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_bind_phone, container, false);
    }

    @Override public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Unchecked cast, so this page works only when AppRunActivity hosts it.
        AppRunActivity activity = (AppRunActivity) getActivity();
        activity.setToolbarTitle("绑定手机号");

        // Without arguments wechatUserInfo stays null and is simply not forwarded by
        // handleCheckLoginResult.
        if (getArguments() != null) {
            wechatUserInfo = getArguments().getString("weChatUserInfo");
        }

        if (getView() != null) {
            nextButton = getView().findViewById(R.id.btn_next);
            phoneInput = getView().findViewById(R.id.phone_num_input);

            nextButton.setOnClickListener(this);
            phoneInput.addTextChangedListener(phoneTextWatcher);
        }
    }

    @Override public void onDestroyView() {
        super.onDestroyView();

        // Detaches the watcher so it no longer updates nextButton once the view it belongs to is
        // gone.
        phoneInput.removeTextChangedListener(phoneTextWatcher);
    }

    @Override public void onClick(View view) {
        // Trimming first makes an input of spaces count as blank: "   " becomes "" and shows the
        // first toast rather than the format error.
        phoneNumber = phoneInput.getText().toString().trim();

        if (StringUtils.isBlank(phoneNumber)) {
            ToastUtils.showLong("请输入你的手机号码");
        } else if (!PasswordValidator.isValidPhone(phoneNumber)) {
            ToastUtils.showLong("请输入正确的手机号码");
        } else {
            requestCheckLogin();
        }
    }

    private void requestCheckLogin() {
        Map<String, Object> requestMap = new HashMap<>(3);
        requestMap.put("timestamp", DateUtils.getTimestamp());
        requestMap.put("mobilephone", phoneNumber);
        requestMap.put("isDengBao", true);
        requestMap.put("needToSendValidationCode", String.valueOf(true));

        // The request is tied to the host activity with true as the second argument; only a
        // success reaches handleCheckLoginResult, and the error callback adds nothing beyond its
        // base handling.
        CustomerApis.getCustomerService().checkRegistered(requestMap).subscribe(getActivity(), true, new SuccessCallback<CheckLogin>() {
            @Override public void onSuccess(CheckLogin checkLoginModel) {
                handleCheckLoginResult(checkLoginModel);
            }
        }, new ErrorCallback<Throwable>() {
            @Override public void onError(Throwable throwable, int apiType) {
                super.onError(throwable, apiType);
            }
        });
    }

    private void handleCheckLoginResult(CheckLogin checkLogin) {
        /**
         * 根据手机号校验结果进入密码、登录或注册页
         */
        resultBundle = new Bundle();

        // The info is copied only when non-empty, so the next page finds the weChatUserInfo key
        // only when this page received it.
        if (!StringUtils.isEmpty((CharSequence) wechatUserInfo)) {
            resultBundle.putString("weChatUserInfo", wechatUserInfo);
        }

        // Routing by two flags: registered and needing the password check goes to the password
        // page under PasswordFragment's phone key. Registered without the check shows a toast and
        // goes to login under "phonenumber". Not registered goes to register, which also gets the
        // flag, so a new number with needUserNamePwdCheck false opens register with
        // need_user_pwd_check false.
        if (checkLogin.data.isRegistered) {
            if (checkLogin.data.needUserNamePwdCheck) {
                resultBundle.putString(PasswordFragment.Companion.getPhoneKey(), phoneNumber);
                ((AppRunActivity) getActivity()).showPasswordFragment(resultBundle);
            } else {
                ToastUtils.showShort("号码已经注册，请直接登录!");
                resultBundle.putString("phonenumber", phoneNumber);
                ((AppRunActivity) getActivity()).showLoginFragment(resultBundle);
            }
        } else {
            resultBundle.putString("phonenumber", phoneNumber);
            resultBundle.putBoolean("need_user_pwd_check", checkLogin.data.needUserNamePwdCheck);
            ((AppRunActivity) getActivity()).showRegisterFragment(resultBundle);
        }
    }

    SimpleTextWatcher phoneTextWatcher = new SimpleTextWatcher() {
        @Override public void afterTextChanged(Editable editable) {
            super.afterTextChanged(editable);

            // Length counts raw characters, so 10 or 12 digits keep the button disabled, while 11
            // spaces enable it and are then rejected by the blank check in onClick.
            nextButton.setEnabled(editable.length() == 11);
        }
    };
}
