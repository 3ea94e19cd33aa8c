/*
 * Lets the user offer shares of an existing investment order for transfer: they enter a unit price
 * and a share count, have the server compute the resulting rates and fees, then submit the
 * transfer request. onCreate reads the project, product, payment method and order from the intent
 * into submitParams. Each onResume reloads the order details into transferData, which holds the
 * allowed price and share ranges that the two text watchers check input against. The calculate
 * button sends transferParams to the rate service and fills the result rows. Submit only proceeds
 * once inputs are valid, results are shown, the protocol is accepted and, when enabled, payment
 * authorization covers totalFees.
 */
package com.fendabex.android.invest.ui.manager.submit;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v4.util.ArrayMap;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.AppCompatTextView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import com.fendabex.android.invest.R;
import com.fendabex.android.invest.api.JxbPayApis;
import com.fendabex.android.invest.api.ProjectApi;
import com.fendabex.android.invest.api.TransferApi;
import com.fendabex.android.invest.config.AppConfig;
import com.fendabex.android.invest.config.AppConstants;
import com.fendabex.android.invest.network.rx.callback.ErrorCallback;
import com.fendabex.android.invest.network.rx.callback.SuccessCallback;
import com.fendabex.android.invest.util.AmountFormatter;
import com.fendabex.android.invest.util.AutoDisposeUtils;
import com.fendabex.android.invest.util.HtmlUtils;
import com.fendabex.android.invest.util.NumberUtils;
import com.fendabex.android.invest.util.StringUtils;
import com.fendabex.android.invest.util.ToastUtils;
import com.fendabex.android.invest.model.PayAuthInfoModel;
import com.fendabex.android.invest.model.SubmitTransferModel;
import com.fendabex.android.invest.model.TransferApplyDataModel;
import com.fendabex.android.invest.model.TransferRateModel;
import com.fendabex.android.invest.ui.common.activity.CheckProtocolActivity;
import com.fendabex.android.invest.ui.common.base.activity.BaseActivity;
import com.fendabex.android.invest.ui.common.base.activity.BasicWebActivity;
import com.fendabex.android.invest.ui.common.dialog.AlertDialogs;
import com.fendabex.android.invest.ui.common.listener.SimpleTextWatcher;
import com.fendabex.android.invest.ui.common.util.IntentHelper;
import com.fendabex.android.invest.ui.common.widget.LoadingButton;
import com.fendabex.android.invest.ui.manager.TransferSubmitResultActivity;
import com.fendabex.android.invest.ui.mine.activity.PayAuthorizationActivity;

import java.util.HashMap;
import java.util.Map;

/**
 * Handles its own clicks (help icon, protocol link, calculate, submit) through onClick,
 * dispatching on the view id.
 */
public class SubmitTransferActivity extends BaseActivity implements View.OnClickListener {

    private TextView projectNameText;
    private TextView productNameText;
    private TextView expectedReturnText;
    private TextView investmentSharesText;
    private TextView remainingPeriodText;
    private TextView actuallyPaidText;
    private TextView recycledText;
    private TextView expectedToGetText;
    private TextView myBalanceAnnualizedRateText;
    private TextView annualizedRateText;
    private TextView perChargeText;
    private TextView managementCostText;
    private TextView personalIncomeTaxText;
    private TextView expectRepayText;
    private TextView submitButton;
    private TextView protocolLinkText;
    private CheckBox protocolCheckBox;
    private View advancedLine;
    private View managementCostLayout;
    private View taxLayout;
    private AppCompatEditText priceEditText;
    private AppCompatEditText copiesEditText;
    private LoadingButton calculateButton;

    /**
     * Colors for input text: red when a field's value is outside the range in transferData, gray
     * when it is inside; blue styles the calculate button.
     */
    private final int redColor = getResColor(R.color.red_alert);
    private final int grayColor = getResColor(R.color.primary_text_color_gray_4a);
    private final int blueColor = getResColor(R.color.light_blue);

