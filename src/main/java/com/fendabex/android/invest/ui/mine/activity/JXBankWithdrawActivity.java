/*
 * Runs the withdrawal screen. Each resume fetches withdrawal info and binds balance, card and fee
 * details, and then every amount the user types is validated. onCreate registers an RxBus listener
 * for a chosen branch bank, finds the views, attaches the amount watcher and builds the reusable
 * request callbacks, all before onResume uses them. Validation normalises the text and, through
 * applyAmountLimit, caps it at the withdrawable balance and decides whether a branch bank is
 * required before the button is enabled. A branch can come from the RxBus event, from the server
 * data or from onNewIntent, and each of these sets openBankDetail and reruns validation.
 * Submitting posts the amount, plus branch details when present, and opens the returned HTML page.
 */
package com.fendabex.android.invest.ui.mine.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.util.ArrayMap;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.AppCompatTextView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import io.reactivex.functions.Consumer;

import com.facebook.drawee.view.SimpleDraweeView;
import com.fendabex.android.invest.R;
import com.fendabex.android.invest.api.WithdrawApi;
import com.fendabex.android.invest.config.AppConfig;
import com.fendabex.android.invest.config.AppConstants;
import com.fendabex.android.invest.event.OpenBankDetailEvent;
import com.fendabex.android.invest.network.rx.callback.ErrorCallback;
import com.fendabex.android.invest.network.rx.callback.SuccessCallback;
import com.fendabex.android.invest.util.NumberUtils;
import com.fendabex.android.invest.util.StringUtils;
import com.fendabex.android.invest.util.ToastUtils;
import com.fendabex.android.invest.model.OpenBankModel;
import com.fendabex.android.invest.model.WithdrawModel;
import com.fendabex.android.invest.ui.common.activity.CommonFragmentActivity;
import com.fendabex.android.invest.ui.common.base.activity.BaseActivity;
import com.fendabex.android.invest.ui.common.dialog.AlertDialogs;
import com.fendabex.android.invest.ui.common.listener.SimpleTextWatcher;
import com.fendabex.android.invest.ui.common.util.ImageLoader;
import com.fendabex.android.invest.ui.web.CommonShowWebActivity;

import java.math.BigDecimal;
import java.util.Locale;
import java.util.Map;

/**
 * 存管银行提现
 */
public class JXBankWithdrawActivity extends BaseActivity implements View.OnClickListener {

    private SimpleDraweeView logoView;
    private LinearLayout inputBankInfoLayout;
    private AppCompatTextView updateCardNoView;
    private AppCompatEditText moneyInput;

    private ScrollView scrollView;


    /**
     * Set only by onNewIntent. These values are passed back to QueryBankActivity when the
     * update-card view is tapped.
     */
    private String bankNo;
    private String bankName;

    private AppCompatTextView balanceView;
    private AppCompatTextView bankNameView;
    private AppCompatTextView bankNumberView;
    private AppCompatTextView bankTipsView;
    private AppCompatTextView freeView;
    private AppCompatTextView goWithdrawButton;
    private AppCompatTextView openNameView;
    private AppCompatTextView bigAmountTipsView;
    private AppCompatTextView arrowTipsView;
    private AppCompatTextView bankNoView;
    private RelativeLayout chooseBankLayout;
    /**
     * Latest withdrawal info, assigned in the success callback. The choose-bank and withdraw click
     * listeners are attached only after it is set, in bindWithdrawData.
     */
    private WithdrawModel withdrawModel;

    /**
     * Branch bank sent with the withdrawal. It is filled by the RxBus event, by the server's saved
     * branch in applyAmountLimit, or by onNewIntent. Once it is non-null, applyAmountLimit enables
     * the button without further checks.
     */
    private OpenBankModel.OpenBankDetailModel openBankDetail;

    /**
     * Built once in initCallbacks and reused for the request made on every resume.
     */
    private SuccessCallback<WithdrawModel> withdrawSuccessCallback;
    private ErrorCallback<Throwable> withdrawErrorCallback;
    /**
     * Created with the activity on the main thread, so posted runnables run on the UI thread after
     * the current text change has been handled.
     */
    private Handler handler = new Handler();
    /**
     * Holds the most recent intent started from a click, whether for search, authorisation or card
     * query.
     */
    private Intent pendingIntent;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_withdraw;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        registerRxBus(OpenBankDetailEvent.class, new Consumer<OpenBankDetailEvent>() {
            @Override
            public void accept(@NonNull OpenBankDetailEvent event) throws Exception {
                // Events without a detail are ignored. A detail with a blank branch name is still
                // stored, but it leaves the branch labels unchanged.
                if (event.getDetail() != null) {
                    openBankDetail = event.getDetail();
                    if (StringUtils.isNotBlank(openBankDetail.branchName)) {
                        openNameView.setText(openBankDetail.branchName);
                        arrowTipsView.setText("");
                    }
                    //重新校验金额
                    validateAmount(moneyInput.getText().toString());
                }
            }
        });

