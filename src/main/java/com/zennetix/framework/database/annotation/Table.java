/*
 * Marks a class with its database table name and the name of its id column, which defaults to
 * "Id"; both can be read by reflection at runtime.
 */
package com.zennetix.framework.database.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * <p>
 * 使用此Annotation声明对应数据库表名称。
 * 
 */
@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface Table {
	public static final String	DEFAULT_ID_NAME	= "Id";
	
	public String name();
	
	public String id() default DEFAULT_ID_NAME;
}
