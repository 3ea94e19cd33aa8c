/*
 * Stand-in for the Tencent QQ open SDK's Tencent entry class (com.tencent.tauth), which no
 * registry serves. There is no QQ app to share through here, so a share is answered as when QQ is
 * absent: the listener gets onError. No QQ screen is started, so no result comes back for
 * onActivityResultData or handleResultData to hand on.
 */
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class Tencent {
    /** The answer a share gets when QQ is not there. */
    public static final int ERROR_QQ_NOT_INSTALLED = -1;

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent();
    }

    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        listener.onError(new UiError(ERROR_QQ_NOT_INSTALLED, "QQ is not installed", null));
    }

    /** Returns whether the result was one of a QQ screen this class started: never here. */
    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        return false;
    }

    public static boolean handleResultData(Intent data, IUiListener listener) {
        return false;
    }
}
