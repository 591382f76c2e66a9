/*
 * Holds app-wide configuration in one lazily created instance: integer-keyed icon strings, a
 * normal status message plus integer-keyed status messages, and a flag for automatic photo taking.
 * getIcons and getSheetStatusMsg first fill their arrays from SharedPreferences files, then
 * request fresh values over HTTP. On response code 1 they replace the arrays and write them back
 * to the same files; on network failure they read the files again. reportDeviceInfo posts device
 * details on a background thread, sets the auto-photo flag from the reply, and reports it to a
 * Task on the main thread. Two static methods keep the first-assay-sheet flag in a separate
 * preferences file.
 */
package com.zennetix.controller;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.SparseArray;

import com.zennetix.MainApplication;
import com.zennetix.framework.net.HttpClient;
import com.zennetix.framework.net.HttpRequestListener;
import com.zennetix.framework.net.RequestParams;
import com.zennetix.model.response.ConfigureIconResponse;
import com.zennetix.model.response.ConfigureSheetStatusMsgResponse;
import com.zennetix.utils.DeviceInformation;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * ClassName:ConfigureManager Function: 配置信息控制器
 * 
 * 
 */
public class ConfigureManager {
	/**
	 * The single shared instance, created on the first getInstance call.
	 */
	private static ConfigureManager configureManager = null;
	/**
	 * One client serves the icon, status-message and device-report requests.
	 */
	private HttpClient httpClient = HttpClient.getInstance();
	/**
	 * 拍照成功的图标map
	 * */
	SparseArray<String> iconsArray = new SparseArray<String>();
	/**
	 * 状态消息描述正常情况
	 */
	private String normal = "";
	/**
	 * 状态消息描述异常状况
	 */
	SparseArray<String> msgsArray = new SparseArray<String>();
	/**
	 * 自动拍照的功能是否开启
	 */
	private boolean autoTakePhoto ;
	

	/**
	 * Private, so the only instance is the one getInstance hands out.
	 */
	private ConfigureManager() {

	}

	/**
	 * Creates the instance on the first call and returns that same object on every later call.
	 */
	public static ConfigureManager getInstance() {
		if (configureManager == null) {
			configureManager = new ConfigureManager();
		}
		return configureManager;
	}
	/**
	 * Returns the field itself. A successful refresh clears the old array before swapping in a new
	 * one, so a reference taken earlier ends up empty.
	 */
	public SparseArray<String> getIconsArray() {
		return iconsArray;
	}
	

	/**
	 * Fills iconsArray from the cache right away, so icons are usable before the request finishes
	 * or if it fails. A successful response later replaces them.
	 */
	public void getIcons() {
		// 从本地获取数据保证获取失败情况下正常使用
		SharedPreferences preferencesIcons = MainApplication
				.getApplicaitonContext().getSharedPreferences(
						"sheet_success_icons", Activity.MODE_PRIVATE);
		// Keys are integer keys stored as strings, so a stored "3" becomes key 3. Integer.parseInt
		// throws on a non-numeric key, and the cast assumes every stored value is a String.
		Map<String, ?> map = preferencesIcons.getAll();
		Iterator<String> iterator = map.keySet().iterator();
		while (iterator.hasNext()) {
			String key = iterator.next();
			String value = (String) map.get(key);
			iconsArray.put(Integer.parseInt( key), value);
		}
		// 从网络获取数据并更新sharedpreferences
		httpClient.asyncGet(API.reportConfigureIcon(),
				new HttpRequestListener() {

					@Override
					public void onStart() {

					}

					@Override
					public void onSuccess(String responseString) {

						ConfigureIconResponse response = new ConfigureIconResponse(
								responseString);
						// Only code 1 replaces the icons. Any other code leaves the cached ones in
						// place.
						if (response.getResponseCode() == 1) {
							if (iconsArray.size() > 0)
								iconsArray.clear();
							iconsArray = response.getIconsByJson();
							SharedPreferences mySharedPreferences = MainApplication
									.getApplicaitonContext()
									.getSharedPreferences("sheet_success_icons",
											Activity.MODE_PRIVATE);
							// Keys are written back as strings to match the parsing above. The
							// editor is never cleared, so cached keys missing from the new
							// response stay in the file.
							SharedPreferences.Editor editor = mySharedPreferences
									.edit();
							for (int i = 0; i < iconsArray.size(); i++) {
								editor.putString(
										String.valueOf(iconsArray.keyAt(i)),
										iconsArray.valueAt(i));
							}
							editor.commit();
						}

					}

					@Override
					public void onFaild(int errorCode) {
						// Reloads the cache into the array with put, which overwrites matching
						// keys and keeps any others already there.
						SharedPreferences preferencesIcons = MainApplication
								.getApplicaitonContext().getSharedPreferences(
										"sheet_success_icons",
										Activity.MODE_PRIVATE);
						Map<String, ?> map = preferencesIcons.getAll();
						Iterator<String> iterator = map.keySet().iterator();
						while (iterator.hasNext()) {
							String key = iterator.next();
							String value = (String) map.get(key);
							iconsArray.put(Integer.parseInt(key), value);
						}

					}

					@Override
					public void onFinish() {

					}
				});
	}

