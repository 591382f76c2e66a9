/*
 * Keeps the single app-wide account state (login flag, current User and listeners) and drives
 * phone registration, password and social login, logout, profile edits, photo upload and push-id
 * registration against the server. initialize has to run first: it reads the persisted hasLogin
 * flag, restores the saved User and opens either the per-user or the default database. register,
 * login and socialAuthSuccess each end by building a User, saving it, setting the flag and
 * notifying OnAccountDataChangedListener instances; the last two go through loginSuccess, which
 * also fetches the profile. getUserInfo, updateUserInfo and setUserPhoto read the token from the
 * current user, so they expect someone to be logged in.
 */
package com.zennetix.controller;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.igexin.sdk.PushManager;
import com.zennetix.MainApplication;
import com.zennetix.database.DatabaseManager;
import com.zennetix.model.User;
import com.zennetix.model.response.LoginResponse;
import com.zennetix.model.response.RegisterResponse;
import com.zennetix.model.response.SetUserPhotoResponse;
import com.zennetix.model.response.UpdateUserInfoResponse;
import com.zennetix.model.response.UserInfoResponse;
import com.zennetix.utils.FileUtils;
import com.zennetix.utils.SecurityUtils;
import com.umeng.analytics.MobclickAgent;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

/**
 * 帐号相关操作：注册，登录，帐号信息管理
 */
public class AccountManager {
	/**
	 * Kept in step with user and the hasLogin preference by initialize, register, loginSuccess and
	 * logout.
	 */
	private boolean isLogin = false;
	/**
	 * Preference key for the persisted login flag; when it is true, initialize tries to restore
	 * the saved User.
	 */
	private static final String KEY_HAS_LOGIN = "hasLogin";
	private User user;
	/**
	 * Created on the first getInstance call and reused for the life of the process.
	 */
	private static AccountManager accountManager;
	private NetController networkController;
	/**
	 * Listeners told about login changes, profile refreshes and expired tokens; every broadcast
	 * loops over this list in insertion order.
	 */
	private List<OnAccountDataChangedListener> accountDataChangedListener;
	
	public final static String SOCIAL_PLATFORM_QQ="1";
	public final static String SOCIAL_PLATFORM_WEIXIN="2";
	public final static String SOCIAL_PLATFORM_SINA="3";
	
	private AccountManager(){
		accountDataChangedListener=new ArrayList<OnAccountDataChangedListener>();
		// Every request in this class goes through this controller except the photo upload, which
		// opens its own connection.
		networkController=NetController.getNetController();
	}

	public static AccountManager getInstance() {
		if (accountManager == null) {
			accountManager = new AccountManager();
		}
		return accountManager;
	}
	
	/**
	 * Restores login state at startup. If the flag is set but readUser returns null, the flag is
	 * cleared so the next start does not try again. Either way a database is opened, named by the
	 * user id or by a fixed default, and only then is the assay sheet list refreshed.
	 */
	public void initialize(){
		boolean hasLogin = getSharedPreferences().getBoolean(KEY_HAS_LOGIN, false);
		if(hasLogin){
			user=User.readUser();
		}
		
		if(user==null){
			isLogin = false;
			if(hasLogin){
				SharedPreferences.Editor editor=getSharedPreferences().edit();
				editor.putBoolean(KEY_HAS_LOGIN, false);
				editor.commit();
			}
			System.out.println("登陆的默认数据库--->");
			DatabaseManager.login("zennetix");
		}
		else{
			isLogin = true;
			System.out.println("登陆的Uid数据库--->"+user.userid);
			DatabaseManager.login(user.userid);
		}
		AssaySheetManager.getInstance().refreshAssaySheet();
	}

	
	/**
	 * Null is ignored and duplicates are not checked, so a listener added twice is notified twice
	 * and needs two removals.
	 */
	public void addAccountDataChangedListener(OnAccountDataChangedListener listener){
		if(listener!=null){
			accountDataChangedListener.add(listener);
		}
	}
	
