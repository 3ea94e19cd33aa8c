/*
 * Lets a user top up an account from a bound bank card. It reads a ThirdPartyPaymentModel from the
 * fragment arguments, shows the card and tips, and takes an amount kept to two decimals and capped
 * at availableDepositAmount. When the deposit button is pressed, the path splits on
 * AppConfig.jxbPayComplianceEnabled. With the flag set, a deposit request is sent at once and any
 * returned HTML opens in CommonShowWebActivity. Without it, an SMS code is requested first, and
 * SmsCodeDialog collects the code and sends the deposit with the code and its sequence number.
 * paymentModel.data is the state that bindData refreshes and that both paths read; bindData needs
 * the views that initViews creates.
 */
package com.fendabex.android.invest.ui.mine.fragment;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.text.InputFilter;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.fendabex.android.invest.R;
import com.fendabex.android.invest.config.AppConfig;
import com.fendabex.android.invest.config.AppConstants;
import com.fendabex.android.invest.model.SMSModel;
import com.fendabex.android.invest.model.SimpleModel;
import com.fendabex.android.invest.model.ThirdPartyPaymentModel;
import com.fendabex.android.invest.api.JxbPayApis;
import com.fendabex.android.invest.api.PaymentApi;
import com.fendabex.android.invest.network.rx.callback.ErrorCallback;
import com.fendabex.android.invest.network.rx.callback.SuccessCallback;
import com.fendabex.android.invest.ui.common.activity.CommonFragmentActivity;
import com.fendabex.android.invest.ui.common.base.activity.BaseActivity;
import com.fendabex.android.invest.ui.common.base.fragment.BaseSingleLoadFragment;
import com.fendabex.android.invest.ui.common.dialog.AlertDialogs;
import com.fendabex.android.invest.ui.common.util.ImageLoader;
import com.fendabex.android.invest.ui.common.util.IntentHelper;
import com.fendabex.android.invest.ui.common.listener.SimpleTextWatcher;
import com.fendabex.android.invest.ui.mine.activity.CreateJXAccActivity;
import com.fendabex.android.invest.ui.mine.activity.JXBankDepositActivity;
import com.fendabex.android.invest.ui.web.CommonShowWebActivity;
import com.fendabex.android.invest.util.AmountFormatter;
import com.fendabex.android.invest.util.NumberUtils;
import com.fendabex.android.invest.util.StringUtils;
import com.fendabex.android.invest.util.ToastUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * The lazyLoad and onUserVisible hooks of the base class both just rebind paymentModel.data. No
 * network load happens in this fragment until a button is pressed.
 */
public class JXBankQuickDepositFragment extends BaseSingleLoadFragment implements View.OnClickListener {

    /**
     * Deserialized from the arguments in onCreate. Its data field must be non-null for the rest of
     * the fragment, because the watcher, both load hooks and the click handlers dereference it
     * without a check.
     */
    private ThirdPartyPaymentModel paymentModel;

    private View rootView;
    private SimpleDraweeView bankIcon;
    private AppCompatTextView bankNameView;
    private AppCompatTextView bankInfoView;
    private AppCompatTextView depositButton;
    private AppCompatEditText amountInput;
    private AppCompatImageView deleteButton;
    /**
     * Kept so that a later bindData with no bound card can dismiss a prompt that is still showing
     * before it opens a new one, so dialogs don't stack.
     */
    private AlertDialog bindCardDialog;

    /**
     * Packs the model into the arguments Bundle under IntentHelper.getDataIdName(), the same key
     * that onCreate reads back, so the fragment can be re-created from its arguments. The model
     * must be Serializable.
     */
    public static JXBankQuickDepositFragment newInstance(ThirdPartyPaymentModel jxBankPayData) {
        JXBankQuickDepositFragment fragment = new JXBankQuickDepositFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable(IntentHelper.getDataIdName(), jxBankPayData);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // paymentModel is assigned inside the condition. Only a missing bundle, a missing model or
        // a model without data reaches onError2; the success branch has nothing left to do.
        if (getArguments() != null
                && (paymentModel = (ThirdPartyPaymentModel) getArguments().getSerializable(IntentHelper.getDataIdName()))
                != null && paymentModel.data != null) {
        } else {
            onError2();
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The inflated view is cached. A later onCreateView returns the same tree, and initViews
        // runs only once per fragment instance.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.jx_bank_quick_deposit_layout, container, false);
            initViews();
        }
        return rootView;
    }

