/*
 * Builds the ordered list of SQL statements that take a database from a given version up to
 * DATABASE_VER. The steps add up: each version block above oldVersion is appended in ascending
 * order. A database at version 0 therefore gets the whole schema, and one already at DATABASE_VER
 * gets an empty list. Later statements depend on earlier ones, so the list order matters.
 */
package com.zennetix.database;

import java.util.ArrayList;
import java.util.List;

/**
 * 集中管理所有数据库记录结构
 */
public final class DatabaseStruct {
  
  /**
   * 数据库版本
   */
  public static final int DATABASE_VER = 3;
  
  
  /***
   * 获取所有sql
   * @param oldVersion 当前对应的更新 从这个版本之后到最新的一个版本
   * @return 一个sql集合
   */
  public static List<String> getSQL(int oldVersion) {
    // For oldVersion 0 the list has six statements. For 1 it has four: feedback, feedbackCount,
    // the alter and searchHistory. For 2 it has only searchHistory, and for 3 or more it is empty.
    List<String> sqls = new ArrayList<String>();
    //添加assaysheet表
    if (oldVersion < 1){
      //assaysheet表
      StringBuilder builderAssaySheet = new StringBuilder();
      // Only id fills itself in. Columns declared not null without a default, such as hasUpload,
      // sid, status and index_num, must be given on every insert.
      builderAssaySheet.append("create table if not exists assaysheet(id integer primary key autoincrement,");
      builderAssaySheet.append("imgPath varchar(100),");
      builderAssaySheet.append("hasUpload integer not null,");
      builderAssaySheet.append("imgUrl varchar(100),");
      builderAssaySheet.append("img_small varchar(100),");
      builderAssaySheet.append("s_time integer,");
      builderAssaySheet.append("hospital varchar(100),");
      builderAssaySheet.append("overview varchar(500),");
      builderAssaySheet.append("sid integer not null,");
      builderAssaySheet.append("sampling_time integer,");
      builderAssaySheet.append("status integer not null,");
      builderAssaySheet.append("unscrambleTime not null,");
      builderAssaySheet.append("unscramble integer not null,");
      builderAssaySheet.append("cate_id integer,");
      builderAssaySheet.append("cate_name varchar(100),");
      builderAssaySheet.append("index_num integer not null,");
      builderAssaySheet.append("anomaly_index_num integer not null,");
      builderAssaySheet.append("yf_solution text);");
      sqls.add(builderAssaySheet.toString());
      
      //assaysheetCategory表
      StringBuilder builderCategory = new StringBuilder();
      // cate_id here is a separate column from the autoincrementing id, so the same category id
      // can be stored independently of row numbering.
      builderCategory.append("create table if not exists assaysheetCategory(id integer primary key autoincrement,");
      builderCategory.append("cate_id integer not null,");
      builderCategory.append("cate_name varchar(100) not null,");
      builderCategory.append("assay_count integer not null);");
      sqls.add(builderCategory.toString());
    }
    // Blocks are independent if tests, not else-if, so a version-0 database passes through this
    // one as well.
    if (oldVersion < 2){
      //增加feedback表
      StringBuilder builderFeedback = new StringBuilder();
      builderFeedback.append("create table if not exists feedback(id integer primary key autoincrement,");
      builderFeedback.append("content text,");
      builderFeedback.append("re_content text,");
      builderFeedback.append("created integer,");
      builderFeedback.append("type integer");
      builderFeedback.append(");");
      sqls.add(builderFeedback.toString());
      
      //增加feedbackCount表
      StringBuilder builderFeedbackCount = new StringBuilder();
      builderFeedbackCount.append("create table if not exists feedbackCount(id integer primary key autoincrement,");
      builderFeedbackCount.append("sid integer not null,");
      builderFeedbackCount.append("count integer not null");
      builderFeedbackCount.append(");");
      sqls.add(builderFeedbackCount.toString());
      
      // 增加 codeid 字段
      StringBuilder builderAssaysheetAlter = new StringBuilder();
      // This must stay after the version-1 create in the list, because on a version-0 database
      // assaysheet exists only once that statement has run. Unlike the create statements it has no
      // if-not-exists guard, so it must run only once per database. The version check is what
      // ensures that.
      builderAssaysheetAlter.append("alter table assaysheet add column codeid varchar(100);");
      sqls.add(builderAssaysheetAlter.toString()); 
    }
    if (oldVersion < 3){
      //增加搜索表
      StringBuilder builderSearch = new StringBuilder();
      // This is the table IndicatorSearchProvider writes and reads through its keyword and
      // searchTime columns.
      builderSearch.append("create table if not exists searchHistory(id integer primary key autoincrement,");
      builderSearch.append("keyword nvarchar(100),");
      builderSearch.append("searchTime integer");
      builderSearch.append(");");
      sqls.add(builderSearch.toString());
    }
    return sqls;
  }
}
