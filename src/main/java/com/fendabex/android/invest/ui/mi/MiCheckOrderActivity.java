/*
 * Shows the order-confirmation screen for one product. It reads a product id and quantity from the
 * launching intent and asks the presenter to load the order. It then redraws every field whenever
 * the presenter calls back showOrder with the loaded model. User actions are forwarded to the
 * presenter, whose server calls end again in showOrder or onLoadError: quantity changes, coupon
 * and discount-code buttons, deposit, protocol and pay. The pay button's state is derived in one
 * place, updatePayButton, from the protocol checkbox and whether the payment-account row is on
 * screen.
 */
package com.fendabex.android.invest.ui.mi;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatCheckBox;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.AppCompatTextView;
import android.view.View;
import android.widget.CompoundButton;

import com.umeng.analytics.MobclickAgent;
import com.fendabex.android.invest.R;
import com.fendabex.android.invest.config.AppConfig;
import com.fendabex.android.invest.model.CheckOrderModel;
import com.fendabex.android.invest.ui.common.base.activity.BaseActivity;
import com.fendabex.android.invest.ui.common.listener.SimpleTextWatcher;
import com.fendabex.android.invest.ui.common.util.IntentHelper;
import com.fendabex.android.invest.ui.common.widget.ChooseCopiesNumView;
import com.fendabex.android.invest.ui.mine.activity.CreateJXAccActivity;
import com.fendabex.android.invest.ui.transfer.check_order.TransferCheckOrderContract;
import com.fendabex.android.invest.util.AmountFormatter;
import com.fendabex.android.invest.util.HtmlUtils;
import com.fendabex.android.invest.util.NumberUtils;
import com.fendabex.android.invest.util.StringUtils;

/**
 * 确认订单页
 */
public class MiCheckOrderActivity extends BaseActivity implements View.OnClickListener, TransferCheckOrderContract.TransferCheckOrderView {

