package com.fendabex.android.invest.config;

import com.fendabex.android.invest.net.ServerConfig;

/**
 * App-wide switches and settings: the packaging environment, the local broadcast actions, the
 * share and chat SDK keys, and flags that the server or the screens set at run time.
 */
public final class AppConfig {

    public static final AppConfig accessor = new AppConfig();

    private static final String ACTION_PREFIX = "com.fendabex.android.invest.action.";

    /**
     * 是否启用银行存管资金渠道，随接口的 meta.appVersion 下发；启用时走存管的新流程。
     */
    public static boolean jxbPayComplianceEnabled;
    /**
     * 升级提示已被关闭
     */
    public static boolean upgradeDismissed;
    /**
     * 在线客服 SDK 已初始化
     */
    public static boolean sdkInitialized;
    /**
     * 在线客服中用户的头像地址
     */
    public static String avatarUrl;

    private AppConfig() {
    }

    public boolean isTestEnvironment() {
        ServerConfig serverConfig = ServerConfig.getInstance();
        return serverConfig.isTestDev() || serverConfig.isTestSit() || serverConfig.isTestUat();
    }

    public String getShutDownFlag() {
        return ACTION_PREFIX + "SHUT_DOWN";
    }

    public String getBackToMainFlag() {
        return ACTION_PREFIX + "BACK_TO_MAIN";
    }

    public String getBackToMainTabMiFlag() {
        return ACTION_PREFIX + "BACK_TO_MAIN_TAB_MI";
    }

    public String getBackToMainTabMarketFlag() {
        return ACTION_PREFIX + "BACK_TO_MAIN_TAB_MARKET";
    }

    public String getBackToMainTabManagerFlag() {
        return ACTION_PREFIX + "BACK_TO_MAIN_TAB_MANAGER";
    }

    public String getBackToMainTabMyCenterFlag() {
        return ACTION_PREFIX + "BACK_TO_MAIN_TAB_MY_CENTER";
    }

    public String getWechatAppId() {
        return "wxinvestapp";
    }

    public String getQqAppId() {
        return "1100000000";
    }

    public String getQqAppKey() {
        return "investqqkey";
    }

    public String getWeiboAppKey() {
        return "2000000000";
    }

    /**
     * 在线客服的接入号
     */
    public String getAccessId() {
        return "invest-chat";
    }

    /**
     * 在线客服 SDK 发送消息广播所用的 action
     */
    public String getReceiverAction() {
        return ACTION_PREFIX + "CHAT_MESSAGE";
    }
}
