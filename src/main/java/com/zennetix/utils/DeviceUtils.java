/*
 * Reads the device's total memory from the first line of /proc/meminfo.
 */
package com.zennetix.utils;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

/**
 * 设备相关信息
 */
public class DeviceUtils {

	private DeviceUtils() {
	}

	/**
	 * 总内存，单位字节；读不到时返回0
	 */
	public static long getTotalMemory() {
		try (BufferedReader reader = new BufferedReader(new FileReader("/proc/meminfo"))) {
			String line = reader.readLine();
			if (line != null) {
				// MemTotal:        3834532 kB
				String[] parts = line.trim().split("\\s+");
				// The second field is in kB, e.g. 3834532 becomes 3926560768 bytes. A short line
				// or a non-number throws a RuntimeException, which the catch turns into 0.
				return Long.parseLong(parts[1]) * 1024;
			}
		} catch (IOException | RuntimeException e) {
			e.printStackTrace();
		}
		return 0;
	}
}
