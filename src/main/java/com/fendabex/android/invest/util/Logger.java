/*
 * Writes debug messages, and exceptions with their stack traces, to the Android log only when the
 * app config reports a test environment; otherwise both calls do nothing.
 */
package com.fendabex.android.invest.util;

import android.util.Log;

import com.fendabex.android.invest.config.AppConfig;

/**
 * 调试日志：仅在测试环境的包中输出。
 */
public final class Logger {

    private Logger() {
    }

    public static void d(String tag, Object message) {
        if (AppConfig.accessor.isTestEnvironment()) {
            Log.d(tag, String.valueOf(message));
        }
    }

    public static void printException(String tag, Exception e) {
        if (AppConfig.accessor.isTestEnvironment()) {
            Log.e(tag, e.toString(), e);
        }
    }
}
