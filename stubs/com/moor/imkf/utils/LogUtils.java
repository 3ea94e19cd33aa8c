/*
 * Stand-in for the 7moor customer-service SDK's LogUtils (com.moor.imkf.utils), which no registry
 * serves: logs a tagged line.
 */
package com.moor.imkf.utils;

import android.util.Log;

public class LogUtils {
    public static void aTag(String tag, String message) {
        Log.d(tag, String.valueOf(message));
    }
}
