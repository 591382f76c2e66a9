/*
 * Stand-in for the Weibo SDK's LogUtil (not served by any registry): writes debug lines to the log.
 */
package com.sina.weibo.sdk.utils;

import android.util.Log;

public class LogUtil {

    private LogUtil() {
    }

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }
}
