/*
 * Downloads an APK through the system DownloadManager when started with a "fileUrl" extra, then
 * opens the package installer once the download finishes. onStartCommand records the URL and calls
 * startDownload, which enqueues the request to the app's external downloads folder under the URL's
 * last path segment and registers a DownloadReceiver for completion broadcasts. The receiver
 * rebuilds the same file path from the shared fileName field, launches the installer and then
 * stops the service. onDestroy unregisters whichever receiver is current.
 */
package com.fendabex.android.invest.service;

import android.app.DownloadManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.os.Environment;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.support.v4.content.FileProvider;

import com.fendabex.android.invest.util.Logger;
import com.fendabex.android.invest.util.StringUtils;

import java.io.File;

public class DownloadAppService extends Service {

    /**
     * 系统下载服务
     */
    DownloadManager downloadManager;

    /**
     * 下载完成广播接收器
     */
    DownloadReceiver receiver;

    /**
     * 下载apk的Url
     */
    String fileUrl;

    /**
     * 下载完成的apk的名称
     */
    String fileName;

    /**
     * 下载APK 的Id
     */
    long downloadId;


    private final String logTag = getClass().getName();

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Each bind returns a new LocalBinder, which exposes no methods of its own.
        return new LocalBinder();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent leaves all state untouched; a missing or empty URL stops the service
        // without downloading.
        if (intent != null) {
            fileUrl = intent.getStringExtra("fileUrl");
            if (!StringUtils.isEmpty(fileUrl)) {
                startDownload();
            } else {
                stopSelf();
            }
        }
        // The default Service return value lets the system restart the service later with a null
        // intent, which the check above ignores.
        return super.onStartCommand(intent, flags, startId);
    }

    private void startDownload() {

        downloadManager = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
        // Each new start replaces the receiver, so the previous one is unregistered first and only
        // one stays registered for onDestroy to remove.
        if (receiver != null) {
            unregisterReceiver(receiver);
        }
        receiver = new DownloadReceiver();

        Uri uri = Uri.parse(fileUrl);
        DownloadManager.Request request = new DownloadManager.Request(uri);
        // 允许在Wifi和移动网络下载
        request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE);
        // 下载时通知栏显示
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE);
        // 显示在系统的下载目录
        request.setVisibleInDownloadsUi(true);
        // fileName is shared with the receiver, which recomputes the path from it; a URL ending in
        // /app-v2.apk saves to app-v2.apk.
        fileName = uri.getLastPathSegment();
        request.setDestinationUri(Uri.fromFile(getDownloadFile()));
        // 开始下载
        downloadId = downloadManager.enqueue(request);
        // The receiver reacts to every completion broadcast; the download id it reads is only
        // logged.
        registerReceiver(receiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
    }

    @Override
    public void onDestroy() {
        if (receiver != null) {
            unregisterReceiver(receiver);
        }
        super.onDestroy();
    }

    private File getDownloadFile() {
        // The path is rebuilt on every call from fileName under the app-specific external
        // downloads directory, so the enqueue target and the receiver's lookup match.
        File file = new File(getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), fileName);
        Logger.d(logTag, "保存的file是：" + file.getAbsolutePath());
        return file;
    }

    public class LocalBinder extends Binder {

    }

    class DownloadReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if (StringUtils.isEqual(action, DownloadManager.ACTION_DOWNLOAD_COMPLETE)) {
                Logger.d(logTag, "接收到了下载完成广播：" + intent.getAction());
                long fileDownloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
                Logger.d(logTag, "id=" + fileDownloadId);
                File file = getDownloadFile();
                // If the downloaded file is not there, the service stops without trying to
                // install.
                if (file == null || !file.exists()) {
                    stopSelf();
                }
                else {
                    Logger.d(logTag, "uri=" + getDownloadFile().getAbsolutePath());
                    installApk(Uri.fromFile(getDownloadFile()));
                }
            }
        }

        /**
         * NEW_TASK is needed because the installer is started from the application context,
         * outside any activity.
         */
        protected void installApk(Uri uri) {
            Intent intent1 = new Intent();
            intent1.setAction(Intent.ACTION_VIEW);
            intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent1.setDataAndType(uri, "application/vnd.android.package-archive");

            // From Android N on, file URIs may not be handed to other apps, so the file goes
            // through the FileProvider authority with a read grant; earlier versions use the file
            // URI passed in.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                intent1.setDataAndType(FileProvider.getUriForFile(DownloadAppService.this,
                        "com.fendabex.android.invest.fileProvider",
                        getDownloadFile()),
                        "application/vnd.android.package-archive");
                intent1.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            } else {
                intent1.setDataAndType(uri, "application/vnd.android.package-archive");
            }
            // The service stops only after the installer launches; if startActivity throws, the
            // error is printed and the service keeps running.
            try {
                getApplicationContext().startActivity(intent1);
                stopSelf();
            } catch (Exception exc) {
                exc.printStackTrace();
            }
        }
    }
}
