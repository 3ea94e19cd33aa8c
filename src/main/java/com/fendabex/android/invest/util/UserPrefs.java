/*
 * Stores the signed-in user's session data and settings as key/value pairs in one
 * SharedPreferences file, through static getters and setters. The file is opened once when the
 * class loads, using the application context, so MiApplication must be ready before first use.
 * Every write uses apply(): later reads see the new value at once, while the disk write happens in
 * the background. Getters fall back to '' for strings, -1 for the skipped version, true for the
 * notification and assets switches, and false for the other flags.
 */
package com.fendabex.android.invest.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.fendabex.android.invest.app.MiApplication;

import java.util.Arrays;
import java.util.List;

public class UserPrefs {

    //用户token,key
    private static final String KEY_TOKEN = "token";
    //用户姓名,key
    private static final String KEY_NAME = "name";
    //手机号key
    private static final String KEY_PHONE = "phone";

    //guid key
    private static final String KEY_GUID = "guid";
    //推送registrationId key
    private static final String KEY_PUSH_REGISTRATION_ID = "push_register_id";
    //跳过升级提示版本code key
    private static final String KEY_SKIP_VERSION = "skip_version_no";
    //显示推送
    private static final String KEY_SHOW_NOTIFICATION = "show_notification";
    // 资产显示开关
    private static final String KEY_ASSETS_SWITCH = "show_assets";
    //消息通知筛选
    private static final String KEY_NOTICE_FILTER = "notice_filter";
    //通过身份证验证
    private static final String KEY_FIVE = "isIdentity";
    //通过风险测评
    private static final String KEY_SIX = "isAssessment";
    //支付会员是否已创建
    private static final String KEY_JXB_PAY_MEMBER_CREATE = "isJxbPayMemberCreated";
    //"我的-新手引导"是否显示了
    private static final String KEY_MASK_MINE = "mask_mine_show";
    // 手势密码 key
    private static final String KEY_GESTURE_PASSWORD = "gesture_passowrd";
    //手势密码开关 key
    private static final String KEY_GESTURE_ENABLE = "gesture_enable";
    //身份证号 key
    private static final String KEY_ID_NO = "id_no";

    /**
     * Named packageName + '_preferences', the same name Android uses for the default
     * SharedPreferences file, so code reading the defaults sees these values too. Changing any key
     * string orphans the values already stored under it.
     */
    private static final SharedPreferences prefs =
            MiApplication.getContext().getSharedPreferences(MiApplication.getContext().getPackageName() + "_preferences",
                    Context.MODE_PRIVATE);

    /**
     * Returns '' when no token was ever saved. NetworkUtils adds the Token header only when this
     * is non-blank.
     */
    public static String getToken() {
        return prefs.getString(KEY_TOKEN, "");
    }

    public static void setToken(String token) {
        prefs.edit().putString(KEY_TOKEN, token).apply();
    }

    public static void saveIdNo(String idNo) {
        prefs.edit().putString(KEY_ID_NO, idNo).apply();
    }

    public static void saveGuid(String guid) {
        prefs.edit().putString(KEY_GUID, guid).apply();
    }

    public static String getName() {
        return prefs.getString(KEY_NAME, "");
    }

    public static void setName(String name) {
        prefs.edit().putString(KEY_NAME, name).apply();
    }

    public static String getPhone() {
        return prefs.getString(KEY_PHONE, "");
    }

    public static void setPhone(String phone) {
        prefs.edit().putString(KEY_PHONE, phone).apply();
    }

    public static String getPushRegisterId() {
        return prefs.getString(KEY_PUSH_REGISTRATION_ID, "");
    }

    public static void setPushRegisterId(String id) {
        prefs.edit().putString(KEY_PUSH_REGISTRATION_ID, id).apply();
    }

    /**
     * Returns -1 until setSkipVersionNo stores a version code.
     */
    public static int getSkipVersionNo() {
        return prefs.getInt(KEY_SKIP_VERSION, -1);
    }

