/*
 * Passes error messages straight to Android's Log.e with the given tag.
 */
package com.zennetix.utils;

import android.util.Log;

/**
 * 日志输出
 */
public class UtilsLog {

	private UtilsLog() {
	}

	public static void e(String tag, String message) {
		Log.e(tag, message);
	}
}
