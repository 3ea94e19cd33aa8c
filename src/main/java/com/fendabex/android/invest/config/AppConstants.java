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
     * 风险测评页面（ASSESSMENT_URL、URL_RISK_ASSESSMENT、riskAssessmentUrl 同指此页）。
     */
    public static final String RISK_ASSESSMENT_URL = apiBaseUrl + "/h5/riskAssessment";

    /**
     * 银行存管开户页完成后返回的地址（jxbPay creatememberpage 的 returnUrl）
     */
    public static final String JXB_OPEN_ACCOUNT_PAGE = apiBaseUrl + "/h5/jxbpay/openaccount/return";

    /**
     * 存管充值、提现、缴费授权页面完成后返回的地址（thirdPartyPayment deposit、withdraw 与 jxbPay paymentauth 的 returnUrl）。
     */
    public static final String RETURN_URL = apiBaseUrl + "/jxbpay/depositresult";
    public static final String WITHDRAW_RETURN_URL = apiBaseUrl + "/jxbpay/withdrawresult";
    public static final String PAY_AUTH_PARAM = apiBaseUrl + "/jxbpay/paymentauthresult";

    private AppConstants() {
    }
}
