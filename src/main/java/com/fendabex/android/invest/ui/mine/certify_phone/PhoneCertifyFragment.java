/*
 * Runs one step of changing the bound phone number; the step (1 or 2) and the current number come
 * from the arguments built by newInstance. Step 1 shows the masked current number read-only, sends
 * an SMS code to it and verifies that code, then asks PhoneCertifyActivity to show step 2. Step 2
 * takes a new number, sends a code to it and submits number and code to changePhone, finishing the
 * activity on success. Both steps share a 60-second resend countdown on the send button and one
 * text watcher that enables the next button only while the inputs are valid.
 */
package com.fendabex.android.invest.ui.mine.certify_phone;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatEditText;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fendabex.android.invest.R;
import com.fendabex.android.invest.model.BaseModel;
import com.fendabex.android.invest.model.SMSModel;
import com.fendabex.android.invest.model.SimpleModel;
import com.fendabex.android.invest.api.CustomerApis;
import com.fendabex.android.invest.api.JxbPayApis;
import com.fendabex.android.invest.network.rx.callback.ErrorCallback;
import com.fendabex.android.invest.network.rx.callback.SuccessCallback;
import com.fendabex.android.invest.ui.common.base.fragment.BaseFragment;
import com.fendabex.android.invest.ui.common.countdown.CountDownHelper;
import com.fendabex.android.invest.ui.common.listener.SimpleTextWatcher;
import com.fendabex.android.invest.ui.common.util.IntentHelper;
import com.fendabex.android.invest.util.AmountFormatter;
import com.fendabex.android.invest.util.Logger;
import com.fendabex.android.invest.util.PasswordValidator;
import com.fendabex.android.invest.util.StringUtils;
import com.fendabex.android.invest.util.ToastUtils;

/**
 * Description:  更换手机号
 */

/**
 * frgamengt类用来加载更换手机界面，一共有两步，输入原手机号和新手机号
 */
public class PhoneCertifyFragment extends BaseFragment implements View.OnClickListener {
    /**
     * 1 verifies the current number, 2 enters the new one; any other value leaves the labels at
     * their layout defaults in bindViews and is treated like step 1 when sending and submitting.
     */
    private int step;
    private TextView nextStepButton;
    private TextView sendSmsButton;
    private TextView phoneNumHint;
    private CountDownHelper countDownHelper;
    private View rootView;
    private AppCompatEditText phoneInput;
    private AppCompatEditText smsCodeInput;
    private String phone;
    /**
     * Current number with the characters at indices 3 to 6 replaced by asterisks, shown as the
     * read-only hint in step 1.
     */
    private String maskedPhone;

