/*
 * onStartCommand runs on the main thread and starts a worker only when it is idle and has a URL,
 * with the volatile downloading flag as the guard. The worker streams the response to a fixed file
 * and updates one notification each time the whole percent changes. On success it clears the
 * notification and launches the installer. Every exit path, failed or not, clears the flag and
 * stops the service.
 */
package com.dranefen.kaidianbao.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.IBinder;
import android.text.TextUtils;

import com.dranefen.kaidianbao.R;
import com.dranefen.kaidianbao.helper.FileHelper;
import com.dranefen.kaidianbao.helper.FileManager;
import com.dranefen.kaidianbao.helper.LogManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads the new version's APK from the "url" extra into the app's download folder on a worker
 * thread, shows the progress in a status-bar notification, then hands the file to the package
 * installer. A start while a download runs is ignored.
 */
public class DownLoadService extends Service {
	/**
	 * One id for the progress bar and the failure notice, so the failure replaces the progress
	 * bar.
	 */
	private static final int NOTIFY_ID = 0xD0;

	/**
	 * Set on the main thread before the worker starts and cleared by the worker when it ends.
	 */
	private volatile boolean downloading;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		final String url = intent == null ? null : intent.getStringExtra("url");
		if (!downloading) {
			if (TextUtils.isEmpty(url)) {
				stopSelf();
			} else {
				downloading = true;
				new Thread(new Runnable() {
					@Override
					public void run() {
						download(url);
					}
				}).start();
			}
		}
		return START_NOT_STICKY;
	}

	@SuppressWarnings("deprecation")
	private void download(String url) {
		NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		Notification.Builder builder = new Notification.Builder(this).setSmallIcon(android.R.drawable.stat_sys_download)
				.setContentTitle(getString(R.string.app_name)).setContentText("正在下载新版本").setOngoing(true);
		FileHelper.mkdir(FileManager.manager.appDownloadDir());
		// Fixed name, so each download overwrites the previous APK.
		File file = new File(FileManager.manager.appDownloadDir(), getPackageName() + ".apk");
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(20 * 1000);
			conn.setReadTimeout(20 * 1000);
			try {
				// A non-200 reply, like a malformed URL, ends in the failure path below.
				if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
					throw new IOException("HTTP " + conn.getResponseCode());
				}
				// getContentLength() gives -1 when the length is unknown; the bar is then
				// indeterminate and p stays 0, so it is posted only once.
				long total = conn.getContentLength();
				InputStream in = conn.getInputStream();
				OutputStream out = new FileOutputStream(file);
				try {
					byte[] buffer = new byte[8192];
					long done = 0;
					int percent = -1;
					for (int n; (n = in.read(buffer)) != -1;) {
						out.write(buffer, 0, n);
						done += n;
						// done is a long, so done * 100 cannot overflow; for example, 1,500,000 of
						// 3,000,000 bytes gives 50, and the notification is reposted only when
						// that whole percent changes.
						int p = total > 0 ? (int) (done * 100 / total) : 0;
						if (p != percent) {
							percent = p;
							nm.notify(NOTIFY_ID, builder.setProgress(100, p, total <= 0).getNotification());
						}
					}
				} finally {
					out.close();
					in.close();
				}
			} finally {
				conn.disconnect();
			}
			nm.cancel(NOTIFY_ID);
			Intent install = new Intent(Intent.ACTION_VIEW);
			install.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
			// Needed because the installer activity is started from a Service, which has no task
			// of its own.
			install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(install);
		} catch (IOException e) {
			LogManager.e("download " + url + ": " + e.getMessage());
			// Removes the partial file so a broken APK is not left behind.
			file.delete();
			nm.notify(NOTIFY_ID, builder.setOngoing(false).setProgress(0, 0, false)
					.setSmallIcon(android.R.drawable.stat_notify_error).setContentText("新版本下载失败").getNotification());
		} finally {
			downloading = false;
			stopSelf();
		}
	}
}
