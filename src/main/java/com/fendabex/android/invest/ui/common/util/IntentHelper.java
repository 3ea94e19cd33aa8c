/*
 * Central place for in-app navigation and for the local broadcasts that UnderlyingBaseActivity's
 * receiver handles. The broadcast methods send the shutdown or tab-switch actions from
 * AppConfig.accessor, so every live activity finishes or MainActivity changes tab. The login
 * helpers open the login flow with a slide animation, and the logout helper also clears the
 * session. The name getters return the fixed extra keys that senders and receivers must share.
 */
package com.fendabex.android.invest.ui.common.util;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.content.LocalBroadcastManager;

import com.fendabex.android.invest.R;
import com.fendabex.android.invest.config.AppConfig;
import com.fendabex.android.invest.app.MiApplication;
import com.fendabex.android.invest.app.UserSessionManager;
import com.fendabex.android.invest.ui.login.AppRunActivity;
import com.fendabex.android.invest.ui.main.activity.MainActivity;
import com.fendabex.android.invest.util.StringUtils;
import com.fendabex.android.invest.util.UserPrefs;

/**
 * Description: 此类为此应用主要跳转类，跳转逻辑写在此处
 */

public class IntentHelper {

    //广播关闭应用的所有activity
    public static void broadcastCloseAll() {
        // Every registered activity, MainActivity included, finishes when this arrives.
        Intent intent = new Intent(AppConfig.accessor.getShutDownFlag());
        LocalBroadcastManager.getInstance(MiApplication.getInstance()).sendBroadcast(intent);
    }

    //广播切换到首页
    public static void broadcastSwitchHome() {
        Intent intent = new Intent(AppConfig.accessor.getBackToMainTabMiFlag());
        LocalBroadcastManager.getInstance(MiApplication.getInstance()).sendBroadcast(intent);
    }

    //广播切换到理财
    public static void broadcastSwitchMarket() {
        Intent intent = new Intent(AppConfig.accessor.getBackToMainTabMarketFlag());
        LocalBroadcastManager.getInstance(MiApplication.getInstance()).sendBroadcast(intent);
    }

    //广播切换到投资
    public static void broadcastSwitchManager() {
        // -1 is the same default the receiver uses when no type is given.
        broadcastSwitchManagerTyped(-1);
    }

    //广播切换到投资,并带上类型
    public static void broadcastSwitchManagerTyped(int type) {
        Intent intent = new Intent(AppConfig.accessor.getBackToMainTabManagerFlag());
        Bundle bundle = new Bundle();
        // The receiver reads the type with the same key and defaults it to -1.
        bundle.putInt(IntentHelper.getTypeIdName(), type);
        intent.putExtras(bundle);
        LocalBroadcastManager.getInstance(MiApplication.getInstance()).sendBroadcast(intent);
    }

    //广播切换到我
    public static void broadcastSwitchMe() {
        Intent intent = new Intent(AppConfig.accessor.getBackToMainTabMyCenterFlag());
        LocalBroadcastManager.getInstance(MiApplication.getInstance()).sendBroadcast(intent);
    }

    public static void startLoginActivity(Activity activity) {
        // The slide animations are passed as options, so they apply to this one transition only.
        ActivityOptionsCompat options = ActivityOptionsCompat.makeCustomAnimation(activity, R.anim.slide_right_in, R.anim.slide_left_out);
        Intent intent = new Intent(activity, AppRunActivity.class);
        ActivityCompat.startActivity(activity, intent, options.toBundle());
    }

    public static void logoutAndRedirect(Activity activity) {
        ActivityOptionsCompat options = ActivityOptionsCompat.makeCustomAnimation(activity, R.anim.slide_right_in, R.anim.slide_left_out);
        // The session is cleared before navigating, whichever screen follows.
        UserSessionManager.getInstance().onLogout();
        Intent intent;
        // From MainActivity the user goes straight to the login flow. From any other screen the
        // user is sent back to MainActivity instead.
        if (activity instanceof MainActivity) {
            intent = new Intent(activity, AppRunActivity.class);
        } else {
            intent = new Intent(activity, MainActivity.class);
            // With CLEAR_TOP, activities above an existing MainActivity are finished and
            // MainActivity receives the intent.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // This extra marks the return as caused by an expired token, for MainActivity to react
            // to.
            intent.putExtra("token_time_out", true);
            // Finishing happens before startActivity is called with this same activity, which
            // Android still allows.
            activity.finish();
        }
        ActivityCompat.startActivity(activity, intent, options.toBundle());

    }

    public static boolean checkLoginOrRedirect(Activity activity) {
        boolean isLogin = true;
        // A null, empty or blank stored token counts as logged out. The login screen opens and
        // false is returned, so callers should stop their action.
        if (StringUtils.isBlank(UserPrefs.getToken())) {
            IntentHelper.startLoginActivity(activity);
            isLogin = false;
        }

        return isLogin;
    }

    /**
     * Fixed extra-key names. Use these getters on both the sending and the reading side so the
     * keys always match.
     */
    public static String getKeyIdName() {
        return "INTENT_KEY_ID";
    }

    public static String getDataIdName() {
        return "INTENT_DATA_ID";
    }

    public static String getBoolIdName() {
        return "INTENT_BOOL_ID";
    }

    public static String getStringIdName() {
        return "INTENT_STRING_ID";
    }

    public static String getTypeIdName() {
        return "INTENT_TYPE_ID";
    }

    public static String getTitleIdName() {
        return "INTENT_TITLE_ID";
    }
}
