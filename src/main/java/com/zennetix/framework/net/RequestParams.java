package com.zennetix.framework.net;

import android.text.TextUtils;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 网络请求参数以及请求文件对象<br/>
 * 把请求参数和文件对象整合封装起来,供请求对象({@link BaseRequest})使用<br/>
 * 可以通过字符串键值对(键和值非空)函数{@link #add(String, String)}<br/>
 * 和文件键值对函数{@link #setFileInfo(String, FileInfo)}添加数据
 * 
 * 
 * @see BaseRequest
 * @see FileInfo
 */
public class RequestParams {
	/**
	 * 字符串请求键值对的集合
	 */
	ConcurrentHashMap<String, String> urlParams;
	/**
	 * 上传文件的请求参数的名称(FormRequest中使用)
	 */
	String fileInfoKey;
	/**
	 * 上传的文件信息
	 */
	FileInfo fileInfo;
	/**
	 * 参数的编码
	 */
	static String charset = "UTF-8";
	
	/**
	 * 创建一个请求参数都空的实例
	 */
	public RequestParams() {
		// ConcurrentHashMap rejects null keys and values, so add and set filter them out before
		// calling put.
		urlParams = new ConcurrentHashMap<String, String>();
	}
	
	/**
	 * 设置请求参数的编码类型
	 * @param charset 请求的编码类型
	 * @throws NullPointerException 该编码类型不能为空
	 */
	public static void setCharset(String charset){
		// An empty string is also rejected. The field is static, so one change affects the
		// encoding of every later POST body.
		if(TextUtils.isEmpty(charset)){
			throw new NullPointerException("请求参数的编码格式charset不能为空!");
		}
		RequestParams.charset = charset;
	}
	
	/**
	 * 添加一组参数键值对<br>
	 * 添加入键或值是空或null都会忽略
	 * @param paramsName 参数名称,不能为空
	 * @param paramsValue 参数值,不能为空
	 */
	public void add(String paramsName,String paramsValue){
		// Empty values are dropped as well, so a parameter with an empty value cannot be sent this
		// way.
		if(TextUtils.isEmpty(paramsName) || TextUtils.isEmpty(paramsValue)){
			return;
		}
		urlParams.put(paramsName, paramsValue);
	}
	
	/**
	 * 设置一组参数键值对<br/>
	 * @param paramsName 参数名称,不能为空
	 * @param paramsValue 参数值,不能为空
	 * <strong>如果某个表单已经存在,该方法会覆盖原来的值</strong>
	 */
	public void set(String paramsName,String paramsValue){
		// The checks and effect are the same as add; put always replaces the old value.
		if(TextUtils.isEmpty(paramsName) || TextUtils.isEmpty(paramsValue)){
			return;
		}
		urlParams.put(paramsName, paramsValue);
	}
	
	/**
	 * 添加多组参数键值对<br/>
	 * @param urlParamenters 参数键值对,为null时忽略
	 */
	public void addAll(Map<String, String> urlParamenters){
		if(urlParamenters != null){
			// No filtering is done here: a null key or value throws NullPointerException, while
			// empty strings are kept.
			urlParams.putAll(urlParamenters);
		}
	}
	
	/**
	 * 设置请求文件的文件信息<br/>
	 * 参数名称和参数文件请使用{@link FileInfo}设置
	 * @param paramsName 参数名称
	 * @param fileInfo 参数文件的内容
	 * @see FileInfo
	 */
	public void setFileInfo(String paramsName,FileInfo fileInfo){
		// Only one file is held; a second call replaces the first.
		this.fileInfoKey = paramsName;
		this.fileInfo = fileInfo;
	}
	
	/**
	 * 克隆一份当前的参数，防止被影响<br/>
	 * <strong>文件只进行浅复制，即文件内容还是原来的文件对象</strong><br/>
	 * 但字符串参数进行深复制
	 */
	@Override
	public RequestParams clone(){
		RequestParams requestParams = new  RequestParams();
		// Strings are immutable, so copying the entries is enough to keep the clone's parameters
		// independent.
		requestParams.urlParams.putAll(this.urlParams);
		requestParams.fileInfoKey = this.fileInfoKey;
		requestParams.fileInfo = this.fileInfo;
		return requestParams;
	}
	
	/**
	 * @return 请求参数的字符串的形式的内容
	 */
	@Override
	public String toString(){
		return urlParams.toString();
	}

}
