/*
 * Logs each call in two Logger messages, request first and then response, showing *** in place of
 * the Token header value. Any exception during logging is printed rather than passed up.
 */
package com.fendabex.android.invest.net.interceptor;

import android.support.annotation.NonNull;

import com.fendabex.android.invest.util.Logger;

import java.io.IOException;

import okhttp3.Headers;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

import okio.Buffer;

public class NetLogInterceptor implements Interceptor {

    @Override
    public Response intercept(@NonNull Chain chain) throws IOException {
        Response response = null;
        try {
            long startTime = System.currentTimeMillis();
            Request request = chain.request();
            // 日志中不输出token
            Headers reqHeaders = request.headers();
            // set replaces all Token values with one masked entry in a separate Headers object;
            // the request that is sent keeps the real token.
            if (reqHeaders.get("Token") != null) {
                reqHeaders = reqHeaders.newBuilder().set("Token", "***").build();
            }
            Logger.d("NetLogger", request.url() + "\n\n" +
                    "Req Headers:\n" + reqHeaders.toString() + "\n" +
                    "Req Body:\n" + bodyToString(request) + "\n ");

            response = chain.proceed(request);
            long endTime = System.currentTimeMillis();

            // Only bodies with a known positive length are logged; a length of -1 (unknown, e.g.
            // chunked) or 0 skips the response message.
            if (response.body() != null && response.body().contentLength() > 0) {
                // peekBody reads up to contentLength bytes without consuming the body the caller
                // will read.
                Logger.d("NetLogger", "Code: " + response.code() + " " + response.message() + "\n" +
                        "CostTime: " + (endTime - startTime) + "ms\n\n" +
                        "Resp Headers:\n" + response.headers().toString() + "\n" +
                        "Resp Body:\n" + response.peekBody(response.body().contentLength()).string() + "\n ");
            }
            return response;
        } catch (Exception e) {
            Logger.printException("NetLogger", e);
            // If the failure came after proceed, the response already received is returned as is.
            if (response != null) {
                return response;
            }
            // Otherwise the failure happened before or inside proceed, so the request is sent
            // again; an exception from this second call reaches the caller.
            return chain.proceed(chain.request());
        }
    }

    /** 获取具体的body内容 */
    private static String bodyToString(final Request request) {
        try {
            // A missing body throws below and is caught, giving the fixed text "did not work"; a
            // present body is decoded as UTF-8 whatever its content type.
            final Request copy = request.newBuilder().build();
            final Buffer buffer = new Buffer();
            copy.body().writeTo(buffer);
            return buffer.readUtf8();
        } catch (Exception e) {
            return "did not work";
        }
    }
}
