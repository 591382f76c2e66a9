package com.zennetix.framework.net;

/**
 * Http异步请求回调监听器<br/>
 * 
 *
 */
public interface HttpRequestListener {

	/**
	 * 该函数将在与服务器进行连接是被调用,只会
	 * 调用一次.主要作用为显示一个对话框或一个
	 * ProgressBar告之用户正在与服务器连接.<br/>
	 * <string>该函数会运行在主线程中</strong>.
	 */
	public void onStart();
	
	/**
	 * 错误码:没有连接到服务器/连接蜂窝网络出现异常
	 */
	public static final int ERROR_NO_CONNECT = 1;
	/**
	 * 错误码:连接超时,连接超时设置为5s/次
	 */
	public static final int ERROR_CONNECT_TIMEOUT = 2;
	/**
	 * 错误码:读取数据超时
	 */
	public static final int ERROR_READ_TIMEOUT = 3;
	
	/**
	 * 该函数将在请求被终止前被调用,例如超时,崩溃,网络中断等情况.<br/>
	 * 
	 * @param errorCode 错误码,目前最多支持 
	 * {@link #ERROR_NO_CONNECT} 
	 * {@link #ERROR_CONNECT_TIMEOUT} 
	 * {@link #ERROR_READ_TIMEOUT}
	 * 
	 * <string>该函数会运行在主线程中</strong>.
	 */
	public void onFaild(int errorCode);
	
	/**
	 * 该函数将在成功向Web服务器请求数据后被调用,该网络请求
	 * 必须需要得到服务器的状态响应码为200.
	 * @param result 请求服务器后返回的String数据.
	 * <string>该函数会运行在主线程中</strong>.
	 */
	public void onSuccess(String result);
	
	/**
	 * 该函数将在网络操作结束后被被调用,不管是成功,还是失败.<br/>
	 * <strong>该函数用于清理类似加载中的对话框,结束刷新操作等</strong><br/>
	 * 可作为流程提示用户的作用<br/>
	 * <string>该函数会运行在主线程中</strong>.
	 */
	public void onFinish();
}
