/*
 * Keeps push notifications, the push alias and the analytics profile in step with the user's
 * login. onLogin stores the session in UserPrefs and points the push alias at the phone number.
 * onLogout clears it, resets the alias and clears the customer service SDK flag, and
 * refreshPushState reapplies the stored preferences.
 */
package com.fendabex.android.invest.app;

import android.support.annotation.NonNull;

import cn.jpush.android.api.JPushInterface;

import com.umeng.analytics.MobclickAgent;
import com.fendabex.android.invest.config.AppConfig;
import com.fendabex.android.invest.model.LoginModel;
import com.fendabex.android.invest.rxbus.RxBus;
import com.fendabex.android.invest.event.IndexEvent;
import com.fendabex.android.invest.util.StringUtils;
import com.fendabex.android.invest.util.UserPrefs;

public class UserSessionManager {
    private static UserSessionManager instance;


    public static UserSessionManager getInstance() {
        if (instance == null) {
            synchronized (UserSessionManager.class) {
                if (instance == null) {
                    instance = new UserSessionManager();
                }
            }
        }
        return instance;
    }

    private UserSessionManager() {

    }

    public void refreshPushState() {
        // A logged-in user's notification preference decides between resuming and stopping push;
        // with no token, the preference is forced back to true and push is resumed.
        if (StringUtils.isNotBlank(UserPrefs.getToken())) {
            if (UserPrefs.isShowNotification()) {
                // 开启通知
                JPushInterface.resumePush(MiApplication.getInstance());
            } else {
                // 关闭通知
                JPushInterface.stopPush(MiApplication.getInstance());
            }
        } else {
            UserPrefs.setShowNotification(true);
            JPushInterface.resumePush(MiApplication.getInstance());
        }
        // 如果别名设置为空字符串，则是取消设置别名
        JPushInterface.setAlias(MiApplication.getInstance(), 0, UserPrefs.getName());


    }

    public void onLogin(@NonNull LoginModel.Data data) {
        RxBus.getInstance().post(new IndexEvent(36));
        UserPrefs.setToken(data.token);
        UserPrefs.saveGuid(data.customerGuid);
        // Name and phone both take the mobile number, so refreshPushState later sets the same
        // alias that onLogin sets here.
        UserPrefs.setName(data.mobilephone);
        UserPrefs.setPhone(data.mobilephone);
        UserPrefs.setShowNotification(true);
        UserPrefs.setShowAssets(true);

        JPushInterface.resumePush(MiApplication.getInstance());
        // Push is resumed before the alias is set, matching the reset of the notification
        // preference to true above.
        JPushInterface.setAlias(MiApplication.getInstance(), 0, data.mobilephone);
        MobclickAgent.onProfileSignIn("fendabex", data.customerGuid);
    }

    public void onLogout() {
        RxBus.getInstance().post(new IndexEvent(72));
        UserPrefs.setToken(null);
        UserPrefs.saveGuid(null);
        UserPrefs.setName(null);
        UserPrefs.saveIdNo(null);
        UserPrefs.setPhone(null);
        UserPrefs.setShowNotification(true);
        UserPrefs.setShowAssets(true);
        // The stored push registration id is cleared along with the rest of the session.
        UserPrefs.setPushRegisterId(null);
        JPushInterface.resumePush(MiApplication.getInstance());
        JPushInterface.setAlias(MiApplication.getInstance(), 0, "");

        // Clearing the flag makes the next customer service request run the SDK initialisation
        // again.
        AppConfig.sdkInitialized = false;
        MobclickAgent.onProfileSignOff();
    }


}
