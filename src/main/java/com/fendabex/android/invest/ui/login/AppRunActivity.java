/*
 * Hosts the phone-entry, password, login, register and bind-phone pages as fragments in one
 * container, R.id.fragment_layout. onPostCreate sets up the toolbar and, only on a fresh start,
 * adds the phone-entry page as the root. The fragments then call the public show methods to move
 * forward. Each of those replaces the container content and pushes a back-stack entry named after
 * the fragment's class. The toolbar back arrow and the system back key share one handler: it
 * closes the activity when the phone-entry page is showing and otherwise pops one page.
 */
package com.fendabex.android.invest.ui.login;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.fendabex.android.invest.R;
import com.fendabex.android.invest.event.IndexEvent;
import com.fendabex.android.invest.app.ActivityStack;
import com.fendabex.android.invest.ui.common.base.activity.BaseActivity;
import com.fendabex.android.invest.rxbus.RxBus;

/**
 * Description: 登录、注册等页面的宿主Activity
 */
public class AppRunActivity extends BaseActivity {
    @Override protected int getLayoutId() {
        return R.layout.fragment_activity_layout;
    }

    @Override protected void onPostCreate(@Nullable Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        setFocusableOnTouch(true);
        setRootBackgroundColor(getResColor(R.color.white));
        setLeftImageButton(R.drawable.ic_arrow_back_gray_66_24dp, view -> onLoadError());

        // Created before the restore check, so when state is restored this instance is never added
        // and is dropped.
        InputPhoneFragment initFragment = InputPhoneFragment.newInstance();
        setTransitionType(TransitionType.SLIDE_SIDE);
        if (savedInstanceState != null) {
            // The fragment manager restores the saved pages itself.
            return;
        }

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // Added without a back-stack entry, so popping can never remove the root page; its
        // class-name tag is what onLoadError looks up.
        transaction.add(R.id.fragment_layout, initFragment, initFragment.getClass().getSimpleName());
        transaction.commit();
    }

    /**
     * 设置页面标题
     */
    public void setToolbarTitle(String title) {
        setCenterTitle(title);
    }

    /**
     * 为当前获得焦点的输入框弹出输入法
     */
    public void showSoftKeyboard() {
        View focused = getCurrentFocus();
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        if (focused != null && inputMethodManager != null) {
            inputMethodManager.showSoftInput(focused, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    /**
     * 显示密码页
     */
    public void showPasswordFragment(Bundle passwordBundle) {
        replaceFragment(PasswordFragment.Companion.newInstance(passwordBundle));
    }

    /**
     * 显示登录页
     */
    public void showLoginFragment(Bundle loginBundle) {
        replaceFragment(LoginFragment.newInstance(loginBundle));
    }

    /**
     * 显示注册页
     */
    public void showRegisterFragment(Bundle registerBundle) {
        replaceFragment(RegisterFragment.newInstance(registerBundle));
    }

    /**
     * 显示绑定手机页
     */
    public void showBindPhoneFragment(Bundle bindPhoneBundle) {
        replaceFragment(BindPhoneFragment.newInstance(bindPhoneBundle));
    }

    private void replaceFragment(Fragment fragment) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.setCustomAnimations(R.anim.slide_right_in, R.anim.slide_left_out);
        transaction.replace(R.id.fragment_layout, fragment, fragment.getClass().getSimpleName());
        // The back-stack name matches the tag, so every page shown through the show methods can be
        // popped one at a time by onLoadError.
        transaction.addToBackStack(fragment.getClass().getSimpleName());
        // commitAllowingStateLoss lets the switch go through even when it is called after the
        // activity saved its state, such as from a network callback, though that change may then
        // not be restored.
        transaction.commitAllowingStateLoss();
    }

    // 当前为手机号输入页时关闭页面，否则返回上一页
    private void onLoadError() {
        Fragment inputPhoneFragment = getSupportFragmentManager().findFragmentByTag(InputPhoneFragment.class.getSimpleName());

        // Both checks are needed because the root fragment can still be found by its tag while it
        // sits behind a replaced page and is not added or not visible; in that case the branch
        // pops instead of finishing.
        if (inputPhoneFragment != null && inputPhoneFragment.isAdded() && inputPhoneFragment.isVisible()) {
            RxBus.getInstance().post(new IndexEvent(150));
            finish();
        } else {
            getSupportFragmentManager().popBackStack();
        }
    }

    @Override protected void onDestroy() {
        super.onDestroy();

        // Keeps the shared ActivityStack from holding on to this destroyed activity.
        ActivityStack.instance.remove(this);
    }

    @Override
    public void onBackPressed() {
        // Replaces the system back behaviour so that leaving from the phone-entry page always
        // posts the IndexEvent before finishing.
        onLoadError();
    }
}