	/**
	 * Same cache-then-network pattern as getIcons, over two files. "sheet_status_msg" holds the
	 * single normal_msg string, which defaults to "" when absent, and "sheet_fail_msgs" holds the
	 * integer-keyed messages.
	 */
	public void getSheetStatusMsg() {
		SharedPreferences mSharedPreferences = MainApplication
				.getApplicaitonContext().getSharedPreferences("sheet_status_msg", Activity.MODE_PRIVATE);
	 normal = mSharedPreferences.getString("normal_msg", "");
	 // 从本地获取数据保证获取失败情况下正常使用
	 SharedPreferences preferences1 = MainApplication
				.getApplicaitonContext().getSharedPreferences(
						"sheet_fail_msgs", Activity.MODE_PRIVATE);
		Map<String, ?> map = preferences1.getAll();
		Iterator<String> iterator = map.keySet().iterator();
		while (iterator.hasNext()) {
			String key = iterator.next();
			String value = (String) map.get(key);
			msgsArray.put(Integer.parseInt(key), value);
		}
		// 拍照状态数组
		httpClient.asyncGet(API.sheetsStatusMsg(), new HttpRequestListener() {

			@Override
			public void onStart() {

			}

			@Override
			public void onSuccess(final String responseString) {
						
					ConfigureSheetStatusMsgResponse msgResponse = new ConfigureSheetStatusMsgResponse(
						responseString);
				// A code other than 1 keeps both the cached normal message and the keyed messages.
				if (msgResponse.getResponseCode() == 1) {
					normal = msgResponse.getNormal();
					if (msgsArray.size() > 0)
						msgsArray.clear();
					msgsArray = msgResponse.getMsgs();
					SharedPreferences mySharedPreferences = MainApplication
							.getApplicaitonContext().getSharedPreferences(
									"sheet_status_msg", Activity.MODE_PRIVATE);
					SharedPreferences.Editor editor = mySharedPreferences
							.edit();
					// 拍照正常情况状态获取到的值
					editor.putString("normal_msg",normal);
					editor.commit();
					// 拍照状态非正常情况数组
					SharedPreferences mySharedPreferencesai = MainApplication
							.getApplicaitonContext().getSharedPreferences(
									"sheet_fail_msgs", Activity.MODE_PRIVATE);
					SharedPreferences.Editor editorss = mySharedPreferencesai
							.edit();
					// Keys are stored as strings so the parseInt loop can read them back. Stale
					// keys are not removed.
					for (int i = 0; i < msgsArray.size(); i++) {
						editorss.putString(String.valueOf(msgsArray.keyAt(i)),
								msgsArray.valueAt(i));
					}
					editorss.commit();
				}
			}

			@Override
			public void onFaild(int errorCode) {
				SharedPreferences preferences = MainApplication
						.getApplicaitonContext().getSharedPreferences(
								"sheet_status_msg", Activity.MODE_PRIVATE);
				// On failure the normal message is reread from the cache, and keyed messages are
				// merged in with put.
				normal=preferences.getString("normal_msg", "");
				SharedPreferences preferences1 = MainApplication
						.getApplicaitonContext().getSharedPreferences(
								"sheet_fail_msgs", Activity.MODE_PRIVATE);
				Map<String, ?> map = preferences1.getAll();
				Iterator<String> iterator = map.keySet().iterator();
				while (iterator.hasNext()) {
					String key = iterator.next();
					String value = (String) map.get(key);
					msgsArray.put(Integer.parseInt(key), value);
				}

			}

			@Override
			public void onFinish() {

			}
		});
	}

