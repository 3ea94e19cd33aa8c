/*
 * Lets the user type the branch bank of the withdrawal card by hand when the branch search finds
 * nothing. SearchBankActivity opens it with empty fields; JXBankWithdrawActivity reopens it with
 * the "bankName" and "bankNo" it last received. Confirming returns both values to the withdrawal
 * screen, which takes them in onNewIntent; CLEAR_TOP also closes the search screen in between.
 */
package com.fendabex.android.invest.ui.mine.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatEditText;

import com.fendabex.android.invest.R;
import com.fendabex.android.invest.ui.common.base.activity.BaseActivity;
import com.fendabex.android.invest.util.StringUtils;
import com.fendabex.android.invest.util.ToastUtils;

/**
 * 手动填写提现开户行
 */
public class QueryBankActivity extends BaseActivity {

    private AppCompatEditText bankNameInput;
    private AppCompatEditText bankNoInput;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_query_bank;
    }

    @Override
    protected void onPostCreate(@Nullable Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        showBackNavigation();
        setCenterTitle(getString(R.string.query_bank_title));
        setFocusableOnTouch(true);
        bankNameInput = findViewById(R.id.bank_name);
        bankNoInput = findViewById(R.id.bank_no);
        // Extras are absent when opened from the search screen; setText(null) leaves the field empty.
        bankNameInput.setText(getIntent().getStringExtra("bankName"));
        bankNoInput.setText(getIntent().getStringExtra("bankNo"));

        findViewById(R.id.confirm).setOnClickListener(v -> {
            String bankName = bankNameInput.getText().toString().trim();
            String bankNo = bankNoInput.getText().toString().trim();
            if (StringUtils.isBlank(bankName)) {
                ToastUtils.showShort(getString(R.string.query_bank_name_hint));
                return;
            }
            if (StringUtils.isBlank(bankNo)) {
                ToastUtils.showShort(getString(R.string.query_bank_no_hint));
                return;
            }
            Intent intent = new Intent(this, JXBankWithdrawActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intent.putExtra("bankName", bankName);
            intent.putExtra("bankNo", bankNo);
            startActivity(intent);
            finish();
        });
    }
}
