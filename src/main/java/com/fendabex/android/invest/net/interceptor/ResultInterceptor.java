/*
 * Checks each response after the server replies. For 2xx responses with a known non-empty body, it
 * decodes the text as a BaseModel and passes its meta to ResponseHandler.checkMeta. For other
 * status codes it calls ResponseHandler.checkResponse. The response object is returned as
 * received, unless Gson cannot parse the body, in which case the call fails with ApiException.
 */
package com.fendabex.android.invest.net.interceptor;

import android.support.annotation.NonNull;

import com.fendabex.android.invest.config.AppConstants;
import com.fendabex.android.invest.model.BaseModel;
import com.fendabex.android.invest.net.ResponseHandler;
import com.fendabex.android.invest.network.ApiException;
import com.fendabex.android.invest.util.Logger;

import java.io.IOException;
import java.nio.charset.Charset;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.internal.http.HttpHeaders;

import okio.Buffer;
import okio.BufferedSource;

/**
 * HOOK 返回结果
 */
public class ResultInterceptor implements Interceptor {

    private static final Charset UTF8 = Charset.forName("UTF-8");

    @Override
    public Response intercept(@NonNull Chain chain) throws IOException {
        Request request = chain.request();
        // The response is inspected only after the server replies; non-2xx responses are sent to
        // checkResponse and returned anyway.
        Response response = chain.proceed(request);
        if (response.isSuccessful()) {
            ResponseBody responseBody = response.body();
            // contentLength must be known and positive, so chunked or empty bodies skip the check
            // and pass through.
            if (responseBody != null
                    && responseBody.contentLength() > 0
                    && HttpHeaders.hasBody(response)) {
                BufferedSource source = responseBody.source();
                source.request(Long.MAX_VALUE); // Buffer the entire body.
                Buffer buffer = source.buffer();
                Charset charset = UTF8;
                MediaType contentType = responseBody.contentType();
                if (contentType != null) {
                    charset = contentType.charset(UTF8);
                }
                if (charset != null) {
                    // Reading from a clone keeps the buffered bytes in the source, so the caller
                    // can still read the body afterwards.
                    String result = buffer.clone().readString(charset);
                    BaseModel model;
                    try {
                        //转换为BaseModel
                        model = AppConstants.GSON.fromJson(result, BaseModel.class);
                    } catch (Throwable throwable) {
                        Logger.d("NetError", throwable.toString());
                        // Any parse failure, including malformed JSON, ends the call here with
                        // ApiException(22) instead of returning the response.
                        throw new ApiException(22);
                    }
                    // A body that parses without a meta field, or parses to null, passes through
                    // without checks.
                    if (model != null && model.meta != null) {
                        //处理返回的错误信息
                        ResponseHandler.checkMeta(model.meta, response);
                    }
                }
            }
        } else {
            try {
                // Errors thrown by checkResponse are logged and dropped, so the failed response
                // still reaches the caller.
                ResponseHandler.checkResponse(response);
            } catch (Throwable e) {
                Logger.d("NetLogger", e.toString());
            }
        }
        return response;
    }
}
