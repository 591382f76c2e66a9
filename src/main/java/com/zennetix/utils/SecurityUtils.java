/*
 * Passes MD5 hashing on to the framework class of the same name.
 */
package com.zennetix.utils;

/**
 * 加密工具
 */
public class SecurityUtils {

	private SecurityUtils() {
	}

	/**
	 * 小写十六进制的MD5
	 */
	public static String md5(String text) {
		return com.zennetix.framework.utils.SecurityUtils.md5(text);
	}
}
