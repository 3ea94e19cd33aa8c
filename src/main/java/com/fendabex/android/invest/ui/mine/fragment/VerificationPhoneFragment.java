/*
 * Verifies the user's current phone number with an SMS code inside UpdatePhoneActivity, before
 * either setting a new phone or resetting a password. onActivityCreated binds the views, reads the
 * phone from the arguments and the task type from the host activity's intent, and routes both
 * buttons to onClick. A successful send through CustomerApis starts a 60-second countdown that
 * keeps the send button disabled. The next button submits the typed code, and when the server
 * confirms it the activity is asked for the following screen chosen by the task type. The
 * countdown subscription is disposed in onDestroyView and onDestroy.
 */
package com.fendabex.android.invest.ui.mine.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.AppCompatTextView;
import android.text.Editable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import com.fendabex.android.invest.R;
import com.fendabex.android.invest.api.CustomerApis;
import com.fendabex.android.invest.network.rx.callback.ErrorCallback;
import com.fendabex.android.invest.network.rx.callback.SuccessCallback;
import com.fendabex.android.invest.util.AutoDisposeUtils;
import com.fendabex.android.invest.util.DateUtils;
import com.fendabex.android.invest.util.StringUtils;
import com.fendabex.android.invest.util.ToastUtils;
import com.fendabex.android.invest.model.BaseModel;
import com.fendabex.android.invest.model.SimpleModel;
import com.fendabex.android.invest.ui.common.base.fragment.BaseFragment;
import com.fendabex.android.invest.ui.common.listener.SimpleTextWatcher;
import com.fendabex.android.invest.ui.common.widget.LoadingButton;
import com.fendabex.android.invest.ui.mine.activity.UpdatePhoneActivity;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class VerificationPhoneFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Argument key for the plain phone number; it is sent with both requests and used as the label
     * unless the task type is TASK_TYPE_VERIFY_OLD_PHONE.
     */
    public static String oldPhoneKey = "old_phone";
    /**
     * Argument key for the display form of the phone, shown as the label only in verify-old-phone
     * mode.
     */
    public static String encryptedOldPhoneKey = "old_phone_encrypt";
    /**
     * Read from the host activity's intent, not from the fragment arguments.
     */
    public static String taskTypeKey = "task_type";
    public static int TASK_TYPE_CHANGE_PHONE = 1;
    public static int TASK_TYPE_VERIFY_OLD_PHONE = 2;

    /**
     * Both colors are resolved once, in the instance initializer, and reused each time the send
     * button is enabled or disabled.
     */
    private final int lightBlueColor;
    private final int grayColor;
    private Button nextButton;
    private LoadingButton sendCodeButton;
    private AppCompatEditText codeInput;
    private String oldPhone;
    private int taskType = -1;
    /**
     * Handle of the running countdown, stored in onSubscribe so completion, onDestroyView and
     * onDestroy can cancel it.
     */
    private Disposable countdownDisposable;

    {
        lightBlueColor = getColorCompat(R.color.light_blue);
        grayColor = getColorCompat(R.color.gray3);
    }

    // 输入框监听事件
    SimpleTextWatcher textWatcher = new SimpleTextWatcher() {
        @Override
        public void afterTextChanged(Editable s) {
            super.afterTextChanged(s);
            // Next is enabled as soon as the input holds any character; whitespace-only input is
            // caught again by the trim check in onClick.
            nextButton.setEnabled(s.length() > 0);
        }
    };

    public static VerificationPhoneFragment newInstance(Bundle args) {
        VerificationPhoneFragment fragment = new VerificationPhoneFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@Nullable LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_verity_phone, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Without arguments or a view there is nothing to verify, so the user is told and the host
        // activity is closed.
        if (getArguments() == null || getView() == null) {
            ToastUtils.showShort("修改失败，请稍后再试");
            getBaseActivity().finish();
            return;
        }
        ((UpdatePhoneActivity) getActivity()).setPageTitle("认证手机号");

        nextButton = (Button) getView().findViewById(R.id.btn_next);
        sendCodeButton = (LoadingButton) getView().findViewById(R.id.send_code);
        codeInput = (AppCompatEditText) getView().findViewById(R.id.code);

        sendCodeButton.setProgressColor(lightBlueColor);
        sendCodeButton.setTextColor(lightBlueColor);
        sendCodeButton.setText("发送验证码");
        sendCodeButton.setTextSize(13);

        // -1 means the intent carries no task type; any value other than
        // TASK_TYPE_VERIFY_OLD_PHONE gets the plain-phone label here and the reset-password route
        // after verification.
        taskType = getActivity().getIntent().getIntExtra(taskTypeKey, -1);
        oldPhone = getArguments().getString(oldPhoneKey);
        AppCompatTextView oldPhoneLabel = (AppCompatTextView) getView().findViewById(R.id.old_phone_label);
        if (taskType == TASK_TYPE_VERIFY_OLD_PHONE) {
            oldPhoneLabel.setText(StringUtils.emptyIfBlank(getArguments().getString(encryptedOldPhoneKey)));
        } else {
            oldPhoneLabel.setText(oldPhone);
        }
        codeInput.addTextChangedListener(textWatcher);

        sendCodeButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        disposeCountdown();
        if (codeInput != null) {
            // Detaches the watcher from this view's input before the view is dropped;
            // onActivityCreated adds it again to the next view.
            codeInput.removeTextChangedListener(textWatcher);
        }
    }

    // 启用/禁用发送按钮并切换文字颜色
    private void setSendCodeEnabled(boolean enabled) {
        sendCodeButton.setEnabled(enabled);
        sendCodeButton.setTextColor(enabled ? lightBlueColor : grayColor);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.send_code:
                // 发送验证码
                requestSendCode();
                break;
            case R.id.btn_next:
                String code = codeInput.getText().toString().trim();
                if (StringUtils.isBlank(code)) {
                    ToastUtils.showShort("验证码不能为空");
                    return;
                }

                submitVerifyCode(code);
                break;
            default:
                break;
        }
    }

    // 验证码倒计时
    private void startCountdown() {
        // Emits 1 through 60, the first at once and then one per second. The label therefore
        // counts from 59 down to 0, and onComplete fires about 59 seconds later to restore the
        // button.
        Observable.intervalRange(1, 60, 0, 1, TimeUnit.SECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        // The button is disabled as soon as the timer is subscribed, before the
                        // first tick arrives.
                        setSendCodeEnabled(false);
                        countdownDisposable = d;
                    }

                    @Override
                    public void onNext(Object value) {
                        updateCountdown((Long) value);
                    }

                    @Override
                    public void onError(Throwable e) {
                    }

                    @Override
                    public void onComplete() {
                        sendCodeButton.setText("发送验证码");
                        setSendCodeEnabled(true);
                        disposeCountdown();
                    }

                    public void updateCountdown(Long second) {
                        sendCodeButton.setText("重新获取(" + (60 - second) + ")");
                    }
                });
    }

    // 取消倒计时订阅
    private void disposeCountdown() {
        // The null and isDisposed checks let onComplete, onDestroyView and onDestroy all call
        // this, even before any countdown has started or after it has ended.
        if (countdownDisposable != null && !countdownDisposable.isDisposed()) {
            countdownDisposable.dispose();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        disposeCountdown();
    }

    // 发送验证码
    private void requestSendCode() {
        Map<String, Object> params = new HashMap<>();
        // The current timestamp and the plain old phone form the request body.
        params.put("timestamp", DateUtils.getTimestamp());
        params.put("mobilephone", oldPhone);
        // The inner subscribeOn(newThread) runs the request off the main thread. The later
        // subscribeOn(mainThread) makes doOnSubscribe turn on the loading state on the main
        // thread, and the final observeOn delivers both callbacks there. as() binds the
        // subscription to this fragment through AutoDisposeUtils.
        CustomerApis.getCustomerService().sendValidationCode(params)
                .subscribeOn(Schedulers.newThread())
                .observeOn(Schedulers.io())
                .doOnSubscribe(new Consumer<Disposable>() {
                    @Override
                    public void accept(@NonNull Disposable d) throws Exception {
                        sendCodeButton.setLoading(true);
                    }
                })
                .subscribeOn(AndroidSchedulers.mainThread())
                .observeOn(AndroidSchedulers.mainThread())
                .as(AutoDisposeUtils.autoDisposable(this))
                .subscribe(new SuccessCallback<BaseModel>(false) {
                    @Override
                    public void onSuccess(BaseModel baseModel) {
                        // 发送验证码成功
                        ToastUtils.showShort("验证码已发送");
                        // The loading state is cleared before startCountdown disables the button
                        // for the countdown.
                        sendCodeButton.setLoading(false);
                        // 验证码倒计时
                        startCountdown();
                    }
                }, new ErrorCallback<Throwable>() {
                    @Override
                    public void onError(Throwable throwable, int status) {
                        super.onError(throwable, status);
                        // On failure no countdown starts; only the loading state is cleared before
                        // the error message is shown.
                        sendCodeButton.setLoading(false);
                        ToastUtils.showShort(throwable.getMessage());
                    }
                });
    }

    // 验证旧手机号
    private void submitVerifyCode(String code) {
        // Sends the plain old phone and the trimmed code to the server for checking.
        CustomerApis.getCustomerService().verifyValidationCode(oldPhone, code)
                .subscribe(getBaseActivity(), true, false, new SuccessCallback<SimpleModel>() {
                    @Override
                    public void onSuccess(SimpleModel data) {
                        // 接口调用成功
                        if (data != null && data.data.success) {
                            if (taskType == TASK_TYPE_VERIFY_OLD_PHONE) {
                                ((UpdatePhoneActivity) getActivity()).showSetNewPhoneFragment();
                            } else {
                                ((UpdatePhoneActivity) getActivity()).showResetPasswordFragment(oldPhone);
                            }
                        } else {
                            ToastUtils.showShort("验证失败，请稍后再试");
                        }
                    }
                }, new ErrorCallback<Throwable>() {
                    @Override
                    public void onError(Throwable throwable, int status) {
                        super.onError(throwable, status);
                        // 接口调用失败
                        ToastUtils.showShort(throwable.getMessage());
                    }
                });
    }
}