    /**
     * Both values go into the arguments Bundle under the same IntentHelper keys the activity reads
     * from its intent, and onCreate reads them back from there.
     */
    public static PhoneCertifyFragment newInstance(int step, String phone) {
        PhoneCertifyFragment phoneCertifyFragment = new PhoneCertifyFragment();
        Bundle bundle = new Bundle();
        bundle.putString(IntentHelper.getDataIdName(), phone);
        bundle.putInt(IntentHelper.getTypeIdName(), step);
        phoneCertifyFragment.setArguments(bundle);
        return phoneCertifyFragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (null != getArguments()) {
            // -1 is the fallback when the arguments hold no step and is treated as a load error.
            step = getArguments().getInt(IntentHelper.getTypeIdName(), -1);
            if (step == -1) {
                onError2();
            }
            phone = getArguments().getString(IntentHelper.getDataIdName());
            if (StringUtils.isBlank(phone)) {
                onError2();
            }
            // maskPhone returns null for a string that fails isValidPhone, so this check also
            // rejects a malformed number.
            maskedPhone = maskPhone(phone);
            if (StringUtils.isBlank(maskedPhone)) {
                onError2();
            }
        } else {
            onError2();
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The inflated view is kept in rootView until onDestroyView, so bindViews runs once per
        // view and listeners are not attached twice.
        if (null == rootView) {
            rootView = inflater.inflate(R.layout.phone_cer_layout, container, false);
            bindViews();
        }
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        rootView = null;
        if (null != countDownHelper) {
            // A null token drops every pending tick, so the countdown stops posting updates once
            // the view is torn down.
            countDownHelper.removeCallbacksAndMessages(null);
            countDownHelper = null;
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_send_sms_code) {
            sendSmsCode();
        } else if (id == R.id.btn_next_step) {
            submitStep();
        }
    }

    /**
     * 设置监听
     */
    SimpleTextWatcher textWatcher = new SimpleTextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int count, int after) {
            nextStepButton.setEnabled(isInputValid());
        }
    };

    /**
     * 绑定view
     */
    private void bindViews() {
        phoneNumHint = (TextView) rootView.findViewById(R.id.phone_num_hint);
        phoneInput = (AppCompatEditText) rootView.findViewById(R.id.phone_num_input);
        smsCodeInput = (AppCompatEditText) rootView.findViewById(R.id.sms_code_input);
        sendSmsButton = (TextView) rootView.findViewById(R.id.btn_send_sms_code);
        nextStepButton = (TextView) rootView.findViewById(R.id.btn_next_step);
        sendSmsButton.setOnClickListener(this);
        nextStepButton.setOnClickListener(this);
        // Configures the one layout per step: step 1 disables the number field and shows the
        // masked number as its hint, so only the code is typed; step 2 opens the field for a new
        // number.
        switch (step) {
            case 1:
                phoneNumHint.setText(getString(R.string.old_phone));
                phoneInput.setEnabled(false);
                phoneInput.setHint(maskedPhone);
                nextStepButton.setText(getString(R.string.next_step));
                break;

            case 2:
                phoneNumHint.setText(getString(R.string.new_phone));
                phoneInput.setEnabled(true);
                phoneInput.setHint(getString(R.string.input_new_phone));
                nextStepButton.setText(R.string.confirm_change);
                break;
            default:
                break;
        }
        // Counts down from 60; at 0 the send button is re-enabled and restored to its blue send
        // label, otherwise it shows the seconds left. The null checks skip ticks that arrive while
        // sendSmsButton is unset.
        countDownHelper = new CountDownHelper(60, new CountDownHelper.TickListener() {
            @Override
            public void onTick(int seconds) {
                if (seconds == 0) {
                    if (null == sendSmsButton) {
                        return;
                    }
                    sendSmsButton.setEnabled(true);
                    sendSmsButton.setTextColor(ContextCompat.getColor(getActivity(), R.color.light_blue));
                    sendSmsButton.setText(getString(R.string.send_sms_code));
                } else {
                    if (null == sendSmsButton) {
                        return;
                    }
                    sendSmsButton.setText(AmountFormatter.format(seconds + "秒后重发"));
                }
            }
        });
        smsCodeInput.addTextChangedListener(textWatcher);
        phoneInput.addTextChangedListener(textWatcher);
    }

    /**
     * 移除textwatcher
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Uses the view references set in bindViews, where these watchers were added.
        smsCodeInput.removeTextChangedListener(textWatcher);
        phoneInput.removeTextChangedListener(textWatcher);
    }

    /**
     * 请求验证码接口
     */
    private void sendSmsCode() {
        // Step 1 always sends to the stored current number, never to the input field.
        if (step == 1) {
            String phone = this.phone;
            CustomerApis.getCustomerServiceNoCache().sendValidationCode(phone).subscribe(getActivity(), true, false, new SuccessCallback<BaseModel>() {
                @Override
                public void onSuccess(BaseModel response) {
                    // The button is disabled and greyed only after the server accepts the request,
                    // so a failed send leaves it clickable for another try.
                    sendSmsButton.setEnabled(false);
                    sendSmsButton.setTextColor(ContextCompat.getColor(getActivity(), R.color.divider_color_gray_d4));
                    countDownHelper.start();
                }
            }, new ErrorCallback<Throwable>() {
                @Override
                public void onError(Throwable throwable, int code) {
                    super.onError(throwable, code);
                }
            });
        } else {
            // Step 2 validates before any request: the trimmed input must pass isValidPhone and
            // differ from the current number, and each failure shows a toast and returns.
            String newPhone = phoneInput.getText().toString().trim();
            if (!PasswordValidator.isValidPhone(newPhone)) {
                ToastUtils.showShort("请输入正确的手机号");
                return;
            }
            if (StringUtils.isEqual(newPhone, phone)) {
                ToastUtils.showShort("新手机号和原手机号不能相同");
                return;
            }
            JxbPayApis.getJxbPayService().sendValidationCode(newPhone, 2).subscribe(getActivity(), true
                    , new SuccessCallback<SMSModel>() {
                        @Override
                        public void onSuccess(SMSModel response) {
                            sendSmsButton.setEnabled(false);
                            sendSmsButton.setTextColor(ContextCompat.getColor(getActivity(), R.color.divider_color_gray_d4));
                            countDownHelper.start();
                        }
                    }, new ErrorCallback<Throwable>() {
                        @Override
                        public void onError(Throwable throwable, int code) {
                            super.onError(throwable, code);
                        }
                    });
        }
    }

    /**
     * 检验通过请求验证接口
     */
    private void submitStep() {
        // The code is checked again at click time; an invalid code shows ver_code_wrong and sends
        // nothing.
        final String vercode = smsCodeInput.getText().toString().trim();
        if (PasswordValidator.isSmsCode(vercode)) {
            if (step != 2) {
                // Any step other than 2 asks the server to verify the code; on success the host's
                // onLoadError swaps in the step-2 fragment, otherwise a fail_to_certify toast
                // shows and the user stays on step 1.
                JxbPayApis.getJxbPayService().checkVerificationCode(vercode).subscribe(getActivity(), true, new SuccessCallback<SimpleModel>() {
                            @Override
                            public void onSuccess(SimpleModel response) {
                                if (response.data.success) {
                                    // 默认的step传1，说明是第一步，跳转到第二步
                                    ((PhoneCertifyActivity) getActivity()).onLoadError();
                                } else {
                                    ToastUtils.showShort(getString(R.string.fail_to_certify));
                                }
                            }
                        },
                        new ErrorCallback<Throwable>() {
                            @Override
                            public void onError(Throwable throwable, int code) {
                                super.onError(throwable, code);
                                Logger.d(getClass().getName(), "ver code err !" + throwable.toString());
                            }
                        });
            } else {
                // Step 2 sends the trimmed new number with the code; success toasts and finishes
                // the host activity, while a false success flag only toasts so the user can retry.
                JxbPayApis.getJxbPayService().resetMobile(phoneInput.getText().toString().trim(), vercode).subscribe(getActivity(), true, new SuccessCallback<SimpleModel>() {
                            @Override
                            public void onSuccess(SimpleModel response) {
                                if (response.data.success) {
                                    ToastUtils.showShort(getString(R.string.change_phone_suc));
                                    getActivity().finish();
                                } else {
                                    ToastUtils.showShort(getString(R.string.change_phone_fail));
                                }
                            }
                        },
                        new ErrorCallback<Throwable>() {
                            @Override
                            public void onError(Throwable throwable, int code) {
                                super.onError(throwable, code);
                                Logger.d(getClass().getName(), "ver code err !" + throwable.toString());
                            }
                        });
            }
        } else {
            ToastUtils.showShort(getString(R.string.ver_code_wrong));
        }
    }

    /**
     * 手机号屏蔽中间四位，显示为*号
     */
    private String maskPhone(String phone) {
        // Any string failing isValidPhone yields null, which onCreate treats as a load error.
        if (!PasswordValidator.isValidPhone(phone)) {
            return null;
        }
        StringBuilder builder = new StringBuilder(phone);
        // Replaces the characters at indices 3 to 6, e.g. 13812345678 becomes 138****5678.
        builder.replace(3, 7, "****");
        return builder.toString();
    }

    /**
     * 手机号码验证
     */
    private boolean isInputValid() {
        // Step 2 needs both a valid new number and a valid code; every other step needs only the
        // code, since the number field is disabled there.
        if (step == 2) {
            if (PasswordValidator.isValidPhone(phoneInput.getText().toString().trim()) && PasswordValidator.isSmsCode(smsCodeInput.getText().toString().trim())) {
                return true;
            } else {
                return false;
            }
        } else {
            if (PasswordValidator.isSmsCode(smsCodeInput.getText().toString().trim())) {
                return true;
            } else {
                return false;
            }
        }
    }
}