	public void removeAccountDataChangedListener(OnAccountDataChangedListener listener){
		if(listener!=null){
			accountDataChangedListener.remove(listener);
		}
	}
	
	/**
	 * Registers a phone account, sending md5 applied twice to the password plus the code, phone
	 * and device id. On response code 1 the User is built locally with account and phone both set
	 * to the phone number, then saved and flagged, and listeners are told before the task gets its
	 * success message. Any other code, or a network failure, reaches onTaskFail with -1. Unlike
	 * the login paths, it neither fetches the profile nor informs the assay sheet manager.
	 */
	public void register(final String password,final String verification,final String account,final Task<String> task){
		HashMap<String, String> param=new HashMap<String, String>();
		param.put("ptxt", SecurityUtils.md5(SecurityUtils.md5(password)));
		param.put("code", verification);
		param.put("phone", account);
		param.put("did",MainApplication.getDeviceId_2());
		
		networkController.asyncGet(API.register(),param,new HttpResponse() {
			@Override
			public void onStart() {
				task.onTaskStart();
			}
			
			@Override
			public void onSuccess(String responseInfo) {
				RegisterResponse response=new RegisterResponse(responseInfo);
				if(response.getResponseCode()==1){
					user=new User();
					user.account=account;
					user.password=password;
					user.userid=response.getUserid();
					user.token=response.getToken();
					user.phone=account;
					SharedPreferences.Editor editor=getSharedPreferences().edit();
					editor.putBoolean(KEY_HAS_LOGIN, true);
					editor.commit();
					isLogin=true;
					User.saveUser(user);
					for(OnAccountDataChangedListener listener:accountDataChangedListener){
						listener.onLoginStateChanged(true);
					}
					task.onTaskSuccess("注册成功!");
				}
				else{
					task.onTaskFail(-1, response.getResponseMessage());
				}
				
			}
			
			@Override
			public void onFailure(String error) {
				task.onTaskFail(-1, error);
			}
			
			@Override
			public void onFinish() {
				task.onTaskFinish();
			}
		});
	}
	
	/**
	 * Password login. A null listener fails at once with NullPointerException, before any request
	 * is made. The listener sees startLogin, then loginSccuess or loginFail, then finishLogin,
	 * following the controller's onStart, onSuccess or onFailure, and onFinish calls.
	 */
	public void login(final String account,final String password,final LoginListener loginListener){
		if(loginListener==null){
			throw new NullPointerException("登陆的监听器不能为空！");
		}
		HashMap<String, String> param=new HashMap<String, String>();
		param.put("phone", account);
		param.put("ptxt", SecurityUtils.md5(SecurityUtils.md5(password)));
		param.put("did",MainApplication.getDeviceId_2());
		networkController.asyncPost(API.login(),param,new HttpResponse() {
			@Override
			public void onStart() {
				loginListener.startLogin();
			}
	
			@Override
			public void onSuccess(String responseInfo) {
				System.out.println("登陆的响应LLLL----->");
				LoginResponse loginResponse=new LoginResponse(responseInfo);
				if(loginResponse.getResponseCode()==1){
					// loginSuccess replaces user with a fresh object, so the phone number can only
					// be attached after it returns.
					loginSuccess(null, null, loginResponse);
					user.phone=account;
					loginListener.loginSccuess();
				}
				else{
					loginListener.loginFail(loginResponse.getResponseMessage());
				}
			}
			
			@Override
			public void onFailure(String error) {
				loginListener.loginFail(error);
			}
			
			@Override
			public void onFinish() {
				loginListener.finishLogin();
			}
		});
	}

	
	/**
	 * Clears the in-memory and persisted login state and notifies listeners with false; the assay
	 * sheet manager is told last. No database switch happens here, and no call deletes the saved
	 * User record.
	 */
	public void logout(){
		isLogin=false;
		user=null;
		SharedPreferences.Editor editor=getSharedPreferences().edit();
		editor.putBoolean(KEY_HAS_LOGIN, false);
		editor.commit();
		for(OnAccountDataChangedListener listener:accountDataChangedListener){
			listener.onLoginStateChanged(false);
		}
		AssaySheetManager.getInstance().userLogoutAfter();
	}
	
