/*
 * Computes the MD5 digest of a string's UTF-8 bytes and returns it as 32 lowercase hex characters.
 */
package com.zennetix.framework.utils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 加密工具
 */
public class SecurityUtils {

	private SecurityUtils() {
	}

	/**
	 * 小写十六进制的MD5；null按空串计算
	 */
	public static String md5(String text) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5")
					.digest((text == null ? "" : text).getBytes(StandardCharsets.UTF_8));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				// Masking gives a value in 0..255, so the byte -1 prints as ff, and %02x pads 10
				// to 0a.
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			// Standard Java platforms are required to support MD5, so this is not expected in
			// practice; it is rethrown unchecked.
			throw new IllegalStateException(e);
		}
	}
}
