/*
 * Sends output to the console or to logcat behind one static switch, printLog, which starts true
 * and is changed with printLog(boolean). debug writes to standard output; d writes to logcat and
 * skips null or empty messages.
 */
package com.zennetix.framework.log;

import android.text.TextUtils;
import android.util.Log;

/**
 * 日志打印
 *
 */
public final class LogPrinter {

	private static boolean	printLog = true;
	
	private LogPrinter() {
		
	}

	public static void printLog(boolean isDebugMode) {
		printLog = isDebugMode;
	}
	
	public static void reportLog(boolean isSend) {
	}

	public static void debug(String tag, String logContent) {
		if (printLog) {
			System.out.println(tag + ":" + logContent);
		}
	}
	
	public static void debug(String logContent) {
		if (printLog) {
			System.out.println(logContent);
		}
	}

	public static void d(String tag, String msg) {
		if (printLog && !TextUtils.isEmpty(msg)) {
			Log.d(tag, msg);
		}
	}

	public static void d(String tag, String msg, Throwable tr) {
		if (printLog && !TextUtils.isEmpty(msg)) {
			Log.d(tag, msg, tr);
		}
	}
}