	/**
	 * Null after logout, or when initialize found no saved user.
	 */
	public final User getUser() {
		return user;
	}
	
	public boolean getLoginState(){
		return isLogin;
	}
	
	/**
	 * Fetches the profile with the current token and, on code 1, merges it into user, saves it and
	 * tells listeners to refresh. Other codes are ignored, and failures fall back to the
	 * HttpResponse default of printing the error and showing a toast.
	 */
	private void getUserInfo(){
		HashMap<String, String> param=new HashMap<String, String>();
		param.put("atk", user.token);

		networkController.asyncGet(API.accountInfo(), param,new HttpResponse() {
			
			@Override
			public void onSuccess(String responseInfo) {
				UserInfoResponse response=new UserInfoResponse(responseInfo);
				if(response.getResponseCode()==1){
					user.setUserInfo(response);
					User.saveUser(user);
					for(OnAccountDataChangedListener listener:accountDataChangedListener){
						listener.onRefreshUserData(user);
					}
				}
			}
		});
	}
	
	/**
	 * Sends only nick and signature from userInfo. The local user changes only after the server
	 * answers 1, so a rejected edit leaves it untouched. Code -1 is treated as an expired token
	 * and broadcast to every listener.
	 */
	public void updateUserInfo(final User userInfo){
		HashMap<String, String> param=new HashMap<String, String>();
		param.put("atk", user.token);
		param.put("username", userInfo.nick);
		param.put("explain", userInfo.signature);
	
		networkController.asyncPost(API.editUserInfo(), param,new HttpResponse() {
			@Override
			public void onSuccess(String responseInfo) {
				UpdateUserInfoResponse response=new UpdateUserInfoResponse(responseInfo);
				if(response.getResponseCode()==1){
					user.nick=userInfo.nick;
					user.signature=userInfo.signature;
					User.saveUser(user);
					for(OnAccountDataChangedListener listener:accountDataChangedListener){
						listener.onRefreshUserData(user);
					}
				}else if(response.getResponseCode()==-1)
				{
					for(OnAccountDataChangedListener listener:accountDataChangedListener){
						listener.onTokenTimeOut(-1, "token_timeout");
					}
				}
			}
		});
	}
	
	/**
	 *  第三方登录成功之后
	 * @param platform
	 * @param uid
	 */
	void socialAuthSuccess(final String platform,final String uid,final String header,final String userName,final LoginListener loginListener){
		// startLogin fires here, before the request, which is why onStart below is empty: calling
		// it there too would report the start twice. The listener is optional, and each use of it
		// is null-checked.
		if(loginListener!=null){
			loginListener.startLogin();
		}
		
		HashMap<String, String> param=new HashMap<String, String>();
		param.put("platform", platform);
		param.put("iconurl", header);
		param.put("usid", uid);
		param.put("username", userName);
		param.put("did", MainApplication.getDeviceId_2());
		
		networkController.asyncPost(API.socialLogin(),param, new HttpResponse() {
			@Override
			public void onStart() {
				// startLogin已在发起请求前回调
			}

			@Override
			public void onSuccess(String responseInfo) {
				System.out.println("第三方登陆的响应接口--->");
				LoginResponse response=new LoginResponse(responseInfo);
				if(response.getResponseCode()==1){
					// Unlike password login, the social icon URL and name go to loginSuccess,
					// which fills photo and nick with them when they are non-empty.
					loginSuccess(header,userName,response);
					if(loginListener!=null){
						loginListener.loginSccuess();
					}
				}else{
					if(loginListener!=null){
						loginListener.loginFail(response.getResponseMessage());
					}
				}
			}
			
			@Override
			public void onFailure(String error) {
				if(loginListener!=null){
					loginListener.loginFail(error);
				}
			}
			
			@Override
			public void onFinish() {
				if(loginListener!=null){
					loginListener.finishLogin();
				}
			}
		});
	}

