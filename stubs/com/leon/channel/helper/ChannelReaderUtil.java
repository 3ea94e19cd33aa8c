/*
 * Stand-in for the channel helper's ChannelReaderUtil (com.leon.channel.helper), which no registry
 * serves. The library reads the packaging channel written into the APK; here the channel is the
 * manifest meta-data CHANNEL of the application (TESTDEV, TESTSIT or TESTUAT for a test server),
 * and an empty or missing one means production.
 */
package com.leon.channel.helper;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

public class ChannelReaderUtil {
    public static final String CHANNEL_KEY = "CHANNEL";

    /** The channel, or "" when none is set. */
    public static String getChannel(Context context) {
        try {
            Bundle metaData = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
            String channel = metaData == null ? null : metaData.getString(CHANNEL_KEY);
            return channel == null ? "" : channel;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
