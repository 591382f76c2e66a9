/*
 * Keeps the assay sheets for the current account in memory, in a cache read from the per-account
 * SQLite database and a queue of sheets whose upload has not yet been confirmed, and merges both
 * into one sorted list for the list screen. Deletes and uploads go out through
 * NetController.asyncPostX, and their response classes update the cache and database when the
 * server accepts. Refresh, edit, share and the move of logged-out sheets at login run syncPost on
 * the fixed thread pool. List changes reach the one registered AssaySheetLoadListener through a
 * Handler on the main looper. Login and logout switch DatabaseManager's current database and point
 * the shared provider at it.
 */
package com.zennetix.controller;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.SparseArray;

import com.zennetix.MainApplication;
import com.zennetix.database.AssaysheetProvider;
import com.zennetix.database.DatabaseManager;
import com.zennetix.model.User;
import com.zennetix.model.assaysheet.AssaySheetBaseView;
import com.zennetix.model.assaysheet.AssaySheetCategoryInfo;
import com.zennetix.model.assaysheet.AssaySheetInCategoryView;
import com.zennetix.model.assaysheet.AssaySheetInDB;
import com.zennetix.model.assaysheet.AssaySheetInListView;
import com.zennetix.model.response.AnonymityToAutonymResponse;
import com.zennetix.model.response.AssaySheetResponse;
import com.zennetix.model.response.DeleteSheetResponse;
import com.zennetix.model.response.UploadAssaySheetResponse;
import com.zennetix.utils.TimeUtils;
import com.zennetix.utils.UtilsLog;
import com.umeng.analytics.MobclickAgent;

import external.loopj.android.http.RequestParams;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Single shared instance. The two Vectors, the counter and the listener are used from the calling
 * thread, AsyncTask background threads and the pool threads.
 */
public class AssaySheetManager {
	/**
	 * Created on the first getInstance call and kept for the life of the process.
	 */
	private static AssaySheetManager assaySheetManager;
	private NetController netController;
	/**
	 * Cache of stored sheets. It is filled from the database by the first loadAssaySheet or by
	 * userLoginAfter, and refreshAssaySheet and successful uploads append to it. Delete and
	 * refresh lock this Vector while they iterate it.
	 */
	private Vector<AssaySheetInDB> assaySheetsfromDB;
	/**
	 * Each entry is matched to its server reply by cimgid and moves to assaySheetsfromDB on
	 * success. Login and logout clear the queue.
	 */
	private Vector<AssaySheetInDB> uploadQueue;// 上传队列只保存未传成功的化验单
	private AssaysheetProvider mAssaysheetProvider;// 化验单保存的数据库
	private ExecutorService threadPool;
	/**
	 * Only one listener is held, so each set replaces the last. Every use checks it for null.
	 */
	private AssaySheetLoadListener assaySheetLoadListener;// 化验单加载的回调
	/**
	 * Starts at 1 and is incremented after each upload, so every upload made by this instance
	 * carries a different cimgid. It is not reset by login or logout.
	 */
	private int cimgid_pointer;
	private static final int CPU_COUNT = Runtime.getRuntime()
			.availableProcessors();
	/**
	 * With 4 cores the pool has 4 * 2 + 1 = 9 threads.
	 */
	private static final int MAXIMUM_POOL_SIZE = CPU_COUNT * 2 + 1;

	private static final long REFRENSH_COUNT_DELAY = 30 * 1000;// 30秒

	/**
	 * The provider opens on whatever database DatabaseManager returns at construction time.
	 * userLoginAfter and userLogoutAfter move it later.
	 */
	private AssaySheetManager() {
		cimgid_pointer = 1;
		netController = NetController.getNetController();
		assaySheetsfromDB = new Vector<AssaySheetInDB>();
		uploadQueue = new Vector<AssaySheetInDB>();
		mAssaysheetProvider = new AssaysheetProvider(
				DatabaseManager.getSqliteDatabase());
		threadPool = Executors.newFixedThreadPool(MAXIMUM_POOL_SIZE);
	}

	/**
	 * There is no locking, so the first call is expected before any concurrent use.
	 */
	public static AssaySheetManager getInstance() {
		if (assaySheetManager == null) {
			assaySheetManager = new AssaySheetManager();
		}
		return assaySheetManager;
	}

	/** 设定化验单加载的回调 ***/
	public void setAssaySheetLoadListener(AssaySheetLoadListener listener) {
		assaySheetLoadListener = listener;
	}

	/** 移除化验单加载的回调 ***/
	public void removeAssaySheetLoadListener() {
		assaySheetLoadListener = null;
	}

