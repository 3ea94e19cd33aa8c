package com.fendabex.android.invest.config;

import android.os.Build;

import com.fendabex.android.invest.net.ServerConfig;
import com.fendabex.android.invest.util.AppUtils;
import com.google.gson.Gson;

import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * App-wide constants shared by the models, the network layer and the screens.
 */
public final class AppConstants {
    public static final Gson GSON = new Gson();

    /**
     * 指向本机服务的设置（运行与测试用），如 -Dinvest.server=http://127.0.0.1:8080；
     * 未设置时按打包渠道选择服务器。
     */
    public static final String LOCAL_SERVER = System.getProperty("invest.server");

    public static final String apiBaseUrl = LOCAL_SERVER != null ? LOCAL_SERVER : ServerConfig.getInstance().getApiBaseUrl();

    public static final String clientIp = AppUtils.getIpAddress();

    public static final String USER_AGENT = "Android/" + Build.VERSION.RELEASE + " (" + Build.MANUFACTURER + " " + Build.MODEL + ")";

    public static final SimpleDateFormat TIMESTAMP_FORMAT = new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault());

    /**
     * 成长值页面（推送路由 personCenter/growth 打开时作为页面地址传入）
     */
    public static final String growthDataId = apiBaseUrl + "/api/personCenter/growth";

    /**
     * 邀请好友页
     */
    public static final String INVITE_FRIENDS_URL = apiBaseUrl + "/personCenter/inviteFriends";

    private AppConstants() {
    }
}
