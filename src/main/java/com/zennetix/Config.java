/*
 * Holds app-wide constants and static accessors over one private preferences file named "pyp",
 * reached through MainApplication's context on every call. Each setter writes a single key and
 * commits synchronously, and each getter supplies a default when its key is absent. todayHasUpload
 * both reads and may overwrite the stored upload time, so calling it has a side effect.
 */
package com.zennetix;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;

import java.util.Calendar;

public class Config {

	/**
	 * Both storage paths are built from the external storage root once, when the class loads.
	 */
	public static final String CACHE_DIR = Environment
			.getExternalStorageDirectory().toString() + "/zennetix/";
	public static String PLAFORM_TAG = "2";
	public static final String APK_NAME = "pyp.apk";
	private static final String KEY_FIRST_OPEN_APP = "firstOpen";
	private static final String KEY_HASREPORT_DEVICE_INFO = "hasReportDevice";
	private static final String KEY_UPLOAD_COUNT = "uploadCount";
	private static final String KEY_NO_LOGIN_UOLOAD_COUNT = "noLoginUploadCount";
	private static final String KEY_LAST_UPLOAD_TIME = "lastUploadTime";
	private static final String KEY_LAST_RECORD_UPLOAD_TIME = "lastRecordTime";
	/**
	 * These start at zero, and no code in this document assigns them.
	 */
	public static int SCREEN_WIDTH = 0;
	public static int SCREEN_HEIGHT = 0;
	public static final String UPGRADE_DOWNLOAD_PATH = Environment
			.getExternalStorageDirectory() + "/zennetix/download/";

	private Config() {
	}

	/**
	 * Returns true until setIsFirstOpenApp(false) has been stored.
	 */
	public static boolean isFirstOpenApp() {
		return getSharedPreferences().getBoolean(KEY_FIRST_OPEN_APP, true);
	}

	public static void setReportDeviceInfo(boolean report) {
		getSharedPreferences().edit().putBoolean(KEY_HASREPORT_DEVICE_INFO,
				report).commit();
	}

	public static boolean isReportDeviceInfo() {
		return getSharedPreferences().getBoolean(KEY_HASREPORT_DEVICE_INFO,
				false);
	}

	public static int getNoLoginUploadCount() {
		return getSharedPreferences().getInt(KEY_NO_LOGIN_UOLOAD_COUNT, 0);
	}

	/**
	 * The login pair uses the "uploadCount" key, while the no-login pair keeps its own separate
	 * counter.
	 */
	public static void setLoginUploadCount(int count) {
		getSharedPreferences().edit().putInt(KEY_UPLOAD_COUNT, count).commit();
	}

	public static int getLoginUploadCount() {
		return getSharedPreferences().getInt(KEY_UPLOAD_COUNT, 0);
	}

	public static void setNoLoginUploadCount(int count) {
		getSharedPreferences().edit().putInt(KEY_NO_LOGIN_UOLOAD_COUNT, count)
				.commit();
	}

	public static long getLastUploadTime() {
		return getSharedPreferences().getLong(KEY_LAST_UPLOAD_TIME, 0);
	}

	public static void setLastUploadTime(long time) {
		getSharedPreferences().edit().putLong(KEY_LAST_UPLOAD_TIME, time)
				.commit();
	}

	public static void setIsFirstOpenApp(boolean firstOpen) {
		getSharedPreferences().edit().putBoolean(KEY_FIRST_OPEN_APP, firstOpen)
				.commit();
	}

	public static SharedPreferences getSharedPreferences() {
		return MainApplication.getApplicaitonContext().getSharedPreferences(
				"pyp", Context.MODE_PRIVATE);
	}

	/**
	 * Returns whether the stored upload time falls within today; if not,
	 * records the current time as the last upload time.
	 */
	public static boolean todayHasUpload() {

		long lastUploadTime = getLastUploadTime();
		Calendar c = Calendar.getInstance();
		long now = c.getTimeInMillis();
		// Resetting the hour, minute and second fields turns the current time into local midnight,
		// the start of today's window.
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		long startSec = c.getTimeInMillis();
		// Adding one day to midnight gives the next midnight, the exclusive end of the window.
		c.add(Calendar.DAY_OF_MONTH, 1);
		long endSec = c.getTimeInMillis();
		boolean hasUpload;
		// The comparisons are strict, so a stored time exactly at midnight counts as outside
		// today. The default of 0 is always outside, so the first call returns false.
		if (lastUploadTime > startSec && lastUploadTime < endSec) {
			hasUpload = true;
		} else {
			hasUpload = false;
			// Storing now means a second call on the same day returns true.
			setLastUploadTime(now);
		}
		return hasUpload;
	}
}
