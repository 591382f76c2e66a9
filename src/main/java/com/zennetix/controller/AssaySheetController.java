/*
 * Coordinates assay sheet work between the local SQLite store (through AssaysheetProvider), the
 * server (through the shared HttpClient) and UI listeners. The single instance runs blocking
 * database and HTTP work on a fixed thread pool and hands results back through Handlers bound to
 * the main Looper; other requests use the HttpClient's async callbacks. An upload inserts the
 * sheet locally first, then posts the image and records upload status 0 (failed) or 2 (succeeded)
 * in the database and to SheetListeners. synchronizeSheetFromServer saves the server's list and
 * passes the whole local list to SheetRefreshListeners, and a volatile flag lets only one sync run
 * at a time. Account switches rebind the database to a user, then either resync or ask the server
 * to delete each local sheet before clearing the store.
 */
package com.zennetix.controller;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.zennetix.Config;
import com.zennetix.MainApplication;
import com.zennetix.database.AssaysheetProvider;
import com.zennetix.database.DatabaseManager;
import com.zennetix.framework.log.LogPrinter;
import com.zennetix.framework.net.FileInfo;
import com.zennetix.framework.net.HttpClient;
import com.zennetix.framework.net.HttpRequestListener;
import com.zennetix.framework.net.NetworkManager;
import com.zennetix.framework.net.RequestParams;
import com.zennetix.json.AddExceptionForSheetParser;
import com.zennetix.json.ExceptionConfirmParser;
import com.zennetix.json.SheetExceptionListParser;
import com.zennetix.json.UploadNoteInfoParser;
import com.zennetix.model.UploadNoteInfo;
import com.zennetix.model.assaysheet.AssaySheet;
import com.zennetix.model.assaysheet.AssaySheetCategoryInfo;
import com.zennetix.model.assaysheet.SheetExceptionOnEdit;
import com.zennetix.model.response.AssaySheetParser;
import com.zennetix.model.response.MessageResponse;
import com.zennetix.model.response.Response;
import com.zennetix.model.response.UploadAssaySheetResponse;
import com.zennetix.utils.LogWriter;
import com.zennetix.utils.TimeUtils;
import com.zennetix.utils.UIUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

/**
 * [化验单Controller(控制器)]
 * @description 提供化验操作相关请求处理及统一管理便利
 */
public class AssaySheetController {
	public static final String TAG = AssaySheetController.class.getSimpleName();
	/**
	 * 1000*30 = 30000 ms; the status timer uses it both as the first delay and as the period.
	 */
	public static final long SHEET_STATUS_REFRESH_DELAY=1000*30;//30秒的化验单解析状态刷新
	
	private static AssaySheetController instance;
	private static final int CPU_COUNT = Runtime.getRuntime()
			.availableProcessors();
	/**
	 * Size of the fixed task pool, e.g. 4 cores give 4*2+1 = 9 threads; tasks beyond that wait in
	 * the pool's queue.
	 */
	private static final int MAXIMUM_POOL_SIZE = CPU_COUNT * 2 + 1;
	
	/**
	 * Every blocking database read or write and every synchronous HTTP call in this class is
	 * submitted here, so none of them runs on the main thread.
	 */
	private ExecutorService taskPool;//统一任务调度
	private HttpClient httpClient;
	/**
	 * Set inside the synchronized sync method on the caller's thread but cleared on a pool thread,
	 * so volatile makes the cleared value visible to the next caller.
	 */
	private volatile boolean synchronizingFromServer = false;//是否正在同步化验单
	
	/**
	 * Vectors make each add, remove and contains call synchronized, so listeners can be registered
	 * from any thread while main-thread posts iterate them; refresh listeners are not checked for
	 * duplicates, so one added twice is called twice.
	 */
	Vector<SheetRefreshListener> sheetRefreshListeners=new Vector<SheetRefreshListener>();//化验单刷新监听列表
	Vector<SheetListener> sheetListeners = new Vector<SheetListener>();//化验单监听列表
	/**
	 * Holds at most one listener; each setOnSwitchToAdminUserListener call replaces it.
	 */
	OnSwitchToAdminUserListener onSwitchToAdminUserListener;
	
	//------------------化验单解析状态刷新---------------------
	private Timer sheetAnalyseRefreshTimer;
	private TimerTask sheetAnalyseRefreshTimerTask;
	/**
	 * Set true by startsheetAnalyseRefresh and false by stopsheetAnalyseRefresh.
	 */
	private boolean sheetAnalyseRefreshing=false;//标识化验单刷新是否正在进行中
	
	/**
	 * Start timestamp used by switchToAdminUser to log how long the switch took.
	 */
	private long time;
	//------------------化验单解析状态刷新---------------------
	
