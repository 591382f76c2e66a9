package com.zennetix.framework.net;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;

/**
 * 网络请求的响应,包含服务器返回的状态码,内容长度和数据流<br/>
 * 可通过{@link Response#setProgressListener(ProgressListener)}设置进度监听器,<br/>
 * 在{@link #readString()}读取内容时,{@link ProgressListener#onProgressUpdate(long, long)}
 * 方法将被循环的被调用<br/>
 * 其中内容的总长度可能为-1(服务器没有返回内容长度)<br/>
 * <hr/>
 * 
 * 
 * @see #getContentLength()
 * @see #readString()
 * @see ProgressListener
 */
public final class Response {
	
	/**
	 * 0 is never a real HTTP status. Request sets it after any IOException, so it marks requests
	 * that got no status at all.
	 */
	public final static int COODE_CONNECT_TIME_OUT = 0; 
	/**
	 * 200, OK response from server.
	 */
	public static final int CODE_OK = HttpURLConnection.HTTP_OK;
	/**
	 * 201, Server indicates that request has been fulfilled and also indicates
	 * the URL that should be used to access the requested resource.
	 */
	public static final int CODE_CREATED = HttpURLConnection.HTTP_CREATED;

	/**
	 * 202, The request has not been completed yet.
	 */
	public static final int CODE_ACCEPTED = HttpURLConnection.HTTP_ACCEPTED;

	/**
	 * 203, The request was fulfilled by a server transforming the requested
	 * resource.
	 */
	public static final int CODE_NOT_AUTHORITATIVE = HttpURLConnection.HTTP_NOT_AUTHORITATIVE;

	/**
	 * 204, The server fulfilled the request but does not need to return an
	 * entity body.
	 */
	public static final int CODE_NO_CONTENT = HttpURLConnection.HTTP_NO_CONTENT;

	/**
	 * 205, The server fulfilled the request and the user agent should reset the
	 * document view which caused the request to be sent.
	 */
	public static final int CODE_RESET = HttpURLConnection.HTTP_RESET;

	/**
	 * 206, Server has fulfilled the partial GET for a resource.
	 */
	public static final int CODE_PARTIAL = HttpURLConnection.HTTP_PARTIAL;

	/**
	 * 300, The resource requested has more than one representation but the
	 * server can not decide which one to send.
	 */
	public static final int CODE_MULT_CHOICE = HttpURLConnection.HTTP_MULT_CHOICE;

	/**
	 * 301, The resource has been assigned a new permanent URI and any future
	 * references to this resource should be done using that URI.
	 */
	public static final int CODE_MOVED_PERM = HttpURLConnection.HTTP_MOVED_PERM;

	/**
	 * 302, The resource resides temporarily under a different URI. Since the
	 * redirection might be altered on occasion the client should continue to
	 * use the original URI.
	 */
	public static final int CODE_MOVED_TEMP = HttpURLConnection.HTTP_MOVED_TEMP;

	/**
	 * 303, The response to the request can be found under a different URI and
	 * the client should use a GET request to retrieve it.
	 */
	public static final int CODE_SEE_OTHER = HttpURLConnection.HTTP_SEE_OTHER;

	/**
	 * 304, The resource has not been modified. If the client performed a
	 * conditional GET request, access is allowed but the document has not been
	 * modified.
	 */
	public static final int CODE_NOT_MODIFIED = HttpURLConnection.HTTP_NOT_MODIFIED;

	/**
	 * 305, The requested resource must be accessed through a proxy given by the
	 * location field.
	 */
	public static final int CODE_USE_PROXY = HttpURLConnection.HTTP_USE_PROXY;
	
	/**
	 * 400, The request could not be understood by the server due to malformed
	 * syntax.
	 */
	public static final int CODE_BAD_REQUEST = HttpURLConnection.HTTP_BAD_REQUEST;

	/**
	 * 401, The request requires HTTP authentication.
	 */
	public static final int CODE_UNAUTHORIZED = HttpURLConnection.HTTP_UNAUTHORIZED;

	/**
	 * 402, Default: reserved code.
	 */
	public static final int CODE_PAYMENT_REQUIRED = HttpURLConnection.HTTP_PAYMENT_REQUIRED;

	/**
	 * 403, The server understood the request but refused to fulfill it.
	 */
	public static final int CODE_FORBIDDEN = HttpURLConnection.HTTP_FORBIDDEN;

	/**
	 * 404, The server has not found anything matching the Request-URI.
	 */
	public static final int CODE_NOT_FOUND = HttpURLConnection.HTTP_NOT_FOUND;

	/**
	 * 405, The method specified in the Request-Line is not allowed for the
	 * resource identified by the Request-URI.
	 */
	public static final int CODE_BAD_METHOD = HttpURLConnection.HTTP_BAD_METHOD;