    private void initViews() {
        bankIcon = (SimpleDraweeView) rootView.findViewById(R.id.ic_bank);
        bankNameView = (AppCompatTextView) rootView.findViewById(R.id.bank_name);
        bankInfoView = (AppCompatTextView) rootView.findViewById(R.id.bank_info);
        amountInput = (AppCompatEditText) rootView.findViewById(R.id.input_money);
        deleteButton = (AppCompatImageView) rootView.findViewById(R.id.btn_delete_text);
        depositButton = (AppCompatTextView) rootView.findViewById(R.id.btn_deposit);

        deleteButton.setOnClickListener(this);
        depositButton.setOnClickListener(this);
        // The hint gets its own 14dp size span, so the hint text can be sized apart from the
        // digits the user types.
        SpannableString ss = new SpannableString(getString(R.string.input_deposit_num));
        AbsoluteSizeSpan ass = new AbsoluteSizeSpan(14, true);
        ss.setSpan(ass, 0, ss.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        amountInput.setHint(ss);
        // The starting state matches an empty field: no clear button and a disabled deposit button
        // until the watcher sees a positive amount.
        deleteButton.setVisibility(View.INVISIBLE);
        depositButton.setEnabled(false);
        // Limits input to two decimal places and blocks a leading dot. Returning null keeps the
        // edit as typed, and returning an empty string rejects it.
        amountInput.setFilters(new InputFilter[]{
                new InputFilter() {
                    final int maxDecimals = 2;
                    @Override
                    public CharSequence filter(CharSequence s, int start, int end, Spanned dest, int dstart, int dend) {
                        if (StringUtils.isEmpty(s)) {
                            return null;
                        }

                        // A '.' typed into a blank field is dropped, so the amount can never start
                        // with a decimal point.
                        if (StringUtils.isBlank(dest.toString()) && StringUtils.isEqual(s, ".")) {
                            return "";
                        }

                        final String[] split = dest.toString().split("\\.");

                        // Only edits placed after the dot are checked. For "12." the split returns
                        // a single element, because Java drops trailing empty strings, so the
                        // first fractional digit passes without this check.
                        if (split.length > 1 && dstart > dest.toString().indexOf('.')) {
                            // d is how many new characters would go past the limit, counting the
                            // inserted and replaced lengths. Example: dest "12.3" gives split[1]
                            // "3", so d = 1 + 1 - 2 = 0 and the input is kept; dest "12.34" gives
                            // d = 1, and a one-character insert is cut to nothing. Positions
                            // within the integer part are not limited.
                            int d = split[1].length() - (dend - dstart) + (end - start) - maxDecimals;

                            // A paste that goes over the limit is trimmed from its end rather than
                            // rejected. Pasting "567" at the end of "12.3" gives d = 1 - 0 + 3 - 2
                            // = 2, so only "5" is kept and the field becomes "12.35".
                            if (d > 0) {
                                return s.subSequence(start, end - d);
                            }
                        }
                        return null;
                    }
                }
        });
        // The watcher is added after the filter, so it only ever sees text that is already cut to
        // two decimals.
        amountInput.addTextChangedListener(amountWatcher);
    }

    /**
     * Runs on every edit, including the setText it triggers itself. An amount above
     * availableDepositAmount is replaced by that limit formatted to two decimals, with the cursor
     * moved to the end and a single-transaction-limit toast shown. The replacement then re-enters
     * this watcher with the capped value. Example: with a limit of 500, typing 800 puts the
     * formatted 500 back into the field.
     */
    SimpleTextWatcher amountWatcher = new SimpleTextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            //该处进行单笔限额的提示
            double depositBalance = NumberUtils.parseDoubleOrDefault(String.valueOf(s), 0);
            if (depositBalance > paymentModel.data.availableDepositAmount) {
                String balance = AmountFormatter.formatDecimal(2, paymentModel.data.availableDepositAmount);
                amountInput.setText(balance);
                amountInput.setSelection(balance.length());
                ToastUtils.showShort("已达单笔上限");
            } else {
                // Text that parses to 0 or fails to parse falls back to 0 through
                // parseDoubleOrDefault. Such text hides the clear button and disables deposit, so
                // "0", "0.00" or "." can never be submitted.
                if (StringUtils.isNotBlank(s) && NumberUtils.parseDoubleOrDefault(String.valueOf(s), 0) > 0) {
                    deleteButton.setVisibility(View.VISIBLE);
                    depositButton.setEnabled(true);
                } else {
                    deleteButton.setVisibility(View.INVISIBLE);
                    depositButton.setEnabled(false);
                }
            }
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        amountInput.removeTextChangedListener(amountWatcher);
    }

