package com.fendabex.android.invest.event;

import com.fendabex.android.invest.model.OpenBankModel;

/**
 * The bank branch picked on the search screen, for the withdraw screen.
 */
public class OpenBankDetailEvent {
    private final OpenBankModel.OpenBankDetailModel detail;

    public OpenBankDetailEvent(OpenBankModel.OpenBankDetailModel detail) {
        this.detail = detail;
    }

    public OpenBankModel.OpenBankDetailModel getDetail() {
        return detail;
    }
}
