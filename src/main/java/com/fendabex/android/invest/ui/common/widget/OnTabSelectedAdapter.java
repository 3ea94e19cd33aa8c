package com.fendabex.android.invest.ui.common.widget;

import android.support.design.widget.TabLayout;

/**
 * Adapter with empty bodies for the three TabLayout callbacks, so anonymous subclasses override
 * only the callbacks they need.
 */
public abstract class OnTabSelectedAdapter implements TabLayout.OnTabSelectedListener {

    @Override
    public void onTabSelected(TabLayout.Tab tab) {

    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {

    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {

    }
}
