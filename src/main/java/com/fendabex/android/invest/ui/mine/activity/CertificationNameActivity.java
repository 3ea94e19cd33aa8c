/*
 * Collects a real name and ID card number and submits them through CustomerApis.verifyIdentity.
 * Setup happens in onPostCreate, where the next button checks both fields are non-blank before
 * onLoadError sends them. On success the identity flag is saved and a CustomerStatusModel is
 * posted on RxBus. The user then goes to the assessment page, CreateJXAccActivity, or the
 * agreement HTML fetched in showAgreement, depending on the response and AppConfig.jxbPayComplianceEnabled.
 */
package com.fendabex.android.invest.ui.mine.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TextInputEditText;

import com.fendabex.android.invest.R;
import com.fendabex.android.invest.config.AppConfig;
import com.fendabex.android.invest.config.AppConstants;
import com.fendabex.android.invest.model.CustomerStatusModel;
import com.fendabex.android.invest.model.SimpleModel;
import com.fendabex.android.invest.api.CustomerApis;
import com.fendabex.android.invest.api.JxbPayApis;
import com.fendabex.android.invest.network.rx.callback.SuccessCallback;
import com.fendabex.android.invest.rxbus.RxBus;
import com.fendabex.android.invest.ui.common.base.activity.BaseActivity;
import com.fendabex.android.invest.ui.web.CommonShowWebActivity;
import com.fendabex.android.invest.ui.web.TBSWebViewActivity;
import com.fendabex.android.invest.app.ActivityStack;
import com.fendabex.android.invest.util.StringUtils;
import com.fendabex.android.invest.util.ToastUtils;
import com.fendabex.android.invest.util.UserPrefs;

public class CertificationNameActivity extends BaseActivity {

    private TextInputEditText realNameInput;
    private TextInputEditText idCardInput;

    @Override
    protected void onPostCreate(@Nullable Bundle savedInstanceState) {
        super.onPostCreate( savedInstanceState);
        showBackNavigation();
        setCenterTitle(getString(R.string.verified));
        realNameInput = findViewById(R.id.real_name);
        idCardInput = findViewById(R.id.id_card);
        // Each check returns after its toast, so only the first empty field is reported and
        // nothing is sent until both are filled.
        findViewById(R.id.next_btn).setOnClickListener(view -> {
            if (StringUtils.isBlank(realNameInput.getText().toString().trim())) {
                ToastUtils.showShort("淘气，告诉我们您的大名!");
                return;
            }
            if (StringUtils.isBlank(idCardInput.getText().toString().trim())) {
                ToastUtils.showShort("身份证号码呢？");
                return;
            }
            onLoadError();
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivityStack.instance.remove(this);
    }

    public void onLoadError() {
        // The values are trimmed again here, so the request carries the same text that passed the
        // blank checks.
        String realName = realNameInput.getText().toString().trim();
        String idCard = idCardInput.getText().toString().trim();
        CustomerApis.getCustomerService().verifyIdentity(idCard, realName).subscribe(this, true, new SuccessCallback<SimpleModel>() {

            @Override
            public void onSuccess(SimpleModel model) {
                UserPrefs.setIdentity(model.data.isIdentityVerified);
                ToastUtils.showShort("认证成功");
                // The posted CustomerStatusModel reaches RxBus subscribers, such as the one
                // MiFragment sets up when a token is stored, which refreshes its homepage.
                RxBus.getInstance().post(new CustomerStatusModel());
                // Assessment comes first: while isAssessmented is false the user goes to the
                // assessment URL, whatever AppConfig.jxbPayComplianceEnabled says.
                if (!model.data.isAssessmented) {
                    Intent intent  = new Intent(CertificationNameActivity.this, TBSWebViewActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("url", AppConstants.RISK_ASSESSMENT_URL);
                    intent.putExtras(bundle);
                    startActivity(intent);
                    finish();
                } else {
                    // With jxbEnabled false the account creation screen opens and this one
                    // finishes. With it true, the agreement HTML is fetched before anything else
                    // opens.
                    if(!AppConfig.jxbPayComplianceEnabled) {
                        startActivity(new Intent(CertificationNameActivity.this, CreateJXAccActivity.class));
                        finish();
                    } else {
                        showAgreement();
                    }
                }
            }
        });
    }

    private void showAgreement() {
        JxbPayApis.getJxbPayService().createMemberPage(AppConstants.JXB_OPEN_ACCOUNT_PAGE).subscribe(this, true, new SuccessCallback<SimpleModel>() {

            @Override
            public void onSuccess(SimpleModel simpleModel) {
                // The activity opens the agreement and finishes only when non-empty HTML comes
                // back; otherwise it stays open with no message.
                if (simpleModel != null && !StringUtils.isEmpty(simpleModel.data.postHtml)) {
                    Intent intent = new Intent(CertificationNameActivity.this,
                            CommonShowWebActivity.class);
                    intent.putExtra("content_type", 2);
                    intent.putExtra("content", simpleModel.data.postHtml);
                    CertificationNameActivity.this.startActivityWithTransition(
                            TransitionType.SLIDE_SIDE, intent);
                    finish();
                }
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_certification_name;
    }
}
