/*
 * Drives a form that either opens a payment account or, when the member already exists, binds one
 * more bank card. onCreate builds the views, fetches account data, and subscribes on RxBus for the
 * bank picked in ChooseBankActivity. The fetched data decides whether name and ID can be edited
 * and which title and button text apply. Every text change, checkbox toggle or bank choice reruns
 * updateSubmitState, which enables the submit button only when all fields pass. A click reruns
 * validateInputs and takes one of three paths: add a card, create the account directly, or verify
 * identity and then create the account in one chained request. The SMS button picks its endpoint
 * by the same member flag and starts a 60-second cooldown after a successful send.
 */
package com.fendabex.android.invest.ui.mine.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatCheckBox;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.AppCompatTextView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.CompoundButton;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import com.fendabex.android.invest.R;
import com.fendabex.android.invest.net.CallbackRegistry;
import com.fendabex.android.invest.api.CustomerApis;
import com.fendabex.android.invest.api.JxbPayApis;
import com.fendabex.android.invest.api.PaymentApi;
import com.fendabex.android.invest.network.rx.callback.ErrorCallback;
import com.fendabex.android.invest.network.rx.callback.LoadingTransformer;
import com.fendabex.android.invest.network.rx.callback.SuccessCallback;
import com.fendabex.android.invest.app.ActivityStack;
import com.fendabex.android.invest.util.AutoDisposeUtils;
import com.fendabex.android.invest.util.PasswordValidator;
import com.fendabex.android.invest.util.StringUtils;
import com.fendabex.android.invest.util.ToastUtils;
import com.fendabex.android.invest.model.CreateJXAccountModel;
import com.fendabex.android.invest.model.SMSModel;
import com.fendabex.android.invest.model.SimpleModel;
import com.fendabex.android.invest.ui.common.base.activity.BaseActivity;
import com.fendabex.android.invest.ui.common.base.activity.BasicWebActivity;
import com.fendabex.android.invest.ui.common.dialog.LoadingDialog;
import com.fendabex.android.invest.ui.common.listener.SimpleTextWatcher;
import com.fendabex.android.invest.ui.common.util.IntentHelper;
import com.fendabex.android.invest.ui.common.widget.LoadingButton;
import com.fendabex.android.invest.ui.web.CommonShowWebActivity;

import java.util.HashMap;
import java.util.Map;

public class CreateJXAccActivity extends BaseActivity implements View.OnClickListener {

    private AppCompatEditText nameInput;
    private AppCompatEditText idInput;
    private AppCompatEditText cardNumberInput;
    private AppCompatEditText phoneInput;
    private AppCompatEditText verCodeInput;
    private LoadingButton getCodeButton;
    private AppCompatTextView createButton;
    private AppCompatTextView bankText;
    private AppCompatTextView protocolText;
    private AppCompatCheckBox readCheckBox;
    private View chooseBankLayout;
    /**
     * Created in onCreate after initViews, so getCodeButton already exists when it ticks;
     * cancelled in onDestroy.
     */
    private SmsCountDownTimer countDownTimer;

