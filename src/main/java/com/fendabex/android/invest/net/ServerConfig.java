/*
 * Picks server base URLs from the app's distribution channel, which ChannelReaderUtil reads on
 * every check rather than from a cache. Each of the three checks compares the channel with one
 * fixed test name, and the URL getters try them in the order dev, sit, uat. Any other channel
 * falls back to the https production URL. ServerConfig is a holder-idiom singleton, created by JVM
 * class initialization on the first getInstance.
 */
package com.fendabex.android.invest.net;

import com.leon.channel.helper.ChannelReaderUtil;
import com.fendabex.android.invest.app.MiApplication;
import com.fendabex.android.invest.util.StringUtils;

public final class ServerConfig {
    private ServerConfig() {
    }

    private static class InstanceHolder {
        private static final ServerConfig INSTANCE = new ServerConfig();
    }

    public static ServerConfig getInstance() {
        return InstanceHolder.INSTANCE;
    }

    // 判断是否是开发环境
    public boolean isTestDev() {
        return StringUtils.isEqual("TESTDEV", ChannelReaderUtil.getChannel(MiApplication.getInstance()));
    }

    // 判断是否是sit测试环境
    public boolean isTestSit() {
        return StringUtils.isEqual("TESTSIT", ChannelReaderUtil.getChannel(MiApplication.getInstance()));
    }

    // 判断是否是uat测试环境
    public boolean isTestUat() {
        return StringUtils.isEqual("TESTUAT", ChannelReaderUtil.getChannel(MiApplication.getInstance()));
    }

    public String getApiBaseUrl() {
        String apiBaseUrl = "https://api.invest-platform.example";
        if (isTestDev()) {
            apiBaseUrl = "http://test.invest-platform.example:8000";
        } else if (isTestSit()) {
            apiBaseUrl = "http://test.invest-platform.example";
        } else if (isTestUat()) {
            apiBaseUrl = "http://test.invest-platform.example:8200";
        }
        return apiBaseUrl;
    }

    public String getWebBaseUrl() {
        // Uses the same channel order as getApiBaseUrl; in each test channel it returns the same
        // URL as the API getter, and the two differ only in the production default.
        String webBaseUrl = "https://www.invest-platform.example";
        if (isTestDev()) {
            webBaseUrl = "http://test.invest-platform.example:8000";
        } else if (isTestSit()) {
            webBaseUrl = "http://test.invest-platform.example";
        } else if (isTestUat()) {
            webBaseUrl = "http://test.invest-platform.example:8200";
        }
        return  webBaseUrl;
    }
}
