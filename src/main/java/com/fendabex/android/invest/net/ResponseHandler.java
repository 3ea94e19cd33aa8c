/*
 * Checks API responses against their JSON envelope and reports failing ones to the log API.
 * checkResponse buffers the body, parses it into BaseModel and passes its meta to checkMeta. On a
 * 2xx code, checkMeta applies the app version info and returns; otherwise it reports the response
 * and throws ApiException. Reporting goes through logErrorResponse, which formats the request and
 * response with buildLogString, using isPrintableBody to decide whether to include the request
 * body, and posts the text to the log service in the background.
 */
package com.fendabex.android.invest.net;

import android.support.annotation.NonNull;

import com.fendabex.android.invest.R;
import com.fendabex.android.invest.app.AppVersionManager;
import com.fendabex.android.invest.app.MiApplication;
import com.fendabex.android.invest.api.LogApis;
import com.fendabex.android.invest.config.AppConfig;
import com.fendabex.android.invest.config.AppConstants;
import com.fendabex.android.invest.network.ApiException;
import com.fendabex.android.invest.util.StringUtils;
import com.fendabex.android.invest.model.BaseModel;

import java.io.EOFException;
import java.io.IOException;
import java.nio.charset.Charset;

import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.internal.http.HttpHeaders;

import okio.BufferedSource;

public class ResponseHandler {
    private static final Charset UTF_8 = Charset.forName("UTF-8");

    public static void checkResponse(Response response) throws Exception {
        ResponseBody responseBody = response.body();
        // Bodies with empty length skip parsing and are only logged as errors.
        if (responseBody != null && responseBody.contentLength() != 0 && HttpHeaders.hasBody(response)) {
            // A contentLength of -1, meaning unknown, passes the != 0 test, so bodies of unknown
            // length are parsed as well.
            BufferedSource source = responseBody.source();
            source.request(Long.MAX_VALUE); // Buffer the entire body.
            okio.Buffer buffer = source.buffer();

            Charset charset = UTF_8;
            MediaType contentType = responseBody.contentType();
            if (contentType != null) {
                charset = contentType.charset(UTF_8);
            }
            // When no charset is available, the body goes unchecked and no exception is thrown.
            if (charset != null) {
                // Reading a clone leaves the buffered bytes in the source, so whatever reads the
                // body after this check still gets all of it.
                String bodyString = buffer.clone().readString(charset);
                BaseModel baseModel = AppConstants.GSON.fromJson(bodyString, BaseModel.class);
                // A body that Gson maps to null, or one without a meta object, fails with
                // ApiException(2) and is not reported to the log API.
                if (baseModel == null) {
                    throw new ApiException(2);
                }
                BaseModel.Meta meta = baseModel.meta;
                if (meta == null) {
                    throw new ApiException(2);
                }

                checkMeta(meta, response);
            }
        } else {
            logErrorResponse(response);
        }
    }

    public static void checkMeta(@NonNull BaseModel.Meta meta, Response response) throws IOException {
        // Any code from 200 through 299 counts as success; when appVersion is present, it updates
        // AppVersionManager and the static compliance flag before returning.
        if (meta.code >= 200 && meta.code < 300) {
            if (meta.appVersion != null) {
                AppVersionManager.getInstance().updateAppVersion(meta.appVersion);
                AppConfig.jxbPayComplianceEnabled = meta.appVersion.isJxbPayComplianceEnabled;
            }
            return;
        }

        // Every non-2xx meta is reported before any exception is thrown.
        logErrorResponse(response);

        if (meta.code == 401) {
            throw new ApiException(401);
        } else {
            // Joins meta.message and each errorList entry, each followed by a space; for example,
            // message "Bad" with errors ["a", "b"] gives "Bad a b ". Only when all of these are
            // blank or absent is the generic load_error text with "-0" thrown.
            StringBuilder sb = new StringBuilder();
            if (StringUtils.isNotBlank(meta.message)) {
                sb.append(meta.message).append(" ");
            }
            if (meta.errorList != null && !meta.errorList.isEmpty()) {
                for (String error : meta.errorList) {
                    sb.append(error).append(" ");
                }
            }
            if (StringUtils.isNotBlank(sb.toString())) {
                throw new ApiException(sb.toString());
            }
        }
        throw new ApiException(MiApplication.getInstance().getString(R.string.load_error) + "-0");
    }

