/*
 * Answers connectivity questions using the system ConnectivityManager, which is looked up again
 * from the application context on every call. networkIsConnected and getCurrentNetworkType both
 * start from the active network, so a missing service or no active network counts as disconnected.
 */
package com.zennetix.framework.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.zennetix.framework.BaseApplication;

/**
 * 网络状态管理：当前是否联网、网络类型
 */
public class NetworkManager {

	private static NetworkManager instance;

	private NetworkManager() {
	}

	public static synchronized NetworkManager getInstance() {
		if (instance == null) {
			instance = new NetworkManager();
		}
		return instance;
	}

	private NetworkInfo getActiveNetworkInfo() {
		ConnectivityManager cm = (ConnectivityManager) BaseApplication.getApplicaitonContext()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		return cm == null ? null : cm.getActiveNetworkInfo();
	}

	public boolean networkIsConnected() {
		NetworkInfo info = getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/**
	 * 当前网络类型，取值见{@link NetworkChangedListener}；未联网返回0
	 */
	public int getCurrentNetworkType() {
		NetworkInfo info = getActiveNetworkInfo();
		if (info == null || !info.isConnected()) {
			return 0;
		}
		// Wi-Fi is checked first; every other connected network is classified by its subtype, and
		// any subtype not listed below counts as 3G.
		if (info.getType() == ConnectivityManager.TYPE_WIFI) {
			return NetworkChangedListener.NETWOKR_TYPE_WIFI;
		}
		switch (info.getSubtype()) {
		case TelephonyManager.NETWORK_TYPE_GPRS:
		case TelephonyManager.NETWORK_TYPE_EDGE:
		case TelephonyManager.NETWORK_TYPE_CDMA:
		case TelephonyManager.NETWORK_TYPE_1xRTT:
			return NetworkChangedListener.NETWORK_TYPE_2G;
		case TelephonyManager.NETWORK_TYPE_LTE:
			return NetworkChangedListener.NETWORK_TYPE_4G;
		default:
			return NetworkChangedListener.NETWORK_TYPE_3G;
		}
	}
}
