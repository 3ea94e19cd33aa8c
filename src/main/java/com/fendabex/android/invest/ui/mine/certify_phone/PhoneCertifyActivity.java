/*
 * Hosts the two-step phone change flow. It reads the current number from the launching intent,
 * builds both a step-1 and a step-2 PhoneCertifyFragment up front, and shows step 1 first. When
 * step 1's code check succeeds, the fragment casts its host to this class and calls onLoadError,
 * which slides step 2 in over step 1 in the same container. A blank number shows a load-error
 * toast and finishes the activity.
 */
package com.fendabex.android.invest.ui.mine.certify_phone;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentTransaction;

import com.fendabex.android.invest.R;
import com.fendabex.android.invest.ui.common.base.activity.BaseActivity;
import com.fendabex.android.invest.ui.common.util.IntentHelper;
import com.fendabex.android.invest.util.StringUtils;
import com.fendabex.android.invest.util.ToastUtils;

/**
 * Description: 更换手机号
 */

/**
 * Activity更换手机号界面
 */
public class PhoneCertifyActivity extends BaseActivity {
    /**
     * Current number from the intent; both fragments receive it, so step 2 can reject a new number
     * equal to it and step 1 can mask and send to it.
     */
    private String phone;
    private PhoneCertifyFragment oldPhoneFragment;
    private PhoneCertifyFragment newPhoneFragment;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_activity_layout;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getIntent() != null) {
            phone = getIntent().getStringExtra(IntentHelper.getDataIdName());
        }
        if (StringUtils.isBlank(phone)) {
            showLoadErrorAndExit();
            return;
        }
        initFragments(savedInstanceState);
    }

    /**
     * fragment的初始化，1为原手机号验证，2为新手机号
     */
    private void initFragments(@Nullable Bundle savedInstanceState) {
        showBackNavigation();
        setCenterTitle(getString(R.string.phone_certify));
        oldPhoneFragment = PhoneCertifyFragment.newInstance(1, phone);
        newPhoneFragment = PhoneCertifyFragment.newInstance(2, phone);
        // Only step 1 is attached here; newPhoneFragment stays unattached until onLoadError
        // replaces step 1 with it.
        if (savedInstanceState == null)
            getSupportFragmentManager().beginTransaction().add(R.id.fragment_layout, oldPhoneFragment).commit();

    }

    /**
     * 第一步验证成功后显示第二步
     */
    public void onLoadError() {
        setCenterTitle(getString(R.string.change_phone));
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        // The slide-in-right / slide-out-left animations must be set before replace for the
        // transaction to use them.
        fragmentTransaction.setCustomAnimations(R.anim.slide_right_in, R.anim.slide_left_out);
        fragmentTransaction.replace(R.id.fragment_layout, newPhoneFragment);
        fragmentTransaction.commit();
    }

    /**
     * 加載失敗退出
     */
    private void showLoadErrorAndExit() {
        ToastUtils.showShort(getString(R.string.load_error));
        finish();
    }
}
