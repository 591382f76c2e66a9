/*
 * Gathers device details into a string map for the server: the app's device id, brand, model, OS
 * release, screen size in pixels and total memory.
 */
package com.zennetix.utils;

import android.app.Activity;
import android.os.Build;
import android.util.DisplayMetrics;

import com.zennetix.MainApplication;

import java.util.HashMap;

/**
 * 上报给服务器的设备信息
 */
public class DeviceInformation {

	private DeviceInformation() {
	}

	public static HashMap<String, String> getDeviceInformation(Activity activity) {
		HashMap<String, String> info = new HashMap<String, String>();
		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		info.put("did", MainApplication.getDeviceId_2());
		info.put("brand", Build.BRAND);
		info.put("model", Build.MODEL);
		info.put("os_version", Build.VERSION.RELEASE);
		// The metrics come from the activity's default display, e.g. 1080 by 1920 pixels becomes
		// 1080x1920.
		info.put("screen", dm.widthPixels + "x" + dm.heightPixels);
		// The value is in bytes from DeviceUtils, or 0 when it could not be read.
		info.put("memory", String.valueOf(DeviceUtils.getTotalMemory()));
		return info;
	}
}