	public String getNormal() {
		return normal;
	}

	public SparseArray<String> getMsgsArray() {
		return msgsArray;
	}
	/**
	 * 判断是否第一次拍化验单
	 * @return
	 */
	public static boolean isFirstTakeAssaySheet()
	{
		SharedPreferences  mySharedPreferences = MainApplication.getApplicaitonContext().getSharedPreferences("takeAssaySheet", Activity.MODE_PRIVATE);
		SharedPreferences.Editor editor = mySharedPreferences.edit();	 
		// Defaults to true when the key was never written, so a fresh install reports true until
		// setFirstTakeAssaySheet(false) is stored.
		boolean isFirstTakeAssaySheet = mySharedPreferences.getBoolean("isFirstTakeAssaySheet", true);
		return isFirstTakeAssaySheet;
	}

	public static void setFirstTakeAssaySheet(boolean isFirstTakeAssaySheet)
	{
		SharedPreferences  mySharedPreferences = MainApplication.getApplicaitonContext().getSharedPreferences("takeAssaySheet", Activity.MODE_PRIVATE);
		SharedPreferences.Editor editor = mySharedPreferences.edit();	 
		editor.putBoolean("isFirstTakeAssaySheet", isFirstTakeAssaySheet);
		editor.commit();
	}
	
	/**
	 * Reports whatever reportDeviceInfo or setAutoTakePhoto last set. It is false before either
	 * runs.
	 */
	public boolean defaultAutoTakePhoto() {
		return autoTakePhoto;
	}

	public void setAutoTakePhoto(boolean autoTakePhoto) {
		this.autoTakePhoto = autoTakePhoto;
	}
	
	/**
	 * 上传手机的设备信息,返回是否支持自动拍照
	 * 
	 * @param activity
	 * @param resolution
	 *            摄像头分辨率
	 * @param pixel_camera
	 *            摄像头可拍照最大像素值
	 */
	public void reportDeviceInfo(final Activity activity, final String resolution,
			final String pixel_camera,final Task<Boolean> task) {
		// Runs on a new thread because syncPost blocks. The task callback is posted back to the
		// main looper.
		new Thread(new Runnable() {
			@Override
			public void run() {
				HashMap<String, String> params = DeviceInformation
						.getDeviceInformation(activity);
				RequestParams requestParams = new RequestParams();
				// Every device field is copied into the request first, and then resolution and
				// pixel_camera are added.
				Iterator<String> paramsKey = params.keySet().iterator();
				while (paramsKey.hasNext()) {
					String key = paramsKey.next();
					requestParams.add(key, params.get(key));
				}
				requestParams.add("resolution", resolution);
				requestParams.add("pixel_camera", pixel_camera);
				String result = httpClient.syncPost(API.reportDeviceInfo(),
						requestParams);

				try {
					// An empty result forces the flag to false. For {"data":{"camera_mode":1}} the
					// flag becomes true; camera_mode 0 or a missing field (optInt gives 0) makes
					// it false. A reply without "data" leaves the previous value.
					if (!TextUtils.isEmpty(result)) {
						JSONObject data_obj = new JSONObject(result)
								.optJSONObject("data");
						if (data_obj != null) {
							int cameraMode = data_obj.optInt("camera_mode");
							autoTakePhoto =  cameraMode == 1;
						}
					} else {
						autoTakePhoto = false;
					}
					// task may be null, in which case the result is only kept in the field.
					new Handler(Looper.getMainLooper()).post(new Runnable() {
						@Override
						public void run() {
							if(task!=null){
							  task.onTaskSuccess(autoTakePhoto);
							}
						}
					});
				} catch (JSONException e) {
					e.printStackTrace();
					// When parsing fails, the task still gets onTaskSuccess, carrying the flag's
					// previous value.
					new Handler(Looper.getMainLooper()).post(new Runnable() {
						@Override
						public void run() {
							if(task!=null){
						       task.onTaskSuccess(autoTakePhoto);
						}
						}
					});
				}
				
			}
		}).start();

	}
}
