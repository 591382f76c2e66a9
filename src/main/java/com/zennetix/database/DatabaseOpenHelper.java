/*
 * Opens one SQLite file per user id and brings it up to the version given to the constructor. The
 * file name is a fixed prefix, then the uid, then a .db suffix. open first closes any database it
 * opened before, then opens or creates the user's file in the app's database folder. When the
 * file's stored version is lower, open calls the subclass's onUpgrade and sets the new version
 * inside one transaction. The open handle stays in a field that close and later open calls share.
 */
package com.zennetix.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.zennetix.framework.log.LogPrinter;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public abstract class DatabaseOpenHelper {

  private static final String DATABASE_DIR = "/data/data/com.zennetix/databases/";

  private static final String DATABASE_NAME_START = "pyp";

  private static final String DATABASE_NAME_END = ".db";

  private Context mContext;

  private int mDatabaseVer;

  private SQLiteDatabase mDatabase;
  
  private String opendDBName;
  

  /**
   * A version of 0 or less is rejected with a NullPointerException, so the upgrade check always
   * has a positive target version.
   */
  public DatabaseOpenHelper(Context context, int databaseVersion) {
    if(databaseVersion <= 0){
      throw new NullPointerException("数据库版本databaseVersion必须大于0");
    }
    mContext = context;
    mDatabaseVer = databaseVersion;
  }

  /**
   * Receives the version stored in the file, which SQLite reports as 0 for a new file, and the
   * open database. It runs inside a transaction, so an exception rolls back its changes and the
   * version update.
   */
  public abstract void onUpgrade(int oldVersion, SQLiteDatabase db);

  /**
   * 切换账号时关闭上一次打开的数据库,并且打开当前用户的数据库 注意是先关闭!先后顺序
   * @param uid
   */
  public final SQLiteDatabase open(String uid) {
    if (uid == null) {
      throw new NullPointerException("uid不能为空!");
    }
    // 关闭已打开的数据库
    if(mDatabase != null && mDatabase.isOpen()){
      mDatabase.close();
      LogPrinter.debug("切换数据库：数据库关闭");
    }
    try {
    // 打开数据库（无则自动创建）
     String userDBName = createDatabaseName(uid);
     // This is set before the open is tried, so getCurrentDBName returns this name even after a
     // failed open. For example, uid "42" gives "pyp42.db".
     opendDBName = userDBName; 
     // the app's own database folder (DATABASE_DIR on a device)
     mDatabase = mContext.openOrCreateDatabase(
     mContext.getDatabasePath(userDBName).getPath(), SQLiteDatabase.OPEN_READWRITE, null);
    if(mDatabase.isOpen()){
      LogPrinter.debug("切换数据库：数据库打开");
    }
    // needUpgrade is true only when the file's stored version is below mDatabaseVer.
    if (mDatabase.needUpgrade(mDatabaseVer)) {
      mDatabase.beginTransaction();
      try {
        onUpgrade(mDatabase.getVersion(), mDatabase);
        // Because the version is written in the same transaction, it is stored only if onUpgrade
        // returned normally.
        mDatabase.setVersion(mDatabaseVer);
        mDatabase.setTransactionSuccessful();
      } finally {
        mDatabase.endTransaction();
      }
    }
  } catch (Exception e) {
    // A database that failed to open or upgrade is not handed on: it is closed and the caller
    // gets the failure.
    close();
    mDatabase = null;
    throw e;
  }
    return mDatabase;
  }
  
  public String getCurrentDBName(){
   // This is null until open has been called.
   return opendDBName;
  }

  public final void close() {
    // mDatabase is not cleared here; a later open checks isOpen, so it does not close the handle a
    // second time.
    if (mDatabase != null) {
      mDatabase.close();
    }
  }

  private String createDatabaseName(String uid) {
    return DATABASE_NAME_START + uid + DATABASE_NAME_END;
  }

  /**
   * 获取常驻数据库的名称
   * 
   */
  private List<String> getAllDatabaseName() {
    List<String> databaseNames = new ArrayList<String>();
    File dir = new File(DATABASE_DIR);
    String[] names = dir.list();
    if (names != null) {
      for (String name : names) {
        if (name.length() > DATABASE_NAME_START.length() + DATABASE_NAME_END.length()
            && name.startsWith(DATABASE_NAME_START) && name.endsWith(DATABASE_NAME_END)) {
          databaseNames.add(name);
        }
        databaseNames.add(name);
      }
    }
    return databaseNames;
  }
}
