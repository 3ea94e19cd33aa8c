/*
 * A single shared instance keeps one OkHttpClient and the listener set last. uploadFile copies
 * that listener and builds a multipart form of the params plus a streamed file part. It adds the
 * Token header when one is stored, reports the file size and enqueues the call. Progress comes
 * from the file part as it is written, and the response is parsed as SimpleModel to report
 * meta.code and data.photourl.
 */
package com.fendabex.android.invest.util;

import com.fendabex.android.invest.config.AppConstants;
import com.fendabex.android.invest.model.SimpleModel;
import com.google.gson.JsonParseException;

import java.io.File;
import java.io.IOException;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okio.BufferedSink;
import okio.Okio;
import okio.Source;

/**
 * 以 multipart 表单上传文件（如头像），附带调用方给出的参数，并带上登录 Token。
 * 上传在后台进行，进度与结果经 {@link UploadListener} 回调（在网络线程上）。
 */
public class UploadManager {

    public interface UploadListener {
        /**
         * 上传结束：响应的 meta.code（2xx 为成功，收不到响应为 -1）与返回的文件地址（data.photourl）
         */
        void onUploadDone(int requestCode, String fileUrl);

        /**
         * 已发送的字节数
         */
        void onUploadProcess(int responseCode);

        /**
         * 开始上传，参数为文件大小
         */
        void initUpload(int responseCode);
    }

    private static final UploadManager INSTANCE = new UploadManager();
    private static final MediaType MEDIA_TYPE_FILE = MediaType.parse("application/octet-stream");

    private final OkHttpClient client = new OkHttpClient();
    /**
     * Shared by all uploads; setting a new one affects only uploads started afterwards.
     */
    private UploadListener listener;

    public static UploadManager getInstance() {
        return INSTANCE;
    }

    public void setOnUploadProcessListener(UploadListener listener) {
        this.listener = listener;
    }

    /**
     * @param fileKey 文件在表单中的字段名
     * @param params  其余表单字段
     */
    public void uploadFile(final File file, String fileKey, String url, Map<String, String> params) {
        // Copied so an upload in flight keeps reporting to the listener it began with.
        final UploadListener uploadListener = listener;
        MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
        for (Map.Entry<String, String> entry : params.entrySet()) {
            builder.addFormDataPart(entry.getKey(), entry.getValue());
        }
        builder.addFormDataPart(fileKey, file.getName(), new RequestBody() {
            @Override
            public MediaType contentType() {
                return MEDIA_TYPE_FILE;
            }

            @Override
            public long contentLength() {
                return file.length();
            }

            @Override
            public void writeTo(BufferedSink sink) throws IOException {
                try (Source source = Okio.source(file)) {
                    long sent = 0;
                    long count;
                    // Each read moves up to 8192 bytes into the sink and flush sends them on, so
                    // sent counts bytes handed to the connection. For example, a 20,000-byte file
                    // read in full chunks reports 8192, 16384 and 20000.
                    while ((count = source.read(sink.buffer(), 8192)) != -1) {
                        sink.flush();
                        sent += count;
                        if (uploadListener != null) {
                            uploadListener.onUploadProcess((int) sent);
                        }
                    }
                }
            }
        });

        Request.Builder request = new Request.Builder().url(url).post(builder.build());
        if (StringUtils.isNotBlank(UserPrefs.getToken())) {
            request.header("Token", UserPrefs.getToken());
        }
        if (uploadListener != null) {
            // Sent before the call is enqueued, so it precedes every progress report.
            uploadListener.initUpload((int) file.length());
        }
        client.newCall(request.build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Logger.printException("UploadManager", e);
                if (uploadListener != null) {
                    // With no response at all, the code is -1 and the URL is null.
                    uploadListener.onUploadDone(-1, null);
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String body = response.body() != null ? response.body().string() : null;
                SimpleModel model = null;
                // Only a 2xx HTTP status is parsed; otherwise model stays null and the listener
                // gets -1, e.g. HTTP 500 gives (-1, null).
                if (response.isSuccessful()) {
                    try {
                        // A malformed body is caught as JsonParseException and also leaves model
                        // null.
                        model = AppConstants.GSON.fromJson(body, SimpleModel.class);
                    } catch (JsonParseException e) {
                        model = null;
                    }
                }
                // 与其他接口一致，meta.code 为 2xx 才算成功
                if (model == null || model.meta == null || model.meta.code < 200 || model.meta.code >= 300) {
                    // Only logs; the listener still gets the code and decides what counts as
                    // success.
                    Logger.d("UploadManager", "upload failed: " + response.code() + " " + body);
                }
                if (uploadListener != null) {
                    // For example, meta.code 200 with data.photourl set gives (200, url), while a
                    // body without meta gives (-1, null).
                    uploadListener.onUploadDone(model != null && model.meta != null ? model.meta.code : -1,
                            model != null && model.data != null ? model.data.photourl : null);
                }
            }
        });
    }
}
