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
     * 转让市场的说明页：常见问题（以 URL 方式打开）、转让指南、转让介绍。
     */
    public static final String TRANSFER_QA_CONTENT = apiBaseUrl + "/help/transferqa";
    public static final String TRANSFER_GUIDE_URL = apiBaseUrl + "/help/transferguide";
    public static final String TRANSFER_INTRO_URL = apiBaseUrl + "/help/transferintro";

    /**
     * 存管账户激活页。
     */
    public static final String ACCOUNT_ACTIVATION_URL = apiBaseUrl + "/jxbpay/activateaccount";

    /**
     * returnUrl of /api/checkout/confirmOrderV2: the page the depository payment returns to. The
     * payment web screens treat a URL containing /checkout/completed as a finished payment.
     */
    public static final String PAYMENT_CHANNEL = apiBaseUrl + "/checkout/completed";

    /**
     * returnUrl of /api/jxbPay/creatememberpage: the page the depository account opening returns to.
     */
    public static final String POST_PAGE_KEY = apiBaseUrl + "/jxbpay/creatememberresult";

    private AppConstants() {
    }
}