    /**
     * Request body for the rate calculation. It is created with productGuid and orderId only after
     * order details load, so it is null before then; calculateRate adds price and count to this
     * same map on each call.
     */
    private Map<String, Object> transferParams;
    /**
     * Order and transfer limits from the server; stays null until loadSubmitInfo succeeds, and the
     * watchers treat null as invalid input.
     */
    private SubmitTransferModel.Data transferData;
    private String productGuid;
    /**
     * Query for the order details, filled from intent extras; loadSubmitInfo does nothing while it
     * is null.
     */
    private Map<String, Object> submitParams;
    /**
     * Sum of the absolute values of management cost, income tax and fee from the latest
     * calculation, compared against the authorized amount on submit.
     */
    private double totalFees;
    /**
     * Inputs of the last successful calculation, used to refuse an identical repeat; both go back
     * to 0 whenever either input changes.
     */
    private double lastCalculatedPrice;
    private int lastCalculatedCount = 0;
    /**
     * Validity flags kept by the two text watchers; validateInputs, updateSubmitButtonState and
     * onResume read them instead of re-parsing.
     */
    private boolean priceValid = false;
    private boolean shareCountValid = false;

    @Override
    protected int getLayoutId() {
        return R.layout.submit_transfer_layout;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Views must exist before parseIntentExtras, which may finish the activity on bad extras.
        super.onCreate(savedInstanceState);
        initViews();
        parseIntentExtras();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Before details load there are no limits to judge against, so focus is only moved once
        // transferData exists.
        if (transferData != null) {
            // Focuses the first invalid field; the keyboard is toggled after 300 ms, presumably so
            // the focused field is laid out when it opens.
            if (!priceValid) {
                priceEditText.requestFocus();
                priceEditText.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        toggleKeyboard();
                    }
                }, 300);
            } else if (!shareCountValid) {
                copiesEditText.requestFocus();
                copiesEditText.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        toggleKeyboard();
                    }
                }, 300);
            }
        }

        // Reloads details on every resume, so transferData, including jxbAuthResult, is refreshed
        // after returning from the authorization screen.
        loadSubmitInfo();
    }

    private void initViews() {
        // setFocusableOnTouch and the toolbar setup come from BaseActivity; the right image button
        // routes to onClick with its own id.
        setFocusableOnTouch(true);

        showBackNavigation();
        setCenterTitle(getString(R.string.submit_transfer_apply));
        setRootBackgroundColor(ContextCompat.getColor(this, R.color.root_bg_gray_f8));
        setRightImageButton(R.drawable.ic_qa, this);

        projectNameText = (AppCompatTextView) findViewById(R.id.prj_name);
        productNameText = (AppCompatTextView) findViewById(R.id.product);
        expectedReturnText = (AppCompatTextView) findViewById(R.id.expected_return);
        investmentSharesText = (AppCompatTextView) findViewById(R.id.investment_shares);
        remainingPeriodText = (AppCompatTextView) findViewById(R.id.remaining_period);
        actuallyPaidText = (AppCompatTextView) findViewById(R.id.actually_paid);
        recycledText = (AppCompatTextView) findViewById(R.id.recycled);
        expectedToGetText = (AppCompatTextView) findViewById(R.id.expected_to_get);
        advancedLine = findViewById(R.id.advanced_line);

        priceEditText = (AppCompatEditText) findViewById(R.id.price_edit_text);
        annualizedRateText = (AppCompatTextView) findViewById(R.id.annualized_rate);
        myBalanceAnnualizedRateText = (AppCompatTextView) findViewById(R.id.my_balanceannualized_rate);
        perChargeText = (AppCompatTextView) findViewById(R.id.per_charge);

        copiesEditText = (AppCompatEditText) findViewById(R.id.copies_edit_text);
        expectRepayText = (AppCompatTextView) findViewById(R.id.expect_repay);

        submitButton = (AppCompatTextView) findViewById(R.id.btn_submit);
        calculateButton = (LoadingButton) findViewById(R.id.btn_calculate);
        protocolLinkText = (TextView) findViewById(R.id.btn_check_protocol);
        protocolCheckBox = (CheckBox) findViewById(R.id.check_protocol);

        personalIncomeTaxText = (TextView) findViewById(R.id.personal_income_tax);
        managementCostText = (TextView) findViewById(R.id.management_cost);
        taxLayout = findViewById(R.id.tax_layout);
        managementCostLayout = findViewById(R.id.management_cost_layout);

        submitButton.setOnClickListener(this);
        calculateButton.setOnClickListener(this);
        protocolLinkText.setOnClickListener(this);

        // The advanced divider starts hidden and nothing in this class shows it again.
        advancedLine.setVisibility(View.GONE);
        calculateButton.setTextColor(blueColor);
        calculateButton.setProgressColor(blueColor);
        calculateButton.setText(getString(R.string.calculate));
        calculateButton.setDrawable(R.drawable.calculator_icon);

        // The agreement label is rendered as link-styled HTML; tapping it opens the protocol
        // through onClick.
        protocolLinkText.setText(HtmlUtils.fromHtml(getString(R.string.wd_read_and_agree_transfer_protocol)));

        // Checking or unchecking the agreement is one of the conditions that
        // updateSubmitButtonState reads.
        protocolCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                updateSubmitButtonState();
            }
        });
        priceEditText.addTextChangedListener(priceWatcher);
        copiesEditText.addTextChangedListener(new SimpleTextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Example: with maxAllowedShareCount 10, typing 12 turns the text red and marks it
                // invalid, while 10 is accepted because the check is strictly greater. There is no
                // lower bound here; zero is rejected later by validateInputs.
                if (transferData != null) {
                    int currentSharesNumber = NumberUtils.parseInt(copiesEditText.getText().toString());
                    if (currentSharesNumber > transferData.maxAllowedShareCount) {
                        copiesEditText.setTextColor(redColor);
                        shareCountValid = false;
                    } else {
                        shareCountValid = true;
                        copiesEditText.setTextColor(grayColor);
                    }
                } else {
                    copiesEditText.setTextColor(grayColor);
                    shareCountValid = false;
                }

                // Any edit invalidates the shown calculation, so results return to the placeholder
                // and submit must be recalculated.
                resetCalculatedResults();
                updateSubmitButtonState();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Only the price watcher is kept in a field, so it is the only one explicitly detached
        // here.
        priceEditText.removeTextChangedListener(priceWatcher);
    }

    /**
     * Keeps priceValid in step with the price text. Both bounds are inclusive: with min 1.00 and
     * max 1.10, 1.10 is valid and 1.2 turns red.
     */
    SimpleTextWatcher priceWatcher = new SimpleTextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (transferData != null) {
                double transferPrice = NumberUtils.parseDouble(priceEditText.getText().toString());

                if (transferPrice > transferData.maxSuggestedPrice || transferPrice < transferData.minSuggestedPrice) {
                    priceEditText.setTextColor(redColor);
                    priceValid = false;
                } else {
                    priceValid = true;
                    priceEditText.setTextColor(grayColor);
                }
            } else {
                // Without transferData there are no bounds, so any price counts as invalid.
                priceValid = false;
            }

            // Same as the share watcher: editing the price discards the previous calculation.
            resetCalculatedResults();
            updateSubmitButtonState();
        }
    };

    /**
     * All four extras are required; the first missing or rejected one shows an error toast,
     * finishes the activity and stops parsing.
     */
    private void parseIntentExtras() {
        if (getIntent() == null) {
            showLoadErrorAndFinish();
            return;
        }

        submitParams = new ArrayMap<>();

        int projectId = getIntent().getIntExtra("TAG_PRJ_ID", -1);
        if (projectId != -1) {
            submitParams.put("projectId", projectId);
        } else {
            showLoadErrorAndFinish();
            return;
        }

        productGuid = getIntent().getStringExtra("TAG_PROD_G_UID");
        if (StringUtils.isNotBlank(productGuid)) {
            submitParams.put("productGUid", productGuid);
        } else {
            showLoadErrorAndFinish();
            return;
        }

        int payType = getIntent().getIntExtra("TAG_PAY_METHOD_ID", -1);
        // Only a payment method id of exactly 32 is accepted; any other value ends the screen.
        if (payType == 32) {
            submitParams.put("paymentMethodId", payType);
        } else {
            showLoadErrorAndFinish();
            return;
        }

        int orderId = getIntent().getIntExtra("TAG_ORDER_ID", -1);
        // Unlike the other ids, 0 is accepted as an order id; only a negative value, including the
        // -1 default, fails.
        if (orderId > -1) {
            submitParams.put("orderId", orderId);
        } else {
            showLoadErrorAndFinish();
        }
    }

    private void loadSubmitInfo() {
        if (submitParams == null) {
            return;
        }

        // The response replaces transferData and all order fields each time, since this runs on
        // every resume.
        TransferApi.getService()
                .createTransferApplyInfo(submitParams)
                .subscribe(this, true, new SuccessCallback<SubmitTransferModel>() {
                    @Override
                    public void onSuccess(SubmitTransferModel data) {
                        transferData = data.data;
                        projectNameText.setText(StringUtils.emptyIfBlank(data.data.projectName));
                        productNameText.setText(StringUtils.emptyIfBlank(data.data.productName));
                        expectedReturnText.setText(AmountFormatter.formatWithTips(data.data.orderAnnualizedReturnStr, data.data.projectIncomTypeTips));
                        investmentSharesText.setText(String.valueOf(data.data.orderQuantity));
                        remainingPeriodText.setText(String.valueOf(data.data.orderRemainingDays));
                        actuallyPaidText.setText(AmountFormatter.formatDecimal(2, data.data.orderRealPayAmount));
                        recycledText.setText(AmountFormatter.formatDecimal(2, data.data.orderReturnedAmount));
                        expectedToGetText.setText(data.data.orderWaitingAmountStr);

                        // A non-positive suggested price bound means the data cannot validate
                        // input, so the screen closes instead of allowing entry.
                        if (transferData.maxSuggestedPrice <= 0 || transferData.minSuggestedPrice <= 0) {
                            showLoadErrorAndFinish();
                            return;
                        }

                        // The server-supplied range texts become field hints and also appear in
                        // validateInputs' error toasts.
                        if (StringUtils.isNotBlank(data.data.suggestedPriceText)) {
                            priceEditText.setHint(data.data.suggestedPriceText);
                        }

                        if (StringUtils.isNotBlank(data.data.maxAllowedShareCountText)) {
                            copiesEditText.setHint(data.data.maxAllowedShareCountText);
                        }

                        // Income tax and management cost rows are shown only for projects flagged
                        // isMiniReitsProject.
                        if (data.data.isMiniReitsProject) {
                            taxLayout.setVisibility(View.VISIBLE);
                            managementCostLayout.setVisibility(View.VISIBLE);
                        } else {
                            taxLayout.setVisibility(View.GONE);
                            managementCostLayout.setVisibility(View.GONE);
                        }

                        // Seeds the calculation request with the product and the order id taken
                        // from submitParams.
                        transferParams = new HashMap<>();
                        transferParams.put("productGuid", data.data.productGuid);
                        transferParams.put("orderId", submitParams.get("orderId"));
                    }
                }, new ErrorCallback<Throwable>() {
                    @Override
                    public void onError(Throwable throwable, int errorCode) {
                        super.onError(throwable, errorCode);
                        // A failed load closes the screen after the base error handling.
                        finish();
                    }
                });
    }

    private void showLoadErrorAndFinish() {
        ToastUtils.showShort("加载出错");
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Opens the help page in a web screen.
            case R.id.tool_bar_right_image_btn:
                Intent helpIntent = new Intent(this, BasicWebActivity.class);
                helpIntent.putExtra(IntentHelper.getDataIdName(), AppConstants.HELP_URL);
                startActivityWithTransition(BaseActivity.TransitionType.SLIDE_SIDE, helpIntent);
                break;
            case R.id.btn_check_protocol:
                // The agreement URL comes from the loaded details; before they load, a toast is
                // shown instead.
                if (transferData != null) {
                    Intent intent = new Intent(SubmitTransferActivity.this, CheckProtocolActivity.class);
                    intent.putExtra(IntentHelper.getDataIdName(), transferData.transferAgreementUrl);
                    startActivityWithTransition(BaseActivity.TransitionType.SLIDE_SIDE, intent);
                } else {
                    ToastUtils.showShort("协议未上传，请联系客服");
                }
                break;
            case R.id.btn_calculate:
                // Calculation needs the limits and order from transferData, so it is ignored
                // before details load.
                if (transferData == null) {
                    return;
                }

                // validateInputs returns true when an input was rejected, so true ends the click
                // here.
                if (validateInputs()) return;

                calculateRate();
                break;
            case R.id.btn_submit:
                if (validateInputs()) return;
                // Submit requires both result rows to hold real values, which only a successful
                // calculation with the current inputs leaves there.
                if (StringUtils.isEqual(myBalanceAnnualizedRateText.getText().toString(),
                        getString(R.string.default_null_line))) {
                    ToastUtils.showShort("请点击计算我的年化收益");
                    return;
                }

                if (StringUtils.isEqual(annualizedRateText.getText().toString(),
                        getString(R.string.default_null_line))) {
                    ToastUtils.showShort("请点击计算算出转让年化率");
                    return;
                }

                if (!protocolCheckBox.isChecked()) {
                    ToastUtils.showShort("请先阅读并同意服务条款");
                    return;
                }

                // With the authorization feature on, the fees from the last calculation decide the
                // path. Example: fees 6.7 against an authAmount of "5" request fresh authorization
                // for 6.7; fees 4 with isAuthed true go straight to submit; with isAuthed false, a
                // dialog offers the authorization screen.
                if (AppConfig.jxbPayComplianceEnabled) {
                    if (transferData.jxbAuthResult != null) {
                        String authAmountStr = transferData.jxbAuthResult.authAmount;

                        if (!StringUtils.isEmpty(authAmountStr)) {

                            // authAmount is a server string parsed as a double here.
                            double authAmount = Double.parseDouble(authAmountStr);

                            if (totalFees > authAmount) {
                                requestPayAuth();
                                return;
                            }

                            if (!transferData.jxbAuthResult.isAuthed) {
                                AlertDialogs.showCustomButtonDialog(this,
                                        getString(R.string.withdraw_hint),
                                        "去授权",
                                        (dialog, which) -> {
                                            // Forwards the current authorization amount, deadline,
                                            // tip and policy URL to the authorization screen; the
                                            // next onResume reloads them.
                                            Intent intent = new Intent(this, PayAuthorizationActivity.class);
                                            intent.putExtra(PayAuthorizationActivity.extraAuthAmount,
                                                    transferData.jxbAuthResult.authAmount);
                                            intent.putExtra(PayAuthorizationActivity.extraAuthDeadline,
                                                    transferData.jxbAuthResult.authDeadline);
                                            intent.putExtra(PayAuthorizationActivity.extraAuthTip,
                                                    transferData.jxbAuthResult.authTip);
                                            intent.putExtra(PayAuthorizationActivity.extraAuthUrl,
                                                    transferData.jxbAuthResult.authPolicyUrl);
                                            startActivity(intent);
                                        }, "取消",
                                        ((dialog, which) -> dialog.dismiss()));
                            } else {
                                submitTransfer();
                            }
                        }
                    }

                } else {
                    // With the feature off, no authorization check is made before submitting.
                    submitTransfer();
                }

                break;
        }
    }

    /**
     * 请求获取授权信息
     */
    private void requestPayAuth() {
        // Asks the payment service for authorization details covering totalFees, sent as a string.
        // Only a success callback is supplied.
        JxbPayApis.getJxbPayService()
                .getPaymentAuthInfo(String.valueOf(totalFees))
                .subscribe(this, true, new SuccessCallback<PayAuthInfoModel>() {
                    @Override
                    public void onSuccess(PayAuthInfoModel model) {
                        if (model != null) {
                            // A null model is ignored. If the user is already authorized for this
                            // amount the transfer is submitted; otherwise the same dialog as
                            // onClick leads to the authorization screen.
                            if (!model.data.isAuthed) {
                                AlertDialogs.showCustomButtonDialog(SubmitTransferActivity.this,
                                        getString(R.string.withdraw_hint),
                                        "去授权",
                                        (dialog, which) -> {
                                            Intent intent = new Intent(SubmitTransferActivity.this,
                                                    PayAuthorizationActivity.class);
                                            intent.putExtra(PayAuthorizationActivity.extraAuthAmount,
                                                    model.data.authAmount);
                                            intent.putExtra(PayAuthorizationActivity.extraAuthDeadline,
                                                    model.data.authDeadline);
                                            intent.putExtra(PayAuthorizationActivity.extraAuthTip,
                                                    model.data.authTip);
                                            intent.putExtra(PayAuthorizationActivity.extraAuthUrl,
                                                    model.data.authPolicyUrl);
                                            startActivity(intent);
                                        }, "取消",
                                        ((dialog, which) -> dialog.dismiss()));
                            } else {
                                submitTransfer();
                            }
                        }
                    }
                });
    }

    /**
     * Checks in order: price present, price in range, count present, count in range, count above
     * zero. It returns true at the first failure after a toast, and the first four also refocus
     * the field and toggle the keyboard.
     */
    private boolean validateInputs() {
        if (StringUtils.isBlank(priceEditText.getText().toString())) {
            ToastUtils.showShort("转让价格不能为空");
            priceEditText.requestFocus();
            toggleKeyboard();
            return true;
        }

        if (!priceValid) {
            // The toast appends the server's range text when it is available.
            StringBuilder builder = new StringBuilder("转让价格需要在建议区间内");
            if (transferData != null && StringUtils.isNotBlank(transferData.suggestedPriceText)) {
                builder.append(",");
                builder.append(transferData.suggestedPriceText);
            }
            ToastUtils.showShort(builder.toString());
            priceEditText.requestFocus();
            toggleKeyboard();
            return true;
        }

        if (StringUtils.isBlank(copiesEditText.getText().toString())) {
            ToastUtils.showShort("转让份数不能为空");
            copiesEditText.requestFocus();
            toggleKeyboard();
            return true;
        }

        if (!shareCountValid) {
            StringBuilder builder = new StringBuilder("转让份数需要在建议区间内");
            if (transferData != null && StringUtils.isNotBlank(transferData.maxAllowedShareCountText)) {
                builder.append(",");
                builder.append(transferData.maxAllowedShareCountText);
            }
            ToastUtils.showShort(builder.toString());
            copiesEditText.requestFocus();
            toggleKeyboard();
            return true;
        }

        // Watchers only check the upper bound, so a count of 0 passes shareCountValid and is
        // caught here.
        if (NumberUtils.parseInt(copiesEditText.getText().toString()) <= 0) {
            ToastUtils.showShort("转让份数必须大于0");
            return true;
        }
        return false;
    }

    /**
     * Only changes the button's background between a dimmed and a primary look; it does not
     * disable clicks, so onClick repeats the checks. The conditions match validateInputs plus the
     * two result rows and the agreement box.
     */
    private void updateSubmitButtonState() {
        if (StringUtils.isBlank(priceEditText.getText().toString()) ||
                !priceValid ||
                StringUtils.isEqual(annualizedRateText.getText().toString(),
                        getString(R.string.default_null_line))
                ||
                StringUtils.isEqual(myBalanceAnnualizedRateText.getText().toString(),
                        getString(R.string.default_null_line))
                ||
                StringUtils.isBlank(copiesEditText.getText().toString()) ||
                !shareCountValid ||
                NumberUtils.parseInt(copiesEditText.getText().toString()) <= 0 ||
                !protocolCheckBox.isChecked()) {
            submitButton.setBackgroundResource(R.drawable.shape_corner_4_bg_dc);
        } else {
            submitButton.setBackgroundResource(R.drawable.shape_corner_4_bg_primary_color);
        }
    }

    /**
     * Price and count are sent as the raw field text, not as the parsed numbers; product, payment
     * method and order come from transferData.
     */
    private void submitTransfer() {
        Map<String, Object> params = new ArrayMap<>();
        params.put("productGUid", transferData.productGuid);
        params.put("paymentMethodId", transferData.paymentMethodId);
        params.put("transferUnitPrice", priceEditText.getText().toString());
        params.put("targetQuantity", copiesEditText.getText().toString());

        // orderId is included only when positive, even though parseIntentExtras accepts 0.
        if (transferData.orderId > 0) {
            params.put("orderId", transferData.orderId);
        }

        TransferApi.getService().createTransferApply(params)
                .subscribe(this, true, new SuccessCallback<TransferApplyDataModel>() {
                    @Override
                    public void onSuccess(TransferApplyDataModel data) {
                        // A response without a transferApply is treated as failure and closes the
                        // screen.
                        if (data.data.transferApply == null) {
                            ToastUtils.showShort("创建失败");
                            finish();
                            return;
                        }

                        // The apply result is passed to the result screen as a Serializable inside
                        // a Bundle, under the same extra name used for other data.
                        Bundle bundle = new Bundle();
                        bundle.putSerializable(
                                IntentHelper.getDataIdName(), data.data.transferApply);

                        Intent intent = new Intent(SubmitTransferActivity.this,
                                TransferSubmitResultActivity.class);
                        intent.putExtra(IntentHelper.getDataIdName(), bundle);
                        startActivityWithTransition(BaseActivity.TransitionType.PUSH_BOTTOM, intent);
                    }
                }, new ErrorCallback<Throwable>() {
                    @Override
                    public void onError(Throwable throwable, int errorCode) {
                        super.onError(throwable, errorCode);
                        // Submission errors also close this screen.
                        finish();
                    }
                });
    }

    /**
     * The balance rate row serves as the marker: if it already shows the placeholder, nothing else
     * is reset, because every row is cleared together.
     */
    private void resetCalculatedResults() {
        if (!StringUtils.isEqual(myBalanceAnnualizedRateText.getText().toString(),
                getString(R.string.default_null_line))) {
            myBalanceAnnualizedRateText.setText(getString(R.string.default_null_line));
            annualizedRateText.setText(getString(R.string.default_null_line));
            personalIncomeTaxText.setText(getString(R.string.default_null_line));
            managementCostText.setText(getString(R.string.default_null_line));
            perChargeText.setText(getString(R.string.default_null_line));
            expectRepayText.setText(getString(R.string.default_null_line));
            // Resetting the last inputs lets the same price and count be calculated again after an
            // edit back to them.
            lastCalculatedPrice = 0;
            lastCalculatedCount = 0;
        }
    }

    private void calculateRate() {
        // Both values are re-parsed from the fields, and a non-positive value stops the request
        // with a toast.
        final double price = NumberUtils.parseDouble(priceEditText.getText().toString());
        final int count = NumberUtils.parseInt(copiesEditText.getText().toString());
        if (price <= 0 || count <= 0) {
            ToastUtils.showShort("数据出错");
            return;
        }

        // Exact equality with the last successful inputs skips a request whose results are already
        // shown.
        if (price == lastCalculatedPrice && count == lastCalculatedCount) {
            ToastUtils.showShort("该价格计算结果已显示");
            return;
        }

        // Writes into the shared map from loadSubmitInfo, overwriting the previous price and
        // count.
        transferParams.put("transferUnitPrice", price);
        transferParams.put("transferCount", count);

        // The callback that receives the disposable puts calculateButton into its loading state,
        // and autoDisposable ties the request to this activity. Success and error both clear the
        // loading state.
        ProjectApi.getService().getTransferRateByCustomize(transferParams)
                .subscribeOn(Schedulers.newThread())
                .observeOn(Schedulers.io())
                .doOnSubscribe(new Consumer<Disposable>() {
                    @Override
                    public void accept(Disposable disposable) throws Exception {
                        showLoading(disposable);
                    }

                    public void showLoading(Disposable disposable) throws Exception {
                        calculateButton.setLoading(true);
                    }
                })
                .subscribeOn(AndroidSchedulers.mainThread())
                .observeOn(AndroidSchedulers.mainThread())
                .as(AutoDisposeUtils.autoDisposable(this))
                .subscribe(new SuccessCallback<TransferRateModel>() {
                    @Override
                    public void onSuccess(TransferRateModel data) {
                        // The inputs are recorded only on success, so a failed request can be
                        // retried with the same values.
                        lastCalculatedPrice = price;
                        lastCalculatedCount = count;

                        // The realized rate arrives as a fraction and is multiplied by 100 before
                        // formatting, so 0.0825 becomes 8.25 with a "%" appended.
                        myBalanceAnnualizedRateText.setText(
                                AmountFormatter.format(
                                        AmountFormatter.formatDecimal(2,
                                                data.data.realizedRateOfReturn * 100) + "%"));

                        annualizedRateText.setText(AmountFormatter.formatWithTips(data.data.expectedRateOfReturnStr, data.data.projectIncomTypeTips));

                        // totalFees starts again from zero on each success and adds the absolute
                        // value of each fee string present. Example: "-3.50", "1.20" and "2.00"
                        // give 3.5 + 1.2 + 2.0 = 6.7. Blank fields leave their row and the total
                        // unchanged.
                        totalFees = 0;
                        if (StringUtils.isNotBlank(data.data.totalManagementCost)) {
                            managementCostText.setText(data.data.totalManagementCost);
                            totalFees += Math.abs(Double.valueOf(data.data.totalManagementCost));
                        }

                        if (StringUtils.isNotBlank(data.data.totalIndividualIncomeTax)) {
                            personalIncomeTaxText.setText(data.data.totalIndividualIncomeTax);
                            totalFees += Math.abs(Double.valueOf(data.data.totalIndividualIncomeTax));
                        }

                        if (StringUtils.isNotBlank(data.data.totalFee)) {
                            perChargeText.setText(data.data.totalFee);
                            totalFees += Math.abs(Double.valueOf(data.data.totalFee));
                        }

                        // Expected repayment is display-only and does not enter totalFees.
                        if (StringUtils.isNotBlank(data.data.realizedRepaymentAmount)) {
                            expectRepayText.setText(data.data.realizedRepaymentAmount);
                        }

                        calculateButton.setLoading(false);
                        // The result rows now hold values, so the submit button may switch to its
                        // enabled look.
                        updateSubmitButtonState();
                    }
                }, new ErrorCallback<Throwable>() {
                    @Override
                    public void onError(Throwable throwable, int errorCode) {
                        // On error only the loading state is cleared; result rows and the last
                        // inputs stay as they were.
                        super.onError(throwable, errorCode);
                        calculateButton.setLoading(false);
                    }
                });
    }
}
