/*
 * Shows the order confirmation screen for buying a transfer share and forwards each user action to
 * a TransferCheckOrderPresenter. onCreate binds views and wires listeners before it creates
 * CheckOrderPresenter, and every onResume hands control to that presenter. The presenter calls
 * back either showOrder with a CheckOrderModel or onLoadError, which closes the screen. showOrder
 * rebuilds the dependent views from the model, the presenter's cart item and the presenter's
 * payment method, then recomputes whether paying is allowed. The discount button's label also
 * holds state: its text decides whether a click applies or cancels a discount code.
 */
package com.fendabex.android.invest.ui.transfer.check_order;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.AppCompatTextView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;

import com.umeng.analytics.MobclickAgent;
import com.fendabex.android.invest.R;
import com.fendabex.android.invest.model.CheckOrderModel;
import com.fendabex.android.invest.ui.common.base.activity.BaseActivity;
import com.fendabex.android.invest.ui.common.listener.SimpleTextWatcher;
import com.fendabex.android.invest.ui.mine.activity.CreateJXAccActivity;
import com.fendabex.android.invest.util.AmountFormatter;
import com.fendabex.android.invest.util.HtmlUtils;
import com.fendabex.android.invest.util.StringUtils;

public class TransferCheckOrderActivity extends BaseActivity implements View.OnClickListener, TransferCheckOrderContract.TransferCheckOrderView {

