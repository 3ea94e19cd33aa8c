/*
 * Shows the user's bank depository account from a UserInfoModel.Data passed in the intent. It
 * offers unbinding the card, changing the reserved phone and changing the pay password. onCreate
 * finishes with a toast if the data is missing; otherwise onLoadError finds the views and bindData
 * fills them from the first payment account. The unbind button shows a notice when a balance
 * remains, or else a confirm dialog whose positive button calls deleteBankCardPage and shows the
 * returned HTML. The phone and password buttons get listeners only when the data's flags allow
 * them.
 */
package com.fendabex.android.invest.ui.mine.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatTextView;
import android.view.View;

import com.facebook.drawee.view.SimpleDraweeView;
import com.fendabex.android.invest.R;
import com.fendabex.android.invest.model.SimpleModel;
import com.fendabex.android.invest.model.UserInfoModel;
import com.fendabex.android.invest.api.JxbPayApis;
import com.fendabex.android.invest.network.rx.callback.SuccessCallback;
import com.fendabex.android.invest.ui.common.activity.PaymentResetPasswdActivity;
import com.fendabex.android.invest.ui.common.base.activity.BaseActivity;
import com.fendabex.android.invest.ui.common.dialog.AlertDialogs;
import com.fendabex.android.invest.ui.common.util.ImageLoader;
import com.fendabex.android.invest.ui.common.util.IntentHelper;
import com.fendabex.android.invest.ui.mine.certify_phone.PhoneCertifyActivity;
import com.fendabex.android.invest.ui.web.CommonShowWebActivity;
import com.fendabex.android.invest.util.DensityUtils;
import com.fendabex.android.invest.util.StringUtils;
import com.fendabex.android.invest.util.ToastUtils;

public class BankDepositoryDetActivity extends BaseActivity implements View.OnClickListener{