    // 上报错误响应日志，日志接口自身的请求除外
    private static void logErrorResponse(Response response) throws IOException {
        // Matching the log endpoint's full URL keeps a failing log request from reporting itself
        // again and again.
        if (!StringUtils.isEqual(response.request().url().toString(), AppConstants.apiBaseUrl + "/api/log/create")) {
            String logString = buildLogString(response);
            // The empty consumers drop both the result and any error of the upload, so a failed
            // report never reaches the caller.
            LogApis.getLogService().createLog(40, "Android_Error", logString)
                    .subscribeOn(io.reactivex.schedulers.Schedulers.newThread())
                    .observeOn(io.reactivex.schedulers.Schedulers.io())
                    .subscribe(io.reactivex.internal.functions.Functions.emptyConsumer(), io.reactivex.internal.functions.Functions.emptyConsumer());
        }
    }

    private static String buildLogString(Response response) throws IOException {
        StringBuilder builder = new StringBuilder();

        // 请求日志
        Charset charset = UTF_8;

        RequestBody requestBody = response.request().body();
        // Requests without a body get no request section at all, not even the method and URL.
        if (requestBody != null) {
            builder.append("request : ").append(response.request().method()).append("\n")
                   .append(response.request().url()).append("\n");
            builder.append("\n").append("Req Headers :").append("\n");

            Headers headers = response.request().headers();
            for (int i = 0, count = headers.size(); i < count; i++) {
                builder.append(headers.name(i)).append(": ").append(headers.value(i)).append("\n");
            }

            okio.Buffer requestBuffer = new okio.Buffer();
            requestBody.writeTo(requestBuffer);
            MediaType contentType = requestBody.contentType();
            if (contentType != null) {
                charset = contentType.charset(UTF_8);
            }

            // The request body is appended only when a charset exists and its first bytes look
            // like text.
            if (charset != null && isPrintableBody(requestBuffer)) {
                builder.append("\n").append("Req Body :").append("\n")
                        .append(requestBuffer.readString(charset)).append("\n");
            }
        }

        // 响应日志
        long tookMs = response.receivedResponseAtMillis() - response.sentRequestAtMillis();

        // Elapsed time is the receive timestamp minus the send timestamp; for example, sent at
        // 1000 and received at 1250 gives "250ms".
        builder.append("\n").append("\n").append("response : ")
                .append(response.code()).append(" ")
                .append(response.message()).append(" ")
                .append(tookMs).append("ms").append("\n");
        builder.append("\n").append("Resp Headers :").append("\n");

        Headers headers = response.headers();
        for (int i = 0, count = headers.size(); i < count; i++) {
            builder.append(headers.name(i)).append(": ").append(headers.value(i)).append("\n");
        }
        builder.append("\n").append("Resp Body :").append("\n");
        builder.append(response.body()).append("\n ");

        return builder.toString();
    }

    private static boolean isPrintableBody(okio.Buffer requestBuffer) {
        try {
            okio.Buffer prefix = new okio.Buffer();
            // Samples at most the first 64 bytes and 16 code points, and a 10-byte buffer is
            // copied whole. copyTo leaves requestBuffer unread, so buildLogString can still print
            // it.
            long byteCount = requestBuffer.size() < 64 ? requestBuffer.size() : 64;
            requestBuffer.copyTo(prefix, 0, byteCount);
            for (int i = 0; i < 16; i++) {
                if (prefix.exhausted()) {
                    break;
                }
                int codePoint = prefix.readUtf8CodePoint();
                // Tabs and newlines are control characters but also whitespace, so they pass; a
                // NUL byte fails, and the body is then treated as binary.
                if (Character.isISOControl(codePoint) && !Character.isWhitespace(codePoint)) {
                    return false;
                }
            }
            return true;
        } catch (EOFException e) {
            return false; // Truncated UTF-8 sequence.
        }
    }
}