	private AssaySheetController(){
		// Runs once, on the first getInstance call, so the pool and client live as long as the
		// single instance.
		taskPool = Executors.newFixedThreadPool(MAXIMUM_POOL_SIZE);
		httpClient=HttpClient.getInstance();
	}
	
	//线程安全的单例
	public synchronized static AssaySheetController getInstance() {
		// The method is synchronized on the class and also locks the class inside, so the first
		// call creates the instance and later calls return it.
		if (instance == null) {
			synchronized (AssaySheetController.class) {
				if (instance == null) {
					instance = new AssaySheetController();
				}
			}
		}
		return instance;
	}
	
	/**
	 * Null and already registered listeners are ignored, so each listener receives every sheet
	 * event once.
	 */
	public void addSheetListener(SheetListener listener){
		if(null==listener||sheetListeners.contains(listener)){
			return;
		}
		sheetListeners.add(listener);
	}
	
	/**
	 * Null is ignored; removing a listener that was never added changes nothing.
	 */
	public void removeSheeListener(SheetListener listener){
		if(null==listener){
			return;
		}
		sheetListeners.remove(listener);
	}

	/**
	 * 添加刷新监听器
	 * @param listener
	 */
	public void addSheetRefreshListener(SheetRefreshListener listener) {
		if(null==listener){
			return;
		}
		sheetRefreshListeners.add(listener);
	}
	
	/**
	 * 移除刷新监听器
	 * @param listener
	 */
	public void removeSheetRefreshListener(SheetRefreshListener listener) {
		if(null==listener){
			return;
		}
		sheetRefreshListeners.remove(listener);
	}

	/**
	 * 获取化验单相关限制信息
	 * @param taskListener
	 */
	public void getUploadNoteInfo(final Task<UploadNoteInfo> taskListener) {
		// No parameters are sent; result code 1 hands the parsed info to the listener, any other
		// code passes the server's code and message, and a network failure passes a fixed error
		// text. The listener must not be null.
		RequestParams params = new RequestParams();
		httpClient.asyncPost(API.uploadNoteInfo(), params, new HttpRequestListener(){

			@Override
			public void onStart() {
				
			}

			@Override
			public void onSuccess(String data) {
				UploadNoteInfoParser parser = new UploadNoteInfoParser(data);
				if (parser.getResultCode() == 1) {
					taskListener.onTaskSuccess(parser.getUploadNoteInfo());
				} else {
					taskListener.onTaskFaild(parser.getResultCode(),parser.getMsg());
				}
			}

			@Override
			public void onFaild(int errorCode) {
				taskListener.onTaskFaild(errorCode, "网络错误!");
			}

			@Override
			public void onFinish() {
				
			}});
	}
	
