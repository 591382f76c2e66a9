package com.zennetix.framework.net;

/**
 * 网络状态改变监听器
 * 
 * 
 */
public interface NetworkChangedListener {
	/**
	 * 网络开始连接后被调用<br/>
	 * 该函数运行在主线程中,请不要进行阻塞的耗时操作.
	 * @param networkType 当前网络类型 
	 * {@link #NETWORK_TYPE_2G} 
	 * {@link #NETWORK_TYPE_3G} 
	 * {@link #NETWORK_TYPE_4G} 
	 * {@link #NETWOKR_TYPE_WIFI}
	 */
	public void onNetworkConnect(int networkType);
	/**
	 * 网络断开连接后被调用<br/>
	 * 该函数运行在主线程中,请不要进行阻塞的耗时操作.
	 */
	public void onNetworkDisconnect();
	
	/** App: 2G网络 **/
	public static final int NETWORK_TYPE_2G = 1;
	/** App: 3G网络 **/
	public static final int NETWORK_TYPE_3G = 2;
	/** App: 4G网络 **/
	public static final int NETWORK_TYPE_4G = 3;
	/** App: wifi网络 **/
	public static final int NETWOKR_TYPE_WIFI = 4;
}
