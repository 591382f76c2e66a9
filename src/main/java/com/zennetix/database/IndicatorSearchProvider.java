/*
 * Stores and reads search keywords in the searchHistory table of a database handed in at
 * construction or through updateDatabase. Before each insert, query or delete, it checks whether
 * the held handle is still open. If it is not, it swaps in the handle that
 * DatabaseManager.getSqliteDatabase returns and keeps it for later calls.
 */
package com.zennetix.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

/**
 * 记录搜索关键字的数据库
 * 
 */
public class IndicatorSearchProvider {

  private SQLiteDatabase mDatabase;

  public IndicatorSearchProvider(SQLiteDatabase databse) {
    if (databse == null) {
      throw new NullPointerException("databse不能为空!");
    }
    mDatabase = databse;
  }

  /**
   * 切换用户时候更新持有的database对象
   * 
   * @param database
   */
  public void updateDatabase(SQLiteDatabase database) {
    // This replaces the handle that every later call uses.
    mDatabase = database;
  }

  /**
   * 增加一条搜索关键字的记录
   * 
   * @param searchContent 搜索关键字
   * @param searchTime 搜索时间
   */
  public void insertSearch(String searchContent, long searchTime) {
    ContentValues cv = new ContentValues();
    cv.put("keyword", searchContent);
    cv.put("searchTime", searchTime);
    // The open check comes after the values are built but before the insert, so a handle closed by
    // a user switch is replaced before the write.
    if (!mDatabase.isOpen()) {
      mDatabase = DatabaseManager.getSqliteDatabase();
    }
    mDatabase.insert("searchHistory", null, cv);
  }

  /**
   * 查询搜索关键字
   * 
   * @param sort 查询关键字的顺序
   * @param limit 最多返回的记录数
   * @return
   */
  public List<String> selectSearchHistory(SortType sort, int limit) {
    List<String> list = new ArrayList<String>();
    String orderByDesc = "desc";
    if (sort == SortType.ASC) {
      orderByDesc = "asc";
    }
    // Any sort other than ASC, including null, gives newest first. For example, ASC with limit 5
    // gives "... order by searchTime asc limit 0,5". distinct returns each keyword once.
    final String selectName = "select distinct keyword from searchHistory order by searchTime "
        + orderByDesc + " limit 0," + limit;

    if (!mDatabase.isOpen()) {
      mDatabase = DatabaseManager.getSqliteDatabase();
    }
    Cursor cursor = mDatabase.rawQuery(selectName, null);
    while (cursor.moveToNext()) {
      int columnKeyword = cursor.getColumnIndex("keyword");
      String keyword = "";
      // A result without a keyword column adds nothing for that row.
      if (columnKeyword != -1) {
        keyword = cursor.getString(columnKeyword);
        list.add(keyword);
      }
    }
    cursor.close();
    return list;
  }

  /**
   * 清空搜索关键字
   */
  public void clearSearchHistory() {
    // This removes every row but leaves the table in place.
    final String clearSearch = "delete from searchHistory;";
    if (!mDatabase.isOpen()) {
      mDatabase = DatabaseManager.getSqliteDatabase();
    }
    mDatabase.execSQL(clearSearch);
  }
}