	/**
	 * 上传化验单
	 */
	public void uploadSheet(final AssaySheet sheet) {
		// The whole upload runs on a pool thread, because the database insert and uploadFile both
		// block.
		taskPool.execute(new Runnable() {

			@Override
			public void run() {
				//通知监听者开始上传化验单
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						// Runs later on the main thread; the log line is written once per
						// listener, not once per upload.
						for(SheetListener listener:sheetListeners){
							listener.onUploadSheet(sheet);
							LogWriter.print("上传了化验单"+sheet.getImageFilePath());
						}
					}
				});
				
				//化验单插入本地数据库
				AssaysheetProvider assaysheetProvider = new AssaysheetProvider(
						DatabaseManager.getSqliteDatabase());
				List<AssaySheet> insertSheets=new ArrayList<AssaySheet>();
				insertSheets.add(sheet);
				// The sheet is stored locally before the request so it stays in the database even
				// if the upload fails; both outcomes below update this same entry.
				assaysheetProvider.insertAssaySheets(insertSheets);

				//执行化验单上传请求
				RequestParams params = new RequestParams();
				params.add("cimgid", "0");
				params.add("platform", Config.PLAFORM_TAG);
				params.add("client_version",String.valueOf(MainApplication.getVersionCode()));
				params.add("line", String.valueOf(NetworkManager.getInstance().getCurrentNetworkType()));
				// is_cut carries the sheet's fromTag value as a string.
				params.add("is_cut", String.valueOf(sheet.getFromTag()));
				FileInfo fileInfo = new FileInfo();
				fileInfo.setFileType("image/jpeg;");
				// The image path must name a readable JPEG file, since it is sent as the "img"
				// part with type image/jpeg.
				fileInfo.setFile(new File(sheet.getImageFilePath()));
				params.setFileInfo("img", fileInfo);
				// Blocking multipart upload on this pool thread; a null or empty result is taken
				// as a failed request.
				String responseData = httpClient.uploadFile(API.uploadAssaySheet(),params);
				LogPrinter.debug("化验单上传的结果:" + responseData);
				if (TextUtils.isEmpty(responseData)) {
					// 请求失败
					sheet.setUploadStatus(0);
					assaysheetProvider.updateAssaySheet(sheet);

					new Handler(Looper.getMainLooper()).post(new Runnable() {
						@Override
						public void run() {
							for(SheetListener listener:sheetListeners){
								// The status is set again before each listener is called, so every
								// listener sees 0 even if an earlier one changed the shared sheet
								// object.
								sheet.setUploadStatus(0);
								listener.onSheetUpdate(sheet);
							}
						}
					});
				} else {
					UploadAssaySheetResponse result = new UploadAssaySheetResponse(responseData);
					// Only response code 1 counts as success: status 2 and the server-assigned sid
					// are stored; any other code is handled like a failure with status 0.
					if (result.getResponseCode() == 1) {
						sheet.setUploadStatus(2);
						// Set before the database update at the end of this branch so the saved
						// entry carries the server sid.
						sheet.setAssaySheetId(result.getSid());
						LogPrinter.debug("上传成功,更新数据库->"+sheet.getAssaySheetId());
						new Handler(Looper.getMainLooper()).post(new Runnable() {
							@Override
							public void run() {
								for(SheetListener listener:sheetListeners){
									sheet.setUploadStatus(2);
									listener.onSheetUpdate(sheet);
								}
							}
						});
					} else {
						sheet.setUploadStatus(0);
						new Handler(Looper.getMainLooper()).post(new Runnable() {
							@Override
							public void run() {
								for(SheetListener listener:sheetListeners){
									sheet.setUploadStatus(0);
									listener.onSheetUpdate(sheet);
								}
							}
						});
					}
					// Shared by both response branches; it runs on the pool thread and is not
					// ordered with the listener post above, so listeners may run before or after
					// the write.
					assaysheetProvider.updateAssaySheet(sheet);
				}
			}
		});
	}
	
	/**
	 * 删除化验单
	 * @param sid 化验单id
	 * @param sheetAnalyseStatus 解析状态
	 * @param unscramble 未确认的解析状态
	 * @param taskListener 操作回调
	 */
	public void deleteSheet(final String sid,
			final String sheetAnalyseStatus, final int unscramble,
			final Task<Integer> taskListener) {
		// type carries the sheet's analyse status and unscramble its confirmation state, both
		// passed through as strings.
		RequestParams params = new RequestParams();
		params.add("type", sheetAnalyseStatus);
		params.add("sid", sid);
		params.add("unscramble", String.valueOf(unscramble));

		httpClient.asyncPost(API.deletAssaySheet(), params,
				new HttpRequestListener() {
					@Override
					public void onStart() {
						if (null != taskListener) {
							taskListener.onTaskStart();
						}
					}

					@Override
					public void onSuccess(String data) {
						LogPrinter.debug("删除化验单的结果:" + data);
						// The anonymous subclass parses nothing itself; only the response code
						// read by the Response base class is used.
						Response response = new Response(data) {
							@Override
							protected void parseJson(JSONObject jsonData) {
							}
						};
						// With a null listener the server delete still happens, but the method
						// returns here, so the local entry is not removed.
						if (taskListener == null) {
							return;
						}
						if (response.getResponseCode() == 1) {
							// the listener is given the number of sheets before this delete
							final int total = new AssaysheetProvider(DatabaseManager.getSqliteDatabase()).selectAssaysheetCount();
							taskPool.execute(new Runnable() {
								@Override
								public void run() {
									AssaysheetProvider assaysheetProvider = new AssaysheetProvider(
											DatabaseManager.getSqliteDatabase());
									// Runs on a pool thread; sid must be a decimal integer string
									// or parseInt throws NumberFormatException there.
									assaysheetProvider.deleteAssaySheet(Integer
											.parseInt(sid));
								}
							});
							// Called right away, without waiting for the queued local delete to
							// finish.
							taskListener.onTaskSuccess(total);
						} else {
							taskListener.onTaskFaild(
									response.getResponseCode(), "删除失败!");
						}
					}

					@Override
					public void onFaild(int errorCode) {
						if (taskListener == null) {
							return;
						}
						taskListener.onTaskFaild(errorCode, "网络错误!");
					}

					@Override
					public void onFinish() {

						if (taskListener == null) {
							return;
						}
						taskListener.onTaskFinish();
					}
				});
	}
	
	/**
	 * 分享化验单
	 * @param sid
	 */
	public void shareSheet(String sid) {
		// Only reports the share to the server; the result is logged and no caller is notified.
		RequestParams params = new RequestParams();
		params.add("sid", sid);
		String url=null;
		// Logged-in users hit the regular share endpoint; guests hit the incognito one.
		if(AccountController.hasLogin()){
			url=API.getSheetDetailShare();
		}else{
			url=API.getIncognitoSheetDetailShare();
		}
		httpClient.asyncPost(url, params,
				new HttpRequestListener() {
					@Override
					public void onStart() {
					}

					@Override
					public void onSuccess(String data) {
						LogPrinter.debug("分享的结果:" + data);
					}

					@Override
					public void onFaild(int errorCode) {
					}

					@Override
					public void onFinish() {
					}
				});
	}
	
	/**
	 * 加载化验单分类
	 */
	public void loadSheetsCategory(final Task<List<AssaySheetCategoryInfo>> taskListener){
		// With a null listener nothing is queried at all.
		if(taskListener!=null){
			final Handler handler=new Handler(Looper.getMainLooper());
			// onTaskStart is posted before the query is submitted, so on the main queue it always
			// comes before the success post.
			handler.post(new Runnable() {
				@Override
				public void run() {
					taskListener.onTaskStart();
				}
			});
			taskPool.execute(new Runnable() {
				@Override
				public void run() {
					AssaysheetProvider assaysheetProvider = new AssaysheetProvider(DatabaseManager.getSqliteDatabase());
					final List<AssaySheetCategoryInfo> categoryInfos=assaysheetProvider.selectAssaysheetCategorys();
					handler.post(new Runnable() {
						@Override
						public void run() {
							taskListener.onTaskSuccess(categoryInfos);
							taskListener.onTaskFinish();
						}
					});
				}
			});
		}
	}
	
	/**
	 * 加载化验单
	 * @param categoryId 化验单分类
	 * @param taskListener
	 */
	public void loadSheets(final int categoryId,final Task<List<AssaySheet>> taskListener){
		if(taskListener!=null){
			// With a null listener nothing is loaded; otherwise the category query runs on the
			// pool and results come back on the main thread.
			taskPool.execute(new Runnable() {
				@Override
				public void run() {
					final Handler handler=new Handler(Looper.getMainLooper());
					// Posted from the pool thread before the query starts, so the main queue sees
					// start before success.
					handler.post(new Runnable() {
						@Override
						public void run() {
							taskListener.onTaskStart();
						}
					});
					
				    AssaysheetProvider assaysheetProvider = new AssaysheetProvider(DatabaseManager.getSqliteDatabase());
				    final List<AssaySheet> sheets = assaysheetProvider.selectAssaySheetsByCategoryId(categoryId);
					handler.post(new Runnable() {
						@Override
						public void run() {
							taskListener.onTaskSuccess(sheets);
							taskListener.onTaskFinish();
						}
					});
				}
			});
		}
	}
	
	/**
	 * 加载化验单
	 * @param pageIndex
	 * @param pageSize
	 * @param taskListener
	 */
	public synchronized void loadSheets(final int pageIndex,
			final int pageSize, final Task<List<AssaySheet>> taskListener) {
		// synchronized only covers submitting the task; the queries themselves run on the pool, so
		// two calls can read concurrently. A null listener skips loading.
		if (taskListener == null) {
			return;
		}	
		taskPool.execute(new Runnable() {

			@Override
			public void run() {
				final Handler handler=new Handler(Looper.getMainLooper());
				handler.post(new Runnable(){
					@Override
					public void run() {
						taskListener.onTaskStart();
					}
				});
				AssaysheetProvider assaysheetProvider = new AssaysheetProvider(DatabaseManager.getSqliteDatabase());
				// Reads one page of sheets from the local database only; no server request is
				// made.
				final List<AssaySheet> sheets = assaysheetProvider.selectAssaySheets(pageIndex, pageSize);
				LogPrinter.debug(TAG, "loadSheets()读取出了->"+sheets.size()+"张化验单");
				handler.post(new Runnable(){
					
					@Override
					public void run() {
						taskListener.onTaskSuccess(sheets);
						taskListener.onTaskFinish();
					}
				});
			}
		});
	}

	/**
	 * 为化验单添加未处理的异常项
	 * @param sheetId
	 * @param exceptionId
	 * @param status
	 * @param taskListener
	 */
	public void addExceptionItem(int sheetId, int exceptionId, int status, final Task<Integer> taskListener) {
		// Sends sid, e_id and status; on result code 1 the listener gets the parser's ssid,
		// otherwise the server's code and message. The listener must not be null.
		RequestParams requestParams = new RequestParams();
		requestParams.add("sid", String.valueOf(sheetId));
		requestParams.add("e_id", String.valueOf(exceptionId));
		requestParams.add("status", String.valueOf(status));
		httpClient.asyncPost(API.sheetAddException(), requestParams, new HttpRequestListener(){

			@Override
			public void onStart() {
			
			}

			@Override
			public void onSuccess(String data) {
				AddExceptionForSheetParser parser=new AddExceptionForSheetParser(data);
				if(parser.getResultCode()==1){
					taskListener.onTaskSuccess(parser.getSsid());
				}else{
					taskListener.onTaskFaild(parser.getResultCode(), parser.getMsg());
				}
			}

			@Override
			public void onFaild(int errorCode) {
				LogPrinter.debug("" + errorCode);
				taskListener.onTaskFaild(errorCode, "网络错误,添加失败!");
			}

			@Override
			public void onFinish() {
				
			}			
		});
	}
	
	/**
	 * 删除化验单的某个异常项
	 * @param sheetId
	 * @param exceptionId
	 */
	public void deleteExceptionItem(int sheetId, int exceptionId,
			final Task<String> taskListener) {
		RequestParams requestParams = new RequestParams();
		requestParams.add("sid", String.valueOf(sheetId));
		requestParams.add("eid", String.valueOf(exceptionId));
		// Success and failure report fixed messages; the server's own message is not used.
		httpClient.asyncPost(API.sheetDeleteException(), requestParams,
				new HttpRequestListener() {

					@Override
					public void onStart() {

					}

					@Override
					public void onSuccess(String data) {
						Response response = new Response(data) {
							@Override
							protected void parseJson(JSONObject jsonData) {
							}
						};
						if (response.getResponseCode() == 1) {
							taskListener.onTaskSuccess("删除成功!");
						} else {
							taskListener.onTaskFaild(
									response.getResponseCode(), "删除失败!");
						}
					}

					@Override
					public void onFaild(int errorCode) {
						taskListener.onTaskFaild(errorCode, "网络错误,删除失败!");
					}

					@Override
					public void onFinish() {
					}
				});
	}
	
	/**
	 * 编辑异常项
	 * @param sheetId
	 * @param exceptionId
	 * @param newExceptionName
	 * @param new_status
	 * @param taskListener
	 */
	public void editExceptionItem(int sheetId, int exceptionId,
			String newExceptionName, int new_status, final Task<String> taskListener) {
		RequestParams requestParams = new RequestParams();
		requestParams.add("sid", String.valueOf(sheetId));
		requestParams.add("eid", String.valueOf(exceptionId));
		// Sends the new title and new status for the exception item; code 1 means the edit was
		// accepted.
		requestParams.add("new_title", newExceptionName);
		requestParams.add("new_status", String.valueOf(new_status));
		httpClient.asyncPost(API.sheetEditException(), requestParams,
				new HttpRequestListener() {

					@Override
					public void onStart() {

					}

					@Override
					public void onSuccess(String data) {
						Response response = new Response(data) {
							@Override
							protected void parseJson(JSONObject jsonData) {
							}
						};
						if (response.getResponseCode() == 1) {
							taskListener.onTaskSuccess("修改成功!");
						} else {
							taskListener.onTaskFaild(
									response.getResponseCode(), "修改失败!");
						}
					}

					@Override
					public void onFaild(int errorCode) {
						taskListener.onTaskFaild(errorCode, "网络错误,修改失败!");
					}

					@Override
					public void onFinish() {

					}
				});
	}
	
	/**
	 * 修改后提交异常项
	 * @param sheet 化验单对象
	 */
	public void submitException(final AssaySheet sheet,final Task<String> taskListener) {
		// Only the sheet id is sent; after the server confirms, the local entry is marked as
		// confirmed on the pool.
		RequestParams requestParams = new RequestParams();
		requestParams.add("sid", String.valueOf(sheet.getAssaySheetId()));
		httpClient.asyncPost(API.sheetSubmitException(), requestParams, new HttpRequestListener(){

			@Override
			public void onStart() {
				
			}

			@Override
			public void onSuccess(String data) {
				ExceptionConfirmParser parser=new ExceptionConfirmParser(data);
				if(parser.getResultCode()==1){
				    // Queues the local update and reports success at once, without waiting for the
				    // write.
				    setAssaySheetAnalysisFinish(sheet);//化验单已完成异常项确认
					taskListener.onTaskSuccess("确认成功!");
				}else{
					taskListener.onTaskFaild(parser.getResultCode(), "确认失败!");
				}
			}

			@Override
			public void onFaild(int errorCode) {
				taskListener.onTaskFaild(errorCode, "网络错误,确认失败!");
			}

			@Override
			public void onFinish() {
				
			}});
	}
	
	/**
	 * 从服务器同步化验单数据
	 * 
	 * @param loadMore
	 *            true:从本地最大化验单id开始向下加载<br/>
	 *            <p>
	 *            false:从头开始加载
	 *            </p>
	 */
	public synchronized void synchronizeSheetFromServer(final boolean loadMore){
		// Because the method is synchronized, the flag check and set cannot interleave, so while a
		// sync runs further calls only log and return; the pool task clears the flag on each of
		// its three exits.
		if(synchronizingFromServer){
			LogPrinter.debug("正在从服务器同步数据,无需重复请求!");
			return;
		}
		synchronizingFromServer=true;
		taskPool.execute(new Runnable() {
			@Override
			public void run() {
				AssaysheetProvider assaysheetProvider = new AssaysheetProvider(
						DatabaseManager.getSqliteDatabase());
				// Highest sheet id stored locally; used as the starting point when loading more.
				int localSheetMaxId =assaysheetProvider.selectAssaysheetMaxID();
				LogPrinter.debug(" As本地最大化验单Id->" + localSheetMaxId);
				// Ids of sheets not yet analysed, joined with commas, e.g. ids 3 and 7 become
				// "3,7"; an empty list gives an empty string.
				String notsolution = TextUtils.join(",", assaysheetProvider
						.selectNotAnalyzeSheetId().toArray());
				RequestParams params = new RequestParams();
				// loadMore sends opt "down" from the local max id; otherwise opt "up" from sid 0
				// fetches from the start.
				if (loadMore) {
					params.add("opt", "down");
					params.add("sid", String.valueOf(localSheetMaxId));
				} else {
					params.add("opt", "up");
					params.add("sid", "0");
				}
				// Short.MAX_VALUE = 32767 is sent as the page size.
				params.add("size", String.valueOf(Short.MAX_VALUE));
				params.add("notsolution", notsolution);
				String data = httpClient.syncPost(API.assaySheetList(),
						params);
				LogPrinter.debug("从服务器请求回来的化验单:" + data);
				
				if(TextUtils.isEmpty(data)){
					LogPrinter.debug(TAG, "synchronizeSheetFromServer->服务器无响应");
					synchronizingFromServer=false;
					return;
				}
				
				// A null list from the parser means the reply could not be parsed; the sync then
				// ends without touching the database.
				AssaySheetParser parser=new AssaySheetParser(data);
				List<AssaySheet> assaySheetsFromServer=parser.getAssaySheetList();
				if(null==assaySheetsFromServer){
					 LogPrinter.debug(TAG, "synchronizeSheetFromServer->服务器返回的化验单数据解析错误!");
					 synchronizingFromServer=false;
					 return;
				}
				LogPrinter.debug("从服务器获取到:"+ assaySheetsFromServer.size()+ "条数据啊");
				assaysheetProvider.saveAssaySheets(assaySheetsFromServer);
				
				// Listeners get the whole local list after saving, not only the rows the server
				// returned.
				final List<AssaySheet> sheets= assaysheetProvider.selectAssaySheets();
				LogPrinter.debug("操作完毕后数据库中化验单数量:" + sheets.size());
				new Handler(Looper.getMainLooper())
						.post(new Runnable() {
							@Override
							public void run() {
								for(SheetRefreshListener listener:sheetRefreshListeners){
									listener.onRefreshSheetsFromServer(sheets);
								}
							}
						});
				// Cleared after the listener post is queued, so a new sync may start before the
				// listeners have run.
				synchronizingFromServer=false;
				LogPrinter.debug(TAG,"从服务器同步数据完毕---->^_^");
			}
		});
	}
	
	/**
	 * 更新化验单字段
	 * @param updateFileds
	 */
	public void updateAssaySheet(final HashMap<String, String> updateFileds) {
		// Every map entry is sent as a field; the local update below also requires "sid" (a
		// decimal id) and "sampling_time".
		RequestParams params=new RequestParams();
		params.addAll(updateFileds);
		httpClient.asyncPost(API.modifyAssaySheet(), params, new HttpRequestListener(){

			@Override
			public void onStart() {
			
			}

			@Override
			public void onSuccess(String data) {
				System.out.println("更新字段的结果:"+data);
				Response response = new Response(data) {
					@Override
					protected void parseJson(JSONObject jsonData) {
					}
				};
				// Any code other than 1 ends here: no local change and no callback.
				if (response.getResponseCode() != 1) {
					return;
				}
				taskPool.execute(new Runnable(){
					@Override
					public void run() {
						AssaysheetProvider assaysheetProvider=new AssaysheetProvider(DatabaseManager.getSqliteDatabase());
						String assaySheetId=updateFileds.get("sid");
					    AssaySheet sheet=assaysheetProvider.selectAssaySheet(Integer.parseInt(assaySheetId));
						String time=updateFileds.get("sampling_time");
						// The pattern has two spaces between date and time, so sampling_time must
						// use exactly that layout to be parsed.
						long timeLong=TimeUtils.stringTimeToLong("yyyy-MM-dd  HH:mm:ss", time);
					    sheet.setSamplingTime(timeLong);
					    // After this local write the method starts a loadMore sync, which only
					    // logs and returns if another sync is already running.
					    assaysheetProvider.updateAssaySheet(sheet);
						
						//更新后立即同步化验单
				    	AssaySheetController.this.synchronizeSheetFromServer(true);
					}
				});
			}

			@Override
			public void onFaild(int errorCode) {
				// A network failure only shows a toast; the local database is not changed.
				UIUtils.toast(errorCode);
			}

			@Override
			public void onFinish() {
				
			}});
	}
	
	/**
	 * 加载化验单异常项
	 * @param sheetId
	 * @param taskListener
	 */
	public void loadSheetExceptions(final int sheetId,final Task<List<SheetExceptionOnEdit>> taskListener){
		// Unlike the other loaders, which ignore a null listener, this one throws at once.
		if(taskListener==null){
			throw new NullPointerException("taskListener不能为空!");
		}
		RequestParams requestParams=new RequestParams();
		requestParams.add("sid", String.valueOf(sheetId));
		// unscramble is always sent as "2" here.
		requestParams.add("unscramble", "2");
		HttpClient.getInstance().asyncPost(API.exceptionItems(), requestParams, new HttpRequestListener(){

			@Override
			public void onStart() {
				taskListener.onTaskStart();
			}

			@Override
			public void onSuccess(String data) {
				SheetExceptionListParser parser=new SheetExceptionListParser(data);
				if(parser.getResultCode()==1){
					taskListener.onTaskSuccess(parser.getData());
				}else{
					// Server failures are reported with the fixed code 3 instead of the parser's
					// code, along with the parser's message.
					taskListener.onTaskFaild(3, parser.getMsg());
				}
			}

			@Override
			public void onFaild(int errorCode) {
				taskListener.onTaskFaild(errorCode, "网络错误!");
			}

			@Override
			public void onFinish() {
				taskListener.onTaskFinish();
			}
		});
	}
	
	/**
	 * 注册切换到实名的监听器,只提供一个
	 * @param onSwitchToAdminUserListener
	 */
	public void setOnSwitchToAdminUserListener(
			OnSwitchToAdminUserListener onSwitchToAdminUserListener) {
		// Passing null clears the listener, so the switch callbacks are skipped.
		this.onSwitchToAdminUserListener = onSwitchToAdminUserListener;
	}
	
	/*** 切换到实名,执行需要的加载及请求操作 */
	void switchToAdminUser() {
		// Package-private; runs on the pool, with onSwitchStart posted to the main thread before
		// the database is rebound.
		taskPool.execute(new Runnable() {
			
			@Override
			public void run() {
				final Handler handler=new Handler(Looper.getMainLooper());
				LogPrinter.debug("切换实名开始--------》");
				if(onSwitchToAdminUserListener!=null){
					handler.post(new Runnable(){

						@Override
						public void run() {
							onSwitchToAdminUserListener.onSwitchStart();
						}
						
					});
				}
				
				//--------------------请求加载数据----------------------------
				time=System.currentTimeMillis();
				LogPrinter.debug(TAG, "switchToAdminUser()->切换到实名");
				// The database is rebound to the logged-in user's id only when a login user
				// exists; otherwise the current database stays in use.
				if (AccountController.getInstance().getLoginUser()!=null) {
					DatabaseManager.login(AccountController.getInstance().getLoginUser().userid);
				}				
				// This only queues the sync, or returns if one is running, so the logged time and
				// onSwitchFinish do not wait for the sync to finish.
				synchronizeSheetFromServer(false);
				LogPrinter.debug("切换实名结束--------》耗时"+(System.currentTimeMillis()-time));
				//--------------------请求加载数据----------------------------
				
				if(onSwitchToAdminUserListener!=null){
					handler.post(new Runnable(){

						@Override
						public void run() {
							onSwitchToAdminUserListener.onSwitchFinish();
						}
						
					});
				}
				
			}
		});
	}
	
	/*** 切换到匿名,执行需要的加载及请求操作 */
	public void switchToGuestUser() {
		LogPrinter.debug(TAG, "switchToGuestUser()->切换到匿名");
		// Runs on the caller's thread: the database is switched to the fixed guest name first, so
		// the sheets read below come from the guest store.
		DatabaseManager.login("zennetix");
		AssaysheetProvider assaysheetProvider=new AssaysheetProvider(DatabaseManager.getSqliteDatabase());
		List<AssaySheet> assaySheets=assaysheetProvider.selectAssaySheets();
		LogPrinter.debug(TAG, "switchToGuestUser()->切换到匿名"+assaySheets.size());
		for(int i=0;i<assaySheets.size();i++){
			LogPrinter.debug(TAG, "switchToGuestUser()->切换到匿名"+assaySheets.size()+"单子个数");
			int status=assaySheets.get(i).getUnscrambleStatus();
			String type="";
			// Maps the unscramble status to the delete type: 0 or 2 give "2", 3 gives "1", 1 gives
			// "3", and any other value leaves type empty.
			if(status==0||status==2){
				type="2";
			}else if(status==3){
				type="1";
			}else if(status==1){
				type="3";
			}
			RequestParams params = new RequestParams();
			params.add("type", type);
			params.add("sid", ""+assaySheets.get(i).getAssaySheetId());
			params.add("unscramble", String.valueOf(assaySheets.get(i).getUnscramble()));
			
			// One async delete request is sent per sheet; results are only logged, and the local
			// clear below does not wait for them.
			httpClient.asyncPost(API.deletAssaySheet(), params,
					new HttpRequestListener() {
						@Override
						public void onStart() {
						}

						@Override
						public void onSuccess(String data) {
							LogPrinter.debug("As删除化验单的结果:" + data);
							Response response = new Response(data) {
								@Override
								protected void parseJson(JSONObject jsonData) {
								}
							};
							if (response.getResponseCode() == 1) {
								LogPrinter.debug("As删除化验单的结果:"+"成功");
							}
						}

						@Override
						public void onFaild(int errorCode) {
							LogPrinter.debug("删除化验单的结果:"+errorCode);
						}

						@Override
						public void onFinish() {
						}
					});
			
		}
		// Clears the local store right after queuing the requests, so the list read next, and
		// passed to the refresh listeners, is the store's contents after clearing.
		assaysheetProvider.clearAssaySheet();
		final List<AssaySheet> sheets= assaysheetProvider.selectAssaySheets();
		new Handler(Looper.getMainLooper())
		.post(new Runnable() {
			@Override
			public void run() {
				for(SheetRefreshListener listener:sheetRefreshListeners){
					listener.onRefreshSheetsFromServer(sheets);
				}
			}
		});
	}

	/**
	 * 确认化验单解析完成
	 * @param assaySheet
	 */
	private void setAssaySheetAnalysisFinish(final AssaySheet assaySheet) {
		// Re-reads the stored entry by id, marks it unscramble 1 and copies the exception item
		// count from the passed sheet before saving.
		taskPool.execute(new Runnable(){
			@Override
			public void run() {
				AssaysheetProvider assaysheetProvider=new AssaysheetProvider(DatabaseManager.getSqliteDatabase());
				AssaySheet sheet=assaysheetProvider.selectAssaySheet(assaySheet.getAssaySheetId());
			    sheet.setUnscramble(1);
			    sheet.setExceptionItemCount(assaySheet.getExceptionItemCount());
				assaysheetProvider.updateAssaySheet(sheet);
			}
		});
	}
	
	/**
	 * Both callbacks are posted to the main thread by switchToAdminUser when a listener is set.
	 */
	public interface OnSwitchToAdminUserListener{
		/*** 切换实名开始 */
		void onSwitchStart();
		void onSwitchFinish();
	}
	
	//-----------------------------化验单解析状态请求---------------------------------
	/*** 开始化验单解析状态刷新*/
	private void startsheetAnalyseRefresh(){
		// Cancels any earlier task and timer first, so one refresh timer at most runs at a time.
		if(null!=sheetAnalyseRefreshTimer){
			if(null!=sheetAnalyseRefreshTimerTask){
				sheetAnalyseRefreshTimerTask.cancel();
			}
			sheetAnalyseRefreshTimer.cancel();
		}

		// true makes the timer thread a daemon, so it does not keep the process alive.
		sheetAnalyseRefreshTimer=new Timer(true);
		sheetAnalyseRefreshTimerTask=new TimerTask() {
			@Override
			public void run() {
				// Blocking request on the timer's own thread; a null reply skips parsing for that
				// tick.
				final String data=httpClient.syncPost(API.message());
				if(null!=data){
					MessageResponse response=new MessageResponse(data);
					int count=response.getBSheetCount()+response.getDimAssaysheetCount()+response.getNormalAssaysheetCount()+response.getNoAssaysheetCount();
					response.getAssaysheetFeedbackList();
				}
			}
		};
		
		// First run after 30 s, then every 30 s until stopped.
		sheetAnalyseRefreshTimer.schedule(sheetAnalyseRefreshTimerTask, SHEET_STATUS_REFRESH_DELAY, SHEET_STATUS_REFRESH_DELAY);
		sheetAnalyseRefreshing=true;
	}
	
	/*** 停止化验单解析状态刷新*/
	private void stopsheetAnalyseRefresh(){
		// The null checks let this run even if refresh was never started.
		if(null!=sheetAnalyseRefreshTimerTask){
			sheetAnalyseRefreshTimerTask.cancel();
		}
		
		if(null!=sheetAnalyseRefreshTimer){
			sheetAnalyseRefreshTimer.cancel();
		}
		
		sheetAnalyseRefreshing=false;
	}
}
