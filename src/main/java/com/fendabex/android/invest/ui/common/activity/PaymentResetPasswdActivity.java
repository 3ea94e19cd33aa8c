/*
 * Lets a signed-in user reset or change the payment password by proving identity with an ID card
 * number and an SMS code. onCreate picks the mode from an intent flag, binds the views, then
 * fetches the user's info, which fills the phone field and the mobilePhone number that the
 * send-code button needs. Sending a code starts a countdown whose handle is kept in
 * countdownDisposable so that onComplete and onDestroy can dispose it. Submitting posts the ID
 * card and code to the update or reset endpoint, hands the returned HTML to CommonShowWebActivity,
 * and closes this screen.
 */
package com.fendabex.android.invest.ui.common.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.TextInputEditText;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import com.fendabex.android.invest.R;
import com.fendabex.android.invest.api.CustomerApis;
import com.fendabex.android.invest.api.JxbPayApis;
import com.fendabex.android.invest.network.rx.callback.ErrorCallback;
import com.fendabex.android.invest.network.rx.callback.SuccessCallback;
import com.fendabex.android.invest.util.AutoDisposeUtils;
import com.fendabex.android.invest.util.DateUtils;
import com.fendabex.android.invest.util.StringUtils;
import com.fendabex.android.invest.util.ToastUtils;
import com.fendabex.android.invest.model.BaseModel;
import com.fendabex.android.invest.model.SimpleModel;
import com.fendabex.android.invest.model.UserInfoModel;
import com.fendabex.android.invest.ui.common.base.activity.BaseActivity;
import com.fendabex.android.invest.ui.common.widget.LoadingButton;
import com.fendabex.android.invest.ui.web.CommonShowWebActivity;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * 重置支付密码
 */
public class PaymentResetPasswdActivity extends BaseActivity {

    private TextInputEditText idCardInput;

    private TextInputEditText phoneInput;

    private TextInputEditText codeInput;

    private LoadingButton sendCodeButton;

    /**
     * Number the SMS request goes to. It stays null until loadUserInfo succeeds, so before then
     * the send button only shows the empty-phone toast.
     */
    private String mobilePhone;

    /**
     * True for the change flow and false for reset; it chooses both the title and the endpoint
     * called in submitVerification.
     */
    private boolean isUpdatePassword;

    /**
     * Resolved once, when the instance is constructed; setSendButtonEnabled switches between this
     * and grayColor.
     */
    private final int lightBlueColor = getResColor(R.color.light_blue);

    private final int grayColor = getResColor(R.color.gray3);

    /**
     * Handle of the running countdown, stored in onSubscribe; null until the first code has been
     * sent.
     */
    private Disposable countdownDisposable;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_payment_reset_passwd;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        showBackNavigation();

        // A missing extra yields false, so the screen defaults to reset mode.
        isUpdatePassword = getIntent().getBooleanExtra("is_update_pay_password", false);
        setCenterTitle(getString(isUpdatePassword ? R.string.update_pay_password : R.string.rest_pay_password));