    /**
     * Null until loadAccountInfo succeeds. The submit, bank and protocol branches of onClick do
     * nothing before then, and the SMS button shows its phone toast instead.
     */
    private CreateJXAccountModel.Data accountData;
    /**
     * Set only by the RxBus callback. While it is null, or its bankCode is blank, no bankCode
     * parameter is sent.
     */
    private CreateJXAccountModel.Data.AvailableBank selectedBank;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initViews must run first because the callback in loadAccountInfo sets text and enabled
        // state on the views it looks up.
        initViews();
        loadAccountInfo();
        // 60000 ms in total with 1000 ms ticks, so the SMS button counts down for about a minute,
        // one second per step.
        countDownTimer = new SmsCountDownTimer(60000, 1000, this);
        // The subscription is keyed by the AvailableBank class, matching the object
        // ChooseBankActivity posts; onDestroy unregisters it.
        registerRxBus(CreateJXAccountModel.Data.AvailableBank.class, new Consumer() {
            @Override
            public void accept(Object value) throws Exception {
                selectBank((CreateJXAccountModel.Data.AvailableBank) value);
            }

            public void selectBank(CreateJXAccountModel.Data.AvailableBank bank) throws Exception {
                selectedBank = bank;
                // A blank bank name leaves bankText as it was. updateSubmitState checks bankText
                // rather than selectedBank, so the button state follows the displayed name.
                if (StringUtils.isNotBlank(selectedBank.bankName)) {
                    bankText.setText(selectedBank.bankName);
                }
                updateSubmitState();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling stops onTick and onFinish from writing to getCodeButton after the activity is
        // gone.
        countDownTimer.cancel();
        // The same watcher instance was added to all five inputs in initViews, so it is removed
        // from each.
        nameInput.removeTextChangedListener(inputWatcher);
        idInput.removeTextChangedListener(inputWatcher);
        verCodeInput.removeTextChangedListener(inputWatcher);
        phoneInput.removeTextChangedListener(inputWatcher);
        cardNumberInput.removeTextChangedListener(inputWatcher);
        ActivityStack.instance.remove(this);
        unregisterRxBus();
    }

    private void loadAccountInfo() {
        // The value 32 here is the same as the paymentMethodId sent when the account is created.
        PaymentApi.getService().getCreateMemberInfo(32)
                .subscribe(this, true, new SuccessCallback<CreateJXAccountModel>() {
            @Override
            public void onSuccess(CreateJXAccountModel accountModel) {
                accountData = accountModel.data;
                // Unverified users type their own name and ID. For verified users the fields are
                // filled from the server and locked, and submit then skips the
                // identity-verification request.
                if (!accountModel.data.isIdentityVerified) {
                    nameInput.setEnabled(true);
                    idInput.setEnabled(true);
                } else {
                    nameInput.setEnabled(false);
                    idInput.setEnabled(false);
                    if (StringUtils.isNotBlank(accountModel.data.realName)) {
                        nameInput.setText(accountModel.data.realName);
                    }
                    if (StringUtils.isNotBlank(accountModel.data.idCardNumber)) {
                        idInput.setText(accountModel.data.idCardNumber);
                    }
                }
                // The member flag switches the screen into add-card mode. INVISIBLE hides the
                // protocol row but keeps its layout space, so the form does not shift.
                if (accountData.isMemberCreated) {
                    setCenterTitle(getString(R.string.add_bank_car));
                    createButton.setText(getString(R.string.add_now));
                    findViewById(R.id.protocol).setVisibility(View.INVISIBLE);
                } else {
                    setCenterTitle(getString(R.string.open_bank_account));
                    createButton.setText(getString(R.string.open_now));
                }
            }
        }, new ErrorCallback<Throwable>() {
            @Override
            public void onError(Throwable throwable, int code) {
                // A failed load closes the form, since every submit path needs accountData.
                finish();
                ToastUtils.showShort(getString(R.string.load_error));
            }
        });
    }

    private void initViews() {
        showBackNavigation();
        setRootBackgroundColor(getResColor(R.color.root_bg_gray_f8));
        setFocusableOnTouch(true);
        nameInput = (AppCompatEditText) findViewById(R.id.input_name);
        idInput = (AppCompatEditText) findViewById(R.id.input_id);
        bankText = (AppCompatTextView) findViewById(R.id.input_bank);
        cardNumberInput = (AppCompatEditText) findViewById(R.id.input_credit_card_num);
        phoneInput = (AppCompatEditText) findViewById(R.id.input_phone);
        verCodeInput = (AppCompatEditText) findViewById(R.id.input_ver_code);
        getCodeButton = (LoadingButton) findViewById(R.id.btn_get_ver_code);
        createButton = (AppCompatTextView) findViewById(R.id.btn_create_now);
        chooseBankLayout = findViewById(R.id.choose_bank_layout);
        protocolText = (AppCompatTextView) findViewById(R.id.btn_read_protocol);
        readCheckBox = (AppCompatCheckBox) findViewById(R.id.read_check_box);

        // All four click targets go to this activity's onClick, which dispatches on the view id.
        getCodeButton.setOnClickListener(this);
        createButton.setOnClickListener(this);
        chooseBankLayout.setOnClickListener(this);
        protocolText.setOnClickListener(this);

        // Every edit rechecks the submit state. bankText gets no watcher because it only changes
        // in selectBank, which calls updateSubmitState itself.
        nameInput.addTextChangedListener(inputWatcher);
        idInput.addTextChangedListener(inputWatcher);
        verCodeInput.addTextChangedListener(inputWatcher);
        phoneInput.addTextChangedListener(inputWatcher);
        cardNumberInput.addTextChangedListener(inputWatcher);

        // Toggling the agreement box also rechecks, because it is one of the submit conditions.
        readCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                updateSubmitState();
            }
        });

