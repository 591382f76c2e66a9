package com.zennetix.framework.net;

import android.text.TextUtils;

import java.util.Iterator;
import java.util.Map;

public abstract class BaseRequest {
    /**连接超时*/
    public static final int	CONNECT_TIME_OUT	= 5 * 1000;
	/**读取超时*/
	public static final int	READ_TIME_OUT		= 5 * 1000;
	
    /**URL地址*/
	protected String        url;
    /**请求参数*/
    protected RequestParams	requestParams;
	
    /**设置请求URL地址
     * @param url
     */
    public void setUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            throw new NullPointerException("请求的URL不能为空!");
        }
        if(!url.contains("http://") && !url.contains("https://")){
            throw new IllegalArgumentException("URL不合法!");
        }
        this.url = url;
    }
	
	/**
	 * 方法功能说明：设置请求参数
	 *
	 * @param paramters
	 */
	public void setRequestParamters(RequestParams paramters) {
		this.requestParams = paramters;
	}

	/**
	 * 方法功能说明：将Map类型的参数转换成字符串参数
	 *
	 * @param params
	 * @return
	 */
	public String parseUrlParams(Map<String, String> params) {
		// Joins each entry as key=value followed by &, then drops the final &. For example, {a=1,
		// b=2} gives a=1&b=2 in the map's iteration order, and an empty map gives "". Keys and
		// values are appended as they are.
		StringBuilder result = new StringBuilder();
		Iterator<String> keys = params.keySet().iterator();
		while (keys.hasNext()) {
			String key = keys.next();
			result.append(key);
			result.append("=");
			result.append(params.get(key));
			result.append("&");
		}
		if (result.length() > 0) {
			int endCharPosition = result.length() - 1;
			if (result.charAt(endCharPosition) == '&') {
				result.deleteCharAt(endCharPosition);
			}
		}
		return result.toString();
	}

	public abstract Response doRequest();
}