  private AppCompatTextView projectNameView;
  private AppCompatTextView publisherNameView;
  private AppCompatTextView descriptionView;
  private AppCompatTextView tag1View;
  private AppCompatTextView tag2View;
  private AppCompatTextView tag3View;
  private AppCompatTextView tag4View;
  private AppCompatTextView lastTimeView;
  private AppCompatTextView incomePerYearView;
  private AppCompatTextView costsView;
  private AppCompatTextView lastRepayCountView;
  private AppCompatTextView preferRepayView;
  private AppCompatTextView copiesView;
  private AppCompatTextView expectedReturnView;
  /**
   * Its label is either R.string.use or R.string.not_use; onClick and showOrder treat that text as
   * the applied or not-applied state.
   */
  private AppCompatTextView useButton;
  private AppCompatTextView jxBalanceView;
  private AppCompatTextView actualPayView;
  private AppCompatTextView payButton;
  private AppCompatTextView chooseCouponHintView;
  private AppCompatTextView checkProtocolButton;
  private AppCompatTextView autoDiscountNameView;
  private AppCompatTextView autoDiscountValueView;
  private FrameLayout chooseCouponButton;
  private CheckBox protocolCheckBox;
  private AppCompatEditText discountCodeInput;
  private View depositLayout;
  private View createBankAccLayout;
  private View depositButton;
  private View jxBankLayout;
  private View autoDiscountLayout;
  private View discountLayout;
  /**
   * Assigned in onCreate after initViews; onResume and all click handling depend on it being set.
   */
  private TransferCheckOrderContract.TransferCheckOrderPresenter presenter;

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    initViews();
    // initViews never touches the presenter, so creating it afterwards is enough; onResume runs
    // after onCreate and can rely on it.
    presenter = new CheckOrderPresenter(this);
  }

  @Override
  protected void onResume() {
    super.onResume();
    // Delegated on every resume, including returns from screens started here, such as
    // CreateJXAccActivity.
    presenter.onResume(this);
  }

  private void initViews() {

    showBackNavigation();
    setCenterTitle(getString(R.string.check_order));
    setRootBackgroundColor(ContextCompat.getColor(this, R.color.root_bg_gray_f8));
    setFocusableOnTouch(true);

    projectNameView = (AppCompatTextView) findViewById(R.id.prj_name);
    publisherNameView = (AppCompatTextView) findViewById(R.id.publisher_name);
    descriptionView = (AppCompatTextView) findViewById(R.id.description);
    tag1View = (AppCompatTextView) findViewById(R.id.tag_1);
    tag2View = (AppCompatTextView) findViewById(R.id.tag_2);
    tag3View = (AppCompatTextView) findViewById(R.id.tag_3);
    tag4View = (AppCompatTextView) findViewById(R.id.tag_4);
    lastTimeView = (AppCompatTextView) findViewById(R.id.last_time);
    incomePerYearView = (AppCompatTextView) findViewById(R.id.transfer_income_per_year);
    costsView = (AppCompatTextView) findViewById(R.id.transfer_per_costs);
    lastRepayCountView = (AppCompatTextView) findViewById(R.id.last_repay_count);
    preferRepayView = (AppCompatTextView) findViewById(R.id.prefer_repay);
    copiesView = (AppCompatTextView) findViewById(R.id.num_of_copies);
    expectedReturnView = (AppCompatTextView) findViewById(R.id.expected_return);
    //coupon
    discountCodeInput = (AppCompatEditText) findViewById(R.id.discount_code_input);
    useButton = (AppCompatTextView) findViewById(R.id.btn_use);
    chooseCouponHintView = (AppCompatTextView) findViewById(R.id.hint_choose_coupon);
    chooseCouponButton = (FrameLayout) findViewById(R.id.btn_choose_coupon);
    //JX bank balance
    jxBalanceView = (AppCompatTextView) findViewById(R.id.balance_bank_of_jx);
    jxBankLayout = findViewById(R.id.bank_of_jx_layout);

    actualPayView = (AppCompatTextView) findViewById(R.id.actual_pay);
    payButton = (AppCompatTextView) findViewById(R.id.btn_pay);

    //discount layout
    discountLayout = findViewById(R.id.discount_layout);

    //protocol
    protocolCheckBox = (CheckBox) findViewById(R.id.check_protocol);
    checkProtocolButton = (AppCompatTextView) findViewById(R.id.btn_check_protocol);

    depositButton = findViewById(R.id.btn_deposit);
    //auto discount
    autoDiscountNameView = (AppCompatTextView) findViewById(R.id.name_auto_discount_code);
    autoDiscountValueView = (AppCompatTextView) findViewById(R.id.auto_discount_value);
    autoDiscountLayout = findViewById(R.id.auto_discount_code_layout);

    createBankAccLayout = findViewById(R.id.create_bank_acc_layout);
    depositLayout = findViewById(R.id.deposit_layout);

    // The separator with id fadada is hidden on this screen in every case.
    View seperateLine = findViewById(R.id.fadada);
    seperateLine.setVisibility(View.GONE);

    depositButton.setOnClickListener(this);
    checkProtocolButton.setOnClickListener(this);
    payButton.setOnClickListener(this);
    useButton.setOnClickListener(this);
    chooseCouponButton.setOnClickListener(this);
    jxBankLayout.setOnClickListener(this);

    // The protocol link text comes from an HTML template filled with a fixed protocol title.
    checkProtocolButton.setText(HtmlUtils.fromHtml(getString(R.string.wfd_read_and_agree_protocol, "《认购权益转让协议》")));
    protocolCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
        updateSubmitState();
      }
    });

    // The listener is registered first, so this call already runs updateSubmitState. The pay
    // button also needs jxBankLayout to be shown, and showOrder decides that before it calls
    // updateSubmitState again.
    protocolCheckBox.setChecked(true);

    discountCodeInput.addTextChangedListener(new SimpleTextWatcher() {
      // The use button is enabled only for non-blank input. After a code is applied, the input
      // holds the discount text, so the button stays enabled for cancelling.
      @Override public void onTextChanged(CharSequence s, int start, int before, int count) {
        if (StringUtils.isNotBlank(s)) {
          useButton.setEnabled(true);
        } else {
          useButton.setEnabled(false);
        }
      }
    });
  }

  @Override
  public void onClick(View view) {
    switch (view.getId()) {
      case R.id.btn_deposit: //Deposit money
        presenter.startDeposit(this);
        break;
      case R.id.btn_check_protocol://认购协议
        presenter.openProtocol(this);
        break;
      case R.id.btn_choose_coupon://代金券
        presenter.chooseCoupon(this);
        break;
      case R.id.btn_use://使用优惠码
        // Compares the button label with R.string.use: that label applies the trimmed input code,
        // and any other label cancels the current discount.
        if (StringUtils.isEqual(useButton.getText().toString(), getString(R.string.use))) {
          presenter.applyDiscountCode(discountCodeInput.getText().toString().trim(), this);
        } else {
          presenter.cancelDiscount(this);
        }
        break;
      case R.id.btn_pay://立即支付
        if (presenter.checkPayable(this)) {
          MobclickAgent.onEvent(this, "TrackingConfirmOrderPay");
          // Balance payment is always requested, and the amount is the displayed actual-pay text,
          // currency formatting included.
          presenter.payOrder(this, true, actualPayView.getText().toString(), "Payments.JxbPay");
        }
        break;
      case R.id.bank_of_jx_layout:// JX bank account not created yet
        // This is reached only while the row is clickable, which showOrder allows only when no
        // bank member account has been created.
        startActivityWithTransition(TransitionType.SLIDE_SIDE, new Intent(this, CreateJXAccActivity.class));
        break;
      default:
        break;
    }
  }

  @Override
  public void showOrder(@NonNull CheckOrderModel checkOrderModel) {
    // Without a cart item, the method returns before touching any view, so the pay button keeps
    // its previous state.
    CheckOrderModel.ShoppingCartItem cartItem = presenter.getCartItem();
    if (cartItem == null) {
      return;
    }
    // Name and description fields are overwritten only with non-blank values; a blank value leaves
    // the earlier text in place.
    if (StringUtils.isNotBlank(checkOrderModel.data.projectName)) {
      projectNameView.setText(checkOrderModel.data.projectName);
    }
    if (StringUtils.isNotBlank(checkOrderModel.data.projectFinancierName)) {
      publisherNameView.setText(checkOrderModel.data.projectFinancierName);
    }
    if (StringUtils.isNotBlank(cartItem.productName)) {
      descriptionView.setText(cartItem.productName);
    }
    // Each of the four tags is hidden when its value is blank, so empty tags take no space.
    if (StringUtils.isNotBlank(checkOrderModel.data.projectType)) {
      tag1View.setVisibility(View.VISIBLE);
      tag1View.setText(checkOrderModel.data.projectType);
    } else {
      tag1View.setVisibility(View.GONE);
    }
    if (StringUtils.isNotBlank(cartItem.productInvestmentCycle)) {
      tag2View.setVisibility(View.VISIBLE);
      tag2View.setText(cartItem.productInvestmentCycle);
    } else {
      tag2View.setVisibility(View.GONE);
    }
    if (StringUtils.isNotBlank(cartItem.productDividendType)) {
      tag3View.setVisibility(View.VISIBLE);
      tag3View.setText(cartItem.productDividendType);
    } else {
      tag3View.setVisibility(View.GONE);
    }
    if (StringUtils.isNotBlank(cartItem.productRepaymentType)) {
      tag4View.setVisibility(View.VISIBLE);
      tag4View.setText(cartItem.productRepaymentType);
    } else {
      tag4View.setVisibility(View.GONE);
    }
    if (StringUtils.isNotBlank(cartItem.remainingDividendDateTimeStr)) {
      lastTimeView.setText(cartItem.remainingDividendDateTimeStr);
    }
    incomePerYearView.setText(AmountFormatter.formatWithTips(cartItem.expectedRateOfReturnStr, cartItem.projectIncomTypeTips));
    costsView.setText(AmountFormatter.format("¥" + AmountFormatter.formatDecimal(2, cartItem.unitPrice)));
    lastRepayCountView.setText(AmountFormatter.format(cartItem.remainingDividendTerms + "期"));
    preferRepayView.setText(AmountFormatter.formatWithTips(cartItem.expectedRepaymentAmountPerShareStr, cartItem.projectIncomTypeTips));
    copiesView.setText(AmountFormatter.format(cartItem.quantity + "份"));
    expectedReturnView.setText(AmountFormatter.format("¥" + AmountFormatter.formatDecimal(2, cartItem.originalSubTotal)));

    actualPayView.setText(AmountFormatter.format("¥" + AmountFormatter.formatDecimal(2, checkOrderModel.data.orderTotal)));
    // Disabled here and recomputed by updateSubmitState at the end of this method.
    payButton.setEnabled(false);

    if (checkOrderModel.data.discountCouponEnabled) {
      discountLayout.setVisibility(View.VISIBLE);
    } else {
      discountLayout.setVisibility(View.GONE);
    }

    if (checkOrderModel.data.discountVoucherEnabled) {
      chooseCouponButton.setVisibility(View.VISIBLE);
    } else {
      chooseCouponButton.setVisibility(View.GONE);
    }

    // The automatic-discount row appears only for a strictly positive amount; zero or negative
    // hides it.
    if (checkOrderModel.data.automaticDiscountAmount > 0) {
      autoDiscountLayout.setVisibility(View.VISIBLE);
    } else {
      autoDiscountLayout.setVisibility(View.GONE);
    }

    // Without a payment method, the bank row is GONE. isShown is then false, so updateSubmitState
    // keeps the pay button disabled.
    if (presenter.getPaymentMethod() != null) {
      jxBankLayout.setVisibility(View.VISIBLE);
      jxBalanceView.setText(getString(R.string.wf_balance, AmountFormatter.formatDecimal(2, presenter.getPaymentMethod().availableBalance)));

      // An existing member account shows the deposit option and makes the row inert; otherwise the
      // row offers account creation and a click opens CreateJXAccActivity.
      if (presenter.getPaymentMethod().isMemberCreated) {
        jxBankLayout.setClickable(false);
        depositLayout.setVisibility(View.VISIBLE);
        createBankAccLayout.setVisibility(View.GONE);
      } else {
        jxBankLayout.setClickable(true);
        depositLayout.setVisibility(View.GONE);
        createBankAccLayout.setVisibility(View.VISIBLE);
      }
    } else {
      jxBankLayout.setVisibility(View.GONE);
    }

    // Only the first voucher's description is shown, wrapped in full-width parentheses after the
    // "used" label and coloured red; otherwise the hint asks the user to choose a coupon.
    if (checkOrderModel.data.discountVouchers != null
        && !checkOrderModel.data.discountVouchers.isEmpty()
        && StringUtils.isNotBlank(checkOrderModel.data.discountVouchers.get(0).description)) {
      chooseCouponHintView.setText(getString(R.string.used)
          + "（"
          + checkOrderModel.data.discountVouchers.get(0).description
          + "）");

      chooseCouponHintView.setTextColor(getResColor(R.color.red_alert));
    } else {
      chooseCouponHintView.setText(getString(R.string.please_choose_coupon));
      chooseCouponHintView.setTextColor(getResColor(R.color.primary_text_color_gray_4a));
    }

    // The first loop takes the first non-null coupon that needs a code. It locks the input to show
    // that coupon's amount as a negative value and flips the button to "not use". The second loop
    // takes the first non-null coupon without a code to name the automatic-discount row.
    if (checkOrderModel.data.discountCoupons != null && !checkOrderModel.data.discountCoupons.isEmpty()) {
      boolean hasSet = false;
      for (CheckOrderModel.DiscountCoupon discountCoupon : checkOrderModel.data.discountCoupons) {
        if (discountCoupon != null && discountCoupon.requiresCouponCode) {
          discountCodeInput.setText(AmountFormatter.format("-¥" + AmountFormatter.formatDecimal(2, discountCoupon.discountAmount)));
          discountCodeInput.setEnabled(false);
          discountCodeInput.setTextColor(getResColor(R.color.red_alert));
          useButton.setText(getString(R.string.not_use));
          hasSet = true;
          break;
        }
      }
      // No code-based coupon was found, so the input is reset to an empty, editable field and the
      // button to "use".
      if (!hasSet) {
        discountCodeInput.setEnabled(true);
        discountCodeInput.setText("");
        discountCodeInput.setTextColor(getResColor(R.color.primary_text_color_gray_4a));
        useButton.setText(getString(R.string.use));
      }
      for (CheckOrderModel.DiscountCoupon discountCoupon : checkOrderModel.data.discountCoupons) {
        if (discountCoupon != null && !discountCoupon.requiresCouponCode) {
          autoDiscountNameView.setText(StringUtils.emptyIfBlank(discountCoupon.name));
          // automaticDiscountAmount is negated, so the row shows the discount as a deduction.
          autoDiscountValueView.setText(getString(R.string.wf_yuan, AmountFormatter.formatDecimal(2, -checkOrderModel.data.automaticDiscountAmount)));
          break;
        }
      }
    } else {
      // Same reset as when no code-based coupon is present, for a null or empty coupon list.
      discountCodeInput.setEnabled(true);
      discountCodeInput.setText("");
      discountCodeInput.setTextColor(getResColor(R.color.primary_text_color_gray_4a));
      useButton.setText(getString(R.string.use));
    }
    updateSubmitState();
  }

  @Override
  public void onLoadError() {
    // A failed load closes the screen instead of leaving stale views.
    finish();
  }

  private void updateSubmitState() {
    // Both conditions must hold. For example, a checked protocol box with no payment method (bank
    // row GONE) still gives false.
    payButton.setEnabled(protocolCheckBox.isChecked() && jxBankLayout.isShown());
  }

  @Override protected int getLayoutId() {
    return R.layout.check_order_layout;
  }
}
