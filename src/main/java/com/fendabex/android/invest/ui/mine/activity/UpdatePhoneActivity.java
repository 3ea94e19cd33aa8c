/*
 * Hosts a phone-number change flow as fragments swapped in one container. It starts with
 * VerificationPhoneFragment, which is given the old and encrypted phone numbers from the intent.
 * Public methods let other code set the title, move on to setting a new phone or resetting a
 * password, or close the screen on a load error. Later steps go on the back stack, and both the
 * toolbar arrow and the system back key go through handleBack.
 */
package com.fendabex.android.invest.ui.mine.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;

import com.fendabex.android.invest.R;
import com.fendabex.android.invest.ui.common.base.activity.BaseActivity;
import com.fendabex.android.invest.ui.mine.fragment.ResetPasswordFragment;
import com.fendabex.android.invest.ui.mine.fragment.SetNewPhoneFragment;
import com.fendabex.android.invest.ui.mine.fragment.VerificationPhoneFragment;
import com.fendabex.android.invest.app.ActivityStack;

public class UpdatePhoneActivity extends BaseActivity {

    /**
     * Intent keys read in onCreate; if a caller omits an extra, getStringExtra yields null and
     * that null reaches the first fragment.
     */
    public static String PHONE_EXTRA = "phone";
    public static String PHONE_ENCRYPT_EXTRA = "phone_encrypt";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String oldPhone = getIntent().getStringExtra(PHONE_EXTRA);
        String encryptOldPhone = getIntent().getStringExtra(PHONE_ENCRYPT_EXTRA);

        Bundle bundle = new Bundle();
        bundle.putString(VerificationPhoneFragment.oldPhoneKey, oldPhone);
        bundle.putString(VerificationPhoneFragment.encryptedOldPhoneKey, encryptOldPhone);
        VerificationPhoneFragment fragment = VerificationPhoneFragment.newInstance(bundle);
        // The first step is added without addToBackStack and is tagged with its simple class name,
        // so handleBack can find it later.
        if (savedInstanceState == null)
            getSupportFragmentManager().beginTransaction().add(R.id.fragment_layout, fragment, fragment.getClass().getSimpleName()).commit();

        setLeftImageButton(R.drawable.ic_arrow_back_gray_66_24dp, view -> handleBack());
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_activity_layout;
    }

    public void setPageTitle(String title) {
        setCenterTitle(title);
    }

    @Override
    public void onBackPressed() {
        handleBack();
    }

    // Leaves the activity from the first step, otherwise goes back one step
    private void handleBack(){
        Fragment verificationFragment = getSupportFragmentManager().findFragmentByTag(VerificationPhoneFragment.class.getSimpleName());
        // A missing, detached or hidden first step means a later step is showing, so back pops the
        // transaction that replaceFragment recorded and returns to the previous step.
        if (verificationFragment == null || (!verificationFragment.isAdded() || !verificationFragment.isVisible()))
            getSupportFragmentManager().popBackStack();
        else finish();
    }

    public void onLoadError() {
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes this activity from ActivityStack when it is destroyed.
        ActivityStack.instance.remove(this);
    }

    public void showSetNewPhoneFragment() {
        replaceFragment(SetNewPhoneFragment.newInstance());
    }

    public void showResetPasswordFragment(String phoneNumber) {
        Bundle bundle = new Bundle();
        // The reset step receives the number under the plain "phone" key.
        bundle.putString("phone", phoneNumber);
        replaceFragment(ResetPasswordFragment.Companion.newInstance(bundle));
    }

    private void replaceFragment(Fragment fragment) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // Slides in from the right and out to the left; no pop animations are given, so stepping
        // back has none.
        transaction.setCustomAnimations(R.anim.slide_right_in, R.anim.slide_left_out);
        transaction.replace(R.id.fragment_layout, fragment, fragment.getClass().getSimpleName());
        // Each replace is recorded on the back stack, which handleBack relies on to step back
        // through the flow.
        transaction.addToBackStack(null);
        transaction.commit();
    }
}
