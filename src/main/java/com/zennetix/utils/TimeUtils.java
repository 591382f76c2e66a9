/*
 * Converts between millisecond times and text with SimpleDateFormat in the default locale and time
 * zone, and picks a shorter display form for recent times.
 */
package com.zennetix.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 时间格式化工具
 */
public class TimeUtils {

	private TimeUtils() {
	}

	public static String longTimeToString(long timeMillis, String pattern) {
		// A new formatter is made on each call because SimpleDateFormat is not thread-safe.
		return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(timeMillis));
	}

	/**
	 * 按pattern解析时间，失败返回0
	 */
	public static long stringTimeToLong(String pattern, String time) {
		try {
			return new SimpleDateFormat(pattern, Locale.getDefault()).parse(time).getTime();
		} catch (ParseException e) {
			// Text that does not match pattern gives 0, which is the same value as the epoch
			// itself.
			return 0;
		}
	}

	public static String getTimeNow() {
		return longTimeToString(System.currentTimeMillis(), "yyyy-MM-dd HH:mm:ss");
	}

	/**
	 * 今天的只显示时分，今年的显示月日，更早的显示年月日
	 */
	public static String formatStringTime(long timeMillis) {
		Calendar now = Calendar.getInstance();
		Calendar time = Calendar.getInstance();
		time.setTimeInMillis(timeMillis);
		// The year is checked first so that the same day of the year in another year still shows
		// the full date.
		if (now.get(Calendar.YEAR) != time.get(Calendar.YEAR)) {
			return longTimeToString(timeMillis, "yyyy-MM-dd HH:mm");
		} else if (now.get(Calendar.DAY_OF_YEAR) != time.get(Calendar.DAY_OF_YEAR)) {
			return longTimeToString(timeMillis, "MM-dd HH:mm");
		}
		return longTimeToString(timeMillis, "HH:mm");
	}

	public static String mergeMonthAndDay(int month, int day) {
		// Locale.US keeps ASCII digits, e.g. 3 and 7 give 03/07.
		return String.format(Locale.US, "%02d/%02d", month, day);
	}

	public static String mergeHourAndMinute(int hour, int minute) {
		return String.format(Locale.US, "%02d:%02d", hour, minute);
	}
}