	/** 删除化验单时 **/
	public void deleteAssaySheet(final AssaySheetInListView assaySheetInListView,
			 String type,
			final Task<Integer> response) {
		if (AccountManager.getInstance().getLoginState()) {
			User currentUser = AccountManager.getInstance().getUser();
			RequestParams params = new RequestParams();
			params.put("atk", currentUser.token);
			params.put("type", type);
			params.put("sid", assaySheetInListView.sid);
			params.put("did", MainApplication.getDeviceId_2());
			netController.asyncPostX(API.deletAssaySheet(), params,
					new DeleteSheetResponseTask(assaySheetInListView, response));
		} else {
			RequestParams params = new RequestParams();
			params.put("did", MainApplication.getDeviceId_2());
			params.put("sid", assaySheetInListView.sid);
			params.put("type", type);
			netController.asyncPostX(API.deleteAssaySheetNotLogin(), params,
					new DeleteSheetResponseTask(assaySheetInListView, response));
		}
	}

	/** 删除数据库中的化验单数据 **/
	private void deleteAssaySheet(final AssaySheetInListView assaySheetInListView) {
		// Every cached entry with the same sid is removed at once, not just the first; the
		// database row is deleted on the pool.
		synchronized (assaySheetsfromDB) {
			Iterator<AssaySheetInDB> it = assaySheetsfromDB.iterator();
			while (it.hasNext()) {
				AssaySheetInDB itemdb = it.next();
				if (assaySheetInListView.sid == itemdb.sid) {
					it.remove();
				}
			}
		}
		// The cache entry is gone before the database delete runs, so readers of the cache see the
		// removal first.
		threadPool.execute(new Runnable() {
			@Override
			public void run() {
				mAssaysheetProvider.deleteAssaysheet(assaySheetInListView);
			}
		});
	}

