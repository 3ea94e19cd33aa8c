/*
 * Network helpers: a connectivity check, the header map sent with requests, and a test for whether
 * a URL points at the app's own hosts. The header map is rebuilt on every call. It reads the
 * stored login token from UserPrefs and device details from AppUtils.
 */
package com.fendabex.android.invest.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;

import com.fendabex.android.invest.app.MiApplication;

import java.util.HashMap;
import java.util.Map;

public class NetworkUtils {

    /**
     * Returns false when the ConnectivityManager is missing, when there is no active network, or
     * when any exception is thrown while asking.
     */
    public static boolean isNetworkAvailable() {
        try {
            ConnectivityManager manager = (ConnectivityManager) MiApplication.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
            if (manager != null) {
                NetworkInfo info = manager.getActiveNetworkInfo();
                return info != null && info.isAvailable();
            }
        } catch (Exception e) {
            return false;
        }
        return false;
    }

    /**
     * 获取请求头
     */
    public static Map<String, String> getHeaders() {
        Map<String, String> headerMap = new HashMap<>();
        // The app version comes after a '^', and a second '^' starts comma-separated key=value
        // pairs. For example, version 1.2.0 on Android 9 gives '...^1.2.0^idfv=<id>,sv=Android
        // 9,dt=<model>'.
        StringBuilder userAgent = new StringBuilder("com/acmeinvest/android")
                .append("^").append(AppUtils.getVersionName()).append("^")
                .append("idfv=").append(AppUtils.getDeviceId().toString()).append(",")
                .append("sv=Android ").append(Build.VERSION.RELEASE).append(",")
                .append("dt=").append(Build.MODEL);
        headerMap.put("User-Agent", userAgent.toString());
        // The Token header is sent only when a non-blank token is stored. With no token saved, the
        // map has no Token key at all.
        if (StringUtils.isNotBlank(UserPrefs.getToken())) {
            headerMap.put("Token", UserPrefs.getToken());
        }
        headerMap.put("IP", AppUtils.getIpAddress());
        headerMap.put("AppId", "android");
        headerMap.put("Referer", "http://acmeinvest.example/");
        return headerMap;
    }

    /**
     * 判断是否为本应用的域名
     */
    public static boolean isOwnHostUrl(String url) {
        if (StringUtils.isEmpty(url)) {
            return false;
        }
        Uri uri = Uri.parse(url);
        String scheme = uri.getScheme();
        String host = uri.getHost();
        // Scheme and host must match exactly and case-sensitively. A port or path makes no
        // difference, but any host other than the two listed, including another subdomain, returns
        // false.
        return ("https".equals(scheme) || "http".equals(scheme))
                && ("api.acmeinvest.example".equals(host) || "www.acmeinvest.example".equals(host));
    }
}
