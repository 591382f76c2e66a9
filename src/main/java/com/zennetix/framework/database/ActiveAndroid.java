/*
 * Keeps the application context between initialize and dispose; storing getApplicationContext
 * rather than the passed context avoids holding on to an Activity.
 */
package com.zennetix.framework.database;

import android.content.Context;

/**
 * 框架数据库的开关。应用的数据都在 com.zennetix.database.DatabaseManager 中，这里只记录状态。
 */
public final class ActiveAndroid {

	private static Context context;

	private ActiveAndroid() {
	}

	public static synchronized void initialize(Context ctx) {
		context = ctx.getApplicationContext();
	}

	public static synchronized void dispose() {
		context = null;
	}
}
