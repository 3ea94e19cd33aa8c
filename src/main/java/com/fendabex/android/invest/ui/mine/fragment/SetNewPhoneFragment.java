/*
 * Changes the user's phone number in two steps: send a verification code to the new number, then
 * submit the number with the code. onClick reads and checks the inputs. The send path calls
 * requestCode, and its success starts a 60-second countdown that keeps the send button disabled.
 * The change path calls changePhone, which on success shows a dialog whose button finishes the
 * host activity. changePhone submits the number stored by the last send-code click, not what the
 * field shows at submit time. The host activity is cast to UpdatePhoneActivity.
 */
package com.fendabex.android.invest.ui.mine.fragment;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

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
import com.fendabex.android.invest.util.PasswordValidator;
import com.fendabex.android.invest.util.StringUtils;
import com.fendabex.android.invest.util.ToastUtils;
import com.fendabex.android.invest.model.BaseModel;
import com.fendabex.android.invest.model.SimpleModel;
import com.fendabex.android.invest.ui.common.base.activity.BaseActivity;
import com.fendabex.android.invest.ui.common.base.fragment.BaseFragment;
import com.fendabex.android.invest.ui.common.dialog.AlertDialogs;
import com.fendabex.android.invest.ui.common.listener.SimpleTextWatcher;
import com.fendabex.android.invest.ui.common.widget.LoadingButton;
import com.fendabex.android.invest.ui.mine.activity.UpdatePhoneActivity;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class SetNewPhoneFragment extends BaseFragment implements View.OnClickListener {

    private Button changeButton;
    private LoadingButton sendCodeButton;
    private EditText phoneInput;
    private EditText codeInput;

    /**
     * The enabled and disabled colours for the send button; the highlight also colours its loading
     * indicator.
     */
    private final int highlightColor = getColorCompat(R.color.light_blue);
    private final int disabledColor = getColorCompat(R.color.gray3);

    /**
     * phone is stored only when a code is sent, and code only when the change button is pressed.
     */
    private String phone;
    private String code;

    /**
     * The countdown subscription, kept so cancelCountdown can stop it early.
     */
    private Disposable disposable;

    public static SetNewPhoneFragment newInstance() {
        Bundle args = new Bundle();
        SetNewPhoneFragment fragment = new SetNewPhoneFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@Nullable LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_set_new_phone, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ((UpdatePhoneActivity) getActivity()).setPageTitle("更换手机号");
        // Views are looked up here, after the activity exists, instead of in onCreateView.
        if (getView() == null) {
            return;
        }
        changeButton = getView().findViewById(R.id.change);
        sendCodeButton = getView().findViewById(R.id.send_code);
        codeInput = getView().findViewById(R.id.code);
        phoneInput = getView().findViewById(R.id.new_phone);
        changeButton.setOnClickListener(this);
        sendCodeButton.setOnClickListener(this);

        sendCodeButton.setProgressColor(highlightColor);
        sendCodeButton.setTextColor(highlightColor);
        sendCodeButton.setText("发送验证码");
        sendCodeButton.setTextSize(13.0f);
        sendCodeButton.setOnClickListener(this);
        changeButton.setOnClickListener(this);
        // The watcher sits only on the code field, so the change button's state is re-checked only
        // when the code text changes.
        codeInput.addTextChangedListener(textWatcher);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Detached together with the view so the watcher is not left on a destroyed field.
        codeInput.removeTextChangedListener(textWatcher);
    }

    SimpleTextWatcher textWatcher = new SimpleTextWatcher() {
        @Override
        public void afterTextChanged(Editable s) {
            super.afterTextChanged(s);
            // The change button is enabled only while both the code and the phone fields are
            // non-empty.
            changeButton.setEnabled(s.length() > 0 && phoneInput.getText().length() > 0);
        }
    };

    private void setButtonEnabled(boolean enabled) {
        sendCodeButton.setEnabled(enabled);
        sendCodeButton.setTextColor(enabled ? highlightColor : disabledColor);
    }

    private void requestCode() {
        Map<String, Object> requestParams = new HashMap<>();
        // The request carries a timestamp and the number under the key "mobilephone".
        requestParams.put("timestamp", DateUtils.getTimestamp());
        requestParams.put("mobilephone", phone);
        // The later subscribeOn(main thread) decides where doOnSubscribe runs, so the loading
        // state is set on the UI thread. The earlier subscribeOn(io) still moves the request
        // itself onto an IO thread, and results arrive on the main thread.
        CustomerApis.getCustomerService().sendValidationCodeUpdateMobile(requestParams)
                .subscribeOn(Schedulers.io())
                .doOnSubscribe(new Consumer<Disposable>() {
                    @Override
                    public void accept(@NonNull Disposable disposable) throws Exception {
                        sendCodeButton.setLoading(true);
                    }
                })
                .subscribeOn(AndroidSchedulers.mainThread()).observeOn(AndroidSchedulers.mainThread())
                .as(AutoDisposeUtils.autoDisposable(SetNewPhoneFragment.this))
                .subscribe(new SuccessCallback<BaseModel>(false) {
                    @Override
                    public void onSuccess(BaseModel baseModel) {
                        ToastUtils.showShort("验证码已发送");
                        sendCodeButton.setLoading(false);
                        // The countdown starts only after a successful send; on error the button
                        // stays enabled for another try.
                        startCountdown();
                    }
                }, new ErrorCallback<Throwable>() {
                    @Override
                    public void onError(Throwable throwable, int errorCode) {
                        super.onError(throwable, errorCode);
                        sendCodeButton.setLoading(false);
                        ToastUtils.showShort(throwable.getMessage());
                    }
                });
    }

    /**
     * 更换手机号码
     */
    private void changePhone() {
        // Sends the number stored at send-code time together with the code read at click time.
        CustomerApis.getCustomerService().setupNewMobilePhoneNumber(phone, code)
                .subscribe(getActivity(), true, false, new SuccessCallback<SimpleModel>() {
                    @Override
                    public void onSuccess(SimpleModel data) {
                        AlertDialogs.showMessageDialog((BaseActivity) getActivity(), "温馨提示", "您的手机号码已经修改为\n" + phone,
                                "我知道了", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // The activity closes only when the user taps the dialog's
                                        // button.
                                        getActivity().finish();
                                    }
                                });
                    }
                }, new ErrorCallback<Throwable>() {
                    @Override
                    public void onError(Throwable throwable, int errorCode) {
                        super.onError(throwable, errorCode);
                        ToastUtils.showShort(throwable.getMessage());
                    }
                });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // 更换
            case R.id.change:
                // The code is trimmed, so input made only of spaces counts as blank.
                this.code = codeInput.getText().toString().trim();
                if (StringUtils.isBlank(code)) {
                    ToastUtils.showShort("验证码不能为空");
                } else {
                    // 更新手机号请求
                    changePhone();
                }
                break;
            // 发送验证码
            case R.id.send_code:
                this.phone = phoneInput.getText().toString().trim();
                // 防空
                if (StringUtils.isBlank(this.phone)) {
                    ToastUtils.showShort("手机号不能为空");
                } else if (!PasswordValidator.isValidPhone(phone)) {
                    ToastUtils.showLong("请输入正确的手机号码");
                } else {
                    requestCode();
                }
                break;
        }
    }

    private void startCountdown() {
        // Emits 1 through 60, the first at once and then one per second. The label shows 60 minus
        // the value (59, 58, down to 0), and onComplete follows the last tick.
        Observable.intervalRange(1L, 60L, 0L, 1L, TimeUnit.SECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Long>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        // Runs before the first tick, so the button is disabled at once and cannot
                        // start a second countdown.
                        setButtonEnabled(false);
                        disposable = d;
                    }

                    @Override
                    public void onNext(Long value) {
                        sendCodeButton.setText("重新获取(" + (60L - value) + ")");
                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onComplete() {
                        sendCodeButton.setText("发送验证码");
                        // Re-enabling the button ends the 60-second wait.
                        setButtonEnabled(true);
                        cancelCountdown();
                    }
                });
    }

    private void cancelCountdown() {
        // Tolerates a countdown that never started or has already ended.
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the ticks when the fragment is destroyed, so they no longer touch its button.
        cancelCountdown();
    }
}
