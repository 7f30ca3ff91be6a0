/*
 * Downloads an APK named by the starting intent's "url" and "v" extras, shows progress in a custom
 * notification, and opens the package installer when the download is done. onStartCommand resolves
 * the URL and target file, sets up the notification fields, then runs download on a new thread.
 * That thread updates the same builder and RemoteViews that initNotification creates, so
 * initNotification must run first. The worker calls stopSelf on success and on failure, and
 * START_NOT_STICKY keeps the system from restarting the service after it is killed.
 */
package com.zaltavex.v2.android.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;
import android.widget.RemoteViews;

import com.zaltavex.v2.android.R;
import com.zaltavex.v2.android.util.HttpHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 下载新版本APK，通知栏显示进度，完成后调用安装程序
 */
public class DownloadUpdateService extends Service {
	private static final String TAG = "DownloadUpdateService";
	private static final String CHANNEL_ID = "update";
	private static final int NOTIFY_ID = 1001;

	private NotificationManager manager;
	private Notification.Builder builder;
	private RemoteViews remoteViews;

	@Override
	public IBinder onBind(Intent intent) {
		// Started-only service; returning null means clients cannot bind to it.
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A null intent carries no URL, so the service stops at once.
		if (intent == null) {
			stopSelf();
			return START_NOT_STICKY;
		}
		// Passes the URL through hostUrl, so a configured host also redirects the download.
		String url = HttpHelper.hostUrl(intent.getStringExtra("url"));
		// getExternalFilesDir returns null when external storage is unavailable; the internal
		// files directory is then used.
		File dir = getExternalFilesDir(null);
		if (dir == null) {
			dir = getFilesDir();
		}
		// For example, v "2.1" gives ihealth_2.1.apk; when the "v" extra is absent, the name
		// becomes ihealth_null.apk.
		final File file = new File(dir, "ihealth_" + intent.getStringExtra("v") + ".apk");
		initNotification();
		new Thread() {
			@Override
			public void run() {
				if (download(url, file)) {
					Intent install = new Intent(Intent.ACTION_VIEW);
					// This MIME type makes the system hand the file to the package installer.
					install.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
					// Required because startActivity is called from a Service rather than an
					// Activity.
					install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(install);
				} else {
					remoteViews.setTextViewText(R.update_id.tvProcess, "下载失败");
					manager.notify(NOTIFY_ID, builder.build());
				}
				// Reached on both paths, so the service ends once the worker thread finishes.
				stopSelf();
			}
		}.start();
		return START_NOT_STICKY;
	}

	private void initNotification() {
		manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			// Channels exist from Android O on; IMPORTANCE_LOW shows the progress without sound.
			// Creating a channel that already exists does not create a second one.
			manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "版本更新", NotificationManager.IMPORTANCE_LOW));
			builder = new Notification.Builder(this, CHANNEL_ID);
		} else {
			builder = new Notification.Builder(this);
		}
		remoteViews = new RemoteViews(getPackageName(), R.layout.update_statusbar);
		// Maximum 100 and progress 0; false makes the bar determinate.
		remoteViews.setProgressBar(R.update_id.pbDownload, 100, 0, false);
		remoteViews.setTextViewText(R.update_id.tvProcess, "已下载 0%");
		builder.setSmallIcon(R.drawable.ic_launcher).setContent(remoteViews);
		manager.notify(NOTIFY_ID, builder.build());
	}

	// 下载到file，进度变化时刷新通知栏
	private boolean download(String url, File file) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(20000);
			// Any response code other than 200 counts as failure.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				Log.i(TAG, "download failed: " + conn.getResponseCode());
				return false;
			}
			// getContentLength returns -1 when the length is unknown; percent then stays 0 for the
			// whole download.
			long total = conn.getContentLength();
			long done = 0;
			int last = 0;
			InputStream in = conn.getInputStream();
			FileOutputStream out = new FileOutputStream(file);
			try {
				byte[] buf = new byte[8192];
				int n;
				while ((n = in.read(buf)) != -1) {
					out.write(buf, 0, n);
					done += n;
					// long arithmetic avoids overflow on large files; for example, 4,000,000 of
					// 8,000,000 bytes gives 50.
					int percent = total > 0 ? (int) (done * 100 / total) : 0;
					// Posts a notification only when the whole percent changes, so there are at
					// most about 100 updates rather than one per 8 KB read.
					if (percent != last) {
						last = percent;
						remoteViews.setProgressBar(R.update_id.pbDownload, 100, percent, false);
						remoteViews.setTextViewText(R.update_id.tvProcess, "已下载 " + percent + "%");
						manager.notify(NOTIFY_ID, builder.build());
					}
				}
			} finally {
				// Both streams close even when a read or write throws; the exception then reaches
				// the outer catch, which returns false.
				out.close();
				in.close();
			}
			Log.i(TAG, "downloaded " + done + " bytes to " + file);
			return true;
		} catch (Exception e) {
			Log.i(TAG, "download failed: " + e);
			return false;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