	private SharedPreferences getSharedPreferences(){
		// The login flag lives in this one private preferences file; initialize, register, logout
		// and loginSuccess all reach it through here.
		return MainApplication.getContext().getSharedPreferences("pyp", Context.MODE_PRIVATE);
	}

	/**
	 * Uploads image bytes as a multipart POST on a new thread, without the network controller. The
	 * body has a text part with the token, a file part with the JPEG bytes, and the closing
	 * boundary. The body is read only for HTTP 200; otherwise result stays null. The outcome is
	 * handed to the main thread, where code 1 stores the new photo URL, saves the user, notifies
	 * listeners and logs an analytics event, and code -1 is broadcast as an expired token.
	 */
	@SuppressWarnings("deprecation")
	public void setUserPhoto(final byte[] data){

		new Thread(){
			@Override
			public void run() {
				String result=null;
				// A random UUID makes it practically impossible for the boundary text to also
				// occur inside the image bytes.
				String BOUNDARY = UUID.randomUUID().toString(); //边界标识 随机生成
                String PREFIX = "--" , LINEND = "\r\n";
                String MULTIPART_FROM_DATA = "multipart/form-data";
                String CHARSET = "UTF-8";
				
				URL uri;
				HttpURLConnection conn=null;
				DataOutputStream outStream=null;
				BufferedReader reader=null;
				try {
					uri = new URL(API.setUserPhoto());
					conn=(HttpURLConnection) uri.openConnection();
					conn.setReadTimeout(5*1000); //读取超时时间
					conn.setDoInput(true);// 允许输入
					conn.setDoOutput(true);//允许输出
					conn.setUseCaches(false); //不允许使用缓存
					conn.setRequestMethod("POST");
		            conn.setRequestProperty("connection", "keep-alive");
		            conn.setRequestProperty("Charsert", "UTF-8");
		            conn.setRequestProperty("test", "zennetix");
	                conn.setRequestProperty("Content-Type", MULTIPART_FROM_DATA + ";boundary=" + BOUNDARY);
	                
	                StringBuilder sb_params=new StringBuilder();
	                sb_params.append(PREFIX);
	                sb_params.append(BOUNDARY);
	                sb_params.append(LINEND);
	                sb_params.append("Content-Disposition: form-data; name=\"atk\""+LINEND);
	                sb_params.append("Content-Type: text/plain; charset="+CHARSET+LINEND);
	                sb_params.append("Content-Transfer-Encoding: 8bit"+LINEND);
	                sb_params.append(LINEND);
	                // Read from the singleton when the thread runs, so getUser has to be non-null
	                // at that moment.
	                sb_params.append(AccountManager.getInstance().getUser().token);
	                
	                sb_params.append(LINEND);
	                
	                outStream=new DataOutputStream(conn.getOutputStream());
	                outStream.write(sb_params.toString().getBytes());
	                
	                StringBuilder sb_file=new StringBuilder();
	                sb_file.append(PREFIX);
	                sb_file.append(BOUNDARY);
	                sb_file.append(LINEND);
	                // The part name is img and the filename is the same for every upload.
	                sb_file.append("Content-Disposition: form-data; name=\"img\"; filename=\""+0+".jpeg\""+LINEND);
	                sb_file.append("Content-Type: image/jpeg; charset="+CHARSET+LINEND);
	                sb_file.append(LINEND);
	                outStream.write(sb_file.toString().getBytes());
	                outStream.write(data, 0, data.length);
	                outStream.write(LINEND.getBytes());
	                
	                // The closing delimiter is the boundary with two dashes on both sides; without
	                // it the server cannot tell where the multipart body ends.
	                byte[] end_data = (PREFIX+BOUNDARY+PREFIX+LINEND).getBytes();
					outStream.write(end_data);
					outStream.flush();
					// This call completes the request and waits for the status; any status other
					// than 200 leaves result null.
					int res = conn.getResponseCode();
					if(res==200){
						reader = new BufferedReader(
								new InputStreamReader(conn.getInputStream()));
						StringBuilder sb_result = new StringBuilder();
						String tmp = null;
						while ((tmp = reader.readLine()) != null) {
							sb_result.append(tmp);
						}
						result = sb_result.toString();
					
					}
					// The finally block repeats these closes, so an exception part-way still
					// releases the reader, the stream and the connection.
					outStream.close();
					conn.disconnect();
				
				} catch (MalformedURLException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} finally {
					FileUtils.closeQuietly(reader);
					FileUtils.closeQuietly(outStream);
					if(conn!=null){
						conn.disconnect();
					}
				}

				// A Handler on the main looper moves the response handling, the user save and the
				// listener callbacks off this worker thread and onto the main thread.
				Message message=new Message();
				message.obj=result;
				new Handler(Looper.getMainLooper()){
					@Override
					public void handleMessage(Message msg) {
						System.out.println("上传结果--->"+msg.obj);
						SetUserPhotoResponse response=new SetUserPhotoResponse((String) msg.obj);
						if(response.getResponseCode()==1){
							User user=AccountManager.getInstance().getUser();
							user.userPhotoUrl=response.getNewPhotoUrl();
							System.out.println("AccountManager类的setUserPhoto函数里的URL--->"+user.userPhotoUrl);
							User.saveUser(user);
							for(OnAccountDataChangedListener listener:accountDataChangedListener){
								listener.onRefreshUserData(user);
							}
							MobclickAgent.onEvent(MainApplication.getContext(), "head_success");
							
						}else if(response.getResponseCode()==-1)
						{
							for(OnAccountDataChangedListener listener:accountDataChangedListener){
								listener.onTokenTimeOut(-1, "token_timeout");
							}
						}
					
					
					}
				}.sendMessage(message);
			}
			
		}.start();
	
		
	}
	
