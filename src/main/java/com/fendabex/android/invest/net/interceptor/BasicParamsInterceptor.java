/*
 * Rewrites every outgoing request. It adds client identity headers: app id, IP, user agent, a
 * compress flag, an optional token and any extras from the Builder. For POST requests it also
 * replaces the body with a JSON object holding the timestamp, the trimmed form fields and a
 * signature. The Builder creates the instance and sets extraParams and tokenEnabled. intercept
 * builds headers and body under a lock, because headerBuilder, signParams and bodyParams are
 * instance fields reused by every call.
 */
package com.fendabex.android.invest.net.interceptor;

import android.support.annotation.NonNull;
import android.support.v4.util.ArrayMap;

import com.fendabex.android.invest.config.AppConstants;
import com.fendabex.android.invest.net.RequestSigner;
import com.fendabex.android.invest.util.Logger;
import com.fendabex.android.invest.util.StringUtils;
import com.fendabex.android.invest.util.UserPrefs;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import okhttp3.FormBody;
import okhttp3.Headers;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * 拦截http请求，添加公共请求头与请求body里面的公共参数
 * <ul>
 * <li>如果是POST请求，将公共参数与签名写在JSON body中
 * <li>其它请求只添加公共请求头
 * </ul>
 */
public class BasicParamsInterceptor implements Interceptor {

    private static final MediaType JSON_MEDIA_TYPE = MediaType.parse("application/json; charset=utf-8");
    /** APP ID */
    private String appId;
    /** IP */
    private String ip;
    /** device details */
    private String userAgent;
    /** 是否需要token */
    private boolean tokenEnabled;
    /** 用户token */
    private String token;
    /** 请求时间戳 */
    private String timeStamp;
    /** 备用IP，当前未使用 */
    private String fallbackIp;
    /** 需要自动添加到请求头的参数 */
    private Map<String, Object> extraParams;
    /** post body 参数 */
    private Map<String, String> bodyParams;
    /** 需要签名的参数 */
    private Map<String, String> signParams;
    /**
     * Working builder for one call: intercept seeds it from the incoming request's headers and
     * addHeaders then appends to it, so it is only meaningful inside the synchronized block.
     */
    private Headers.Builder headerBuilder;

    /**
     * Private so instances come only from Builder; token and timestamp are captured here once, so
     * every request through this instance carries the same values.
     */
    private BasicParamsInterceptor() {
        tokenEnabled = true;
        appId = "android";
        ip = AppConstants.clientIp;
        userAgent = AppConstants.USER_AGENT;
        token = UserPrefs.getToken();
        timeStamp = AppConstants.TIMESTAMP_FORMAT.format(System.currentTimeMillis());
        fallbackIp = "10.26.91.90";
        initBodyParams();
    }

    /**
     * 添加请求相关头信息
     */
    private void addHeaders() {
        // Guards calls made before intercept has seeded headerBuilder; nothing is added then.
        if (headerBuilder == null) {
            return;
        }
        // add appends rather than replaces, so a header of the same name already on the request is
        // kept and sent next to this one.
        headerBuilder.add("AppId", appId);
        headerBuilder.add("IP", ip);
        headerBuilder.add("User-Agent", userAgent);
        // 请求头压缩标识
        headerBuilder.add("Yimi_Compress", "gzip");
        // The token header is sent only when tokenEnabled is true and the stored token is not
        // blank; an empty or whitespace-only token is left out.
        if (tokenEnabled) {
            if (StringUtils.isNotBlank(token)) {
                headerBuilder.add("Token", token);
            }
        }
        // Extra params are added as headers on every request.
        if (extraParams != null && !extraParams.isEmpty()) {
            Set<Map.Entry<String, Object>> entries = extraParams.entrySet();
            for (Map.Entry<String, Object> entry : entries) {
                // Keys and values are trimmed, and a null value becomes the text "null" through
                // String.valueOf; extras go into headers only and never into signParams.
                headerBuilder.add(entry.getKey().trim(), String.valueOf(entry.getValue()).trim());
            }
        }
    }

    /**
     * 初始化body参数，约定将时间戳也添加到body中
     */
    private void initBodyParams() {
        // A fresh map drops the form fields of the previous POST; timeStamp is its only starting
        // entry.
        bodyParams = new HashMap<>();
        bodyParams.put("timeStamp", timeStamp);
    }

