/*
 * An OkHttp interceptor that runs the request unchanged and swaps the response body for a
 * ProgressResponseBody wrapping the original. newBuilder carries over the headers, the code and
 * the other response fields.
 */
package com.fendabex.android.invest.net.interceptor;

import android.support.annotation.NonNull;

import com.fendabex.android.invest.network.ProgressResponseBody;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Response;

/**
 * 下载类请求的拦截器：把响应体包装为 {@link ProgressResponseBody}，读取时发出下载进度。
 */
public class CommonInterceptor implements Interceptor {

    @Override
    public Response intercept(@NonNull Chain chain) throws IOException {
        Response response = chain.proceed(chain.request());
        return response.newBuilder().body(new ProgressResponseBody(response.body())).build();
    }
}