	/**
	 * 406, The resource identified requested is only capable of generating
	 * response entities which have content characteristics not acceptable.
	 */
	public static final int CODE_NOT_ACCEPTABLE = HttpURLConnection.HTTP_NOT_ACCEPTABLE;

	/**
	 * 407, The client must first authenticate itself with the proxy.
	 */
	public static final int CODE_PROXY_AUTH = HttpURLConnection.HTTP_PROXY_AUTH;

	/**
	 * 408, The client did not produce a request within the time that the server
	 * was prepared to wait.
	 */
	public static final int CODE_CLIENT_TIMEOUT = HttpURLConnection.HTTP_CLIENT_TIMEOUT;

	/**
	 * 409, The request could not be completed due to a conflict with the
	 * current state of the resource.
	 */
	public static final int CODE_CONFLICT = HttpURLConnection.HTTP_CONFLICT;

	/**
	 * 410, The requested resource is no longer available at the server and
	 * there is no known forwarding address.
	 */
	public static final int CODE_GONE = HttpURLConnection.HTTP_GONE;

	/**
	 * 411, The request cannot be handled without a defined Content-Length.
	 */
	public static final int CODE_LENGTH_REQUIRED = HttpURLConnection.HTTP_LENGTH_REQUIRED;

	/**
	 * 412, The precondition given in one or more of the request-header fields
	 * evaluated to false when it was tested on the server.
	 */
	public static final int CODE_PRECON_FAILED = HttpURLConnection.HTTP_PRECON_FAILED;

	/**
	 * 413, The server is refusing to process a request because the request
	 * entity is larger than the server is willing or able to process.
	 */
	public static final int CODE_ENTITY_TOO_LARGE = HttpURLConnection.HTTP_ENTITY_TOO_LARGE;

	/**
	 * 414, The server is refusing to service the request because the
	 * Request-URI is longer than the server is willing to interpret.
	 */
	public static final int CODE_REQ_TOO_LONG = HttpURLConnection.HTTP_REQ_TOO_LONG;

	/**
	 * 415, The server is refusing to service the request because the entity of
	 * the request is in a format not supported by the requested resource for
	 * the requested method.
	 */
	public static final int CODE_UNSUPPORTED_TYPE = HttpURLConnection.HTTP_UNSUPPORTED_TYPE;

	/**
	 * 500, The server encountered an unexpected condition which prevented it
	 * from fulfilling the request. It is currently used for all internal server
	 * errors.
	 */
	public static final int CODE_INTERNAL_ERROR = HttpURLConnection.HTTP_INTERNAL_ERROR;

	/**
	 * 500, Use {@link #CODE_INTERNAL_ERROR} instead.
	 */
	@Deprecated
	public static final int CODE_SERVER_ERROR = 500;

	/**
	 * 501, The server does not support the functionality required to fulfill
	 * the request.
	 */
	public static final int CODE_NOT_IMPLEMENTED = HttpURLConnection.HTTP_NOT_IMPLEMENTED;

	/**
	 * 502, The server, while acting as a gateway or proxy, received an invalid
	 * response from the upstream server it accessed in attempting to fulfill
	 * the request.
	 */
	public static final int CODE_BAD_GATEWAY = HttpURLConnection.HTTP_BAD_GATEWAY;

	/**
	 * 503, The server is currently unable to handle the request due to a
	 * temporary overloading or maintenance of the server.
	 */
	public static final int CODE_UNAVAILABLE = HttpURLConnection.HTTP_UNAVAILABLE;

	/**
	 * 504, The server, while acting as a gateway or proxy, did not receive a
	 * timely response from the upstream server it accessed in attempting to
	 * complete the request.
	 */
	public static final int CODE_GATEWAY_TIMEOUT = HttpURLConnection.HTTP_GATEWAY_TIMEOUT;

	/**
	 * 505, The server does not support, or refuses to support, the HTTP
	 * protocol version that was used in the request message.
	 */
	public static final int CODE_VERSION = HttpURLConnection.HTTP_VERSION;

	
	/**
	 * <strong>只能在本包内创建!</strong><br/>
	 * 由{@link Request#doRequest()}等请求方法创建并填充内容
	 */
	Response(){
		
	}
	
////////////////////////////******Response返回值******////////////////////////////////////
	/**
	 * 服务器的状态返回码,该值必须大于零,否则,该请求
	 * 肯会出现异常,或者URL写错</br>
	 * 若请求根本没连接到服务器,该值为
	 * {@link #COODE_CONNECT_TIME_OUT}
	 */
	int resonseCode;
	/**
	 * 当前请求的服务器中返回的文件内容的长度,<br/>
	 * 如果是文件的话,可以根据该长度判断已经下载了多大<br/>
	 * 百分比
	 */
	long contentLength;
	/**
	 * 请求服务器返回的数据流对象,若还没被读取,流中的数
	 * 据会停止再输出框中等待读取.<br/>
	 * 详细可查看{@link HttpURLConnection#getInputStream()}<br/>
	 */
	InputStream inputStream;
	/**
	 * 请求服务器时,面向请求端的输出流
	 */
	OutputStream outputStream;
	
