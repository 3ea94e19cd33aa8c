/*
 * Shows a payment authorization screen whose amount, deadline, tip text and disclosure come from
 * Intent extras keyed by the four static names. The confirm button follows the agreement check
 * box. A protocol link opens the disclosure in CommonShowWebActivity. Confirming sends amount and
 * deadline to requestPaymentAuth, and the returned HTML is shown in the same web activity before
 * this screen closes.
 */
package com.fendabex.android.invest.ui.mine.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatCheckBox;
import android.support.v7.widget.AppCompatTextView;

import com.fendabex.android.invest.R;
import com.fendabex.android.invest.api.JxbPayApis;
import com.fendabex.android.invest.config.AppConstants;
import com.fendabex.android.invest.network.rx.callback.SuccessCallback;
import com.fendabex.android.invest.util.HtmlUtils;
import com.fendabex.android.invest.util.StringUtils;
import com.fendabex.android.invest.model.SimpleModel;
import com.fendabex.android.invest.ui.common.base.activity.BaseActivity;
import com.fendabex.android.invest.ui.web.CommonShowWebActivity;

public class PayAuthorizationActivity extends BaseActivity {

    /**
     * Key names that callers use for the extras read in onPostCreate; amount and deadline must be
     * non-empty or the screen finishes right away.
     */
    public static String extraAuthAmount = "authAmount";
    public static String extraAuthDeadline = "authDeadline";
    public static String extraAuthTip = "authTip";
    public static String extraAuthUrl = "authUrl";
    @Override
    protected int getLayoutId() {
        return R.layout.activity_payment_authorization;
    }

    @Override
    protected void onPostCreate(@Nullable Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        showBackNavigation();
        setCenterTitle(getString(R.string.withdraw_confirm_authorization_title));

        final String amount = getIntent().getStringExtra(extraAuthAmount);
        final String deadline = getIntent().getStringExtra(extraAuthDeadline);
        String tip = getIntent().getStringExtra(extraAuthTip);
        final String disclosure = getIntent().getStringExtra(extraAuthUrl);

        // Amount and deadline are both sent to requestPaymentAuth, so the screen closes at once when
        // either is missing or empty; tip and disclosure may be null.
        if (StringUtils.isEmpty((CharSequence) amount) || StringUtils.isEmpty((CharSequence) deadline)){
           PayAuthorizationActivity.this.finish();
            return;
        }

        AppCompatCheckBox authorizationCheckBox = (AppCompatCheckBox) findViewById(R.id.tv_pay_protocol_check);
        AppCompatTextView confirmProtocolBtn = (AppCompatTextView) findViewById(R.id.tv_pay_protocol);
        AppCompatTextView confirmPaymentBtn = (AppCompatTextView) findViewById(R.id.tv_confirm_payment);
        AppCompatTextView authTips = (AppCompatTextView) findViewById(R.id.tips);
        // A null tip leaves the tip view empty.
        authTips.setText(tip);

        confirmProtocolBtn.setText(HtmlUtils.fromHtml(getString(R.string.paymentProtocol)));
        // Content type 1 goes with the disclosure extra, while the success path below sends type 2
        // with HTML from the server; both use the same "content" key.
        confirmProtocolBtn.setOnClickListener(v -> {
            Intent intent = new Intent(PayAuthorizationActivity.this, CommonShowWebActivity.class);
            intent.putExtra("content_type",1);
            intent.putExtra("content",disclosure);
            startActivity(intent);
        });


        // The confirm button is enabled only while the box is checked; its starting state comes
        // from the layout.
        authorizationCheckBox.setOnCheckedChangeListener((buttonView, isChecked) -> {
            confirmPaymentBtn.setEnabled(isChecked);
        });

        confirmPaymentBtn.setOnClickListener(v -> {
            // Amount and deadline are the captured extras already checked above; PAY_AUTH_PARAM is
            // a fixed constant sent as the third argument.
            JxbPayApis.getJxbPayService().requestPaymentAuth(amount,deadline, AppConstants.PAY_AUTH_PARAM).subscribe(this, true, new SuccessCallback<SimpleModel>() {
                @Override
                public void onSuccess(SimpleModel simpleModel) {
                    // A null model leaves this screen open with nothing shown; otherwise the
                    // returned postHtml is opened and this activity finishes, so back navigation
                    // skips it.
                    if (simpleModel != null) {
                        Intent intent = new Intent(PayAuthorizationActivity.this, CommonShowWebActivity.class);
                        intent.putExtra("content",simpleModel.data.postHtml);
                        intent.putExtra("content_type",2);
                        startActivity(intent);
                        PayAuthorizationActivity.this.finish();
                    }
                }
            });
        });

    }

}
