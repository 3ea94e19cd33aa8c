/*
 * Asks for the gesture password again when a logged-in user with gesture lock enabled comes back
 * after more than a minute away. onAppPaused records the time once the app is no longer in the
 * foreground, and checkGestureLock later compares that time with now, opening
 * GesturePasswordActivity when over 60 seconds have passed.
 */
package com.fendabex.android.invest.app;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;

import com.fendabex.android.invest.ui.common.activity.GesturePasswordActivity;
import com.fendabex.android.invest.ui.common.base.activity.BaseActivity;
import com.fendabex.android.invest.ui.login.AppRunActivity;
import com.fendabex.android.invest.ui.main.activity.LaunchActivity;
import com.fendabex.android.invest.util.StringUtils;
import com.fendabex.android.invest.util.UserPrefs;

import java.util.List;

class GestureLockManager{

    /**
     * Milliseconds when the app left the foreground, or 0 when no background period is pending; 0
     * turns the timeout check off.
     */
    private long backgroundTime = 0;

    private static final GestureLockManager instance = new GestureLockManager();

    private BaseActivity currentActivity;

    static GestureLockManager getInstance(){
        return instance;
    }

    private GestureLockManager(){

    }

    public void checkGestureLock(Activity activity) {

        if (StringUtils.isEmpty(UserPrefs.getToken()) || !UserPrefs.isGestureEnable()) {
            return;
        }
        // The cast requires every checked activity to be a BaseActivity.
        currentActivity = (BaseActivity) activity;

        // Launch, gesture password and AppRun screens are exempt, and these early returns leave
        // backgroundTime unchanged.
        if (currentActivity instanceof LaunchActivity || currentActivity instanceof GesturePasswordActivity ||
                currentActivity instanceof AppRunActivity) {
            return;
        }

        // For example, paused at time t and checked at t + 90000 ms gives 90000 > 60000, so the
        // lock screen opens; at t + 30000 it does not.
        if (backgroundTime > 0 && (System.currentTimeMillis() - backgroundTime) > 60 * 1000) {
            currentActivity.startActivityWithTransition(BaseActivity.TransitionType.SLIDE_SIDE,
                    new Intent(currentActivity, GesturePasswordActivity.class));
        }
        // Reset after each check so one background period triggers the lock at most once.
        backgroundTime = 0;
    }

    public void onAppPaused(Activity activity) {
        currentActivity = (BaseActivity)activity;
        // Moving between the app's own activities keeps it in the foreground, so only leaving the
        // app records a time.
        if (!isAppInForeground()) {
            backgroundTime = System.currentTimeMillis();
        } else {
            backgroundTime = 0;
        }
    }

    /**
     * Scans running processes for one named like this app's package with foreground importance; a
     * null service or null process list counts as not in the foreground.
     */
    public boolean isAppInForeground(){
        ActivityManager am = (ActivityManager)currentActivity.getSystemService(Context.ACTIVITY_SERVICE);
        String packageName = currentActivity.getMiApplication().getPackageName();

        if (am == null) return false;

        List<ActivityManager.RunningAppProcessInfo> appProcesses = am.getRunningAppProcesses();

        if (appProcesses == null) return false;

        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            if (appProcess.processName.equals(packageName)
                    && appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                return true;
            }
        }
        return false;
    }
}