    public static void setSkipVersionNo(int versionNo) {
        prefs.edit().putInt(KEY_SKIP_VERSION, versionNo).apply();
    }

    /**
     * Defaults to true, so notifications show until the user switches them off.
     */
    public static boolean isShowNotification() {
        return prefs.getBoolean(KEY_SHOW_NOTIFICATION, true);
    }

    public static void setShowNotification(boolean v) {
        prefs.edit().putBoolean(KEY_SHOW_NOTIFICATION, v).apply();
    }

    public static boolean isShowAssets() {
        return prefs.getBoolean(KEY_ASSETS_SWITCH, true);
    }

    public static void setShowAssets(boolean isSelected) {
        prefs.edit().putBoolean(KEY_ASSETS_SWITCH, isSelected).apply();
    }

    /**
     * Joins the values with '-', so [1, 3, 5] is stored as '1-3-5'. An empty list stores '', which
     * getNoticeFilter reads back as null.
     */
    public static void setNoticeFilter(List<Integer> list) {
        String noticeFilter = "";
        for (int i = 0; i < list.size(); i++) {
            if (TextUtils.isEmpty(noticeFilter)) {
                noticeFilter = list.get(i).toString();
            } else {
                noticeFilter = noticeFilter + "-" + list.get(i).toString();
            }
        }
        prefs.edit().putString(KEY_NOTICE_FILTER, noticeFilter).apply();
    }

    /**
     * Returns null when nothing is stored; otherwise returns the split parts, e.g. '1-3-5' gives
     * ['1', '3', '5']. The values come back as Strings, not Integers. The list from Arrays.asList
     * is fixed-size, so add or remove throws UnsupportedOperationException.
     */
    public static List<String> getNoticeFilter() {
        List<String> noticeFilter = null;
        String noticeFilterStr = prefs.getString(KEY_NOTICE_FILTER, "");
        if (!TextUtils.isEmpty(noticeFilterStr)) {
            noticeFilter = Arrays.asList(noticeFilterStr.split("-"));
        }
        return noticeFilter;
    }

    public static boolean isIdentity() {
        return prefs.getBoolean(KEY_FIVE, false);
    }

    public static void setIdentity(boolean FiveStatus) {
        prefs.edit().putBoolean(KEY_FIVE, FiveStatus).apply();
    }

    public static boolean isAssessment() {
        return prefs.getBoolean(KEY_SIX, false);
    }

    public static void setAssessment(boolean RiskStatus) {
        prefs.edit().putBoolean(KEY_SIX, RiskStatus).apply();
    }

    public static boolean isJxbPayMemberCreated() {
        return prefs.getBoolean(KEY_JXB_PAY_MEMBER_CREATE, false);
    }

    public static void setJxbPayMemberCreated(boolean jxbPayMemberCreated) {
        prefs.edit().putBoolean(KEY_JXB_PAY_MEMBER_CREATE, jxbPayMemberCreated).apply();
    }

    /**
     * Only ever stores true, which together with isMaskMineShow makes the guide a show-once flag.
     */
    public static void markMaskMineShown () {
        prefs.edit().putBoolean(KEY_MASK_MINE, true).apply();
    }

    public static boolean isMaskMineShow() {
        return prefs.getBoolean(KEY_MASK_MINE, false);
    }

    /**
     * Returns '' when no gesture password has been saved.
     */
    public static String getGesturePassword() {
        return prefs.getString(KEY_GESTURE_PASSWORD, "");
    }

    public static void setGesturePassword(String gesturePassword) {
        prefs.edit().putString(KEY_GESTURE_PASSWORD, gesturePassword).apply();
    }

    public static void setGestureEnable(Boolean enable) {
        prefs.edit().putBoolean(KEY_GESTURE_ENABLE, enable).apply();
    }
    /**
     * Defaults to false, so the gesture lock stays off until setGestureEnable(true) is called.
     */
    public static boolean isGestureEnable() {
        return prefs.getBoolean(KEY_GESTURE_ENABLE, false);
    }
}
