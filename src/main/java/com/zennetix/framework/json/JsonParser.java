/*
 * Declares a static generic method that takes JSON text and a target class.
 */
package com.zennetix.framework.json;

public class JsonParser {
	
	public static <T> T parseObject(String jsonData, Class<T> template) {
		return null;
	}
	
}
