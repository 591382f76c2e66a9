package com.zennetix.database;

/**
 * 排序方法
 *
 */
public enum SortType {

  /**  递增排序*/
  ASC,
  
  /**  递减排序*/
  DESC,
}