    private SimpleDraweeView bankLogo;
    private AppCompatTextView bankInfo;
    private AppCompatTextView realName;
    private AppCompatTextView limitExplanation;
    private AppCompatTextView unbindButton;
    private AppCompatTextView bankCardNum;
    private AppCompatTextView phoneNum;
    /**
     * Read from the intent in onCreate and non-null for the rest of the activity once that check
     * passes.
     */
    private UserInfoModel.Data userData;
    /**
     * Set by bindData to the first payment account. It stays null when the list is missing or
     * empty, which the change-phone branch checks.
     */
    private UserInfoModel.PaymentAccount paymentAccount;
    private View changePayPasswordButton;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The assignment inside the condition both reads the extra and rejects a missing or null
        // one in a single test.
        if(getIntent() == null || (userData = (UserInfoModel.Data) getIntent().getSerializableExtra(IntentHelper.getDataIdName())) == null){
            ToastUtils.showShort(getString(R.string.load_error));
          this.finish();
            return;
        }
        onLoadError();
    }

    private void onLoadError() {
        showBackNavigation();
        setCenterTitle(getString(R.string.bank_depository));
        setRootBackgroundColor(getResColor(R.color.root_bg_gray_f8));
        bankLogo = findViewById(R.id.ic_bank);
        bankInfo = findViewById(R.id.bank_info);
        realName = findViewById(R.id.real_name);
        limitExplanation = findViewById(R.id.limit_explanation);
        unbindButton = findViewById(R.id.btn_unbind);
        bankCardNum = findViewById(R.id.bank_card_num);
        phoneNum = findViewById(R.id.phone_num);
        changePayPasswordButton = findViewById(R.id.btn_change_pay_password);
        // Only the unbind button is wired here unconditionally; the phone and password buttons are
        // wired in bindData depending on flags.
        unbindButton.setOnClickListener(this);
        bindData(userData);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.btn_unbind:
                if(paymentAccount == null){
                    break;
                }
                // Any positive current balance, for example 0.01, shows an information dialog with
                // a single confirm button instead of the unbind confirmation.
                if(userData.paymentAccounts.get(0).currentBalance > 0){
                    AlertDialogs.showMessageDialog(this,
                            getString(R.string.hint),
                            getString(R.string.bank_tips),
                            getString(R.string.confirm),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    dialogInterface.dismiss();
                                }
                            });
                }else{
                    AlertDialogs.showCustomButtonDialog(this,
                            getString(R.string.bank_tips),
                            "狠心解绑",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    // The unbind request sends the full bankCardNumber of the
                                    // first payment account.
                                    JxbPayApis.getJxbPayService().deleteBankCardPage(userData.paymentAccounts.get(0).bankCardNumber).subscribe(BankDepositoryDetActivity.this, new SuccessCallback<SimpleModel>() {
                                        @Override
                                        public void onSuccess(SimpleModel simpleModel) {
                                            // A null response or null data counts as failure and
                                            // only shows a toast. Otherwise the returned postHtml
                                            // opens in CommonShowWebActivity with content_type 2,
                                            // the same way CertificationNameActivity shows its
                                            // agreement.
                                            if(simpleModel == null  || simpleModel.data == null){
                                                ToastUtils.showShort("解绑失败");
                                                return;
                                            }
                                            Intent intent = new Intent(BankDepositoryDetActivity.this, CommonShowWebActivity.class);
                                            intent.putExtra("content_type", 2);
                                            intent.putExtra("content", simpleModel.data.postHtml);
                                            startActivityWithTransition(TransitionType.SLIDE_SIDE, intent);
                                        }
                                    });
                                }
                            },
                            "再看看",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    dialogInterface.dismiss();
                                }
                            });
                }
                break;
            case R.id.btn_change_phone:
                // paymentAccount is null when bindData returned early. The intent carries
                // bankRealMobile, while the screen itself shows bankMobile.
                if(paymentAccount != null) {
                    Intent intent = new Intent(this, PhoneCertifyActivity.class);
                    intent.putExtra(IntentHelper.getDataIdName(), paymentAccount.bankRealMobile);
                    startActivityWithTransition(TransitionType.SLIDE_SIDE, intent);
                }
                break;
            case R.id.btn_change_pay_password:
                Intent intent = new Intent(this, PaymentResetPasswdActivity.class);
                intent.putExtra("is_update_pay_password",true);
                startActivity(intent);
                break;
        }
    }

    private void bindData(UserInfoModel.Data data) {
        // Returns before touching any view when there is no first payment account, leaving the
        // layout's own contents and paymentAccount null.
        if(data == null
                || data.paymentAccounts == null || data.paymentAccounts.isEmpty()
                || data.paymentAccounts.get(0) == null){
            return;
        }
        // The password button is only made visible and clickable when the flag is set. It is never
        // hidden here, so without the flag its visibility comes from the layout.
        if(data.isAllowUpdatePayPassword){
            changePayPasswordButton.setVisibility(View.VISIBLE);
            changePayPasswordButton.setOnClickListener(this);
        }
        paymentAccount = data.paymentAccounts.get(0);
        ImageLoader.load(this.bankLogo, paymentAccount.bankLogoUrl);
        // Only the last four digits of the card number are shown, e.g. "6222000011112345" gives
        // "2345". A number of four or fewer characters gives an empty string.
        this.bankInfo.setText(getString(R.string.wf_bank_info,
                StringUtils.emptyIfBlank(paymentAccount.bankName),
                paymentAccount.bankCardNumber.length() > 4 ? paymentAccount.bankCardNumber.substring(paymentAccount.bankCardNumber.length() - 4, paymentAccount.bankCardNumber.length()) : ""));

        this.realName.setText(StringUtils.emptyIfBlank(data.userName));
        this.limitExplanation.setText(StringUtils.emptyIfBlank(paymentAccount.depositTips));
        this.bankCardNum.setText(StringUtils.emptyIfBlank(paymentAccount.payeeAccount));
        if(data.isAllowModifyJxbPayMobile){
            this.findViewById(R.id.btn_change_phone).setOnClickListener(this);
            // When phone change is allowed, a right-hand arrow is added beside the number with a 4
            // dp gap. setBounds with the drawable's minimum size is required because
            // setCompoundDrawables draws nothing without bounds.
            Drawable drawable = getResources().getDrawable(R.drawable.ic_arrow_next);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            this.phoneNum.setCompoundDrawablePadding(DensityUtils.dp2px(4.0F));
            this.phoneNum.setCompoundDrawables(null, null, drawable, null);
        }
        this.phoneNum.setText(StringUtils.emptyIfBlank(paymentAccount.bankMobile));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.depository_det_layout;
    }
}
