/*
 * Logs each call as one multi-line text. For the request it writes the method, URL, headers with
 * the Token value masked, and the body; for the response, the status, elapsed time, headers and
 * body. JSON bodies are pretty-printed by formatJson. Bodies are read from copies or clones so
 * logging leaves them readable, and isPlainText decides whether a body is text before it is
 * decoded. The request section appears only when the request has a body, and the response section
 * only when the response has one.
 */
package com.fendabex.android.invest.net.interceptor;

import android.support.annotation.NonNull;

import com.fendabex.android.invest.util.Logger;

import java.io.EOFException;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.concurrent.TimeUnit;

import okhttp3.Headers;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.internal.http.HttpHeaders;

import okio.Buffer;
import okio.BufferedSource;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HttpLoggingInterceptor implements Interceptor {

    private static final Charset UTF8 = Charset.forName("UTF-8");

    @Override
    public Response intercept(@NonNull Chain chain) throws IOException {

        // Gathers every part of the log so it goes out in a single Logger call at the end.
        StringBuilder reString = new StringBuilder();
        // UTF-8 is the default; a content type with its own charset overrides it, and a charset
        // set from the request carries over to the response section when the response has no
        // content type.
        Charset charset = UTF8;
        Request request = chain.request();
        RequestBody requestBody = request.body();
        // Requests without a body, such as a typical GET, get no request section at all, not even
        // URL or headers.
        if (requestBody != null) {
            String method = request.method();

            reString.append("request : ");
            reString.append(method);
            reString.append("\n");
            reString.append(request.url());
            reString.append("\n");
            reString.append("\n");
            reString.append("Req Headers :");
            reString.append("\n");
            Headers headers = request.headers();
            for (int i = 0, count = headers.size(); i < count; i++) {
                String name = headers.name(i);

                reString.append(name);
                reString.append(": ");
                // 日志中不输出token
                reString.append("Token".equalsIgnoreCase(name) ? "***" : headers.value(i));
                reString.append("\n");
            }


            // writeTo copies the body into a separate buffer, leaving the request body itself for
            // the real send.
            Buffer buffer = new Buffer();
            requestBody.writeTo(buffer);
            MediaType contentType = requestBody.contentType();
            if (contentType != null) {
                charset = contentType.charset(UTF8);
            }
            // Binary bodies are skipped; only text that passes isPlainText is decoded.
            if (charset != null && isPlainText(buffer)) {
                reString.append("\n");
                reString.append("Req Body :");
                reString.append("\n");

                String bodyjson = buffer.readString(charset);

                reString.append(formatJson(bodyjson));
                reString.append("\n");
            }
        }


        // Timing covers only chain.proceed, that is the rest of the chain and the network, not the
        // logging work above.
        long t1 = System.nanoTime();
        Response response;
        try {
            response = chain.proceed(request);
        } catch (Exception e) {
            // The failure text is appended and the same exception is rethrown, so callers still
            // receive it.
            reString.append("<-- HTTP FAILED: ").append(e).append("\n");
            throw e;
        }

        long t2 = System.nanoTime();
        long tookMs = TimeUnit.NANOSECONDS.toMillis(t2 - t1);

        ResponseBody responseBody = response.body();
        String respBody = "";
        if (responseBody != null) {
            reString.append("\n");

            reString.append("\n");
            reString.append("response : ");
            reString.append(response.code());
            reString.append(" ");
            reString.append(response.message());
            reString.append(" ");
            reString.append(tookMs);
            reString.append("ms");
            reString.append("\n");
            reString.append("\n");
            reString.append("Resp Headers :");
            reString.append("\n");

            Headers headers = response.headers();
            for (int i = 0, count = headers.size(); i < count; i++) {
                String name = headers.name(i);

                reString.append(name);
                reString.append(": ");
                reString.append(headers.value(i));
                reString.append("\n");
            }
            try {


                // hasBody is false for cases such as a HEAD request or a 204 reply, which get a
                // fixed note instead of a body.
                if (HttpHeaders.hasBody(response)) {
                    BufferedSource source = responseBody.source();
                    source.request(Long.MAX_VALUE); // Buffer the entire body.
                    Buffer buffer = source.buffer();
                    // A non-text body returns at once, skipping the log for this call.
                    if (!isPlainText(buffer)) {
                        return response;
                    }
                    MediaType contentType = responseBody.contentType();
                    if (contentType != null) {
                        charset = contentType.charset(UTF8);
                    }
                    if (charset != null) {
                        // Reads from a clone so the buffered bytes stay in the source for whoever
                        // consumes the body later.
                        respBody = buffer.clone().readString(charset);
                        reString.append("\n");
                        reString.append("Resp Body :");
                        reString.append("\n");

                        reString.append(formatJson(respBody));

                    }
                } else {

                    reString.append("\n");
                    reString.append("Resp body is empty !!");

                }
            } catch (Throwable e) {


                reString.append("\n");
                // Any failure while buffering or decoding becomes this note instead of failing the
                // call.
                reString.append("Resp body is empty ~~");
            }
        }

        Logger.d("NetLogger", reString.toString());
        // The raw response text is logged a second time, unformatted; it stays empty when no body
        // was read.
        Logger.d("NetLogger", respBody + "\n ");
        return response;
    }

    /**
     * Samples at most the first 64 bytes and up to 16 code points; any ISO control character other
     * than whitespace marks the buffer as binary. For example, an empty buffer breaks out at once
     * and counts as text, while a leading NUL byte returns false.
     */
    private static boolean isPlainText(Buffer buffer) {
        try {
            Buffer prefix = new Buffer();
            long byteCount = buffer.size() < 64 ? buffer.size() : 64;
            buffer.copyTo(prefix, 0, byteCount);
            for (int i = 0; i < 16; i++) {
                if (prefix.exhausted()) {
                    break;
                }
                int codePoint = prefix.readUtf8CodePoint();
                if (Character.isISOControl(codePoint) && !Character.isWhitespace(codePoint)) {
                    return false;
                }
            }
            return true;
        } catch (EOFException e) {
            return false; // Truncated UTF-8 sequence.
        }
    }

    /**
     * Pretty-prints with a four-space indent only when the text begins with { or [; text with
     * leading whitespace, any other text, and JSON that fails to parse are returned unchanged.
     */
    private static String formatJson(String json) {
        try {
            if (json.startsWith("{")) {
                JSONObject jsonObject = new JSONObject(json);

                return jsonObject.toString(4);
            } else if (json.startsWith("[")) {
                JSONArray jsonArray = new JSONArray(json);
                return jsonArray.toString(4);
            } else {
                return json;
            }
        } catch (JSONException ignored) {

        }
        return json;
    }
}
