/*
 * Wraps an OkHttp response body so that reading it reports download progress. Each read through
 * the wrapped source posts a TimeRangeEvent to RxBus with the content length and the bytes read so
 * far. Type and length pass straight through from the wrapped body.
 */
package com.fendabex.android.invest.network;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.ResponseBody;

import okio.Buffer;
import okio.BufferedSource;
import okio.ForwardingSource;
import okio.Okio;
import okio.Source;

import com.fendabex.android.invest.rxbus.RxBus;
import com.fendabex.android.invest.event.TimeRangeEvent;

public class ProgressResponseBody extends ResponseBody {

    private ResponseBody responseBody;
    private BufferedSource bufferedSource;

    public ProgressResponseBody(ResponseBody responseBody) {
        this.responseBody = responseBody;
    }

    @Nullable
    @Override
    public MediaType contentType() {
        return responseBody.contentType();
    }

    @Override
    public long contentLength() {
        return responseBody.contentLength();
    }

    @Override
    public BufferedSource source() {
        // The source is built lazily once, so repeated source() calls share one buffer and one
        // running byte count.
        if (bufferedSource == null) {
            bufferedSource = Okio.buffer(wrapSource(responseBody.source()));
        }
        return bufferedSource;
    }

    private Source wrapSource(Source source) {
        return new ForwardingSource(source) {
            long totalBytesRead = 0L;

            @Override
            public long read(@NonNull Buffer sink, long byteCount) throws IOException {
                long bytesRead = super.read(sink, byteCount);
                // A read returns -1 at end of stream, which adds nothing, but that final read
                // still posts an event. For a length of 16384 read as 8192, 8192, then -1, the
                // posted totals are 8192, 16384 and 16384.
                totalBytesRead += bytesRead == -1 ? 0 : bytesRead;
                RxBus.getInstance().post(new TimeRangeEvent(contentLength(), totalBytesRead));
                return bytesRead;
            }
        };
    }

}
