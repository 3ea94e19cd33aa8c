/*
 * Hosts one of several screens in a single container. The integer extra "page_name" picks a title
 * and a fragment, and that fragment is added to R.id.fragment_layout, tagged with its class's
 * simple name.
 */
package com.fendabex.android.invest.ui.common.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;

import com.fendabex.android.invest.R;
import com.fendabex.android.invest.ui.common.base.activity.BaseActivity;
import com.fendabex.android.invest.ui.common.util.IntentHelper;
import com.fendabex.android.invest.ui.common.fragment.GestureOptionFragment;
import com.fendabex.android.invest.ui.manager.MoreOrdersFragment;
import com.fendabex.android.invest.ui.manager.RepaymentListNewFragment;
import com.fendabex.android.invest.ui.mine.fragment.BalanceRecordFragment;
import com.fendabex.android.invest.ui.mine.fragment.BindBankCardFragment;
import com.fendabex.android.invest.ui.mine.fragment.FixedAssetsListFragment;
import com.fendabex.android.invest.ui.mine.fragment.FloatAmountFragment;

public class CommonFragmentActivity extends BaseActivity {

    @Override
    protected void onPostCreate(@Nullable Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        showBackNavigation();
        // Any value not listed below, including the default 0, matches no case. The title is then
        // left unset and the container stays empty.
        int type = getIntent().getIntExtra("page_name", 0);
        switch (type) {
            case 100:
                setCenterTitle(getString(R.string.balance_record));
                addFragment(BalanceRecordFragment.newInstance());
                break;
            case 200:
                setCenterTitle(getString(R.string.add_bank_car));
                addFragment(BindBankCardFragment.newInstance());
                break;
            case 300:
                setCenterTitle(getString(R.string.repayment_list));
                addFragment(RepaymentListNewFragment.newInstance());
                break;
            case 400:
                setCenterTitle(getString(R.string.project_order));
                // The order screen also receives an int extra stored under
                // IntentHelper.getKeyIdName(), which defaults to 0 when absent.
                addFragment(MoreOrdersFragment.newInstance(getIntent().getIntExtra(IntentHelper.getKeyIdName(), 0)));
                break;
            case 500:
                setCenterTitle(getString(R.string.unpaid_amount));
                addFragment(FloatAmountFragment.newInstance());
                break;
            case 600:
                setCenterTitle(getString(R.string.gesture_set));
                // Unlike the other screens, this fragment is built through a static factory field
                // rather than a static newInstance method.
                addFragment(GestureOptionFragment.Factory.newInstance());
                break;
            case 700:
                setCenterTitle(getString(R.string.fixed_assets));
                addFragment(FixedAssetsListFragment.newInstance());
                break;
        }
    }


    /**
     * Uses add rather than replace, so whatever is already in the container stays underneath. The
     * tag lets the fragment be looked up later by its class's simple name, and a fragment the
     * fragment manager restored under that tag is kept instead of adding a second one.
     */
    private void addFragment(Fragment fragment) {
        if (getSupportFragmentManager().findFragmentByTag(fragment.getClass().getSimpleName()) != null) return;
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.add(R.id.fragment_layout, fragment, fragment.getClass().getSimpleName());
        // commit() schedules the transaction, so the fragment is attached asynchronously, not
        // before this method returns.
        transaction.commit();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_activity_layout;
    }
}
