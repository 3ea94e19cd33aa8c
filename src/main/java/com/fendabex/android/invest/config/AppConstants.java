/*
 * Holds the shared Gson instance, the client identity strings and the server page addresses the
 * screens open. Every address is the API base url plus a fixed path. The base url is computed
 * once, when the class loads: the invest.server system property if it is set, otherwise
 * ServerConfig's choice. Static finals are initialised in declaration order, so apiBaseUrl must
 * stay above every field that uses it.
 */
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
    /**
     * One Gson instance shared by all callers; Gson can be reused across threads.
     */
    public static final Gson GSON = new Gson();

    /**
     * 指向本机服务的设置（运行与测试用），如 -Dinvest.server=http://127.0.0.1:8080；
     * 未设置时按打包渠道选择服务器。
     */
    public static final String LOCAL_SERVER = System.getProperty("invest.server");

    /**
     * Fixed at class load, so a later change in ServerConfig does not move these addresses. With
     * the property set to a base B, RISK_ASSESSMENT_URL becomes B followed by
     * "/h5/riskassessment".
     */
    public static final String apiBaseUrl = LOCAL_SERVER != null ? LOCAL_SERVER : ServerConfig.getInstance().getApiBaseUrl();

    /**
     * Read once at class load; a later network change is not reflected here.
     */
    public static final String clientIp = AppUtils.getIpAddress();

    public static final String USER_AGENT = "Android/" + Build.VERSION.RELEASE + " (" + Build.MANUFACTURER + " " + Build.MODEL + ")";

    /**
     * Produces 14 digits, year through second, with no separators. SimpleDateFormat keeps state
     * while it formats, so this shared instance is meant for one thread at a time.
     */
    public static final SimpleDateFormat TIMESTAMP_FORMAT = new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault());

    /**
     * 风险测评问卷页（ASSESSMENT_URL、URL_RISK_ASSESSMENT、riskAssessmentUrl、GO_DO_QUESTIONS_URL 同指此页）
     */
    public static final String RISK_ASSESSMENT_URL = apiBaseUrl + "/h5/riskassessment";

    /**
     * 银行存管开户页完成后返回的地址（jxbPay creatememberpage 的 returnUrl；POST_PAGE_KEY 同指此页）
     */
    public static final String JXB_OPEN_ACCOUNT_PAGE = apiBaseUrl + "/h5/jxbpay/openaccount/return";

    /**
     * 关于我们、新手指引、安全保障页
     */
    public static final String ABOUT_URL = apiBaseUrl + "/h5/about";
    public static final String GUIDE_URL = apiBaseUrl + "/h5/guide";
    public static final String SECURITY_URL = apiBaseUrl + "/h5/security";

    /**
     * 微信客服说明页
     */
    public static final String WECHAT_SERVICES_TEXT = apiBaseUrl + "/h5/wechatservice";

    /**
     * 积分抽奖页面。
     */
    public static final String LOTTERY_URL = apiBaseUrl + "/h5/lottery";

    /**
     * confirmOrderV2 的 returnUrl（PAYMENT_CHANNEL 同指此址）：存管支付完成后跳回的地址，网页界面据 "/checkout/completed" 认出支付结束。
     */
    public static final String ORDER_TYPE = apiBaseUrl + "/checkout/completed";

    /**
     * 转让市场的说明页：常见问题（以 URL 方式打开）、转让指南、转让介绍。
     */
    public static final String TRANSFER_QA_CONTENT = apiBaseUrl + "/h5/transferqa";
    public static final String TRANSFER_GUIDE_URL = apiBaseUrl + "/h5/transferguide";
    public static final String TRANSFER_INTRO_URL = apiBaseUrl + "/h5/transferintro";

    /**
     * 存管账户激活页。
     */
    public static final String ACCOUNT_ACTIVATION_URL = apiBaseUrl + "/h5/jxbpay/activateaccount";

    /**
     * 转让帮助页
     */
    public static final String HELP_URL = apiBaseUrl + "/h5/transferhelp";
    /**
     * 成长值页面（推送路由 personCenter/growth 打开时作为页面地址传入）
     */
    public static final String growthDataId = apiBaseUrl + "/api/personCenter/growth";

    /**
     * 邀请好友页
     */
    public static final String INVITE_FRIENDS_URL = apiBaseUrl + "/personCenter/inviteFriends";
    /** 帮助中心页 */
    public static final String helpCenterUrl = apiBaseUrl + "/h5/helpCenter";

    /** 会员中心页 */
    public static final String memberCenterUrl = apiBaseUrl + "/h5/memberCenter";

    /** 存管绑卡页完成后返回的地址（addBankCardPage 的 returnUrl） */
    public static final String BIND_CARD_RETURN_URL = apiBaseUrl + "/h5/jxbPay/bindCardReturn";
    /**
     * 存管充值、提现、缴费授权页面完成后返回的地址（thirdPartyPayment deposit、withdraw 与 jxbPay paymentauth 的 returnUrl）。
     */
    public static final String RETURN_URL = apiBaseUrl + "/jxbpay/depositresult";
    /**
     * Withdraw and payment-authorisation results each return to their own address, beside the
     * deposit one.
     */
    public static final String WITHDRAW_RETURN_URL = apiBaseUrl + "/jxbpay/withdrawresult";
    public static final String PAY_AUTH_PARAM = apiBaseUrl + "/jxbpay/paymentauthresult";

    private AppConstants() {
    }
}
