/*
 * Builds Retrofit service proxies for the app API from one lazily created singleton whose OkHttp
 * and Retrofit builders are reused and reconfigured on every call. Each createService or
 * createServiceForMode call clears the interceptors and call adapter factories, adds a parameter
 * interceptor chosen by the mode code, then a response interceptor and, in the test environment, a
 * logging one, and finally builds a fresh client and Retrofit. The shorter createService overloads
 * fill in defaults and end in the four-argument one, which yields Rx-adapted services;
 * createServiceForMode yields services using the sync call adapter. Whether HTTPS socket setup is
 * applied is decided once, when the singleton is constructed.
 */
package com.fendabex.android.invest.net;

import com.fendabex.android.invest.config.AppConfig;
import com.fendabex.android.invest.config.AppConstants;
import com.fendabex.android.invest.net.retrofit.adapter.RxCallAdapterFactory;
import com.fendabex.android.invest.net.retrofit.adapter.SyncCallAdapterFactory;
import com.fendabex.android.invest.net.interceptor.BasicParamsInterceptor;
import com.fendabex.android.invest.net.interceptor.CommonInterceptor;
import com.fendabex.android.invest.net.interceptor.HttpLoggingInterceptor;
import com.fendabex.android.invest.net.interceptor.NetLogInterceptor;
import com.fendabex.android.invest.net.interceptor.ResultInterceptor;
import com.fendabex.android.invest.net.interceptor.SignInterceptor;
import retrofit2.converter.gson.GsonConverterFactory;
import com.fendabex.android.invest.util.Logger;
import com.fendabex.android.invest.util.SslContextFactory;

import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;

public class ApiClient {

    /**
     * Declared volatile so that the double-checked locking in getInstance publishes a fully
     * constructed instance to other threads.
     */
    private static volatile ApiClient instance = null;
    private static boolean sslEnabled = true;
    /**
     * This one builder is shared and changed by every createService call, so those calls are
     * synchronized on this instance.
     */
    private OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder()
            .connectTimeout(250, TimeUnit.SECONDS)
            .readTimeout(250, TimeUnit.SECONDS)
            .writeTimeout(250, TimeUnit.SECONDS)
            .retryOnConnectionFailure(false);
    /**
     * Shared like clientBuilder: each createService first drops the call adapter factory that the
     * last call added.
     */
    private Retrofit.Builder retrofitBuilder;

    /**
     * Only the constructor reads this flag, so it has effect only when called before the first
     * getInstance.
     */
    public static void setHttpsEnabled(boolean enabled) {
        sslEnabled = enabled;
    }

    private ApiClient() {
        Logger.d("=====", sslEnabled ? "启用了Https" : "没有启用Https");
        if (sslEnabled) {
            // Set once and kept for all later calls, since createService clears only interceptors,
            // not the socket factory.
            clientBuilder.sslSocketFactory(SslContextFactory.createSslSocketFactory());
        }
        retrofitBuilder = new Retrofit.Builder()
                .baseUrl(AppConstants.apiBaseUrl)
                .addConverterFactory(GsonConverterFactory.create(AppConstants.GSON));
    }

    public static ApiClient getInstance() {
        if (instance == null) {
            synchronized (ApiClient.class) {
                if (instance == null) {
                    instance = new ApiClient();
                }
            }
        }
        return instance;
    }

    public <T> T createService(Class<T> service) {
        // Defaults are tokenEnabled true, no params and mode 576, so createService(Foo.class) gets
        // a BasicParamsInterceptor with the token enabled.
        return createService(service, true);
    }

    public <T> T createService(Class<T> service, boolean tokenEnabled) {
        return createService(service, null, tokenEnabled);
    }

    public <T> T createService(Class<T> service, Map<String, Object> params, boolean tokenEnabled) {
        return createService(service, params, tokenEnabled, 576);
    }

    /**
     * @param service 使用的Service类
     * @param params 拦截器附加参数
     * @param tokenEnabled 是否开启token（仅576模式使用）
     * @param jrAuth 拦截器模式：288 使用 SignInterceptor，576 使用 BasicParamsInterceptor
     * @return Service
     */
    public synchronized <T> T createService(Class<T> service, Map<String, Object> params, boolean tokenEnabled, int jrAuth) {
        // Because the builder is shared, interceptors from earlier calls would otherwise pile up.
        // Any jrAuth other than 288 or 576 gets no parameter interceptor at all.
        clientBuilder.interceptors().clear();
        if (jrAuth == 288) {
            SignInterceptor.Builder builder = new SignInterceptor.Builder();
            if (params != null && !params.isEmpty()) {
                builder.addParams(params);
            }
            clientBuilder.addInterceptor(builder.build());
        } else if (jrAuth == 576) {
            BasicParamsInterceptor.Builder builder = new BasicParamsInterceptor.Builder();
            if (params != null && !params.isEmpty()) {
                builder.addParams(params);
            }

            builder.setTokenEnabled(tokenEnabled);
            clientBuilder.addInterceptor(builder.build());
        }

        // OkHttp runs application interceptors in the order they are added, so the parameter
        // interceptor acts first, then ResultInterceptor, then the test logger.
        clientBuilder.addInterceptor(new ResultInterceptor());
        if (AppConfig.accessor.isTestEnvironment()) {
            clientBuilder.addInterceptor(new HttpLoggingInterceptor());
        }
        // Retrofit asks its call adapter factories in list order, so a sync factory left over from
        // createServiceForMode would otherwise be consulted before the Rx one.
        retrofitBuilder.callAdapterFactories().clear();
        Retrofit retrofit = retrofitBuilder
                .addCallAdapterFactory(RxCallAdapterFactory.create())
                .client(clientBuilder.build())
                .build();
        return retrofit.create(service);
    }

    /**
     * 此方法用于创建Sync Service
     * @param service 使用的Service类
     * @param params 拦截器附加参数
     * @param jrAuth 拦截器模式：288 使用 SignInterceptor，576 使用 BasicParamsInterceptor
     * @param tokenEnabled 为 true 时按 jrAuth 添加参数拦截器
     * @return Service
     */
    public synchronized <T> T createServiceForMode(Class<T> service, Map<String, Object> params, int jrAuth, boolean tokenEnabled) {
        clientBuilder.interceptors().clear();

        // The argument order differs from createService, with jrAuth before tokenEnabled. Here
        // tokenEnabled decides whether any parameter interceptor is added, and the 576 branch
        // never calls setTokenEnabled.
        if (tokenEnabled) {
            if (jrAuth == 288) {
                SignInterceptor.Builder builder = new SignInterceptor.Builder();
                if (params != null && !params.isEmpty()) {
                    builder.addParams(params);
                }
                clientBuilder.addInterceptor(builder.build());
            } else if (jrAuth == 576) {
                BasicParamsInterceptor.Builder builder = new BasicParamsInterceptor.Builder();
                if (params != null && !params.isEmpty()) {
                    builder.addParams(params);
                }
                clientBuilder.addInterceptor(builder.build());
            }
        }

        // CommonInterceptor and NetLogInterceptor take the places of the ResultInterceptor and
        // HttpLoggingInterceptor that createService uses.
        clientBuilder.addInterceptor(new CommonInterceptor());
        if (AppConfig.accessor.isTestEnvironment()) {
            clientBuilder.addInterceptor(new NetLogInterceptor());
        }

        retrofitBuilder.callAdapterFactories().clear();
        Retrofit retrofit = retrofitBuilder
                .addCallAdapterFactory(SyncCallAdapterFactory.create())
                .client(clientBuilder.build())
                .build();
        return retrofit.create(service);
    }
}
