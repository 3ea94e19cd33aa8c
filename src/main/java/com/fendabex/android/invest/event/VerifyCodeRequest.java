package com.fendabex.android.invest.event;

/**
 * The SMS code typed into the login verification dialog.
 */
public class VerifyCodeRequest {
    private final String verifyCode;

    public VerifyCodeRequest(String verifyCode) {
        this.verifyCode = verifyCode;
    }

    public String getVerifyCode() {
        return verifyCode;
    }
}
