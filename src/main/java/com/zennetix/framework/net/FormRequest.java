/*
 * Sends requestParams as a multipart/form-data POST. Each text parameter becomes a part, then an
 * optional single file part is streamed, then the closing boundary is written, all separated by a
 * random UUID boundary. The response code and input stream go into a Response. An IOException is
 * printed, and the Response comes back with only the fields set before the failure.
 */
package com.zennetix.framework.net;

import android.text.TextUtils;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;

/**
 * 表单数据提交，图片提交
 *
 */
public class FormRequest extends BaseRequest{
    /***发送文件时，循环读取数据大小**/
	protected int	sendDataBufferSize	= 1024 * 10;
    
	/**
	 * 设置发送文件时，循环读取数据大小
	 * @param sendDataBufferSize
	 */
	public final void setSendDataBufferSize(int sendDataBufferSize) {
		// Must be positive, since doRequest uses it as the length of the buffer for each file
		// read.
		this.sendDataBufferSize = sendDataBufferSize;
	}

	@Override
	public Response doRequest() {
        Response response = new Response();
		HttpURLConnection con_urlConnection = null;
		// A new random boundary for each call makes a clash with the part contents unlikely; the
		// same string has to open every part and close the body.
		String BOUNDARY = UUID.randomUUID().toString(); //边界标识   随机生成   
		String PREFIX = "--", LINEND = "\r\n";

		try {
			URL url = new URL(this.url);
			con_urlConnection = (HttpURLConnection) url.openConnection();
			con_urlConnection.setReadTimeout(READ_TIME_OUT);
			con_urlConnection.setConnectTimeout(CONNECT_TIME_OUT);
			con_urlConnection.setRequestMethod("POST");
			con_urlConnection.setDoInput(true);
			con_urlConnection.setDoOutput(true);
			con_urlConnection.setUseCaches(false);
			
			con_urlConnection.setRequestProperty("Connection", "Keep-Alive");
			con_urlConnection.setRequestProperty("Charset", RequestParams.charset);
			//告知服务器，提交的是Form表单，并设置边界标识
			con_urlConnection.setRequestProperty("Content-Type","multipart/form-data; boundary=" + BOUNDARY);
			
			// requestParams must already be set, because urlParams is read here with no null
			// check.
			Map<String, String> urlParams = this.requestParams.urlParams;
			Iterator<String> urlParamsKey = urlParams.keySet().iterator();
			StringBuilder urlParamsBuilder = new StringBuilder();//文本参数
			while (urlParamsKey.hasNext()) {
				String name = urlParamsKey.next();
				String value = urlParams.get(name);
				// Each text part is --BOUNDARY, a Content-Disposition line naming the field, a
				// text/plain Content-Type with the charset, a blank line, and then the value
				// followed by CRLF.
				urlParamsBuilder.append(PREFIX);
				urlParamsBuilder.append(BOUNDARY);
				urlParamsBuilder.append(LINEND);
				urlParamsBuilder.append("Content-Disposition: form-data; name=\"");//name 是post中传参的key
				urlParamsBuilder.append(name);
				urlParamsBuilder.append("\"");
				urlParamsBuilder.append(LINEND);
				urlParamsBuilder.append("Content-Type: text/plain; charset=");
				urlParamsBuilder.append(RequestParams.charset);
				urlParamsBuilder.append(LINEND);
				urlParamsBuilder.append(LINEND);
				urlParamsBuilder.append(value);
				urlParamsBuilder.append(LINEND);
			}
			
		/* 1.发送文本参数 */
		OutputStream con_outputStream = con_urlConnection.getOutputStream();
		con_outputStream.write(urlParamsBuilder.toString().getBytes(RequestParams.charset));
		
		/* 2.发送文件 */
		if (this.requestParams.fileInfo != null
				&& !TextUtils.isEmpty(this.requestParams.fileInfoKey)) {
			String paramName = this.requestParams.fileInfoKey;
			FileInfo fileInfo = this.requestParams.fileInfo;
			response.contentLength = fileInfo.file.length();
			String fileName = fileInfo.file.getName();

			urlParamsBuilder.append(LINEND);
			// fileType is written as given, so its trailing semicolon separates the type from the
			// charset, as in "Content-Type:image/png; charset=...".
			String para = PREFIX + BOUNDARY + LINEND
					+ "Content-Disposition:form-data; name=\""
					+ paramName + "\"; filename=\""
					+ fileName + "\"" + LINEND + "Content-Type:"
					+ fileInfo.fileType + " charset="
					+ RequestParams.charset + LINEND + LINEND;
			con_outputStream.write(para.getBytes());

			/* 将文件的数据写入 */
			try {
				InputStream con_inputStream = new FileInputStream(fileInfo.file);
				try {
					byte[] dataBuffer = new byte[this.sendDataBufferSize];
					long finishDataLength = 0;
					int readDataLength = 0;
					// Copies the file in chunks of up to sendDataBufferSize bytes until read
					// returns -1.
					while ((readDataLength = con_inputStream.read(dataBuffer)) != -1) {
						//文件的二进制数据
						con_outputStream.write(dataBuffer, 0, readDataLength);
						 finishDataLength += readDataLength;
					}
				} finally {
					// The file stream is closed even when a read or write throws.
					con_inputStream.close();
				}
				// CRLF ends the file data before the closing boundary.
				con_outputStream.write(LINEND.getBytes());
			} catch (IOException e) {
				// A read failure is printed and rethrown, so the closing boundary is not written.
				e.printStackTrace();
				throw e;
			}
		}
		
		/* 3.发送结束标志 */
		byte[] endFlag = (PREFIX + BOUNDARY + PREFIX + LINEND).toString().getBytes(
				RequestParams.charset);
		// The closing delimiter is --BOUNDARY-- followed by CRLF.
		con_outputStream.write(endFlag);

		/* 4.发送数据 */
		con_outputStream.flush();
		con_outputStream.close();
		
		/* 5.接收数据 */
		response.resonseCode = con_urlConnection.getResponseCode();
		// HttpURLConnection throws here for error status codes, which sends control to the catch
		// below with resonseCode already set. The caller gets an open stream to read and close.
		response.inputStream =  con_urlConnection.getInputStream();
		
		} catch (IOException e) {
			// Any IOException, including a MalformedURLException from a bad url, is only printed,
			// and the caller receives the partly filled Response.
			e.printStackTrace();
		}
		return response;
	}
}
