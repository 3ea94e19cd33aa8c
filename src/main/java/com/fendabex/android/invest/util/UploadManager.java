package com.fendabex.android.invest.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okio.BufferedSink;

/**
 * 文件上传：以 multipart 表单 POST 一个文件和若干参数，请求头与网页请求相同（含登录 Token）。
 * 在调用线程上同步执行，进度和结果经 UploadListener 告知；网络失败或服务端返回非 2xx 时抛出 IOException。
 */
public class UploadManager {
    private static final UploadManager instance = new UploadManager();

    private final OkHttpClient client = new OkHttpClient();
    private UploadListener listener;

    public static UploadManager getInstance() {
        return instance;
    }

    private UploadManager() {
    }

    public void setOnUploadProcessListener(UploadListener listener) {
        this.listener = listener;
    }

    /**
     * @param fileKey 文件在表单中的字段名
     */
    public void uploadFile(final File file, String fileKey, String url, Map<String, String> params) throws IOException {
        MultipartBody.Builder body = new MultipartBody.Builder().setType(MultipartBody.FORM);
        for (Map.Entry<String, String> param : params.entrySet()) {
            body.addFormDataPart(param.getKey(), param.getValue());
        }
        body.addFormDataPart(fileKey, file.getName(), new RequestBody() {
            @Override
            public MediaType contentType() {
                return MediaType.parse("application/octet-stream");
            }

            @Override
            public long contentLength() {
                return file.length();
            }

            @Override
            public void writeTo(BufferedSink sink) throws IOException {
                byte[] buffer = new byte[8192];
                int uploaded = 0;
                try (InputStream in = new FileInputStream(file)) {
                    int len;
                    while ((len = in.read(buffer)) != -1) {
                        sink.write(buffer, 0, len);
                        uploaded += len;
                        if (listener != null) {
                            listener.onUploadProcess(uploaded);
                        }
                    }
                }
            }
        });
        if (listener != null) {
            listener.initUpload((int) file.length());
        }
        Request request = new Request.Builder()
                .url(url)
                .headers(Headers.of(NetworkUtils.getHeaders()))
                .post(body.build())
                .build();
        try (Response response = client.newCall(request).execute()) {
            String result = response.body() == null ? null : response.body().string();
            if (!response.isSuccessful()) {
                throw new IOException("upload failed: HTTP " + response.code());
            }
            if (listener != null) {
                listener.onUploadDone(response.code(), result);
            }
        }
    }

    public interface UploadListener {
        /**
         * 上传完成
         *
         * @param responseCode 服务端的 HTTP 状态码
         * @param response     服务端返回的内容
         */
        void onUploadDone(int responseCode, String response);

        /**
         * @param uploadedSize 已上传的字节数
         */
        void onUploadProcess(int uploadedSize);

        /**
         * @param fileSize 要上传的字节数
         */
        void initUpload(int fileSize);
    }
}