	/** 上传一份化验单 ***/
	public void uploadAssaySheet(final AssaySheetInDB assaySheetInDB) {
		if (AccountManager.getInstance().getLoginState()) {
			User currentUser = AccountManager.getInstance().getUser();
			assaySheetInDB.hasUpload = 0;
			assaySheetInDB.uploadTime = System.currentTimeMillis();
			RequestParams params = new RequestParams();
			params.put("atk", currentUser.token);
			params.put("did", MainApplication.getDeviceId_2());
			// The server echoes this value back, and UploadResponse uses it to find the queued
			// sheet.
			params.put("cimgid", cimgid_pointer);
			params.put("platform", "2");
			params.put("client_version", MainApplication.getVersionCode());
			params.put("line", String.valueOf(NetController
					.getNetController().getCurrentNetworkType()));
			params.put("is_cut", ""+assaySheetInDB.isCut);
			// If the image file is not found, the stack trace is printed and the request is sent
			// without an img part.
			try {
				params.put("img", new File(assaySheetInDB.imgPath));
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
			netController.asyncPostX(API.uploadAssaySheet(), params,
					new UploadResponse());
		} else {
			assaySheetInDB.hasUpload = 0;
			assaySheetInDB.uploadTime = System.currentTimeMillis();
			RequestParams params = new RequestParams();
			params.put("did", MainApplication.getDeviceId_2());
			params.put("cimgid", cimgid_pointer);
			params.put("platform", "2");
			params.put("line", String.valueOf(NetController
					.getNetController().getCurrentNetworkType()));
			params.put("client_version", MainApplication.getVersionCode());
			params.put("is_cut", ""+assaySheetInDB.isCut);
			try {
				params.put("img", new File(assaySheetInDB.imgPath));
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
			netController.asyncPostX(API.uploadAssaySheetNotLogin(),
					params, new UploadResponse());
		}
		// The sheet gets the same cimgid that was put into the request, and then the counter moves
		// on for the next upload.
		assaySheetInDB.cimgid = cimgid_pointer;
		cimgid_pointer++;// 这个数字的作用是标注每一个化验单的地步
		uploadQueue.add(assaySheetInDB);
		// The merged list already holds the new pending sheet. Posting through a main-looper
		// Handler makes the callback run on the main thread whatever thread called this.
		if (assaySheetLoadListener != null) {
			Message message = new Message();
			message.obj = mergeAssaySheetToListView();
			new Handler(Looper.getMainLooper()) {
				@Override
				public void handleMessage(Message msg) {
					assaySheetLoadListener
							.onRefreshAssaySheet((List<AssaySheetInListView>) msg.obj);
				}
			}.sendMessage(message);
		}
	}

	/** 批量上传化验单 **/
	public void uploadAssaySheet(List<AssaySheetInDB> assaySheetInDBList) {
		// An empty list posts nothing. Each element goes through the single-sheet upload in list
		// order, so the sheets get consecutive cimgids.
		if (assaySheetInDBList == null) {
			throw new NullPointerException("上传的化验单列表不能为空!");
		}
		Iterator<AssaySheetInDB> it = assaySheetInDBList.iterator();
		while (it.hasNext()) {
			AssaySheetInDB assaySheetInDB = it.next();
			uploadAssaySheet(assaySheetInDB);
		}
	}

	/** 刷新化验单 ***/
	public void refreshAssaySheet() {
		// Runs on the pool. It tells the server the highest cached sid and the cached sids that
		// are still unread, then merges the returned sheets into the cache and the database, and
		// then pushes the merged list to the listener.
		threadPool.execute(new Runnable() {
			@Override
			public void run() {
				HashMap<String, String> params = new HashMap<String, String>();
				String url = "";
				if (AccountManager.getInstance().getLoginState()) {
					url = API.assayList();
					params.put("atk", AccountManager.getInstance().getUser().token);
					params.put("opt", "down");
					params.put("size", String.valueOf(Short.MAX_VALUE));// 短整型的最大值
				} else {
					url = API.assayListNotLogin();
					params.put("did", MainApplication.getDeviceId_2());
					params.put("opt", "down");
					params.put("size", String.valueOf(Short.MAX_VALUE));
				}
				// max starts at 0, so an empty cache sends sid=0. For example, cached sids 5, 9
				// and 7, with unscramble 0 on 9 and 7, send sid=9 and notsolution="9,7".
				int max = 0;
				List<Integer> notsolutionSid = new ArrayList<Integer>();
				synchronized (assaySheetsfromDB) {
					for (AssaySheetInDB item : assaySheetsfromDB) {
						if (item.sid > max) {
							max = item.sid;
						}
						if (item.unscramble == 0) {
							notsolutionSid.add(item.sid);
						}
					}
				}
				System.out.println("最大的化验单ID--->" + max);
				// An empty list joins to an empty notsolution value.
				String notsoluton = TextUtils.join(",", notsolutionSid.toArray());
				params.put("sid", String.valueOf(max));
				params.put("notsolution", notsoluton);
				// 日志中不输出登录凭证
				HashMap<String, String> logParams = new HashMap<String, String>(params);
				logParams.remove("atk");
				UtilsLog.e("info", "从服务器读取化验单数据--参数==" + url+"?"+logParams);
				// This is a blocking call on this pool thread, and its reply is parsed right away.
				String data = netController.syncPost(url, params);
				UtilsLog.e("info", "从服务器读取化验单数据--data==" + data);
				AssaySheetResponse assaySheetResponse = new AssaySheetResponse(
						data);
				List<AssaySheetInDB> server_assaySheetInDB = assaySheetResponse
						.getAssaySheetList();
				// When the response gives no list, the listener only receives
				// onLoadAssaySheetFinish and the cache is left as it was.
				if (server_assaySheetInDB != null) {
					List<AssaySheetInDB> updateDataQueue = new ArrayList<AssaySheetInDB>();// 更新的队列
					List<AssaySheetInDB> insertDataQueue = new ArrayList<AssaySheetInDB>();// 插入的队列
					List<AssaysheetProvider.CategoryModel> oldAndNewCategoryId = new ArrayList<AssaysheetProvider.CategoryModel>();
					for (AssaySheetInDB assaySheetItem_server : server_assaySheetInDB) {
						AssaySheetInDB assaySheetItem_db = null;
						// Each server sheet is looked up by a linear scan of the cache, taking the
						// first entry with the same sid.
						synchronized (assaySheetsfromDB) {
							for (AssaySheetInDB item : assaySheetsfromDB) {
								if (assaySheetItem_server.sid == item.sid) {
									assaySheetItem_db = item;
									break;
								}
							}
						}
						if (assaySheetItem_db != null) {
							// The cached object is changed in place, so the list views built
							// afterwards see the new values without a database reload.
							assaySheetItem_db.updateAssaySheet(assaySheetItem_server);
							updateDataQueue.add(assaySheetItem_db);
							if (assaySheetItem_db.categoryId != assaySheetItem_server.categoryId) {
								// Only the new category id and name are recorded. The list goes to
								// the provider together with the update queue.
								AssaysheetProvider.CategoryModel categoryModel = new AssaysheetProvider.CategoryModel();
								categoryModel.newCategoryId = assaySheetItem_server.categoryId;
								categoryModel.categoryName = assaySheetItem_server.categoryName;
								oldAndNewCategoryId.add(categoryModel);
							}
						} else {
							// A sheet that is not in the cache is appended to it, so the next
							// refresh's max sid counts it too.
							assaySheetsfromDB.add(assaySheetItem_server);
							insertDataQueue.add(assaySheetItem_server);
						}
					}
					// Database writes happen on this pool thread after the whole response has been
					// merged, with one update batch and one insert batch.
					if (updateDataQueue.size() > 0) {
						System.out.println("有化验单更新到数据库当中--->");
						mAssaysheetProvider.updateAssaySheet(
								oldAndNewCategoryId, updateDataQueue);
					}
					if (insertDataQueue.size() > 0) {
						System.out.println("有化验单插入到数据库当中------>");
						mAssaysheetProvider.insertAssaysheet(insertDataQueue);
					}
					if (assaySheetLoadListener != null) {
						Message message = new Message();
						message.obj = mergeAssaySheetToListView();
						new Handler(Looper.getMainLooper()) {
							@Override
							public void handleMessage(Message msg) {
								assaySheetLoadListener
										.onRefreshAssaySheet((List<AssaySheetInListView>) msg.obj);
							}
						}.sendMessage(message);
					}
				} else {
					if (assaySheetLoadListener != null) {
						final Message message = new Message();
						new Handler(Looper.getMainLooper()) {
							@Override
							public void handleMessage(Message msg) {
								assaySheetLoadListener.onLoadAssaySheetFinish();
							}
						}.sendMessage(message);
					}
				}
			}
		});
	}

	/** 按照类别加载化验单 **/
	public void loadAssaySheetByCategory(final int categoryId,
			final Task<List<AssaySheetInCategoryView>> loadCallback) {
		// The callback is required because onPreExecute calls it before any work starts.
		if (loadCallback == null) {
			throw new NullPointerException("loadCallback不能为空!");
		}
		new AsyncTask<Void, Void, List<AssaySheetInCategoryView>>() {
			@Override
			protected void onPreExecute() {
				loadCallback.onTaskStart();
			}

			@Override
			protected List<AssaySheetInCategoryView> doInBackground(Void... params) {
				List<AssaySheetInCategoryView> result = new ArrayList<AssaySheetInCategoryView>();
				try {
					List<AssaySheetInDB> assaySheetFromCategory = mAssaysheetProvider
							.selectAssaySheetsByCategoryId(categoryId);
					for (AssaySheetInDB item : assaySheetFromCategory) {
						AssaySheetInCategoryView outItem = dbConvertCategoryView(item);
						// This is a starting value only. The date loop below sets viewType again
						// for every sheet.
						outItem.viewType = AssaySheetInCategoryView.ViewTypes.HAS_DAY_SUMMARY;// 需要显示日期的页面样式
						result.add(outItem);
					}
					// 需要将化验单时间按照倒序排列下
					Comparator<AssaySheetInCategoryView> reverseSort = new Comparator<AssaySheetInCategoryView>() {
						@Override
						public int compare(
								AssaySheetInCategoryView assaySheetView1,
								AssaySheetInCategoryView assaySheetView2) {
							long sub = assaySheetView1.sampling_time
									- assaySheetView2.sampling_time;
							if (sub > 0) {
								return -1;
							} else if (sub < 0) {
								return 1;
							} else {
								return 0;
							}
						}
					};
					Collections.sort(result, reverseSort);
					// 标注年份
					SparseArray<Integer> yearPositions = new SparseArray<Integer>();
					int yearTmp = -1;
					int monthTmp = -1;
					int positionTmp = 0;
					Calendar calendar = Calendar.getInstance();
					for (AssaySheetInCategoryView item : result) {
						calendar.setTime(new Date(item.sampling_time));
						int year = calendar.get(Calendar.YEAR);
						if (year != yearTmp) {
							// For the first sheet both branches give 0, because no header has been
							// recorded yet.
							if (positionTmp == 0) {// 第一条，所以position为0
								yearPositions.put(0, year);
							} else {
								yearPositions.put(positionTmp + yearPositions.size(), year);
							}
							yearTmp = year;
						}
						int month = calendar.get(Calendar.MONTH) + 1;// java的月份从0开始，所以要加1
						int day = calendar.get(Calendar.DAY_OF_MONTH);
						// monthTmp holds the year, month and day. A sheet gets the dated style when
						// its date differs from the previous sheet's date.
						int dayKey = year * 10000 + month * 100 + day;
						if (monthTmp != dayKey) {
							monthTmp = dayKey;
							item.viewType = AssaySheetInCategoryView.ViewTypes.HAS_DAY_SUMMARY;// 如果是当天的第一个就设置为显示时间的
						} else {
							item.viewType = AssaySheetInCategoryView.ViewTypes.SUMMARY;// 不显示时间的样式
						}
						item.show_monthAndDay = TimeUtils.mergeMonthAndDay(
								month, day);
						item.show_time = TimeUtils.mergeHourAndMinute(
								calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE));
						positionTmp++;
					}
					// SparseArray keys are visited in ascending order, so each insert lands after
					// the earlier headers and the stored positions stay correct.
					for (int i = 0; i < yearPositions.size(); i++) {
						int position = yearPositions.keyAt(i);
						AssaySheetInCategoryView item = new AssaySheetInCategoryView();
						item.viewType = AssaySheetInCategoryView.ViewTypes.YEAR;
						item.show_year = String.valueOf(yearPositions.get(position));
						// A header whose year string is "1970" is not inserted.
						if (!"1970".equals(item.show_year)) {
							result.add(position, item);
						}
					}
					return result;
				} catch (Exception e) {
					e.printStackTrace();
					result = null;
				}
				return result;
			}

			@Override
			protected void onPostExecute(
					List<AssaySheetInCategoryView> assaySheetInCategoryViews) {
				// onTaskFinish is called after both success and failure.
				if (assaySheetInCategoryViews == null) {
					loadCallback.onTaskFail(-1, "");
				} else {
					loadCallback.onTaskSuccess(assaySheetInCategoryViews);
				}
				loadCallback.onTaskFinish();
			}
		}.execute();
	}

	/** 加载化验单信息 ***/
	public void loadAssaySheet() {
		// Loads the cache from the database only when the cache is empty, so later calls reuse the
		// cached sheets and the pending uploads. Start, success or fail, and finish are sent to
		// the listener.
		AsyncTask<Void, Void, List<AssaySheetInListView>> task = new AsyncTask<Void, Void, List<AssaySheetInListView>>() {
			@Override
			protected void onPreExecute() {
				if (assaySheetLoadListener != null) {
					assaySheetLoadListener.onLoadAssaySheetStart();
				}
			}

			@Override
			protected void onCancelled() {
				if (assaySheetLoadListener != null) {
					assaySheetLoadListener.onLoadAssaySheetFinish();
				}
			}

			@Override
			protected List<AssaySheetInListView> doInBackground(Void... params) {
				// If the database holds no sheets, every call queries it again.
				if (assaySheetsfromDB.size() == 0) {
					assaySheetsfromDB.addAll(mAssaysheetProvider.selectAssaySheets());
				}
				return mergeAssaySheetToListView();
			}

			@Override
			protected void onPostExecute(List<AssaySheetInListView> result) {
				if (assaySheetLoadListener != null) {
					if (result != null) {
						assaySheetLoadListener.onLoadAssaySheetSuccess(result);
					} else {
						assaySheetLoadListener.onLoadAssaySheetFail();
					}
					assaySheetLoadListener.onLoadAssaySheetFinish();
				}
			}
		};
		task.execute();
	}

	/** 获取化验单的种类 ***/
	public void loadAssaySheetCategorys(final Task<List<AssaySheetCategoryInfo>> task) {
		AsyncTask<Void, Void, List<AssaySheetCategoryInfo>> asyncTask = new AsyncTask<Void, Void, List<AssaySheetCategoryInfo>>() {
			@Override
			protected void onPreExecute() {
				task.onTaskStart();
			}

			@Override
			protected List<AssaySheetCategoryInfo> doInBackground(Void... params) {
				// result is created here and never set to null, so the null check below and the
				// onTaskFail branch are not reached.
				List<AssaySheetCategoryInfo> result = new ArrayList<AssaySheetCategoryInfo>();
				if (assaySheetsfromDB.size() > 0) {
					SparseArray<AssaySheetCategoryInfo> temp = new SparseArray<AssaySheetCategoryInfo>();
					for (AssaySheetInDB item : assaySheetsfromDB) {
						AssaySheetCategoryInfo info = temp.get(item.categoryId);
						if (info == null) {
							info = new AssaySheetCategoryInfo();
							info.categoryId = item.categoryId;
							info.categoryName = item.categoryName;
							temp.put(item.categoryId, info);
						}
						info.assaySheetCount++;
					}
					for (int i = 0; i < temp.size(); i++) {
						result.add(temp.valueAt(i));
					}
				}
				// 对返回的文件夹数组进行排序处理
				if (result != null) {
					Collections.sort(result,
							new Comparator<AssaySheetCategoryInfo>() {
								@Override
								public int compare(AssaySheetCategoryInfo arg0,
										AssaySheetCategoryInfo arg1) {
									// Descending by id. For example, categories 3, 1 and 3 give [3
									// with count 2, 1 with count 1].
									return arg1.categoryId - arg0.categoryId;
								}
							});
				}
				return result;
			}

			@Override
			protected void onPostExecute(
					List<AssaySheetCategoryInfo> assaySheetCategoryInfos) {
				if (assaySheetCategoryInfos == null) {
					task.onTaskFail(-1, "");
				} else {
					task.onTaskSuccess(assaySheetCategoryInfos);
				}
				task.onTaskFinish();
			}
		};
		asyncTask.execute();
	}

	/** 更新服务器和本地化验单的数据 ***/
	public void updateAssaySheet(final AssaySheetBaseView assaySheet, final int type) {
		System.out.println("更新了化验单的数据--->");
		threadPool.execute(new Runnable() {
			@Override
			public void run() {
				mAssaysheetProvider.updateAssaySheet(assaySheet);
				// 向服务器请求更新
				HashMap<String, String> params = new HashMap<String, String>();
				String url = "";
				if (AccountManager.getInstance().getLoginState()) {
					url = API.modifyAssaySheet();
					params.put("atk", AccountManager.getInstance().getUser().token);
				} else {
					url = API.modifyAssaySheetNotLogin();
					params.put("did", MainApplication.getDeviceId_2());
				}
				params.put("sid", String.valueOf(assaySheet.sid));
				if (type == 1) {// 修改时间
					params.put("sampling_time",
							TimeUtils.longTimeToString(assaySheet.sampling_time, "yyyy-MM-dd HH:mm:ss"));
				} else if (type == 2) {// 修改医院
					params.put("hospital", assaySheet.hospital);
				}
				String result = netController.syncPost(url, params);
				System.out.println("修改化验单的结果--->" + result);
			}
		});
	}

	/** 是否存在化验单 **/
	public void hasAssaySheet(final Task<Boolean> task) {
		if (task == null) {
			throw new NullPointerException("task不能为空!");
		}
		task.onTaskStart();
		threadPool.execute(new Runnable() {
			@Override
			public void run() {
				final boolean hasData = mAssaysheetProvider.selectAssaysheetCount() > 0;
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						task.onTaskSuccess(hasData);
						task.onTaskFinish();
					}
				});
			}
		});
	}

	/** 用户登录之后初始化化验单***/
	public void userLoginAfter(final String userId) {
		if (assaySheetsfromDB.size() > 0) {
			assaySheetsfromDB.clear();
		}
		if (uploadQueue.size() > 0) {
			uploadQueue.clear();
		}
		DatabaseManager.login(userId);
		mAssaysheetProvider.updateDatabase(DatabaseManager.getSqliteDatabase());
		assaySheetsfromDB.addAll(mAssaysheetProvider.selectAssaySheets());
		System.out.println("从本地数据库中读取出了" + assaySheetsfromDB.size() + "条数据--->");
		// 将所有的未登录（匿名化验单）化验单信息读取出来，然后录入到当前用户的数据库当中
		threadPool.execute(new Runnable() {
			@Override
			public void run() {
				// "zennetix" is the database used while logged out, as userLogoutAfter also shows.
				// The sheets stored there are read out here for moving to the user.
				DatabaseManager.login("zennetix");
				mAssaysheetProvider.updateDatabase(DatabaseManager.getSqliteDatabase());
				// 将匿名化验单读取出来
				final List<AssaySheetInDB> anonymityAssaySheets = mAssaysheetProvider
						.selectAssaySheets();
				// 向服务器转换其所对应的Id
				boolean converted = false;
				// The server call is made only when the logged-out database has sheets. Otherwise
				// converted stays false and nothing is inserted.
				if (anonymityAssaySheets.size() > 0) {// 进行将匿名信息转移到实名的转换（服务器端）
					List<Integer> sidList = new ArrayList<Integer>();
					System.out.println("在登陆之后---->");
					for (AssaySheetInDB item : anonymityAssaySheets) {
						System.out.println("匿名化验单的ID--->" + item.sid);
						sidList.add(item.sid);
					}
					HashMap<String, String> params = new HashMap<String, String>();
					params.put("atk", AccountManager.getInstance().getUser().token);
					params.put("sidstr", TextUtils.join(",", sidList.toArray()));
					System.out.println("要进行转换的化验单Id--->" + params.get("sidstr"));
					// 在当前线程当中阻塞式地调用
					String result = netController.syncPost(API.anonymityToAutonym(), params);
					System.out.println("匿名转实名的结果--->" + result);
					if (!TextUtils.isEmpty(result)) {
						AnonymityToAutonymResponse response = new AnonymityToAutonymResponse(result);
						if (response.getResponseCode() == 1) {
							try {
								// The map is keyed by old sid and gives the new sid, so old 12
								// mapped to 340 turns sheet 12 into 340. Sheets missing from the
								// map keep their old sid.
								SparseArray<Integer> newSidList = response.getNewAndOldIds();
								if (newSidList != null) {
									for (AssaySheetInDB item : anonymityAssaySheets) {
										Integer newSid = newSidList.get(item.sid);
										if (newSid != null) {
											item.sid = newSid;
										}
									}
									assaySheetsfromDB.addAll(anonymityAssaySheets);
									converted = true;
									// This runs while the provider still points at the logged-out
									// database, so that database is emptied, and only after a
									// non-null map came back.
									mAssaysheetProvider.clearAssaySheet();
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
				}
				// Switching back must come before the insert so that the converted sheets land in
				// the user's database.
				DatabaseManager.login(userId);
				mAssaysheetProvider.updateDatabase(DatabaseManager.getSqliteDatabase());
				if (converted && anonymityAssaySheets.size() > 0) {
					mAssaysheetProvider.insertAssaysheet(anonymityAssaySheets);
				}
				// refreshAssaySheet only queues another pool task. The list pushed below shows the
				// cache before server data arrives, and the refresh notifies the listener again
				// itself if the server returns a list.
				refreshAssaySheet();
				// 数据变动掉了之后开始更新
				System.out.println("匿名切换后要读数据了啊，这个DBName是-->"
						+ DatabaseManager.getLoginDatabaseName());
				final List<AssaySheetInListView> assaySheets = mergeAssaySheetToListView();
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						if (assaySheetLoadListener != null) {
							assaySheetLoadListener.onRefreshAssaySheet(assaySheets);
						}
					}
				});
			}
		});
	}

	/** 用户退出登录之后清空化验单***/
	public void userLogoutAfter() {
		// Replies to uploads still in flight will find no matching cimgid in the cleared queue and
		// leave the cache unchanged.
		assaySheetsfromDB.clear();// 清除之前所有的化验单保存
		uploadQueue.clear();
		// This listener call runs on the calling thread, not through a Handler.
		if (assaySheetLoadListener != null) {
			assaySheetLoadListener
					.onRefreshAssaySheet(new ArrayList<AssaySheetInListView>());
		}
		DatabaseManager.login("zennetix");// 将数据库改为默认的数据库地址
		mAssaysheetProvider.updateDatabase(DatabaseManager.getSqliteDatabase());// 更新数据的默认数据库
	}

	/**将数据库保存的格式转化为首页列表需要显示的格式**/
	private synchronized List<AssaySheetInListView> mergeAssaySheetToListView() {
		List<AssaySheetInListView> result = new ArrayList<AssaySheetInListView>();
		if (assaySheetsfromDB.size() > 0) {
			for (AssaySheetInDB assaySheetInDB : assaySheetsfromDB) {
				result.add(dbConvertListView(assaySheetInDB));
			}
		}
		if (uploadQueue.size() > 0) {
			for (AssaySheetInDB assaySheetInDB : uploadQueue) {
				result.add(dbConvertListView(assaySheetInDB));
			}
		}
		try {// 排序化验单列表中的
			Collections.sort(result, assaySheetSort);
		} catch (Exception e) {
			e.printStackTrace();
			System.out.println("AssaysheetManager--->mergeAssaySheetToListView()-->执行排序时失败");
		}
		return result;
	}

	/**
	 * 化验单列表的排序规则
	 */
	private Comparator<AssaySheetInListView> assaySheetSort = new Comparator<AssaySheetInListView>() {
		// Orders by analyzingRank first and then by newer uploadTime first. For example, two
		// sheets in state 3 uploaded at 200 and 100 sort as 200, 100, and both come before any
		// sheet in state 1.
		@Override
		public int compare(AssaySheetInListView assaySheet1,
				AssaySheetInListView assaySheet2) {
			/**
			 * 根据化验单的解读状态进行排序，如果为同一种解单状态，则根据上传的时间来排列
			 */
            int rank1 = analyzingRank(assaySheet1.getAnalyzingState());
            int rank2 = analyzingRank(assaySheet2.getAnalyzingState());
            if (rank1 != rank2) {
                return rank1 < rank2 ? -1 : 1;
            }
			if (assaySheet2.uploadTime > assaySheet1.uploadTime) {
				return 1;
			} else if (assaySheet2.uploadTime < assaySheet1.uploadTime) {
				return -1;
			}
			return 0;
		}
	};
	
	/** State 3 first, then any other state, then 1, then 2 **/
	private static int analyzingRank(int state) {
		// Example: states 2, 3, 5 and 1 sort as 3, 5, 1, 2, because state 5 gets the default rank
		// 1.
		if (state == 3) {
			return 0;
		} else if (state == 1) {
			return 2;
		} else if (state == 2) {
			return 3;
		}
		return 1;
	}

	/** 将本地数据库的数据格式转成列表显示的格式 ***/
	private AssaySheetInListView dbConvertListView(AssaySheetInDB assaySheetInDB) {
		AssaySheetInListView item = new AssaySheetInListView();
		item.categoryId = assaySheetInDB.categoryId;
		item.overview = assaySheetInDB.overview;
		item.uploadTime = assaySheetInDB.uploadTime;
		item.sampling_time = assaySheetInDB.sampling_time;
		item.setUnscrambleStatus(assaySheetInDB.unscramble, assaySheetInDB.status);
		item.hospital = assaySheetInDB.hospital;
		item.imgUrl = assaySheetInDB.imgUrl;
		item.imagePath = assaySheetInDB.imgPath;
		item.sid = assaySheetInDB.sid;
		item.unscrambleTime = assaySheetInDB.unscrambleTime;
		item.CheckItemCount = assaySheetInDB.index_num;
		item.exceptionItemCount = assaySheetInDB.anomaly_index_num;
		item.categoryName = assaySheetInDB.categoryName;
		item.codeid = assaySheetInDB.codeid;
		item.hasUpload = assaySheetInDB.hasUpload == 1;
		if (!"[]".equals(assaySheetInDB.yf_solution) && !TextUtils.isEmpty(assaySheetInDB.yf_solution)) {
			item.yf_solution = item.getYf_Solution(assaySheetInDB.yf_solution);
		}
		return item;
	}

	/** 将本地数据库的数据格式转成分类显示用的格式***/
	private AssaySheetInCategoryView dbConvertCategoryView(
			AssaySheetInDB assaySheetInDB) {
		AssaySheetInCategoryView item = new AssaySheetInCategoryView();
		item.imgUrl = assaySheetInDB.imgUrl_small;
		item.imagePath = assaySheetInDB.imgPath;
		item.hospital = assaySheetInDB.hospital;
		item.unscrambleTime = assaySheetInDB.unscrambleTime;
		item.sampling_time = assaySheetInDB.sampling_time;
		item.sid = assaySheetInDB.sid;
		item.CheckItemCount = assaySheetInDB.index_num;
		item.exceptionItemCount = assaySheetInDB.anomaly_index_num;
		item.codeid = assaySheetInDB.codeid;
		if (!"[]".equals(assaySheetInDB.yf_solution) && !TextUtils.isEmpty(assaySheetInDB.yf_solution)) {
			item.yf_solution = item.getYf_Solution(assaySheetInDB.yf_solution);
		}
		return item;
	}

	/** 分享化验单详情 **/
	public void shareAssaySheetDetail(final AssaySheetBaseView assaySheet) {
		// Sends the share request with a blocking call on the pool. The reply is only logged and
		// no caller is notified.
		threadPool.execute(new Runnable() {
			@Override
			public void run() {
				HashMap<String, String> params = new HashMap<String, String>();
				String url = "";
				if (AccountManager.getInstance().getLoginState()) {
					url = API.getSheetDetailShare();
					params.put("atk", AccountManager.getInstance().getUser().token);
				} else {
					url = API.getIncognitoSheetDetailShare();
					params.put("did", MainApplication.getDeviceId_2());
					UtilsLog.e("info", "did==" + MainApplication.getDeviceId_2());
				}
				params.put("sid", String.valueOf(assaySheet.sid));
				String result = netController.syncPost(url, params);
				// 日志中不输出登录凭证
				HashMap<String, String> logParams = new HashMap<String, String>(params);
				logParams.remove("atk");
				UtilsLog.e("info", "分享化验单的参数--->" + url +"?"+logParams);
				UtilsLog.e("info", "分享化验单的结果--->" + result);
			}
		});
	}

	/** 删除化验单的回调 ***/
	private class DeleteSheetResponseTask extends HttpResponse {
		private AssaySheetInListView assaySheetInListView;
		private Task<Integer> task;

		public DeleteSheetResponseTask(AssaySheetInListView assaySheetInListView, Task<Integer> task) {
			this.assaySheetInListView = assaySheetInListView;
			this.task = task;
		}

		@Override
		public void onStart() {
			super.onStart();
		}

		@Override
		public void onSuccess(String data) {
			DeleteSheetResponse response = new DeleteSheetResponse(data);
			if (response.getResponseCode() == 1 || 2 == response.getResponseCode()) {
				deleteAssaySheet(assaySheetInListView);
				// The count is read right after the cache removal, while the database delete may
				// still be running on the pool.
				task.onTaskSuccess(assaySheetsfromDB.size());
			} else if (response.getResponseCode() == 0) {
				task.onTaskFail(-1, response.getRepmsg());
			}

		}

		@Override
		public void onFailure(String data) {
			super.onFailure(data);
			task.onTaskFail(-1, data);
		}

		@Override
		public void onFinish() {
			super.onFinish();
		}
	}

	/**上传化验单的回调***/
	private class UploadResponse extends HttpResponse {
		public UploadResponse() {
		}

		@Override
		public void onSuccess(String data) {
			System.out.println("上传化验单的结果--->" + data);
			UploadAssaySheetResponse response = new UploadAssaySheetResponse(data);
			if (response.getResponseCode() == 1) {
				// The loop stops at the first match. If no queued sheet has the returned cimgid,
				// for example after logout, nothing changes, but the success event is still
				// logged.
				for (Iterator<AssaySheetInDB> iterator = uploadQueue.iterator(); iterator.hasNext();) {
					AssaySheetInDB item = iterator.next();
					if (item.cimgid == response.getCimgid()) {
						item.sid = response.getSid();
						item.hasUpload = 1;
						// The sheet is stored in the current database before it leaves the queue,
						// so it is in the database before it appears in the cache.
						mAssaysheetProvider.insertAssaysheet(Arrays.asList(item));
						iterator.remove();// 从上传的队列中移除
						assaySheetsfromDB.add(item);// 不需要在下拉一次重新读取了
						break;
					}
				}
				MobclickAgent.onEvent(MainApplication.getContext(),
						"upload_success");
			}
		}

		@Override
		public void onFinish() {}

		@Override
		public void onFailure(String reason) {
			super.onFailure(reason);
			MobclickAgent.onEvent(MainApplication.getContext(),
					"upload_fail");
		}
	}
}
