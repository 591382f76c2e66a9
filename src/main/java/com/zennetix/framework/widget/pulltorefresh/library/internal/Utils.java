/*
 * Holds the pull-to-refresh log tag and a deprecation-warning method with an empty body.
 */
package com.zennetix.framework.widget.pulltorefresh.library.internal;

public class Utils {
	static final String LOG_TAG = "PullToRefresh";

	public static void warnDeprecation(String depreacted, String replacement) {
	}
}
