/*
 * Performs one blocking HTTP GET or POST over HttpURLConnection, using the inherited url and
 * requestParams fields and its own requestMethod, and returns a Response holding the status code,
 * content length and body stream. Callers set the URL and method, optionally set parameters, then
 * call doRequest. For GET the parameter string goes into the query; for POST it goes into a
 * form-encoded body. Any IOException is caught and turned into a Response with code
 * COODE_CONNECT_TIME_OUT instead of being thrown.
 */
package com.zennetix.framework.net;

import com.zennetix.framework.log.LogPrinter;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 请求类,该类代表着每次与服务器进行了一次链接,每次链接支持一次HTTP请求类型({@link #setRequestMethod})<br/>
 * 使用步骤:
 * <ol>
 * <li>设置请求的URL({@link #setUrl(String)})</li>
 * <li>设置请求请求的类型({@link #setRequestMethod(RequestMethod)})</li>
 * <li>如有参数,设置请求参数</li>
 * <li>发起请求({@link #doRequest()})</li>
 * </ol>
 * 该类只支持GET和POST两种HTTP请求方式<br/>
 * @see BaseRequest
 * @see RequestMethod
 */
public class Request extends BaseRequest {
	/**
	 * 请求的方式
	 */
	protected RequestMethod requestMethod;
	
	/**
	 * 为当前请求设置请求的方法,例如是POST还是GET方法<br/>
	 * 不设置,系统认为是GET方法
	 * @param requestMethod 请求的方法(参照{@link RequestMethod}中的注释说明)
	 * @throws NullPointerException 请求的方法不能为空
	 */
	public void setRequestMethod(RequestMethod requestMethod){
		// Rejecting null here means requestMethod can only be null when this setter was never
		// called, a case doRequest treats as GET.
		if(requestMethod == null){
			throw new NullPointerException("请求的方法requestMethod不能为空!");
		}
		this.requestMethod = requestMethod;
	}
	/**
	 * <strong>本方法会阻塞当前线程</strong><br/>
	 * 在调用前请确认 {@link #setUrl(String)} 和
	 * {@link #setRequestMethod(RequestMethod)}是否已经设置!<br/>
	 * 连接失败时,返回的响应码为{@link Response#COODE_CONNECT_TIME_OUT}
	 * @throws IllegalArgumentException 不支持的请求方法
	 */
	@Override
	public Response doRequest(){
		Response response = new Response();
		try {
			// Starts empty so that, when requestParams is null or has no entries, both branches
			// below take their no-parameter path.
			String urlParamsString = "";
			if(requestParams != null && requestParams.urlParams.size() > 0){
				urlParamsString = parseUrlParams(requestParams.urlParams);
			}
			LogPrinter.debug("请求:" + url + "?" + urlParamsString);
			if(requestMethod == null){
				// The field itself is assigned, so any later doRequest on this object also runs as
				// GET.
				requestMethod = RequestMethod.GET;
			}
			HttpURLConnection urlConnection ;
			if(requestMethod == RequestMethod.GET){
				if(urlParamsString.length() > 0){
					StringBuilder urlMethod = new StringBuilder(url);
					urlMethod.append("?");
					urlMethod.append(urlParamsString.toString());
					URL url = new URL(urlMethod.toString());
					urlConnection = (HttpURLConnection) url.openConnection();
				}else{
					URL url = new URL(this.url);
					urlConnection = (HttpURLConnection) url.openConnection();
				}
				// Both timeouts are 5000 ms; when one expires, the IOException lands in the outer
				// catch and the code becomes COODE_CONNECT_TIME_OUT.
				urlConnection.setConnectTimeout(5000);
				urlConnection.setReadTimeout(5000);
				urlConnection.setDoInput(true);
				urlConnection.setUseCaches(true);
				urlConnection.connect();
				response.resonseCode =  urlConnection.getResponseCode();
				// getContentLength gives -1 when the server sends no length, and Response passes
				// that value on to its progress listener.
				response.contentLength = urlConnection.getContentLength();
				// For status 400 and above HttpURLConnection would throw here, so the stream is
				// only opened below 400 and the status stored above is kept.
				if(response.resonseCode < 400){
					// The open stream is handed to Response, whose readString reads it fully and
					// then closes it.
					response.inputStream = urlConnection.getInputStream();
				}
			} else if(requestMethod == RequestMethod.POST){
				URL url = new URL(this.url);
				urlConnection = (HttpURLConnection) url.openConnection();
				urlConnection.setConnectTimeout(5000);
				urlConnection.setReadTimeout(5000);
				urlConnection.setDoInput(true);
				urlConnection.setDoOutput(true);
				urlConnection.setUseCaches(false);
				if(urlParamsString.length() > 0){
					// Content-Length must count the encoded bytes, not the characters, so the
					// string is encoded first with the shared RequestParams.charset.
					byte[] parameter = urlParamsString.toString().getBytes(RequestParams.charset);
					urlConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
					urlConnection.setRequestProperty("Content-Length", String.valueOf(parameter.length));
					OutputStream outputStream = urlConnection.getOutputStream();
					try {
						outputStream.write(parameter);
						outputStream.flush();
					} catch (IOException e) {
						// The connection is dropped and the exception rethrown to the outer catch;
						// the finally block still closes the stream.
						urlConnection.disconnect();
						throw e;
					} finally {
						outputStream.close();
					}
				}else{
					// With no parameters no body is written, so the connection must be opened
					// explicitly before the status code is read.
					urlConnection.connect();
				}
				response.resonseCode =  urlConnection.getResponseCode();
				response.contentLength = urlConnection.getContentLength();
				if(response.resonseCode < 400){
					response.inputStream = urlConnection.getInputStream();
				}
			}else{
				// This exception is not an IOException, so it escapes doRequest instead of
				// becoming a status code.
				throw new IllegalArgumentException("不支持的RequestMethod");
			}
		} catch (IOException e) {
			e.printStackTrace();
			// Status 0 is stored even when a status code had already been read before the failure.
			response.resonseCode = Response.COODE_CONNECT_TIME_OUT;
		}
		return response;
	}
}
