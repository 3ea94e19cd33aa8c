/*
 * Stand-in for the JPush SDK (cn.jpush.android.api), which no registry serves: a local push
 * service with no server. It keeps the state the app's calls set (stopped or not, alias) in its
 * own preferences, and delivers a registration id and notices to the app's receiver through the
 * SDK's broadcast actions.
 */
package cn.jpush.android.api;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class JPushInterface {
    public static final String ACTION_REGISTRATION_ID = "cn.jpush.android.intent.REGISTRATION";
    public static final String ACTION_MESSAGE_RECEIVED = "cn.jpush.android.intent.MESSAGE_RECEIVED";
    public static final String ACTION_NOTIFICATION_RECEIVED = "cn.jpush.android.intent.NOTIFICATION_RECEIVED";
    public static final String ACTION_NOTIFICATION_OPENED = "cn.jpush.android.intent.NOTIFICATION_OPENED";
    public static final String EXTRA_REGISTRATION_ID = "cn.jpush.android.REGISTRATION_ID";
    public static final String EXTRA_NOTIFICATION_TITLE = "cn.jpush.android.NOTIFICATION_CONTENT_TITLE";
    public static final String EXTRA_ALERT = "cn.jpush.android.ALERT";
    public static final String EXTRA_EXTRA = "cn.jpush.android.EXTRA";
    public static final String EXTRA_NOTIFICATION_ID = "cn.jpush.android.NOTIFICATION_ID";

    private static final String KEY_STOPPED = "stopped";
    private static final String KEY_ALIAS = "alias";
    private static final String KEY_REGISTRATION_ID = "registration_id";
    private static final Map<Integer, Bundle> delivered = new HashMap<>();

    /** Registers the device once (a random id kept in the preferences) and broadcasts its id. */
    public static void init(Context context) {
        String registrationId = getRegistrationID(context);
        if (registrationId.isEmpty()) {
            registrationId = UUID.randomUUID().toString().replace("-", "");
            prefs(context).edit().putString(KEY_REGISTRATION_ID, registrationId).apply();
        }
        Bundle extras = new Bundle();
        extras.putString(EXTRA_REGISTRATION_ID, registrationId);
        broadcast(context, ACTION_REGISTRATION_ID, extras);
    }

    /** Empty until init has registered the device. */
    public static String getRegistrationID(Context context) {
        return prefs(context).getString(KEY_REGISTRATION_ID, "");
    }

    public static void resumePush(Context context) {
        prefs(context).edit().putBoolean(KEY_STOPPED, false).apply();
    }

    public static void stopPush(Context context) {
        prefs(context).edit().putBoolean(KEY_STOPPED, true).apply();
    }

    public static boolean isPushStopped(Context context) {
        return prefs(context).getBoolean(KEY_STOPPED, false);
    }

    /** An empty or null alias clears it; the sequence number only tags the call. */
    public static void setAlias(Context context, int sequence, String alias) {
        prefs(context).edit().putString(KEY_ALIAS, alias).apply();
    }

    public static String getAlias(Context context) {
        return prefs(context).getString(KEY_ALIAS, "");
    }

    public static void clearNotificationById(Context context, int notificationId) {
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(notificationId);
    }

    /**
     * Delivers a notice as the push service does: nothing while push is stopped. The extra is the
     * notice's custom JSON (may be null).
     */
    public static void deliverNotification(Context context, int notificationId, String title, String alert, String extra) {
        if (isPushStopped(context)) {
            return;
        }
        Bundle extras = new Bundle();
        extras.putInt(EXTRA_NOTIFICATION_ID, notificationId);
        extras.putString(EXTRA_NOTIFICATION_TITLE, title);
        extras.putString(EXTRA_ALERT, alert);
        extras.putString(EXTRA_EXTRA, extra);
        delivered.put(notificationId, extras);
        broadcast(context, ACTION_NOTIFICATION_RECEIVED, extras);
    }

    /** Tells the app that the user opened a delivered notice, with that notice's extras. */
    public static void openNotification(Context context, int notificationId) {
        Bundle extras = delivered.containsKey(notificationId) ? delivered.get(notificationId) : new Bundle();
        extras.putInt(EXTRA_NOTIFICATION_ID, notificationId);
        broadcast(context, ACTION_NOTIFICATION_OPENED, extras);
    }

    private static void broadcast(Context context, String action, Bundle extras) {
        String packageName = context.getPackageName();
        context.sendBroadcast(new Intent(action).addCategory(packageName).setPackage(packageName).putExtras(extras));
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("jpush_stand_in", Context.MODE_PRIVATE);
    }
}
