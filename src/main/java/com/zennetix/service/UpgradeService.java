/*
 * Started service that downloads an upgrade APK and opens the installer. onStartCommand rejects
 * the request when there is no URL or a download is already running. Otherwise it sets isUpdate
 * and downloads on a new thread. The result is posted back to the main thread, which clears
 * isUpdate, then either shows a failure toast or starts the install screen, and finally stops the
 * service.
 */
package com.zennetix.service;

import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.zennetix.Config;
import com.zennetix.utils.UIUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 下载新版本安装包，下载完成后打开安装界面
 */
public class UpgradeService extends Service {

	/**
	 * 是否正在下载
	 */
	public static boolean isUpdate = false;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A null intent is treated like a missing URL.
		final String downloadUrl = intent == null ? null : intent.getStringExtra("downloadUrl");
		if (downloadUrl == null || isUpdate) {
			// stopSelf(startId) stops the service only if no newer start request has arrived, so a
			// rejected duplicate leaves a running download alone.
			stopSelf(startId);
			return START_NOT_STICKY;
		}
		isUpdate = true;
		UIUtils.toast("开始下载新版本");
		new Thread(new Runnable() {
			@Override
			public void run() {
				final File apk = download(downloadUrl);
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						// Cleared on the main thread, the same thread onStartCommand checks it on,
						// so a new request is accepted only after this result has been handled.
						isUpdate = false;
						if (apk == null) {
							UIUtils.toast("下载失败，请稍后重试");
						} else {
							Intent install = new Intent(Intent.ACTION_VIEW);
							install.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
							install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							startActivity(install);
						}
						// Stops the service regardless of any outstanding start ids.
						stopSelf();
					}
				});
			}
		}).start();
		return START_NOT_STICKY;
	}

	private File download(String downloadUrl) {
		File dir = new File(Config.UPGRADE_DOWNLOAD_PATH);
		File apk = new File(dir, Config.APK_NAME);
		HttpURLConnection conn = null;
		try {
			dir.mkdirs();
			conn = (HttpURLConnection) new URL(downloadUrl).openConnection();
			// 5-second limits for connecting and for each read; a stall longer than that aborts
			// the download and returns null.
			conn.setConnectTimeout(5000);
			conn.setReadTimeout(5000);
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(apk)) {
				byte[] buffer = new byte[8192];
				int n;
				while ((n = in.read(buffer)) != -1) {
					out.write(buffer, 0, n);
				}
			}
			return apk;
		} catch (Exception e) {
			// Any failure, including timeouts and write errors, yields null and leads to the
			// failure toast.
			e.printStackTrace();
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