    /**
     * Both hooks only rebind the data already held. Showing the page again therefore re-runs the
     * bind-card and pay-password checks in bindData.
     */
    @Override
    protected void lazyLoad() {
        bindData(paymentModel.data);
    }

    @Override
    protected void onUserVisible() {
        bindData(paymentModel.data);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_delete_text: {
                amountInput.setText("");
                break;
            }
            case R.id.btn_deposit: {
                // The network calls and dialogs below need the host activity, so a click after the
                // fragment is detached does nothing.
                if (getBaseActivity() == null) {
                    return;
                }
                if (AppConfig.jxbPayComplianceEnabled) {
                    Map<String, Object> params = new HashMap<>();
                    // The same paymentMethodId value and the raw field text are also sent by
                    // SmsCodeDialog. The amount goes out as typed, already limited by the filter
                    // and the watcher.
                    params.put("paymentMethodId", 32);
                    params.put("depositAmount", amountInput.getText().toString());
                    params.put("returnUrl", AppConstants.RETURN_URL);
                    // There is no SMS step on this path. The host activity is finished after any
                    // successful response, whether redirect HTML came back or only the error toast
                    // was shown.
                    PaymentApi.getService().deposit(params).subscribe(getBaseActivity(), new SuccessCallback<SimpleModel>() {
                        @Override
                        public void onSuccess(SimpleModel result) {
                            if (StringUtils.isNotBlank(result.data.depositRedirectHtml)) {
                                Intent intent = new Intent(getBaseActivity(), CommonShowWebActivity.class);
                                intent.putExtra("order_id", result.data.depositOrderId);
                                intent.putExtra("content", result.data.depositRedirectHtml);
                                intent.putExtra("content_type", 2);
                                getBaseActivity().startActivityWithTransition(BaseActivity.TransitionType.SLIDE_SIDE, intent);
                            } else {
                                ToastUtils.showShort("充值出错");
                            }
                            getBaseActivity().finish();
                        }
                    });
                } else {
                    // Without the compliance flag, an SMS code is first requested for the bound
                    // phone. The dialog opens only after that request succeeds, and it receives
                    // the returned SMS data, whose smsSeq is later sent with the deposit.
                    JxbPayApis
                            .getJxbPayService()
                            .sendValidationCode(paymentModel.data.mobilePhone, 4).subscribe(getActivity(), new SuccessCallback<SMSModel>() {
                        @Override
                        public void onSuccess(SMSModel result) {
                            SmsCodeDialog dialog = new SmsCodeDialog(getBaseActivity(), JXBankQuickDepositFragment.this, paymentModel.data, result.data);
                            dialog.show();
                        }
                    });
                }
            }
        }
    }

    /**
     * Stores the given data as the current model and refreshes the card views, writing to them
     * without null checks, so initViews must have run. It may then open prompts: a bind-card
     * dialog when bankCardCount is zero or less, or a web page for setting a pay password when a
     * card exists and setPayPasswordRedirect is non-blank.
     */
    public void bindData(ThirdPartyPaymentModel.Data data) {
        if (paymentModel.data != data) {
            paymentModel.data = data;
        }

        if (StringUtils.isNotBlank(data.depositTips)) {
            bankInfoView.setText(data.depositTips);
        } else {
            bankInfoView.setText(getString(R.string.blank));
        }

        // The logo loads first. The card line then shows the bank name and only the last four
        // characters of bankCardNumber, so "12345678" shows "5678". The blank string is used for a
        // missing name or for a number shorter than four characters.
        ImageLoader.load(bankIcon, data.bankLogoUrl);
        // 设置银行卡信息
        bankNameView.setText(getString(R.string.wf_bank_info,
                StringUtils.isNotBlank(data.bankName) ? data.bankName : getString(R.string.blank),
                StringUtils.isNotBlank(data.bankCardNumber) && data.bankCardNumber.length() >= 4 ?
                        data.bankCardNumber.substring(data.bankCardNumber.length() - 4, data.bankCardNumber.length()) : getString(R.string.blank)
        ));

        //绑卡提示
        if (data.bankCardCount <= 0) {
            if (bindCardDialog != null && bindCardDialog.isShowing()) {
                bindCardDialog.dismiss();
            }
            // The first choice opens card binding: CommonFragmentActivity with page_name 200 when
            // the compliance flag is set, otherwise CreateJXAccActivity. The second choice
            // dismisses the dialog and switches the host to tab 0. That cast requires the host to
            // be a JXBankDepositActivity.
            bindCardDialog = AlertDialogs.showCustomButtonDialog(getBaseActivity(),
                    getString(R.string.need_to_bind_card_to_deposit),
                    getString(R.string.i_want_bind), (dialog, which) -> {
                        if (AppConfig.jxbPayComplianceEnabled) {
                            Intent intent = new Intent(getBaseActivity(), CommonFragmentActivity.class);
                            intent.putExtra("page_name", 200);
                            getBaseActivity().startActivityWithTransition(BaseActivity.TransitionType.SLIDE_SIDE, intent);
                        } else {
                            getBaseActivity().startActivityWithTransition(BaseActivity.TransitionType.SLIDE_SIDE, new Intent(getBaseActivity(), CreateJXAccActivity.class));
                        }
                    }, getString(R.string.bank_deposit), (dialog, which) -> {
                        dialog.dismiss();
                        ((JXBankDepositActivity) getBaseActivity()).selectTab(0);
                    });
        }
        // When a card is bound and a pay-password redirect is present, the redirect content opens
        // in CommonShowWebActivity as content type 2, the same type used for deposit HTML. This
        // repeats on every bind for as long as the field stays set.
        if (data.bankCardCount > 0 && StringUtils.isNotBlank(data.setPayPasswordRedirect)) {
            Intent intent = new Intent(getContext(), CommonShowWebActivity.class);
            intent.putExtra("content_type", 2);
            intent.putExtra("content", data.setPayPasswordRedirect);
            getContext().startActivity(intent);
        }

        amountInput.requestFocus();
    }

    /**
     * A modal dialog for the SMS-code path. Back presses and outside touches can't close it, so
     * only its own buttons end it. It starts the resend countdown when shown and lets the user ask
     * for a new code once the timer ends. On confirm it sends the deposit with the fragment's
     * current amount text and the latest smsSeq.
     */
    private static class SmsCodeDialog extends Dialog implements View.OnClickListener {
        /**
         * Sixty seconds of countdown before a resend is offered; the timer ticks once per second.
         */
        private final long timeoutMillis = 60 * 1000;
        private BaseActivity activity;
        private TextView titleView;
        private TextView contentView;
        private EditText codeInput;
        private TextView sendCodeButton;
        private TextView sureButton;
        private TextView cancelButton;
        /**
         * Used only to read amountInput, so the amount sent is whatever the field holds when
         * confirm is pressed.
         */
        private JXBankQuickDepositFragment fragment;
        /**
         * Starts as the data from the first request and is replaced after each successful resend,
         * so the deposit carries the smsSeq of the latest code sent.
         */
        private SMSModel.Data smsData;
        private ResendTimer timer;
        private ThirdPartyPaymentModel.Data paymentData;
        private SuccessCallback<SMSModel> smsCallback;

        SmsCodeDialog(BaseActivity activity, JXBankQuickDepositFragment fragment,
                      ThirdPartyPaymentModel.Data data, SMSModel.Data smsData) {
            super(activity, R.style.MyDialog1);
            setCanceledOnTouchOutside(false);
            setCancelable(false);
            setContentView(R.layout.sms_dialog);
            this.activity = activity;
            this.fragment = fragment;
            this.smsData = smsData;
            this.titleView = (TextView) findViewById(R.id.title_textview);
            this.contentView = (TextView) findViewById(R.id.content_textview);
            this.codeInput = (EditText) findViewById(R.id.code_edt);
            this.sendCodeButton = (TextView) findViewById(R.id.send_code);
            this.sureButton = (TextView) findViewById(R.id.sure_btn);
            this.cancelButton = (TextView) findViewById(R.id.cancel_btn);
            sendCodeButton.setOnClickListener(this);
            sureButton.setOnClickListener(this);
            cancelButton.setOnClickListener(this);
            paymentData = data;
            titleView.setText("短信验证");
            timer = new ResendTimer(timeoutMillis, 1000);

            // Shared by every resend. On success it swaps in the new SMS data, restarts the
            // countdown, and updates the message with the phone number and the validity seconds
            // from that response.
            smsCallback = new SuccessCallback<SMSModel>() {
                @Override
                public void onSuccess(SMSModel result) {
                    SmsCodeDialog.this.smsData = result.data;
                    timer.start();
                    contentView.setText(AmountFormatter.
                            format("已向" + SmsCodeDialog.this.smsData.mobilePhone + "手机发送短信验证码," + SmsCodeDialog.this.smsData.validTime + "秒内有效"));
                    ToastUtils.showShort("短信已发送");
                }
            };
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.cancel_btn:
                    cancel();
                    break;
                case R.id.send_code:
                    JxbPayApis
                            .getJxbPayService()
                            .sendValidationCode(paymentData.mobilePhone, 4).
                            subscribe(activity, smsCallback);
                    break;
                case R.id.sure_btn:
                    String code = codeInput.getText().toString().trim();
                    // A code shorter than six characters after trimming is rejected with a toast
                    // and nothing is sent. Longer codes are not checked here.
                    if (StringUtils.isBlank(code) || code.length() < 6) {
                        ToastUtils.showShort("短信验证码为空或长度不够");
                        break;
                    }
                    Map<String, Object> params = new HashMap<>();
                    params.put("paymentMethodId", 32);
                    params.put("depositAmount", fragment.amountInput.getText().toString());
                    // The trimmed value checked above is sent.
                    params.put("smsCode", code);
                    params.put("smsSeq", smsData.smsSeq);
                    // On success, a redirect page opens if HTML came back; otherwise a success
                    // toast shows. In both cases the dialog is dismissed and the host activity is
                    // finished. Errors are passed unchanged to the base ErrorCallback handling.
                    PaymentApi.getService().deposit(params).subscribe(activity, true, new SuccessCallback<SimpleModel>() {
                        @Override
                        public void onSuccess(SimpleModel result) {
                            if (StringUtils.isNotBlank(result.data.depositRedirectHtml)) {
                                Intent intent = new Intent(activity, CommonShowWebActivity.class);
                                intent.putExtra("content_type", 2);
                                intent.putExtra("content", result.data.depositRedirectHtml);
                                activity.startActivityWithTransition(BaseActivity.TransitionType.SLIDE_SIDE, intent);
                            } else {
                                ToastUtils.showShort("充值成功");
                            }
                            dismiss();
                            activity.finish();
                        }
                    }, new ErrorCallback<Throwable>() {
                        @Override
                        public void onError(Throwable error, int flag) {
                            super.onError(error, flag);
                        }
                    });
                    break;
            }
        }

        /**
         * The countdown starts on show because the first code was already sent before the dialog
         * was built. The message is filled in only when that request returned data.
         */
        @Override
        public void show() {
            super.show();
            timer.start();
            if (smsData != null) {
                contentView.setText(AmountFormatter.
                        format("已向" + smsData.mobilePhone + "手机发送短信验证码\n" + smsData.validTime + "秒内有效"));
            }
        }

        /**
         * Calls the timer's onFinish directly, so the resend button's text and clickability are
         * reset whenever the dialog closes.
         */
        @Override
        public void dismiss() {
            super.dismiss();
            timer.onFinish();
        }

        /**
         * Drives the resend button. Each tick disables it and shows the whole seconds left; 59999
         * ms remaining shows 59 because the integer division truncates. Finishing re-enables the
         * button with the resend text.
         */
        private class ResendTimer extends CountDownTimer {

            ResendTimer(long millisInFuture, long countDownInterval) {
                super(millisInFuture, countDownInterval);
            }

            @Override
            public void onFinish() {
                sendCodeButton.setText("重发验证码");
                sendCodeButton.setClickable(true);
            }

            @Override
            public void onTick(long millisUntilFinished) {
                sendCodeButton.setClickable(false);
                sendCodeButton.setText("重新获取(" + millisUntilFinished / 1000 + ")");
            }
        }
    }

}
