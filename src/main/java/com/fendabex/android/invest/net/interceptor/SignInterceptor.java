/*
 * Adds client identity headers and a Signature header to requests of every method, leaving the
 * body untouched. buildSignature signs the same values that addHeaders writes, including the
 * Builder's extras, and the Signature header is appended last. Identity fields, token and
 * timestamp are fixed when the Builder creates the instance; only extraParams can still grow
 * afterwards.
 */
package com.fendabex.android.invest.net.interceptor;

import android.support.annotation.NonNull;
import android.support.v4.util.ArrayMap;

import com.fendabex.android.invest.config.AppConstants;
import com.fendabex.android.invest.net.RequestSigner;
import com.fendabex.android.invest.util.StringUtils;
import com.fendabex.android.invest.util.UserPrefs;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import okhttp3.Headers;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 拦截http请求，在请求头中添加签名
 */
public class SignInterceptor implements Interceptor {

    /**
     * Yields fourteen digits, from year to second, and is used only once, in the constructor.
     */
    private static final SimpleDateFormat TIMESTAMP_FORMAT = new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault());
    /** APP ID */
    private String appId;
    /** IP */
    private String ip;
    /** device details */
    private String userAgent;
    /** 用户token */
    private String token;
    /** 请求时间，格式yyyyMMddHHmmss */
    private String timeStamp;
    /** 需要自动添加的参数 */
    private Map<String, Object> extraParams;
    private Headers.Builder headerBuilder;

    /**
     * Values are captured once, so every request through this instance carries the same timestamp
     * and token.
     */
    private SignInterceptor() {
        appId = "android";
        ip = AppConstants.clientIp;
        userAgent = AppConstants.USER_AGENT;
        token = UserPrefs.getToken();
        timeStamp = TIMESTAMP_FORMAT.format(System.currentTimeMillis());
    }

    /**
     * 添加请求头
     */
    private void addHeaders() {
        if (headerBuilder == null) {
            return;
        }
        headerBuilder.add("AppId", appId);
        headerBuilder.add("IP", ip);
        headerBuilder.add("User-Agent", userAgent);
        // Here the timestamp travels as a header, and there is no token switch: a blank token is
        // simply left out.
        headerBuilder.add("timestamp", timeStamp);
        if (StringUtils.isNotBlank(token)) {
            headerBuilder.add("Token", token);
        }
        if (extraParams != null && !extraParams.isEmpty()) {
            Set<Map.Entry<String, Object>> entries = extraParams.entrySet();
            for (Map.Entry<String, Object> entry : entries) {
                // Extras are sent as headers and also enter the signature, trimmed the same way in
                // both places.
                headerBuilder.add(entry.getKey().trim(), String.valueOf(entry.getValue()).trim());
            }
        }
        // Appended after all other headers; because add appends, a Signature header already on the
        // request is kept as well.
        headerBuilder.add("Signature", buildSignature());
    }

    /** 构建签名 */
    private String buildSignature() {
        // Sign keys mostly match header names, but the user agent is signed as UserAgent.
        Map<String, String> signMap = new HashMap<>();
        signMap.put("AppId", appId);
        signMap.put("IP", ip);
        signMap.put("UserAgent", userAgent);
        if (StringUtils.isNotBlank(token)) {
            signMap.put("Token", token);
        }
        signMap.put("timestamp", timeStamp);
        if (extraParams != null && !extraParams.isEmpty()) {
            Set<Map.Entry<String, Object>> entries = extraParams.entrySet();
            for (Map.Entry<String, Object> entry : entries) {
                // Extras are put last, so an extra whose trimmed key equals a base key, e.g.
                // "AppId", replaces that value in the signature while the headers carry both
                // values.
                signMap.put(entry.getKey().trim(), String.valueOf(entry.getValue()).trim());
            }
        }
        return RequestSigner.sign(signMap);
    }

    @Override
    public Response intercept(@NonNull Chain chain) throws IOException {
        Request request = chain.request();
        Request.Builder requestBuilder = request.newBuilder();

        /*
          给请求添加头，格式如下
          AppId: 标识 APP ID
          IP: 标识客户端IP
          User-Agent: 标识 device details
          timestamp: 请求时间，格式yyyyMMddHHmmss
          Token: Token
          Signature: 签名
         */
        synchronized (this) {
            // The lock guards the shared headerBuilder field across concurrent calls; proceed runs
            // after the lock is released.
            headerBuilder = request.headers().newBuilder();
            addHeaders();
            requestBuilder.headers(headerBuilder.build());
        }

        return chain.proceed(requestBuilder.build());
    }

    /**
     * build hands back the instance created here, so addParams after build still changes what the
     * built interceptor sends.
     */
    public static class Builder {

        private SignInterceptor interceptor;

        public Builder() {
            interceptor = new SignInterceptor();
        }

        /**
         * 添加公共参数
         *
         * @param params 公共参数
         */
        public Builder addParams(final Map<String, Object> params) {
            // A null map is ignored; later calls overwrite earlier values for the same key.
            if (params != null) {
                ensureParams();
                interceptor.extraParams.putAll(params);
            }
            return this;
        }

        private void ensureParams() {
            if (interceptor.extraParams == null) {
                interceptor.extraParams = new ArrayMap<>();
            }
        }

        public SignInterceptor build() {
            return interceptor;
        }
    }
}
