/*
 * Keeps one process-wide SQLiteDatabase for the logged-in user behind synchronized static methods.
 * Calls must run in order: initialize stores an open helper, login opens the database for a user
 * id, and only then does getSqliteDatabase succeed. Logging in again with the same id keeps the
 * open database, and a different id replaces it. dispose closes the helper and clears the user.
 */
package com.zennetix.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.util.List;

/**
 * 数据库管理器
 * 
 */
public class DatabaseManager {

	/**
	 * 匿名用户登录时的数据库 名称
	 */
	public static final String ANONYMITY_DB_NAME="zennetix";

	private static SQLiteDatabase sqliteDatabase;
	private static DatabaseOpenHelper openHelper;
	/**
	 * Starts empty, so login with an empty id counts as already logged in and opens nothing.
	 */
	private static String currentLoginUserId = "";

	/**
	 * 使用Context初始化数据库管理器
	 * 
	 */
	public synchronized static void initialize(Context context) {
		// While a database is open a second initialize leaves the helper unchanged; after dispose
		// it can be replaced.
		if (DatabaseManager.sqliteDatabase == null) {
			openHelper = new SimpleDatbaseOpenHelper(context,3);
		}
	}

	/**
	 * 使用DatabaseOpenHelper初始化数据库管理器
	 * 
	 */
	public synchronized static void initialize(DatabaseOpenHelper databaseOpenHelper) {
		if (DatabaseManager.sqliteDatabase == null) {
			openHelper = databaseOpenHelper;
		}
	}

	/**
	 * 登录
	 * 
	 */
	public synchronized static void login(String userId) {
		if (DatabaseManager.openHelper == null) {
			throw new NullPointerException("请先调用initialization()方法初始化数据库");
		}
		if (!DatabaseManager.currentLoginUserId.equals(userId)) {
			DatabaseManager.sqliteDatabase = null;
			DatabaseManager.sqliteDatabase = DatabaseManager.openHelper.open(userId);
			DatabaseManager.currentLoginUserId = userId;
		}
	}

	/**
	 * 获取登录的数据库的名字
	 * 
	 */
	public static String getLoginDatabaseName() {
		// Throws NullPointerException if initialize has not run, because it reads the helper
		// directly.
		return DatabaseManager.openHelper.getCurrentDBName();
	}

	/**
	 * 获取当前的登录用户Id
	 * 
	 */
	public synchronized static String getCurrentLoginUserId() {
		return DatabaseManager.currentLoginUserId;
	}

	/**
	 * 获取sqlite的数据库
	 * 
	 */
	public synchronized static SQLiteDatabase getSqliteDatabase() {
		if (DatabaseManager.sqliteDatabase == null) {
			throw new NullPointerException("请先调用login(String userId)方法登陆数据库");
		}
		return DatabaseManager.sqliteDatabase;
	}

	/**
	 * 释放数据库
	 */
	public synchronized static void dispose() {
		// The helper is closed and sqliteDatabase and currentLoginUserId are reset.
		if(DatabaseManager.openHelper!=null){
			DatabaseManager.openHelper.close();
		}
		DatabaseManager.sqliteDatabase = null;
		DatabaseManager.currentLoginUserId = "";
	}

	private static class SimpleDatbaseOpenHelper extends DatabaseOpenHelper {

		public SimpleDatbaseOpenHelper(Context context, int databaseVersion) {
			super(context, databaseVersion);
		}

		@Override
		public void onUpgrade(int oldDatabaseVersion,SQLiteDatabase database) {
			// Runs in order the statements DatabaseStruct gives for the old version; null means
			// there is nothing to run.
			List<String> sql = DatabaseStruct.getSQL(oldDatabaseVersion);
			if (sql != null) {
				for (String statement : sql) {
					database.execSQL(statement);
				}
			}
		}

	}
}
