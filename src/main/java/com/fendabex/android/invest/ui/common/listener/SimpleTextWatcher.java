package com.fendabex.android.invest.ui.common.listener;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Adapter with empty bodies for the three TextWatcher callbacks, so anonymous subclasses override
 * only the callback they need (most input screens react to onTextChanged or afterTextChanged
 * alone).
 */
public class SimpleTextWatcher implements TextWatcher {

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {

    }
}
