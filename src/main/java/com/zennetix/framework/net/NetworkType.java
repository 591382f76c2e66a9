package com.zennetix.framework.net;

/**
 * APP当前网络运行的网络类型 <br/>
 * 注释格式 App:APP网络类型 ,{系统网络类型}<br/>
 * 注意:该类中, App中的2G,3G,4G,不一定完全和系统中的一样
 * 例如App: _2G={EDGE,CDMA,1xRTT,or GPRS network type}
 * 可能会有某个类型会比较特殊.
 * 
 * 
 */
public enum NetworkType {
	/** App: 2G网络, {EDGE,CDMA,1xRTT,or GPRS network type} **/
	_2G,
	/** App: 3G网络, {UMST,EVDO_0,EVDO_A,HSDPA,HSPA,HSUPA. or EHRPD} **/
	_3G,
	/** App: 4G网络, {LTE} **/
	_4G,
	/** App: wifi网络  **/
	_WIFI
}