    private AppCompatTextView nameText, annualIncome, revenueCircle, costPer, buyHint, btnUse, hintChooseCoupon, autoDiscountName, autoDiscountValue, balanceBankOfJx;
    private AppCompatTextView btnDeposit, btnCheckProtocol, actualPay, btnPay, projectName;// 股权收益权项目名称
    private AppCompatCheckBox checkProtocol;
    private View discountLayout, btnChooseCoupon, autoDiscountCodeLayout, bankOfJxLayout, createBankAccLayout, depositLayout;
    private AppCompatEditText discountCodeInput;
    private ChooseCopiesNumView chooseNumView;
    private TransferCheckOrderContract.TransferCheckOrderPresenter presenter;
    /**
     * Hold the launch extras only until the first onResume; afterwards they are null and -1, which
     * make selectVoucher reload the current order instead of submitting the product again.
     */
    private String productId;
    private int productNum;
    // 输入优惠码后才可点击“使用”
    SimpleTextWatcher textListener = new SimpleTextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (StringUtils.isNotBlank(s)) {
                btnUse.setEnabled(true);
            } else {
                btnUse.setEnabled(false);
            }
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The presenter must exist before initViews, because the listeners registered there call
        // into it.
        presenter = new CheckOrderController(this);
        productId = savedInstanceState == null ? getIntent().getStringExtra("product_id") : null;
        // -1 marks a missing quantity; selectVoucher treats any value below 1 as "no product to
        // submit".
        productNum = savedInstanceState == null ? getIntent().getIntExtra("product_num", -1) : -1;
        initViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The launch values are used once and then cleared. A later resume, for example after
        // returning from coupon selection or deposit, then only reloads the order rather than
        // re-adding the product with the old quantity.
        presenter.selectVoucher(this, productId, productNum);
        productId = null;
        productNum = -1;
    }

    private void initViews() {
        showBackNavigation();
        setFocusableOnTouch(true);
        setCenterTitle(getString(R.string.check_order));
        setRootBackgroundColor(getResColor(R.color.root_bg_gray_f8));
        nameText = (AppCompatTextView) findViewById(R.id.name);
        annualIncome = (AppCompatTextView) findViewById(R.id.annual_income);
        revenueCircle = (AppCompatTextView) findViewById(R.id.revenue_circle);
        costPer = (AppCompatTextView) findViewById(R.id.cost_per);
        buyHint = (AppCompatTextView) findViewById(R.id.buy_hint);
        chooseNumView = (ChooseCopiesNumView) findViewById(R.id.choose_num_view);
        discountCodeInput = (AppCompatEditText) findViewById(R.id.discount_code_input);
        btnUse = (AppCompatTextView) findViewById(R.id.btn_use);
        discountLayout = findViewById(R.id.discount_layout);
        hintChooseCoupon = (AppCompatTextView) findViewById(R.id.hint_choose_coupon);
        btnChooseCoupon = findViewById(R.id.btn_choose_coupon);
        autoDiscountName = (AppCompatTextView) findViewById(R.id.name_auto_discount_code);
        autoDiscountValue = (AppCompatTextView) findViewById(R.id.auto_discount_value);
        autoDiscountCodeLayout = findViewById(R.id.auto_discount_code_layout);
        balanceBankOfJx = (AppCompatTextView) findViewById(R.id.balance_bank_of_jx);
        btnDeposit = (AppCompatTextView) findViewById(R.id.btn_deposit);
        bankOfJxLayout = findViewById(R.id.bank_of_jx_layout);
        checkProtocol = (AppCompatCheckBox) findViewById(R.id.check_protocol);
        btnCheckProtocol = (AppCompatTextView) findViewById(R.id.btn_check_protocol);
        actualPay = (AppCompatTextView) findViewById(R.id.actual_pay);
        btnPay = (AppCompatTextView) findViewById(R.id.btn_pay);
        createBankAccLayout = findViewById(R.id.create_bank_acc_layout);
        depositLayout = findViewById(R.id.deposit_layout);

        btnChooseCoupon.setOnClickListener(this);
        btnDeposit.setOnClickListener(this);
        btnCheckProtocol.setOnClickListener(this);
        btnUse.setOnClickListener(this);
        btnPay.setOnClickListener(this);
        bankOfJxLayout.setOnClickListener(this);

        // The listener is attached before setChecked(true), so the initial check already runs
        // updatePayButton.
        checkProtocol.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                updatePayButton();
            }
        });
        checkProtocol.setChecked(true);
        discountCodeInput.addTextChangedListener(textListener);
        // A quantity change is ignored while the text is blank or before any cart item has loaded.
        // Otherwise it sends the parsed number with the cart item's productGuid; on success the
        // controller reloads the whole order, which redraws this screen.
        chooseNumView.setOnDataChangeListener(new ChooseCopiesNumView.OnDataChangeListener() {
            @Override
            public void onDataChange(String data) {
                if (StringUtils.isNotBlank(data)) {
                    if (presenter.getCartItem() == null) {
                        return;
                    }
                    presenter.selectCoupon(MiCheckOrderActivity.this, NumberUtils.parseInt(data), presenter.getCartItem().productGuid);
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Detaches the watcher registered in initViews.
        discountCodeInput.removeTextChangedListener(textListener);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.mi_check_order_layout;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_choose_coupon:// 选择代金券
                MobclickAgent.onEvent(this, "TrackingConfirmOrderVoucher");
                presenter.chooseCoupon(this);
                break;
            case R.id.btn_deposit://充值
                presenter.startDeposit(this);
                break;
            case R.id.btn_check_protocol://查看协议
                presenter.openProtocol(this);
                break;
            case R.id.btn_use://使用优惠码
                // btnUse serves both as "apply" and "cancel". Its label, set by showOrder to
                // R.string.use or R.string.not_use, decides which presenter call is made.
                if (StringUtils.isEqual(btnUse.getText().toString(), getString(R.string.use))) {
                    MobclickAgent.onEvent(this, "TrackingConfirmOrderCoupon");
                    presenter.applyDiscountCode(discountCodeInput.getText().toString().trim(), this);
                } else {
                    presenter.cancelDiscount(this);
                }
                break;
            case R.id.btn_pay:// 立即投资
                // Pay proceeds only when the presenter's checkPayable allows it; the displayed
                // actual-pay text is passed on as the amount.
                if (presenter.checkPayable(this)) {
                    MobclickAgent.onEvent(this, "TrackingConfirmOrderPay");
                    presenter.payOrder(this, false, actualPay.getText().toString(), "Payments.JxbPay");
                }
                break;
            case R.id.bank_of_jx_layout:// 创建存管用户
                // This row is clickable only when showOrder found no created member account. With
                // AppConfig.jxbPayComplianceEnabled set it just reloads the order; otherwise it opens
                // account creation.
                if (AppConfig.jxbPayComplianceEnabled) {
                    presenter.refreshOrder(this);
                } else {  // 新建存管账号
                    startActivityWithTransition(TransitionType.SLIDE_SIDE, new Intent(this, CreateJXAccActivity.class));
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void showOrder(@NonNull CheckOrderModel order) {
        // Without a cart item nothing is redrawn, and the screen keeps whatever it showed before.
        final CheckOrderModel.ShoppingCartItem item = presenter.getCartItem();
        if (item == null) {
            return;
        }
        // 股权收益权
        if (order.data.isEquityIncomeProject) {
            // project_name is looked up only for equity-income projects; in that case the top view
            // group is hidden in its favour.
            projectName = (AppCompatTextView) findViewById(R.id.project_name);
            projectName.setVisibility(View.VISIBLE);
            projectName.setText(order.data.projectName);
            findViewById(R.id.top_view_group).setVisibility(View.GONE);
        }
        // The protocol link text names one of two agreements, chosen by isEquityIncomeProject.
        btnCheckProtocol.setText(HtmlUtils.fromHtml(getString(R.string.wfd_read_and_agree_protocol, order.data.isEquityIncomeProject ? "《股权收益权转让协议》" : "《租约贴现协议》")));
        if (StringUtils.isNotBlank(item.productName)) {
            nameText.setText(item.productName);
        }
        annualIncome.setText(item.expectedRateOfReturnStr);
        revenueCircle.setText(StringUtils.emptyIfBlank(item.productInvestmentCycle));
        costPer.setText(getString(R.string.wf_per_cost, AmountFormatter.formatDecimal(2, item.unitPrice)));
        // The minimum is set after the current number, so the widget's initial 1 is not raised to
        // it and reported back into the cart in place of item.quantity.
        this.chooseNumView.setMaxValue(item.maxOrderQuantity);
        this.chooseNumView.setCurrentNum(item.quantity, false);
        this.chooseNumView.setMinValue(item.minOrderQuantity);
        actualPay.setText(getString(R.string.wf_yuan, AmountFormatter.formatDecimal(2, order.data.orderTotal)));
        // Pay is switched off while the rest of the view is rebuilt; updatePayButton at the end
        // re-enables it once bankOfJxLayout's visibility is settled.
        btnPay.setEnabled(false);
        buyHint.setText(getString(R.string.wf_buy_limit, item.maxOrderQuantity));
        if (order.data.discountCouponEnabled) {
            discountLayout.setVisibility(View.VISIBLE);
        } else {
            discountLayout.setVisibility(View.GONE);
        }
        if (order.data.discountVoucherEnabled) {
            btnChooseCoupon.setVisibility(View.VISIBLE);
        } else {
            btnChooseCoupon.setVisibility(View.GONE);
        }
        // The automatic-discount row appears only for a strictly positive automaticDiscountAmount;
        // zero or negative hides it.
        if (order.data.automaticDiscountAmount > 0) {
            autoDiscountCodeLayout.setVisibility(View.VISIBLE);
        } else {
            autoDiscountCodeLayout.setVisibility(View.GONE);
        }

        // With no payment method the account row is hidden. Because updatePayButton needs that row
        // shown, pay then stays disabled whatever the checkbox says.
        if (presenter.getPaymentMethod() != null) {
            bankOfJxLayout.setVisibility(View.VISIBLE);
            balanceBankOfJx.setText(getString(R.string.wf_balance, AmountFormatter.formatDecimal(2, presenter.getPaymentMethod().availableBalance)));
            if (presenter.getPaymentMethod().isMemberCreated) {
                bankOfJxLayout.setClickable(false);
                depositLayout.setVisibility(View.VISIBLE);
                createBankAccLayout.setVisibility(View.GONE);
            } else {
                bankOfJxLayout.setClickable(true);
                depositLayout.setVisibility(View.GONE);
                createBankAccLayout.setVisibility(View.VISIBLE);
            }
        } else {
            bankOfJxLayout.setVisibility(View.GONE);
        }
        // The voucher hint follows a fixed priority: a selected voucher shows its own amount
        // negated (a discountAmount of 10 is formatted from -10), otherwise the number of
        // available vouchers, otherwise a grey "none available" text.
        if (order.data.discountVouchers != null && !order.data.discountVouchers.isEmpty()) {
            hintChooseCoupon.setTextColor(getResColor(R.color.hint_red));
            hintChooseCoupon.setText(getString(R.string.wf_yuan, AmountFormatter.formatDecimal(2, -order.data.discountVouchers.get(0).discountAmount)));
        } else if (order.data.availableVoucherCount > 0) {
            hintChooseCoupon.setTextColor(getResColor(R.color.hint_red));
            hintChooseCoupon.setText(getString(R.string.wf_available_coupon, order.data.availableVoucherCount));
        } else {
            hintChooseCoupon.setTextColor(getResColor(R.color.dark_hint_color_gray_9b));
            hintChooseCoupon.setText(getString(R.string.no_available_coupon));
        }
        // use records whether a coupon requiring a code is applied. The first loop takes the first
        // such coupon, locks the input showing its amount and relabels btnUse to cancel. The
        // second loop takes the first automatic coupon only for its name; its value comes from
        // order.data.automaticDiscountAmount, not from the coupon.
        boolean use = false;
        if (order.data.discountCoupons != null && !order.data.discountCoupons.isEmpty()) {
            for (CheckOrderModel.DiscountCoupon dc : order.data.discountCoupons) {
                if (dc == null) continue;
                if (dc.requiresCouponCode) {
                    use = true;
                    discountCodeInput.setText(AmountFormatter.format("-¥" + AmountFormatter.formatDecimal(2, dc.discountAmount)));
                    discountCodeInput.setEnabled(false);
                    discountCodeInput.setTextColor(getResColor(R.color.hint_red));
                    btnUse.setText(getString(R.string.not_use));
                    break;
                }
            }
            for (CheckOrderModel.DiscountCoupon dc : order.data.discountCoupons) {
                if (dc == null) continue;
                if (!dc.requiresCouponCode) {
                    autoDiscountName.setText(StringUtils.emptyIfBlank(dc.name));
                    autoDiscountValue.setText(getString(R.string.wf_yuan, AmountFormatter.formatDecimal(2, -order.data.automaticDiscountAmount)));
                    break;
                }
            }
        }
        // When no code coupon is applied, the input is reset to an empty, editable field and
        // btnUse back to "use". Through the watcher this also disables btnUse until something is
        // typed.
        if (!use) {
            discountCodeInput.setEnabled(true);
            discountCodeInput.setText("");
            discountCodeInput.setTextColor(getResColor(R.color.primary_text_color_gray_4a));
            btnUse.setText(getString(R.string.use));
        }
        // Runs last so it sees the final visibility of bankOfJxLayout.
        updatePayButton();
    }

    @Override
    public void onLoadError() {
        // A failed load leaves the screen by broadcasting a switch to home.
        IntentHelper.broadcastSwitchHome();
    }

    private void updatePayButton() {
        // isShown is true only when the row and all its ancestors are visible and attached, so
        // hiding the row at any level blocks payment.
        btnPay.setEnabled(checkProtocol.isChecked() && bankOfJxLayout.isShown());
    }
}