	/**
	 * 读取返回的全部内容(保留换行)为字符串,读取后关闭数据流
	 * @return 返回的内容,没有数据流或读取出错时为null
	 */
	public String readString(){
		String content  =null;
		if(inputStream != null){
			try {
				// InputStreamReader without a charset decodes with the platform default, not
				// RequestParams.charset.
				BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
				StringBuilder sb = new StringBuilder();
				char[] buffer = new char[1024];
				int count;
				long length = 0;
				while((count = reader.read(buffer))!= -1){
					// Read in blocks, not lines, so line terminators stay in the result and count.
					length += count;
					sb.append(buffer, 0, count);
					if(progressListener != null){
						// totalLength is in bytes and may be -1, while currentLength counts
						// characters, so the two differ for non-ASCII text.
						progressListener.onProgressUpdate(contentLength, length);
					}
				}
				// Reading consumes the stream, so call readString only once per response.
				content = sb.toString();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				try {
					inputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		// Returns null when there is no stream or a read error, and an empty string for an empty
		// body.
		return content;
	}
	/**
	 * 获取请求服务器返回的响应码<br/>
	 * @return 请求服务器返回的响应码.
	 */
	public int getResonseCode(){
		// A value of 0 means no status was obtained; see COODE_CONNECT_TIME_OUT.
		return resonseCode;
	}
	
	/**
	 * 获取请求返回数据的长度
	 * @return 请求返回内容的总长度
	 */
	public long getContentLength() {
		return contentLength;
	}
	
	/**
	 * Set this before readString; callbacks run on the thread calling readString, once per line
	 * read.
	 */
	public void setProgressListener(ProgressListener listener){
		progressListener = listener;
	}
	
	private ProgressListener progressListener;
	
	/**
	 * 设置数据处理器,目前没有任何作用
	 * @param dataHanlde 数据处理器
	 */
	public void setDataHanlder(DataHandle dataHanlde){
	}
	
	/**
	 * totalLength comes from contentLength and is -1 when the server sent no length.
	 */
	interface ProgressListener{
		public void onProgressUpdate(long totalLength,long currentLength);
	}

	/**
	 * 当前接收文件的处理者,该处理主要体现在需要存储字符串文件是
	 * 可以生成一个StringBuilder对象出来,请求结束以后获取该对象
	 * 的字符串,也可以作为一个File文件用于保存到本地
	 * 
	 * @see SaveFile
	 * @see SaveString
	 */
	interface DataHandle{	
		/**
		 * 当请求成功后,通过该接口可以获取网络返回的数据
		 *  
		 * @param inputStream 服务器返回的数据
		 */
		public void receivedData(InputStream inputStream);
	}
	/**
	 * 继承自{@link DataHandle}<br/>
	 * 把请求的到数据放在StringBuilder的实例中<br/>
	 * 
	 * @see DataHandle
	 * @see SaveFile
	 * <hr/>
	 */
	class SaveString implements DataHandle{
		private StringBuilder data;
		
		public SaveString() {
			data = new StringBuilder();
		}

		public void receivedData(InputStream inputStream) {
			
		}
		
		/**
		 * 由于如果内容过多,可能会达到内存分配的上限而导致
		 * {@link OutOfMemoryError},<br/>
		 * 所以建议请直接把文件保存到本地
		 * @return 已保存的所有数据的字符串
		 */
		public String getData() {
			return data.toString();
		}
	}
	
	/**
	 * 把流中的内容存储到SD卡或本地目录中.建议使用该
	 * 对象存储大型文件
	 */
	class SaveFile implements DataHandle{
		/**
		 * 每次从流中拉取的字节长度,默认为10kb
		 */
		int bufferSize = 10 * 1024;
		private String filePath;
		
		public SaveFile(String filePath){
			this.filePath = filePath;
		}

		@Override
		public void receivedData(InputStream inputStream) {
			// FileOutputStream replaces any existing file at filePath.
			File file = new File(filePath);
			FileOutputStream outputStream = null;
			try {
				outputStream = new FileOutputStream(file);
				byte[] buffer = new byte[bufferSize];
				int readLenth;
				// Each read takes up to bufferSize bytes (10 * 1024 = 10240 by default); only
				// readLenth bytes are written, since the last read is usually partial.
				while((readLenth = inputStream.read(buffer)) != -1){
					outputStream.write(buffer, 0, readLenth);
				}
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				throw new RuntimeException(e);
			} catch (IOException e) {
				e.printStackTrace();
				throw new RuntimeException(e);
			} finally {
				if (outputStream != null) {
					try {
						outputStream.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}
}