        // The views must be bound before loadUserInfo, because its success callback writes to
        // phoneInput.
        onLoadError();
        loadUserInfo();
    }

    public void onLoadError() {
        idCardInput = (TextInputEditText) findViewById(R.id.id_card);
        phoneInput = (TextInputEditText) findViewById(R.id.phone_num_input);
        // The number comes from the account, so the user cannot edit it here.
        phoneInput.setEnabled(false);
        codeInput = (TextInputEditText) findViewById(R.id.code_edt);
        codeInput.setFocusable(true);
        codeInput.setFocusableInTouchMode(true);
        sendCodeButton = (LoadingButton) findViewById(R.id.send_code);
        sendCodeButton.setProgressColor(lightBlueColor);
        sendCodeButton.setTextColor(lightBlueColor);
        sendCodeButton.setText("发送验证码");
        sendCodeButton.setTextSize(13f);
        sendCodeButton.setOnClickListener(v -> {
            if (StringUtils.isEmpty(mobilePhone)) {
                ToastUtils.showShort("手机号不能为空");
            } else {
                sendVerifyCode();
            }
        });
        findViewById(R.id.next).setOnClickListener(v -> submitVerification());
    }

    /**
     * On success, fills the read-only phone field from mobilephone and stores mobilephoneNumber as
     * the number codes are sent to, so the shown and the sent values may differ. On failure, lets
     * the base error handling run and closes the screen, since no code could be sent without a
     * number.
     */
    private void loadUserInfo() {
        CustomerApis.getCustomerService().getSetup()
                .subscribe(this, true, new SuccessCallback<UserInfoModel>() {
                    @Override
                    public void onSuccess(UserInfoModel data) {
                        if (data != null)  {
                            UserInfoModel.Data dataModel = data.data;
                            phoneInput.setText(dataModel.mobilephone);
                            mobilePhone = dataModel.mobilephoneNumber;
                        } else {
                            ToastUtils.showShort("数据异常");
                        }
                    }
                }, new ErrorCallback<Throwable>() {
                    @Override
                    public void onError(Throwable throwable, int code) {
                        super.onError(throwable, code);
                        finish();
                    }
                });
    }

    /**
     * Checks the ID card, then that the code is non-empty, then that it has at least six
     * characters, stopping with a toast at the first failure. Only the length is checked, so
     * "12345" is rejected while "1234567" passes. The two branches differ only in the endpoint;
     * each opens the returned postHtml as inline content (content_type 2) and finishes this
     * screen.
     */
    private void submitVerification() {
        String idCard = idCardInput.getText().toString().trim();
        if (StringUtils.isEmpty(idCard)) {
            ToastUtils.showShort("请输入身份证号");
            return;
        }
        String verifyCode = codeInput.getText().toString().trim();
        if (StringUtils.isEmpty(verifyCode)) {
            ToastUtils.showShort("亲，验证码不得为空！");
            return;
        }
        if (verifyCode.length() < 6) {
            ToastUtils.showShort("亲，验证码是6位数字！");
            return;
        }
        if (isUpdatePassword) {
            JxbPayApis.getJxbPayService().updatePayPassword(idCard, verifyCode)
                    .subscribe(this, true, new SuccessCallback<SimpleModel>() {
                        @Override
                        public void onSuccess(SimpleModel response) {
                            Intent intent = new Intent(PaymentResetPasswdActivity.this, CommonShowWebActivity.class);
                            // 直接传递html
                            intent.putExtra("content_type", 2);
                            intent.putExtra("content", response.data.postHtml);
                            startActivity(intent);
                            finish();
                        }
                    });
        } else {
            JxbPayApis.getJxbPayService().resetPayPassword(idCard, verifyCode)
                    .subscribe(this, true, new SuccessCallback<SimpleModel>() {
                        @Override
                        public void onSuccess(SimpleModel response) {
                            Intent intent = new Intent(PaymentResetPasswdActivity.this, CommonShowWebActivity.class);
                            // 直接传递html
                            intent.putExtra("content_type", 2);
                            intent.putExtra("content", response.data.postHtml);
                            startActivity(intent);
                            finish();
                        }
                    });
        }
    }

    /**
     * onSubscribe disables the button and keeps the handle. Each value t shows 60 - t, so t = 1
     * reads 重新获取(59). onComplete restores the label, re-enables the button and disposes the
     * handle.
     */
    private void startCountdown() {
        Observable.intervalRange(1, 60, 0, 1, TimeUnit.SECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Long>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        setSendButtonEnabled(false);
                        countdownDisposable = d;
                    }

                    @Override
                    public void onNext(Long t) {
                        sendCodeButton.setText("重新获取(" + ((int) 60 - t) + ")");
                    }

                    @Override
                    public void onError(Throwable e) {}

                    @Override
                    public void onComplete() {
                        sendCodeButton.setText("发送验证码");
                        setSendButtonEnabled(true);
                        cancelCountdown();
                    }
                });
    }

    /**
     * The null check covers onDestroy running before any code was sent. The isDisposed check makes
     * a second call, after onComplete has already disposed, do nothing.
     */
    private void cancelCountdown() {
        if (countdownDisposable != null && !countdownDisposable.isDisposed()) {
            countdownDisposable.dispose();
        }
    }

    /**
     * Keeps the enabled state and text colour in step: light blue when tappable, gray during the
     * countdown.
     */
    private void setSendButtonEnabled(boolean enabled) {
        sendCodeButton.setEnabled(enabled);
        sendCodeButton.setTextColor(enabled ? lightBlueColor : grayColor);
    }

    // 发送手机验证码功能
    private void sendVerifyCode() {
        // The request body is a timestamp plus the account's mobilephoneNumber, not the text shown
        // in phoneInput.
        Map<String, Object> map = new HashMap<>();
        map.put("timestamp", DateUtils.getTimestamp());
        map.put("mobilephone", mobilePhone);

        //发送验证码
        CustomerApis.getCustomerService().sendValidationCode(map)
                .subscribeOn(Schedulers.newThread())
                .observeOn(Schedulers.io())
                .doOnSubscribe(new Consumer<Disposable>() {
                    @Override
                    public void accept(@NonNull Disposable disposable) throws Exception {
                        // Receives the request's Disposable handle and turns on the button's loading
                        // state; both outcome callbacks below turn it off.
                        sendCodeButton.setLoading(true);
                    }
                })
                .subscribeOn(AndroidSchedulers.mainThread())
                .observeOn(AndroidSchedulers.mainThread())
                .as(AutoDisposeUtils.autoDisposable(this))
                .subscribe(new SuccessCallback<BaseModel>(false) {
                    @Override
                    public void onSuccess(BaseModel data) {
                        ToastUtils.showShort("验证码已发送");
                        sendCodeButton.setLoading(false);
                        // The countdown starts only after the server accepts the send, so a failed
                        // send leaves the button usable straight away.
                        startCountdown();
                    }
                }, new ErrorCallback<Throwable>() {
                    @Override
                    public void onError(Throwable throwable, int code) {
                        super.onError(throwable, code);
                        sendCodeButton.setLoading(false);
                        // Shows the throwable's own message after the base ErrorCallback handling
                        // has run.
                        ToastUtils.showShort(throwable.getMessage());
                    }
                });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the countdown so its callbacks no longer update sendCodeButton once the screen is
        // gone.
        cancelCountdown();
    }

}
