package com.zennetix.framework.net;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.zennetix.framework.log.LogPrinter;

import java.util.HashMap;
import java.util.Iterator;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 该类用于处理网络请求.当需要进行网络操作时,必须获取
 * 该类的实例.请求就需要进行大量网络操作的时候,不要使用同步请求
 * 类似的文件的上传和下载,回阻塞当前线程而导致线程池的被耗
 * 尽的情况,详见{@link #shortRequestThreadPool}
 *
 */
public class HttpClient {
	/**
	 * 运行该次代码的设备的可用CPU数量
	 */
	private static final int CPU_COUNT = Runtime.getRuntime().availableProcessors();
	/**
	 * 线程池中允许运行的最大的Task数
	 */
	private static final int MAXIMUM_POOL_SIZE = CPU_COUNT * 2 + 1;
	/**
	 * HttpClient单例对象,保证线程池修改的同步性
	 */
	private static HttpClient instance;
	/**
	 * 用于把回调切换到主线程中执行
	 */
	private Handler mainThreadHandler = new Handler(Looper.getMainLooper());
	/**
	 * 用于执行短任务,例如请求HTTP的返回的状态码为200的URL.
	 * 若使用着线程池进行处理类似文件上传这样子的长任务时,容易
	 * 出现任务阻塞该线程,如果Receive缓冲区已满,任务阻塞后,将
	 * 出现线程池中的线程被受这个而消耗的情况c长此以后,线程池中
	 * 每有可用线程,每个线程都有任务.所以特定长任务需要创建类似结合
	 * Local Soket等单独另外用一个线程维护,或使用FileTransportExector
	 * 将线程池单独维护
	 */
	private ExecutorService shortRequestThreadPool;
	/**
	 * 用于执行文件传输,为了解决RequestExecutor被该类任务阻塞在无可
	 * 用线程,从而导致另外任务挂起的情况
	 */
	private ExecutorService fileTransportThreadPool;
	/**
	 * 网络请求中的公共参数,这些参数将对任意时间的请求都起作用.除非通过特定函数移除.
	 */
	private HashMap<String, String> commonParams;
	/**
	 * 禁止外部创建该类
	 */
	private HttpClient(){
		// Two separate pools of equal size (4 CPUs give 9 threads each), so long file transfers in
		// one pool cannot take the threads that short requests need.
		shortRequestThreadPool = Executors.newFixedThreadPool(MAXIMUM_POOL_SIZE);
		fileTransportThreadPool = Executors.newFixedThreadPool(MAXIMUM_POOL_SIZE);
		commonParams = new HashMap<String, String>();
	}
	
	/**
	 * 获取HttpClient的单例对象
	 * @return 该类的单例对象
	 */
	public static HttpClient getInstance(){
		// Created on the first call; every later call returns the same object, sharing its pools
		// and common parameters.
		if(instance == null){
			instance = new HttpClient();
		}
		return instance;
	}
	/**
	 * 返回一个新创建的HttpClient实例
	 */
	@Override
	public HttpClient clone() {
		// Not a copy: the result gets new thread pools and no common parameters, and the singleton
		// is left unchanged.
		return new HttpClient();
	}
	
	/**
	 * 向文件传输线程池提交任务,该线程池用于执行较为耗时的请求服务.<br/>
	 * 例如:文件上传,下载等需要长时间运行的情况<br/>
	 * 
	 * @param task 需要进行的操作,该操作会放入文件传输线程池中执行
	 */
	public void submitTaskToFileTransportPool(Runnable task){
		fileTransportThreadPool.execute(task);
	}
	
	/**
	 * 添加一个公共参数,将会和网络请求的所有请求参数合并
	 * @param key 参数的名称
	 * @param value 参数的值
	 * @see #clearCommonParameter()
	 * @see #removeCommonParameter(String)
	 */
	public synchronized void addCommonParameter(String key,String value){
		// Empty or null keys are ignored; an existing key has its value replaced.
		if(!TextUtils.isEmpty(key))
			commonParams.put(key, value);
	}
	/**
	 * 清除所有的公共请求参数
	 * @see #addCommonParameter(String, String)
	 * @see #removeCommonParameter(String)
	 */
	public synchronized void clearCommonParameter(){
		commonParams.clear();
	};
	/**
	 * 移除公共请求参数中的某个参数
	 * @param key 移除公共参数的key
	 * @see #clearCommonParameter()
	 * @see #addCommonParameter(String, String)
	 */
	public synchronized void removeCommonParameter(String key){
		if(key != null)
			commonParams.remove(key);
	}
	/**
	 * 以Get方式,同步的阻塞当前线程,的网络请求.<br/>
	 * 改方法请确保在线程池中调用(支持提交给前台线程),因为<br/>
	 * 该方法会阻塞当前线程
	 * @param url 请求的URL
	 * @return 请求返回的结果
	 * @see #syncGet(String, RequestParams)
	 * @see #syncPost(String)
	 * @see #syncPost(String, RequestParams)
	 */
	public String syncGet(String url){
		return syncGet(url,null);
	}
	
	/**
	 * 以Get方式,同步的阻塞当前线程,的网络请求.<br/>
	 * 改方法请确保在线程池中调用(支持提交给前台线程),因为<br/>
	 * 该方法会阻塞当前线程
	 * @param url 请求的URL
	 * @param params 请求的参数,该参数为键值对,发起的请求会
	 * 在请求URL为自动增加该参数,以GET方式
	 * @return 请求返回的结果
	 * @see #syncGet(String)
	 * @see #syncPost(String)
	 * @see #syncPost(String, RequestParams)
	 */
	public String syncGet(String url,RequestParams params){
		Request request = new Request();
		request.setUrl(url);
		request.setRequestMethod(RequestMethod.GET);
		// mergeParams may pass on the caller's own object, or null, when no common parameters are
		// set.
		request.setRequestParamters(mergeParams(params));
		Response response = request.doRequest();
		// readString returns null when no stream was opened, for example after a connection
		// failure.
		return response.readString();
	}	
	
	/**
	 * 以POST方式,同步的阻塞当前线程,的网络请求.<br/>
	 * 改方法请确保在线程池中调用(支持提交给前台线程),因为<br/>
	 * 该方法会阻塞当前线程.
	 * @param url 请求的URL
	 * @return 请求返回的结果
	 * @see #syncPost(String, RequestParams)
	 * @see #syncGet(String,RequestParams)
	 * @see #syncGet(String)
	 */
	public String syncPost(String url){
		return syncPost(url,null);
	}
	
	/**
	 * 以POST方式,同步的阻塞当前线程,的网络请求.<br/>
	 * 改方法请确保在线程池中调用(支持提交给前台线程),因为<br/>
	 * 该方法会阻塞当前线程.
	 * @param url 请求的URL
	 * @param params 请求的参数,该参数为键值对,发起的请求会
	 * 在请求正文带上该参数,以POST方式
	 * @return 请求返回的结果
	 * @see #syncPost(String)
	 * @see #syncGet(String,RequestParams)
	 * @see #syncGet(String)
	 */
	public String syncPost(String url ,RequestParams params){
		Request request = new Request();
		request.setUrl(url);
		request.setRequestMethod(RequestMethod.POST);
		request.setRequestParamters(mergeParams(params));
		Response response = request.doRequest();
		return response.readString();
	}
	/**
	 * <strong>该方法为异步方法,回调运行在主线程中<strong><br/>
	 * 异步的以GET方法进行网络请求.
	 * @param url 请求服务器URL
	 * @param listener 用于回调的异步请求监听器
	 * @see HttpRequestListener
	 * @see #asyncGet(String, RequestParams, HttpRequestListener)
	 */
	public void asyncGet(String url,HttpRequestListener listener){
		asyncGet(url, null, listener);
	}
	
	/**
	 * <strong>该方法为异步方法,回调运行在主线程中<strong><br/>
	 * 异步的以GET方法进行网络请求.
	 * @param url 请求服务器URL
	 * @param params 请求的参数,该参数为键值对,发起的请求会
	 * 在请求URL为自动增加该参数,以GET方式
	 * @param listener listener 用于回调的异步请求监听器,为null时不发起请求
	 * @see HttpRequestListener
	 * @see #asyncGet(String, HttpRequestListener)
	 */
	public void asyncGet(final String url,final RequestParams params,final HttpRequestListener listener){
		// With a null listener nothing is posted or executed, so the request is never sent;
		// asyncPost still sends it.
		if(listener != null){
			// This is posted before the task is queued, so on the main looper onStart always runs
			// before onSuccess or onFaild.
			mainThreadHandler.post(new Runnable() {
				public void run() {
					listener.onStart();
				}
			});
			shortRequestThreadPool.execute(new Runnable() {
				public void run() {
					Request request = new Request();
					request.setUrl(url);
					request.setRequestMethod(RequestMethod.GET);
					request.setRequestParamters(mergeParams(params));
					final Response response = request.doRequest();
					if(response.getResonseCode() == Response.CODE_OK){
						// The body is read on the pool thread because reading blocks; only the
						// finished string is passed to the main thread.
						final String data = response.readString();
						mainThreadHandler.post(new Runnable() {
							public void run() {
								listener.onSuccess(data);
								// onFinish follows the result callback in the same message on both
								// paths, so it runs exactly once per request.
								listener.onFinish();
							}
						});
					}else{
						mainThreadHandler.post(new Runnable() {
							public void run() {
								if(response.getResonseCode() == Response.CODE_NO_CONTENT){
									listener.onFaild(HttpRequestListener.ERROR_CONNECT_TIMEOUT);
								}else{
									listener.onFaild(HttpRequestListener.ERROR_READ_TIMEOUT);
								}
								listener.onFinish();
							}
						});
					}
					// contentLength is -1 when the server sends no length.
					LogPrinter.debug("下载内容的长度:" + response.contentLength);
				}
			});
		}
	}
	/**
	 * <strong>该方法为异步方法,回调运行在主线程中<strong><br/>
	 * 异步的以POST方式进行网络请求.
	 * @param url 请求服务器URL
	 * @param listener 用于回调的异步请求监听器
	 * @see #asyncPost(String, RequestParams, HttpRequestListener)
	 * @see HttpRequestListener
	 */
	public void asyncPost(String url,HttpRequestListener listener){
		asyncPost(url,null,listener);
	}
	
	/**
	 * <strong>该方法为异步方法,回调运行在主线程中<strong><br/>
	 * 异步的以POST方式进行网络请求.
	 * @param url 请求服务器URL
	 * @param params 请求服务器的参数
	 * @param listener 用于回调的异步请求监听器
	 * @see #asyncPost(String, HttpRequestListener)
	 * @see HttpRequestListener
	 */
	public void asyncPost(final String url,final RequestParams params,final HttpRequestListener listener){
		// Unlike asyncGet, the request below runs even without a listener; only the callbacks are
		// skipped.
		if(listener != null){
			mainThreadHandler.post(new Runnable() {
				public void run() {
					listener.onStart();
				}
			});
		}
		shortRequestThreadPool.execute(new Runnable() {
			public void run() {
				Request request = new Request();
				request.setUrl(url);
				request.setRequestParamters(mergeParams(params));
				request.setRequestMethod(RequestMethod.POST);
				final Response response = request.doRequest();
				if(response.resonseCode == Response.CODE_OK){
					final String data = response.readString();
					if(listener != null){
						mainThreadHandler.post(new Runnable() {
							public void run() {
								listener.onSuccess(data);
								listener.onFinish();
							}
						});
					}
				}else{
					if(listener != null){
						mainThreadHandler.post(new Runnable() {
							public void run() {
								if(response.getResonseCode() == Response.CODE_NO_CONTENT){
									listener.onFaild(HttpRequestListener.ERROR_CONNECT_TIMEOUT);
								}else{
									listener.onFaild(HttpRequestListener.ERROR_READ_TIMEOUT);
								}
								listener.onFinish();
							}
						});
					}
				}
			}
		});
	}

	/**
	 * <strong>该方法为异步方法,回调运行在主线程中<strong><br/>
	 * 从服务器下载内容,并以字符串的形式回调.
	 * @param url 请求服务器URL
	 * @param saveFileInfo 下载的文件信息
	 * @param params 请求服务器的参数
	 * @param listener 用于回调的异步请求监听器,不能为null
	 * @see FileTransportListener
	 */
	public void downloadFile(final String url,final FileInfo saveFileInfo,final RequestParams params,final FileTransportListener listener){
		if(listener == null){
			throw new NullPointerException("FileTransportListener不能为空!");
		}
		// onTransportStart is posted from the pool thread, so it fires only once a transport
		// thread picks up the task, which may be after a wait.
		fileTransportThreadPool.execute(new Runnable() {
			public void run() {
				mainThreadHandler.post(new Runnable() {
					public void run() {
						listener.onTransportStart();
					}
				});
				Request request = new Request();
				request.setUrl(url);
				request.setRequestMethod(RequestMethod.GET);
				request.setRequestParamters(mergeParams(params));
				final Response response = request.doRequest();
				// The body is read whatever the status, so the stream is consumed before either
				// callback runs.
				final String msg = response.readString();
				mainThreadHandler.post(new Runnable() {
					public void run() {
						if(response.getResonseCode() == Response.CODE_OK){
							listener.onTransportSuccess(msg);
						}else{
							// The code passed here is 0 (COODE_CONNECT_TIME_OUT) when no status
							// was obtained.
							listener.onTransportFaild(response.getResonseCode(), "");
						}
						listener.onTransportEnd();
					}
				});
			}
		});
	}
	
	/**
	 * <strong>该方法为同步方法,本方法会阻塞当前线程<strong><br/>
	 * 上传文件到服务器中
	 * @param url 上传文件的服务器的URL
	 * @param params 请求参数,包括上传的文件信息
	 * @return 服务器返回的结果.
	 * @see #uploadFile(String, RequestParams, FileTransportListener)
	 */
	public String uploadFile(String url,RequestParams params){
		// Runs and blocks on the caller's thread; no request method is set here.
		FormRequest request = new FormRequest();
		request.setUrl(url);
		request.setRequestParamters(mergeParams(params));
		Response response = request.doRequest();
		return response.readString();
	}
	
	/**
	 * <strong>该方法为异步方法,本方法不会阻塞当前线程<strong><br/>
	 * 上传文件到服务器中
	 * @param url 上传文件的服务器的URL
	 * @param params 请求参数,包括上传的文件信息
	 * @param listener 用于返回的网络回调,不能为null
	 * @see #uploadFile(String, RequestParams)
	 */
	public void uploadFile(final String url,final RequestParams params,final FileTransportListener listener){
		if(listener == null){
			throw new NullPointerException("FileTransportListener不能为空!");
		}
		fileTransportThreadPool.execute(new Runnable() {
			public void run() {
				mainThreadHandler.post(new Runnable() {
					public void run() {
						listener.onTransportStart();
					}
				});
				FormRequest request = new FormRequest();
				request.setUrl(url);
				request.setRequestParamters(mergeParams(params));
				final Response response = request.doRequest();
				final String msg = response.readString();
				mainThreadHandler.post(new Runnable() {
					public void run() {
						if(response.getResonseCode() == Response.CODE_OK){
							listener.onTransportSuccess(msg);
						}else{
							listener.onTransportFaild(response.getResonseCode(), "");
						}
						listener.onTransportEnd();
					}
				});
			}
		});
	}
	
	
	/**
	 * 把公共参数加入到RequestParams中下
	 * @param srcParams 请求参数
	 * @return 和公共参数合并后的请求参数;没有公共参数时
	 * 返回原来的请求参数(可能为null).
	 */
	private synchronized RequestParams mergeParams(RequestParams srcParams){
		// A new object is built whenever common parameters exist, so the caller's RequestParams is
		// never modified.
		if(commonParams.size() != 0){
			RequestParams result;
			if(srcParams == null){
				result = new RequestParams();
			}else{
				result = srcParams.clone();
			}
			Iterator<String> it = commonParams.keySet().iterator();
			while(it.hasNext()){
				String key = it.next();
				// Common parameters replace same-named caller parameters: caller {a=1} with common
				// {a=2, b=3} gives {a=2, b=3}.
				result.urlParams.put(key, commonParams.get(key));
			}
			return result;
		}
		// With no common parameters the argument itself, possibly null, is passed on.
		return srcParams;
	}
}