        getCodeButton.setText(getString(R.string.get));
        getCodeButton.setTextColor(getResColor(R.color.light_blue));
        getCodeButton.setProgressColor(getResColor(R.color.light_blue));

        // Highlight the protocol name after the leading prompt text
        SpannableString spanString = new SpannableString(getString(R.string.agree_bank_protocol));
        ForegroundColorSpan span = new ForegroundColorSpan(getResColor(R.color.light_blue));
        // The span runs from index 4 to the end of the string, so the resource must be at least
        // four characters long or setSpan throws.
        spanString.setSpan(span, 4, spanString.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        protocolText.setText(spanString);
    }

    /**
     * A field initializer runs before onCreate, so the watcher already exists when initViews
     * attaches it.
     */
    SimpleTextWatcher inputWatcher = new SimpleTextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            updateSubmitState();
        }
    };

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_create_now:
                // validateInputs has side effects (toasts, focus, the keyboard, even opening the
                // bank picker), so it only runs once account data has loaded.
                if (accountData != null && validateInputs()) {
                    // Verified users submit the card request straight away. Others go through
                    // verifyIdentity first, in the chained request below.
                    if (accountData.isIdentityVerified) {
                        Map<String, Object> params = new HashMap<>();
                        // The three card fields and the optional bankCode have the same shape as
                        // in the chained path further down.
                        if (selectedBank != null && StringUtils.isNotBlank(selectedBank.bankCode)) {
                            params.put("bankCode", selectedBank.bankCode);
                        }
                        params.put("bankCardNumber", cardNumberInput.getText().toString());
                        params.put("mobilePhoneNumber", phoneInput.getText().toString());
                        params.put("verificationCode", verCodeInput.getText().toString());

                        // Adding a card sends only the card fields, without memberTypeId or
                        // paymentMethodId.
                        if (accountData.isMemberCreated) {
                            JxbPayApis.getJxbPayService().addBankCard(params).subscribe(this, new SuccessCallback<SimpleModel>() {
                                @Override
                                public void onSuccess(SimpleModel simpleModel) {

                                    // Only a true success flag closes the form. On failure the
                                    // inputs stay filled so the user can retry.
                                    if (simpleModel.data.success) {
                                        ToastUtils.showShort("操作成功");
                                        finish();
                                    } else {
                                        ToastUtils.showShort("操作失败");
                                    }
                                }
                            });

                        } else {
                            // These two extra keys match the ones the verification chain adds
                            // before it calls createMember.
                            params.put("memberTypeId", 1);
                            params.put("paymentMethodId", 32);
                            PaymentApi.getService().createMember(params).subscribe(this, new SuccessCallback<CreateJXAccountModel>() {
                                @Override
                                public void onSuccess(CreateJXAccountModel accountModel) {
                                    // The returned setPayPasswordPostHtml is passed as content,
                                    // with content_type 2, to a web screen. This form then
                                    // finishes, so pressing back does not return to it.
                                    Intent intent = new Intent(CreateJXAccActivity.this, CommonShowWebActivity.class);
                                    intent.putExtra("content_type", 2);
                                    intent.putExtra("content", accountModel.data.setPayPasswordPostHtml);
                                    startActivityWithTransition(TransitionType.SLIDE_SIDE, intent);
                                    finish();
                                }
                            });
                        }
                    } else {
                        // Verify the identity first, then open the account
                        final LoadingDialog loadingDialog = new LoadingDialog();
                        // verifyIdentity takes the ID number first and the name second. The
                        // function below turns its result into the createMember request and reads
                        // the inputs at the moment it runs.
                        CustomerApis.getCustomerService().verifyIdentity(idInput.getText().toString(), nameInput.getText().toString())
                                .flatMap(new Function<SimpleModel, ObservableSource<CreateJXAccountModel>>() {
                            @Override
                            public ObservableSource<CreateJXAccountModel> apply(SimpleModel o) throws Exception {
                                // The verification result is passed on, but
                                // requestCreateAccount never reads its fields.
                                return requestCreateAccount(o);
                            }

                            public Observable<CreateJXAccountModel> requestCreateAccount(SimpleModel simpleModel) throws Exception {
                                Map<String, Object> params = new HashMap<>();
                                if (selectedBank != null && StringUtils.isNotBlank(selectedBank.bankCode)) {
                                    params.put("bankCode", selectedBank.bankCode);
                                }
                                params.put("bankCardNumber", cardNumberInput.getText().toString());
                                params.put("mobilePhoneNumber", phoneInput.getText().toString());
                                params.put("verificationCode", verCodeInput.getText().toString());
                                params.put("memberTypeId", 1);
                                params.put("paymentMethodId", 32);
                                return PaymentApi.getService().createMember(params);
                            }
                        })
                                .subscribeOn(Schedulers.newThread()).observeOn(Schedulers.io()).doOnSubscribe(new Consumer<Disposable>() {
                            @Override
                            public void accept(@NonNull Disposable o) throws Exception {
                                // The argument is only cast and passed on; showLoadingDialog
                                // ignores it and just shows the shared loadingDialog.
                                showLoadingDialog((Disposable) o);
                            }

                            public void showLoadingDialog(@NonNull Disposable disposable) throws Exception {
                                loadingDialog.showLoading(getSupportFragmentManager());
                            }
                        }).subscribeOn(AndroidSchedulers.mainThread()).observeOn(AndroidSchedulers.mainThread()).as(AutoDisposeUtils.autoDisposable(this))
                                .subscribe(new SuccessCallback<CreateJXAccountModel>() {
                                    @Override
                                    public void onSuccess(CreateJXAccountModel accountModel) {
                                        // The dialog is dismissed on both success and error, so it
                                        // never outlives the request.
                                        loadingDialog.dismiss();
                                        Intent intent = new Intent(CreateJXAccActivity.this, CommonShowWebActivity.class);
                                        intent.putExtra("content_type", 2);
                                        intent.putExtra("content", accountModel.data.setPayPasswordPostHtml);
                                        startActivityWithTransition(TransitionType.SLIDE_SIDE, intent);
                                        finish();
                                    }
                                }, new ErrorCallback<Throwable>() {
                            @Override
                            public void onError(@NonNull Throwable error, int code) {
                                // ErrorCallback's own handling runs first, then the dialog this
                                // chain opened is closed.
                                super.onError(error, code);
                                loadingDialog.dismiss();
                            }
                        });
                    }
                }
                break;
            case R.id.btn_get_ver_code:
                // A valid phone number is required before any SMS is sent. Until accountData
                // loads, this branch also falls through to the phone toast.
                if (accountData != null && PasswordValidator.isValidPhone(phoneInput.getText().toString())) {
                    if (accountData.isMemberCreated) {
                        // In member mode the card number is sent with the phone. Either request
                        // handle is registered under this activity's hashCode.
                        CallbackRegistry.addListener(hashCode(), requestVerCode(JxbPayApis.getJxbPayService()
                                .sendBankCardValidationCode(phoneInput.getText().toString(), 1,
                                        cardNumberInput.getText().toString())));
                    } else {
                        CallbackRegistry.addListener(hashCode(), requestVerCode(JxbPayApis.getJxbPayService()
                                .sendValidationCode(phoneInput.getText().toString(), 0)));
                    }
                } else {
                    ToastUtils.showShort("请输入正确银行预留手机号");
                    phoneInput.requestFocus();
                    toggleKeyboard();
                }
                break;
            case R.id.choose_bank_layout:
                // The picker only opens when it has banks to list; otherwise ChooseBankActivity
                // would close itself straight away.
                if (accountData != null && accountData.availableBanks != null && !accountData.availableBanks.isEmpty()) {
                    Intent intent = new Intent(this, ChooseBankActivity.class);
                    intent.putExtra(IntentHelper.getDataIdName(), accountData);
                    startActivityWithTransition(TransitionType.SLIDE_SIDE, intent);
                }
                break;
            case R.id.btn_read_protocol:
                // The agreement URL goes to the web screen under the same data extra key that
                // ChooseBankActivity reads.
                if (accountData != null && StringUtils.isNotBlank(accountData.agreementUrl)) {
                    Intent intent = new Intent(this, BasicWebActivity.class);
                    intent.putExtra(IntentHelper.getDataIdName(), accountData.agreementUrl);
                    startActivityWithTransition(TransitionType.SLIDE_SIDE, intent);
                }
                break;
        }
    }

    /**
     * Sets the button to loading on subscription and clears it on success or error. Only success
     * starts the countdown, so after a failed send the button can be used again at once.
     */
    private Disposable requestVerCode(Observable<SMSModel> smsModelObservable) {
        return smsModelObservable.subscribeOn(Schedulers.newThread()).observeOn(Schedulers.io()).doOnSubscribe(new Consumer() {
            @Override
            public void accept(Object o) throws Exception {
                setLoadingState((Disposable) o);
            }

            public void setLoadingState(Disposable disposable) throws Exception {
                getCodeButton.setLoading(true);
            }
        }).subscribeOn(AndroidSchedulers.mainThread()).compose(new LoadingTransformer()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SuccessCallback<SMSModel>() {
                    @Override
                    public void onSuccess(SMSModel smsModel) {
                        getCodeButton.setLoading(false);
                        // While the countdown runs, onTick keeps the button unclickable, which
                        // blocks repeat SMS requests.
                        countDownTimer.start();
                    }
                }, new ErrorCallback<Throwable>() {
                    @Override
                    public void onError(@NonNull Throwable error, int code) {
                        super.onError(error, code);
                        getCodeButton.setLoading(false);
                    }
                });
    }

    private void updateSubmitState() {
        // The bank is checked through bankText's displayed text, not selectedBank. All seven
        // conditions must hold, including the agreement box.
        if (StringUtils.isNotBlank(nameInput.getText().toString()) && StringUtils
                .isNotBlank(idInput.getText().toString()) && StringUtils
                .isNotBlank(bankText.getText().toString()) && StringUtils
                .isNotBlank(cardNumberInput.getText().toString()) && PasswordValidator
                .isValidPhone(phoneInput.getText().toString()) && PasswordValidator
                .isSmsCode(verCodeInput.getText().toString()) && readCheckBox
                .isChecked()) {
            createButton.setEnabled(true);
        } else {
            createButton.setEnabled(false);
        }
    }

    /**
     * Checks fields in form order and stops at the first failure, returning false after a toast
     * and, for text inputs, focus plus the soft keyboard.
     */
    private boolean validateInputs() {
        String nameString = nameInput.getText().toString();
        String idString = idInput.getText().toString();
        String bankString = bankText.getText().toString();
        String cardNumberString = cardNumberInput.getText().toString();
        String phoneString = phoneInput.getText().toString();
        String verString = verCodeInput.getText().toString();

        if (StringUtils.isBlank(nameString)) {
            ToastUtils.showShort("请输入姓名");
            // Re-enabling matters for verified users, whose name field was locked in
            // loadAccountInfo; without it a blank locked field could never be filled in.
            nameInput.setEnabled(true);
            nameInput.requestFocus();
            toggleKeyboard();
            return false;
        }

        if (StringUtils.isBlank(idString)) {
            ToastUtils.showShort("请输入正确的身份证号");
            idInput.setEnabled(true);
            idInput.requestFocus();
            toggleKeyboard();
            return false;
        }

        // A missing bank opens the picker directly instead of focusing a field, but only when
        // there are banks to choose from.
        if (StringUtils.isBlank(bankString)) {
            ToastUtils.showShort("请选择开户行");
            if (accountData != null && accountData.availableBanks != null
                    && !accountData.availableBanks.isEmpty()) {
                Intent intent = new Intent(this, ChooseBankActivity.class);
                intent.putExtra(IntentHelper.getDataIdName(), accountData);
                startActivityWithTransition(TransitionType.SLIDE_SIDE, intent);
            }
            return false;
        }

        if (StringUtils.isBlank(cardNumberString)) {
            ToastUtils.showShort("请输入正确的银行卡号");
            cardNumberInput.setEnabled(true);
            cardNumberInput.requestFocus();
            toggleKeyboard();
            return false;
        }

        if (!PasswordValidator.isValidPhone(phoneString)) {
            ToastUtils.showShort("请输入正确的银行预留手机号");
            phoneInput.setEnabled(true);
            phoneInput.requestFocus();
            toggleKeyboard();
            return false;
        }

        if (!PasswordValidator.isSmsCode(verString)) {
            ToastUtils.showShort("请输入正确的验证码");
            verCodeInput.setEnabled(true);
            verCodeInput.requestFocus();
            toggleKeyboard();
            return false;
        }

        // The agreement box is checked last; it gets no focus or keyboard, only the toast.
        if (!readCheckBox.isChecked()) {
            ToastUtils.showShort("请先阅读并同意存管协议");
            return false;
        }

        return true;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.open_jx_bank_layout;
    }

    /**
     * Nested as a static class with an explicit activity reference, which it keeps until onDestroy
     * cancels the timer.
     */
    private static class SmsCountDownTimer extends CountDownTimer {

        CreateJXAccActivity activity;

        SmsCountDownTimer(long millisInFuture, long countDownInterval,
                       CreateJXAccActivity activity) {
            super(millisInFuture, countDownInterval);
            this.activity = activity;
        }

        @Override
        public void onTick(long millisUntilFinished) {
            activity.getCodeButton.setTextColor(ContextCompat.getColor(activity,
                    R.color.dark_hint_color_gray_9b));
            // Integer division truncates the remaining time: a tick at 59400 ms shows 59.
            activity.getCodeButton.setText(activity.getString(R.string.volatile_sec,
                    String.valueOf(millisUntilFinished / 1000)));
            activity.getCodeButton.setClickable(false);
        }

        @Override
        public void onFinish() {
            activity.getCodeButton.setTextColor(ContextCompat.getColor(activity,
                    R.color.light_blue));
            // When the countdown ends, the color, text and clickability are reset, so the user can
            // request a new code.
            activity.getCodeButton.setText(activity.getString(R.string.re_get));
            activity.getCodeButton.setClickable(true);
        }
    }
}