        // Views must be found before bindAmountWatcher, which attaches to moneyInput, and before
        // any callback touches them.
        initViews();
        bindAmountWatcher();

        initCallbacks();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Fetches again on every resume, so the screen reflects changes made in the binding,
        // password or branch screens. As a result, the no-card dialog or the password redirect can
        // appear again each time.
        WithdrawApi.getService().getWithdrawInfo(32).subscribe(this, true, withdrawSuccessCallback, withdrawErrorCallback);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterRxBus();
    }

    private void initCallbacks() {
        withdrawSuccessCallback = new SuccessCallback<WithdrawModel>() {
            @Override
            public void onSuccess(WithdrawModel model) {
                // Stored first, because bindWithdrawData and any later validation read the model.
                withdrawModel = model;

                // The form is shown, and the amount field focused, only once data has arrived.
                scrollView.setVisibility(View.VISIBLE);
                toggleKeyboard();
                moneyInput.requestFocus();
                bindWithdrawData();

                // With no bound card, a dialog offers binding. AppConfig.jxbPayComplianceEnabled chooses
                // which screen opens, and choosing cancel closes this screen.
                if (model.data.bankCardCount <= 0) {
                    AlertDialogs.showCustomButtonDialog(JXBankWithdrawActivity.this, getString(R.string.need_to_bind_card_to_withdraw),
                            getString(R.string.i_want_bind), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    if (AppConfig.jxbPayComplianceEnabled) {
                                        Intent intent = new Intent(JXBankWithdrawActivity.this, CommonFragmentActivity.class);
                                        intent.putExtra("page_name", 200);
                                        startActivityWithTransition(TransitionType.SLIDE_SIDE, intent);
                                    } else {
                                        startActivityWithTransition(TransitionType.SLIDE_SIDE, new Intent(JXBankWithdrawActivity.this, CreateJXAccActivity.class));
                                    }
                                }
                            }, getString(R.string.cancel), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    finish();
                                }
                            });
                }
                // A card exists but a pay-password redirect is non-blank, so that content opens in
                // CommonShowWebActivity with content_type 2. The card-count conditions exclude
                // each other, so at most one of the dialog or the redirect runs.
                if (model.data.bankCardCount > 0 && StringUtils.isNotBlank(model.data.setPayPasswordRedirect)) {
                    Intent intent = new Intent(JXBankWithdrawActivity.this, CommonShowWebActivity.class);
                    intent.putExtra("content_type", 2);
                    intent.putExtra("content", model.data.setPayPasswordRedirect);
                    startActivity(intent);
                }
            }
        };

        withdrawErrorCallback = new ErrorCallback<Throwable>() {
            @Override
            public void onError(Throwable e, int code) {
                super.onError(e, code);
                // Any failure to load withdrawal info closes the screen after the shared error
                // handling.
                finish();
            }
        };
    }

    private void bindWithdrawData() {
        // Formats to two decimals with a dot separator. For example, 1234.5 shows as 1234.50.
        balanceView.setText(String.format(Locale.CHINA, "%.2f", withdrawModel.data.availableBalance));
        if (StringUtils.isNotBlank(withdrawModel.data.bankLogoUrl)) {
            ImageLoader.load(logoView, withdrawModel.data.bankLogoUrl);
        }
        if (StringUtils.isNotBlank(withdrawModel.data.bankName)) {
            bankNameView.setText(withdrawModel.data.bankName);
        }
        // Only the last four digits are shown: 123456789 becomes 6789. Numbers of four or fewer
        // characters leave the view unchanged.
        if (StringUtils.isNotBlank(withdrawModel.data.bankCardNumber) && withdrawModel.data.bankCardNumber.length() > 4) {
            bankNumberView.setText(getString(R.string.withdraw_bank_numbers, withdrawModel.data.bankCardNumber.substring(withdrawModel.data.bankCardNumber.length() - 4, withdrawModel.data.bankCardNumber.length())));
        }
        if (StringUtils.isNotBlank(withdrawModel.data.withdrawTips)) {
            bankTipsView.setText(withdrawModel.data.withdrawTips);
        }
        moneyInput.setHint(getString(R.string.withdraw_big_amount, withdrawModel.data.availableWithdrawBalance));
        // A positive free-withdrawal count shows the remaining count; otherwise the fee is shown
        // instead.
        if (withdrawModel.data.availableFreeWithdrawCount > 0) {
            freeView.setText(getString(R.string.withdraw_free_times, withdrawModel.data.availableFreeWithdrawCount));
        } else {
            freeView.setText(getString(R.string.withdraw_free_money, withdrawModel.data.withdrawFee));
        }

        if (withdrawModel.data.isUsePBCChannel) { //用PBC
            bigAmountTipsView.setVisibility(View.VISIBLE);
            if (StringUtils.isNotBlank(withdrawModel.data.pbcChannelText)) {
                bigAmountTipsView.setText(withdrawModel.data.pbcChannelText);
            }
        } else {
            bigAmountTipsView.setVisibility(View.GONE);
        }

        // Listeners are attached here rather than in initViews, so taps before the first
        // successful load do nothing.
        chooseBankLayout.setOnClickListener(this);
        goWithdrawButton.setOnClickListener(this);
    }

    private void initViews() {
        setCenterTitle(getString(R.string.withdraw));
        showBackNavigation();
        setFocusableOnTouch(true);

        balanceView = findViewById(R.id.tvBalance);
        bankNameView = findViewById(R.id.tvBankName);
        bankNumberView = findViewById(R.id.tvBankNumber);
        bankTipsView = findViewById(R.id.tvBankTips);
        freeView = findViewById(R.id.tvFree);
        goWithdrawButton = findViewById(R.id.tvGoWithdraw);
        arrowTipsView = findViewById(R.id.tvArrowTips);
        openNameView = findViewById(R.id.tvOpenName);
        bigAmountTipsView = findViewById(R.id.tvBigAmountTips);
        logoView = findViewById(R.id.ivLogo);
        moneyInput = findViewById(R.id.etMoney);
        chooseBankLayout = findViewById(R.id.rlChooseBank);

        scrollView = findViewById(R.id.svMain);

        inputBankInfoLayout = (LinearLayout) findViewById(R.id.ll_input_bank_info);
        bankNoView = (AppCompatTextView) findViewById(R.id.tv_bank_no);
        // Its click listener is attached only in onNewIntent, once a bank number and name have
        // arrived.
        updateCardNoView = (AppCompatTextView) findViewById(R.id.update_car_no);
    }

    private void bindAmountWatcher() {
        moneyInput.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Also fires for the setText calls inside validateAmount, so each correction
                // re-enters validation with the corrected text.
                validateAmount(s);
            }
        });
    }

    private void validateAmount(CharSequence s) {
        // Empty text skips parsing and just disables the button.
        if (s.length() > 0) {
            int pointCount = 0;
            for (int i = 0; i < s.toString().length(); i++) {
                if (s.toString().charAt(i) == '.') {
                    pointCount++;
                }
            }
            // More than one dot drops the last character, on the basis that the extra dot was just
            // typed: 1.2. becomes 1.2.
            if (pointCount > 1) {
                s = s.toString().subSequence(0, s.toString().length() - 1);
                moneyInput.setText(s);
                moneyInput.setSelection(s.length());
            }
            if (s.toString().contains(".")) {
                // More than two digits after the dot are cut to two: 3.456 becomes 3.45.
                if (s.length() - 1 - s.toString().indexOf(".") > 2) {
                    s = s.toString().subSequence(0, s.toString().indexOf(".") + 3);
                    moneyInput.setText(s);
                    moneyInput.setSelection(s.length());
                }
            }
            // A leading dot gets a zero in front, and the cursor moves after 0. so .5 becomes 0.5.
            if (s.toString().trim().substring(0, 1).equals(".")) {
                s = "0" + s;
                moneyInput.setText(s);
                moneyInput.setSelection(2);
            }
            // A leading zero followed by anything but a dot is reduced to just 0: 05 becomes 0.
            if (s.toString().startsWith("0") && s.toString().trim().length() > 1) {
                if (!s.toString().substring(1, 2).equals(".")) {
                    s = s.subSequence(0, 1);
                    moneyInput.setText(s.subSequence(0, 1));
                    moneyInput.setSelection(1);
                }
            }
            Double parseDouble = NumberUtils.parseDouble(s.toString());
            // A trailing dot or a value that is not positive disables the button. For example, 12.
            // stays disabled until a digit follows it.
            if (!s.toString().substring(s.toString().length() - 1, s.toString().length()).equals(".") && parseDouble > 0) {
                applyAmountLimit(parseDouble);
            } else {
                goWithdrawButton.setEnabled(false);
            }
        } else {
            goWithdrawButton.setEnabled(false);
        }

        // Scrolls to the bottom after this pass so rows that may have just become visible, such as
        // the branch row, come into view.
        handler.post(new Runnable() {
            @Override
            public void run() {
                scrollView.fullScroll(View.FOCUS_DOWN);
            }
        });
    }

    private void applyAmountLimit(double amount) {
        // Amounts above the withdrawable balance are replaced by it. With a balance of 500.0,
        // typing 800 sets the text to 500.0 and shows a toast. This setText runs validation again
        // with the capped value.
        if (amount > withdrawModel.data.availableWithdrawBalance) { //超过最大可提现金额
            String balance = BigDecimal.valueOf(withdrawModel.data.availableWithdrawBalance).toPlainString();
            moneyInput.setText(balance);
            moneyInput.setSelection(balance.length());
            amount = withdrawModel.data.availableWithdrawBalance;
            ToastUtils.showShort("已达最大可提现金额");
        }

        //PBC通道且金额超过阈值时需要选择开户行
        if (withdrawModel.data.isUsePBCChannel && amount > NumberUtils.parseDouble(withdrawModel.data.bankWithdrawThreshold)) {
            // Reached only when the PBC channel flag is set and the amount exceeds
            // bankWithdrawThreshold, parsed as a double. With a threshold of 50000, an amount of
            // 60000 shows the branch row.
            chooseBankLayout.setVisibility(View.VISIBLE);
            if (openBankDetail == null) { //尚未选择开户行
                // When the server already has a bank number, its branch is adopted as
                // openBankDetail so that submission includes it. The button is enabled even if
                // branchBank is blank.
                if (withdrawModel.data.isHasBankNumber) { //有数据时
                    arrowTipsView.setText("");
                    if (StringUtils.isNotBlank(withdrawModel.data.branchBank)) {
                        openNameView.setText(withdrawModel.data.branchBank);
                        arrowTipsView.setText("");

                        openBankDetail = new OpenBankModel.OpenBankDetailModel();
                        openBankDetail.branchName = withdrawModel.data.branchBank;
                        openBankDetail.number = withdrawModel.data.bankNumber;
                    }
                    goWithdrawButton.setEnabled(true);
                } else {
                    // Otherwise the user is prompted to pick a branch, and the button stays
                    // disabled until a branch arrives from one of the three sources.
                    arrowTipsView.setText(getString(R.string.withdraw_choose_open_bank));
                    openNameView.setText("");
                    goWithdrawButton.setEnabled(false);
                }
            } else { //已选择开户行
                goWithdrawButton.setEnabled(true);
            }
        } else { //不需要验证
            goWithdrawButton.setEnabled(true);
            // Below the threshold the row is hidden, but any openBankDetail already set is kept
            // and still sent on submit in PBC mode.
            chooseBankLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rlChooseBank:
                // Opens the branch search with the card number and logo. Focus then moves off the
                // amount field and the keyboard is hidden.
                pendingIntent = new Intent(this, SearchBankActivity.class);
                pendingIntent.putExtra("bankCard", withdrawModel.data.bankCardNumber);
                pendingIntent.putExtra("bankLogo", withdrawModel.data.bankLogoUrl);
                startActivityWithTransition(TransitionType.SLIDE_SIDE, pendingIntent);
                scrollView.requestFocus();
                hideKeyboard();
                break;
            case R.id.tvGoWithdraw:
                // Under the new flow, an unauthorised account gets a dialog that leads to
                // PayAuthorizationActivity. The early return means no withdrawal is submitted.
                if (AppConfig.jxbPayComplianceEnabled && withdrawModel.data.jxbAuthResult != null && !withdrawModel.data.jxbAuthResult.isAuthed) {
                    AlertDialogs.showCustomButtonDialog(JXBankWithdrawActivity.this, getString(R.string.withdraw_hint),
                            "去授权", (dialog, which) -> {
                                pendingIntent = new Intent(JXBankWithdrawActivity.this, PayAuthorizationActivity.class);
                                pendingIntent.putExtra(PayAuthorizationActivity.extraAuthAmount, withdrawModel.data.jxbAuthResult.authAmount);
                                pendingIntent.putExtra(PayAuthorizationActivity.extraAuthDeadline, withdrawModel.data.jxbAuthResult.authDeadline);
                                pendingIntent.putExtra(PayAuthorizationActivity.extraAuthTip, withdrawModel.data.jxbAuthResult.authTip);
                                pendingIntent.putExtra(PayAuthorizationActivity.extraAuthUrl, withdrawModel.data.jxbAuthResult.authPolicyUrl);
                                startActivity(pendingIntent);
                            }, "取消", (dialog, which) -> {
                                dialog.dismiss();
                            });
                    return;
                }
                // With no free withdrawals left and a non-empty status text, the fee confirmation
                // dialog runs first. Otherwise the withdrawal is submitted directly.
                if (withdrawModel.data.availableFreeWithdrawCount == 0 && withdrawModel.data.withdrawStatusText != null && withdrawModel.data.withdrawStatusText.length() > 0) {
                    showWithdrawConfirm();
                } else {
                    submitWithdraw();
                }
                break;
            case R.id.update_car_no:
                // Reopens QueryBankActivity with the bank name and number last received in
                // onNewIntent.
                pendingIntent = new Intent(this, QueryBankActivity.class);
                pendingIntent.putExtra("bankName", bankName);
                pendingIntent.putExtra("bankNo", bankNo);
                startActivityWithTransition(TransitionType.SLIDE_SIDE, pendingIntent);
                break;
            default:
                break;

        }
    }

    private void showWithdrawConfirm() {
        AlertDialogs.createAndShowDialog(this, getString(R.string.withdraw_heart_tips), getString(R.string.withdraw_dialog_tips, withdrawModel.data.withdrawFee),
                getString(R.string.confirm), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        submitWithdraw();
                    }
                }, getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }, null);
    }

    private void submitWithdraw() {
        Map<String, Object> params = new ArrayMap<>();
        params.put("paymentMethodId", withdrawModel.data.paymentMethodId);
        // The amount is parsed again from the field at submit time, after validation has already
        // trimmed and capped it.
        params.put("withdrawAmount", NumberUtils.parseDouble(moneyInput.getText().toString()));
        // Branch fields are sent whenever PBC mode is on and a branch is set, whether or not the
        // current amount exceeds the threshold.
        if (withdrawModel.data.isUsePBCChannel && openBankDetail != null) {
            params.put("bankCard", withdrawModel.data.bankCardNumber);
            params.put("bankNumber", openBankDetail.number);
            params.put("bankBranchName", openBankDetail.branchName);
        }
        params.put("returnUrl", AppConstants.WITHDRAW_RETURN_URL);
        WithdrawApi.getService().withdraw(params).subscribe(this, true, new SuccessCallback<WithdrawModel>() {
            @Override
            public void onSuccess(WithdrawModel model) {
                // Only a non-empty redirect opens the web page and closes this screen. No error
                // callback is passed, so failures go to the default handling of subscribe.
                if (model.data.withdrawRedirectHtml != null && model.data.withdrawRedirectHtml.length() > 0) {
                    Intent intent = new Intent(JXBankWithdrawActivity.this, CommonShowWebActivity.class);
                    intent.putExtra("content_type", 2);
                    intent.putExtra("content", model.data.withdrawRedirectHtml);
                    startActivity(intent);
                    finish();
                }
            }
        });
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls return this newest intent rather than the one that
        // started the activity.
        setIntent(intent);
        bankNo = intent.getStringExtra("bankNo");
        bankName = intent.getStringExtra("bankName");

        // Both values must be non-blank. The bank info row is then shown, the update tap is
        // enabled, openBankDetail is replaced with these values, and the current amount is
        // validated again.
        if (StringUtils.isNotBlank(bankNo) && StringUtils.isNotBlank(bankName)) {
            inputBankInfoLayout.setVisibility(View.VISIBLE);
            bankNoView.setText(bankNo);
            updateCardNoView.setOnClickListener(this);

            openNameView.setText(bankName);
            //重新校验金额
            openBankDetail = new OpenBankModel.OpenBankDetailModel();
            openBankDetail.branchName = bankName;
            openBankDetail.number = bankNo ;
            validateAmount(moneyInput.getText().toString());
        }

    }
}