	/**
	 * Registers the push client id with the server, together with an empty devicetoken and the
	 * device id; the server's answer is not used.
	 */
	public void initPush(){
		String token=PushManager.getInstance().getClientid(MainApplication.getContext());
		System.out.println("初始化推送获取到的cid="+token);
		HashMap<String, String> param=new HashMap<String, String>();
		param.put("cid", token);
		param.put("devicetoken", "");
		param.put("did", MainApplication.getDeviceId_2());
		
		networkController.asyncPost(API.setPushToken(), param, new HttpResponse() {
			@Override
			public void onSuccess(String responseInfo) {
				
			}
		});
		
	}
	
	/**
	 * Shared end of password and social login. It replaces user with a new object holding only the
	 * token and id, plus icon and name when they are non-empty. It then saves it, sets the flag,
	 * starts the profile request, passes the user id to the assay sheet manager and notifies
	 * listeners. The profile reaches listeners later through onRefreshUserData, after they have
	 * already seen onLoginStateChanged.
	 */
	private void loginSuccess(String iconUrl,String userName,LoginResponse loginResponse){
		SharedPreferences.Editor editor;
		isLogin=true;
		user=new User();
		user.token=loginResponse.getToken();
		user.userid=loginResponse.getUserid();
		if(!TextUtils.isEmpty(iconUrl)){
			user.userPhotoUrl=iconUrl;
		}
		if(!TextUtils.isEmpty(userName)){
			user.nick=userName;
		}

		User.saveUser(user);
		editor=getSharedPreferences().edit();
		editor.putBoolean(KEY_HAS_LOGIN, true);
		editor.commit();
		getUserInfo();
		
		AssaySheetManager.getInstance().userLoginAfter(user.userid);
		
		for(OnAccountDataChangedListener listener:accountDataChangedListener){
			listener.onLoginStateChanged(true);
		}
	}
}
