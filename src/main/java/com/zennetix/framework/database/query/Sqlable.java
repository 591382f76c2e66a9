package com.zennetix.framework.database.query;

/**
 * <p>
 * 此接口中的方法主要将面向对象的数据转化成数据库可执行的SQL字符串。
 * 
 */
public interface Sqlable {
	
	/** 将面向对象的数据转化成对应数据库的SQL */
	String toSql();
}
