/*
 * Base for the main-screen fragments. It listens for SelectionState events for the fragment's
 * whole lifetime and turns matching ones into onPageSelected calls. onCreate registers with
 * registerRxBus and onDestroy unregisters. onViewCreated installs the subclass's getToolbar result
 * as the activity's action bar.
 */
package com.fendabex.android.invest.ui.main.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.view.View;

import io.reactivex.functions.Consumer;

import com.fendabex.android.invest.event.SelectionState;
import com.fendabex.android.invest.ui.common.base.fragment.BaseFragment;
import com.fendabex.android.invest.ui.manager.ManagerFragment;
import com.fendabex.android.invest.ui.transfer.MarketFragment;

public abstract class BaseMainFragment extends BaseFragment {
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Every instance registers, so each live main fragment sees the same event; the instanceof
        // checks below pick which one reacts.
        registerRxBus(SelectionState.class, new Consumer() {
            @Override
            public void accept(Object o) throws Exception {
                handleSelection((SelectionState) o);
            }

            public void handleSelection(SelectionState selectionState) throws Exception {
                switch (selectionState.getIndex()) {
                    // index handled by the market page
                    case 18:
                        if (BaseMainFragment.this instanceof MarketFragment) {
                            // The market page ignores the event's selected value and always
                            // receives -1.
                            onPageSelected(-1);
                        }
                        break;

                    // index handled by the manager page
                    case 36:
                        if (BaseMainFragment.this instanceof ManagerFragment) {
                            // Only the manager page gets the event's selected value passed
                            // through.
                            onPageSelected(selectionState.getSelected());
                        }
                        break;
                    default:
                        break;
                }
            }
        });
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        getBaseActivity().setSupportActionBar(getToolbar());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registerRxBus call in onCreate, ending delivery for this fragment.
        unregisterRxBus();
    }

    /**
     * By default the selection is ignored. Subclasses override this to react, getting -1 in the
     * market case or the selected value in the manager case.
     */
    protected void onPageSelected(int position) {
        // no-op by default
    }

    /**
     * 返回一个 Toolbar
     */
    protected abstract Toolbar getToolbar();
}
