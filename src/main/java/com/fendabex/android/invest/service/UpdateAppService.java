/*
 * Downloads an app update with the FileDownloader library, showing progress in a custom
 * notification, and opens the package installer when done. onCreate builds and posts the
 * notification, plus its channel on Android O and later, before any intent is handled.
 * onHandleIntent reads the "fileUrl" extra and starts a download into the app's external downloads
 * directory; its listener rewrites the shared remoteViews and re-posts the same notification as
 * bytes arrive. On completion it removes the notification, stores the target path in apkPath, and
 * installApk reads that field to build the FileProvider URI.
 */
package com.fendabex.android.invest.service;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.widget.RemoteViews;

import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadSampleListener;
import com.liulishuo.filedownloader.FileDownloader;
import com.fendabex.android.invest.R;
import com.fendabex.android.invest.util.StringUtils;
import com.fendabex.android.invest.util.ToastUtils;

import java.io.File;

public class UpdateAppService extends IntentService {

	String downloadUrl;
	private RemoteViews remoteViews;
	NotificationManager notificationManager;
	private Notification notification;
	/**
	 * The same channel id is given to the builder and deleted again on completion on O and later.
	 */
	private final String channelId = "1";
	private final String channelName = "xinghe";
	/**
	 * One fixed id is reused so every notify call replaces the same notification instead of
	 * stacking new ones.
	 */
	int notificationId = 0x1234;
	private String apkPath;
    
    public UpdateAppService() {
        super("UpdateAppService");
    }

	@Override
	public void onCreate() {
		super.onCreate();
		setupNotification();
	}

	private void setupNotification() {

		notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		remoteViews = new RemoteViews(getPackageName(), R.layout.notify_layout);

		// Channels exist only from Android O; below it the builder's channel id has no effect.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			NotificationChannel notificationChannel = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_HIGH);
			notificationChannel.enableLights(true);
			notificationChannel.setLightColor(Color.GREEN);
			notificationChannel.setShowBadge(true);
			if (notificationManager != null) {
				notificationManager.createNotificationChannel(notificationChannel);
			}
		}

		// The custom RemoteViews replace the default content layout; progress updates later change
		// views inside it and re-post this same Notification object.
		notification = new NotificationCompat.Builder(this, channelId)
				.setTicker("正在下载中")
				.setOngoing(true)
				.setContentTitle("星河投资")
				.setOnlyAlertOnce(true)
				.setContentText("星河投资更新中...")

				// 兼容5.0及其以上通知图标的更改
				.setSmallIcon(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? R.mipmap.notify : R.mipmap.ic_launcher)
				.setContentTitle("下载提示")
				.setCustomContentView(remoteViews)
				.build();
		notification.flags |= Notification.FLAG_ONGOING_EVENT;
		notificationManager.notify(notificationId, notification);
	}

	@Override
	protected void onHandleIntent(@Nullable Intent intent) {
		if (intent != null) {
			downloadUrl = intent.getStringExtra("fileUrl");
			if (!StringUtils.isEmpty(downloadUrl)) {
				// FileDownloader must be set up with a context before getImpl is used.
				FileDownloader.setup(this);

				// Passing true makes the path a directory, so the library picks the file name and
				// the final path is read back from the task on completion.
				FileDownloader.getImpl().create(downloadUrl)
						.setPath(getDownloadDir().getAbsolutePath(), true)
						.setListener(new FileDownloadSampleListener() {

							@Override
							protected void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {
								super.progress(task, soFarBytes, totalBytes);

								// The float cast avoids integer division: 512 of 2048 bytes gives
								// 0.25 × 100 = 25%, where integer division would show 0% until
								// done.
								remoteViews.setProgressBar(R.id.progress_horizontal, totalBytes, soFarBytes, false);
								remoteViews.setViewVisibility(R.id.text_view, View.VISIBLE);
								remoteViews.setTextColor(R.id.text_view, Color.BLACK);
								remoteViews.setTextViewText(R.id.text_view, "星河投资下载中：" + ((int) (((float) soFarBytes / totalBytes) * 100)) + "%");
								// Re-posting with the same id and object pushes the changed views
								// to the shade; setOnlyAlertOnce keeps these repeats silent.
								notificationManager.notify(notificationId, notification);
							}

							@Override
							protected void error(BaseDownloadTask task, Throwable e) {
								super.error(task, e);
								// On error the notification is removed and a toast is shown;
								// nothing is installed.
								notificationManager.cancel(notificationId);
								ToastUtils.showShort("下载失败");
							}

							@Override
							protected void completed(BaseDownloadTask task) {
								super.completed(task);
								ToastUtils.showShort("下载完成");

								// On O and later the whole channel is deleted, which also removes
								// its notifications; earlier versions cancel the notification by
								// id.
								if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
									notificationManager.deleteNotificationChannel(channelId);
								} else {
									notificationManager.cancel(notificationId);
								}
								// apkPath must be set before installApk runs, because on N and
								// later it builds the URI from this field rather than from its uri
								// argument.
								apkPath = task.getTargetFilePath();

								// An empty target path skips installation.
								if (!StringUtils.isEmpty(apkPath)) {
									installApk(Uri.fromFile(new File(apkPath)));
								}
							}
						}).start();
			}
		}
	}

	public File getDownloadDir() {
		return getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
	}

	protected void installApk(Uri uri) {
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_VIEW);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setDataAndType(uri, "application/vnd.android.package-archive");

		// From N on the file is exposed through the FileProvider authority with a read grant; the
		// uri argument is used only on earlier versions.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			intent.setDataAndType(FileProvider.getUriForFile(UpdateAppService.this,
					"com.fendabex.android.invest.fileProvider",
					new File(apkPath)),
					"application/vnd.android.package-archive");
			intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		} else {
			intent.setDataAndType(uri, "application/vnd.android.package-archive");
		}
		// A failure to launch the installer is only printed.
		try {
			getApplicationContext().startActivity(intent);
		} catch (Exception exc) {
			exc.printStackTrace();
		}
	}
}
