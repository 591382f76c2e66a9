/*
 * Lists the two HTTP methods that Request accepts, each carrying its method name as a string.
 */
package com.zennetix.framework.net;

/**
 * HTTP请求类型枚举类,目前只支持POST和GET请求<br/>
 * <Strong>注:本类暂只支持POST和GET两种方式</strong>
 * 
 * 
 */
public enum RequestMethod {
	GET("GET"),
	POST("POST");
	
	private final String requestName;
	
	private RequestMethod(String requestName) {
		this.requestName = requestName;
	}
	/**
	 * @return 获取设置的HTTP请求方法
	 */
	public String getRequestName() {
		return requestName;
	}
}
