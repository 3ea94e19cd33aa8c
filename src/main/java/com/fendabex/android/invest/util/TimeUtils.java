/*
 * Formats the gap between a millisecond timestamp and now as a short Chinese duration in days (天),
 * hours (小时), minutes (分) and seconds (秒).
 */
package com.fendabex.android.invest.util;

public class TimeUtils {

    /**
     * 消息时间
     *
     * @param time System.currentTime
     */
    public static String formatTimeAgo(long time) {
        // Uses the absolute difference, so future times format the same as past ones. Each
        // threshold is strict, so exactly one day shows as '24小时', and a gap of one second or less
        // yields ''. For example, 90,500 ms gives '1分30秒', and 3h20m15s stops after minutes as
        // '3小时20分'.
        StringBuilder builder = new StringBuilder();
        long dTime = Math.abs(System.currentTimeMillis() - time);
        if (dTime > 86400000L) {//计算天数
            long day = dTime / 86400000L;
            if (day > 0) {
                builder.append(day);
                builder.append("天");
            }
            dTime = dTime % 86400000L;
        }
        if (dTime > 3600000L) {//计算小时
            long hour = dTime / 3600000L;
            builder.append(hour);
            builder.append("小时");
            if (builder.toString().contains("天")) return builder.toString();
            dTime = dTime % 3600000L;
        }
        if (dTime > 60000L) {//计算分钟
            long minute = dTime / 60000L;
            builder.append(minute);
            builder.append("分");
            if (builder.toString().contains("小时")) return builder.toString();
            dTime = dTime % 60000L;
        }
        if (dTime > 1000L) {//计算秒
            long second = dTime / 1000L;
            builder.append(second);
            builder.append("秒");
        }
        return builder.toString();
    }
}