    private void initSignParams() {
        // Rebuilt per request; the user agent is signed under the key UserAgent while its header
        // is User-Agent.
        signParams = new HashMap<>();
        signParams.put("AppId", appId);
        signParams.put("IP", ip);
        signParams.put("UserAgent", userAgent);
        if (tokenEnabled) {
            if (StringUtils.isNotBlank(token)) {
                signParams.put("Token", token);
            }
        }
        signParams.put("TimeStamp", timeStamp);
    }

    @Override
    public Response intercept(@NonNull Chain chain) throws IOException {
        Request request = chain.request();
        Request.Builder requestBuilder = request.newBuilder();
        Request newRequest;
        // The lock keeps the shared working fields consistent when OkHttp runs this interceptor on
        // several threads at once.
        synchronized (this) {
            // Runs for every method, but signParams is only read in the POST branch.
            initSignParams();

            /*
              给请求添加头，格式如下
              AppId: 标识 APP ID
              IP: 标识客户端IP
              User-Agent: 标识 device details
              Yimi_Compress: 压缩方式
              Token: Token
             */
            headerBuilder = request.headers().newBuilder();
            addHeaders();
            // Replaces the header set with the seeded and extended copy, so the original headers
            // survive next to the added ones.
            requestBuilder.headers(headerBuilder.build());

            /*
              如果是 POST 请求，将时间戳、表单参数（如果body是FormBody）与签名写入新的JSON body
             */
            if (request.method().equals("POST")) {
                // bodyParams is rebuilt for each POST, so form fields do not carry over.
                initBodyParams();
                // Only FormBody fields are copied; any other POST body is replaced by the new
                // JSON, and its content is not forwarded.
                if (request.body() != null && request.body() instanceof FormBody) {
                    FormBody formBody = (FormBody) request.body();
                    // The null check repeats the instanceof test, so size is formBody.size(); a
                    // form with no fields leaves only timeStamp and Signature in the body.
                    for (int i = 0, size = (formBody != null ? formBody.size() : 0); i < size; i++) {
                        // Body keys and values are trimmed, and the signed copies are the same
                        // trimmed values that are sent.
                        bodyParams.put(formBody.name(i).trim(), formBody.value(i).trim());
                        // A form field with the same name as an identity key, e.g. Token,
                        // overwrites that entry here, so the signature covers the form's value.
                        signParams.put(formBody.name(i).trim(), formBody.value(i).trim());
                    }
                }
                // 签名
                bodyParams.put("Signature", RequestSigner.sign(signParams));

                // The sign input is discarded once the signature is in bodyParams; the next call
                // builds a new map in initSignParams.
                signParams.clear();

                //构造新的Body
                requestBuilder.post(RequestBody.create(JSON_MEDIA_TYPE, AppConstants.GSON.toJson(bodyParams)));
            } else {
                // Non-POST requests keep their original body and only gain headers.
                Logger.d("BasicParamsInterceptor", "skipped adding body");
            }
            // Built inside the lock, while proceed runs outside it so the network call does not
            // hold the lock.
            newRequest = requestBuilder.build();
        }

        return chain.proceed(newRequest);
    }

    /**
     * Each Builder wraps one new interceptor, and build returns that same object, so calls made
     * after build still change it.
     */
    public static class Builder {

        private BasicParamsInterceptor interceptor;

        public Builder() {
            interceptor = new BasicParamsInterceptor();
        }

        /**
         * 是否需要token
         *
         * @param enabled true if need，false otherwise
         */
        public Builder setTokenEnabled(boolean enabled) {
            interceptor.tokenEnabled = enabled;
            return this;
        }

        /**
         * 添加公共参数
         *
         * @param params 公共参数
         */
        public Builder addParams(final Map<String, Object> params) {
            // A null map is ignored; entries are merged, so a repeated key keeps the value from
            // the latest call.
            if (params != null) {
                ensureParams();
                interceptor.extraParams.putAll(params);
            }
            return this;
        }

        private void ensureParams() {
            if (interceptor.extraParams == null) {
                // The ArrayMap is created lazily on the first non-null addParams.
                interceptor.extraParams = new ArrayMap<>();
            }
        }

        public BasicParamsInterceptor build() {
            return interceptor;
        }
    }
}
