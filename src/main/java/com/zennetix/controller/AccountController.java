/*
 * Keeps the single app-wide account session. initialize restores the session from shared
 * preferences and the saved User. A session opens through password login, social login or
 * registration, and closes through logout. Every successful login path ends in loginSuccess, which
 * saves the user, adds the token as the common request parameter "atk", sets the persisted
 * hasLogin flag, notifies AuthStatusChangedListeners, requests fresh profile data and switches
 * AssaySheetController to the admin user. Most other methods wrap one server call, mapping
 * response code 1 to onTaskSuccess and other codes or network errors to onTaskFaild, with
 * onTaskStart and onTaskFinish around them.
 */
package com.zennetix.controller;

import android.content.SharedPreferences;
import android.text.TextUtils;

import com.zennetix.Config;
import com.zennetix.MainApplication;
import com.zennetix.framework.log.LogPrinter;
import com.zennetix.framework.net.FileInfo;
import com.zennetix.framework.net.FileTransportListener;
import com.zennetix.framework.net.HttpClient;
import com.zennetix.framework.net.HttpRequestListener;
import com.zennetix.framework.net.RequestParams;
import com.zennetix.model.User;
import com.zennetix.model.response.AuthCodeResponse;
import com.zennetix.model.response.BindPhoneResponse;
import com.zennetix.model.response.ChangePasswordResponse;
import com.zennetix.model.response.FegetCheckCodeResponse;
import com.zennetix.model.response.FindPasswordResponse;
import com.zennetix.model.response.LoginResponse;
import com.zennetix.model.response.RegisterResponse;
import com.zennetix.model.response.SetUserPhotoResponse;
import com.zennetix.model.response.UpdateUserInfoResponse;
import com.zennetix.model.response.UserInfoResponse;
import com.zennetix.utils.SecurityUtils;
import com.zennetix.utils.UIUtils;
import com.sina.weibo.sdk.utils.LogUtil;

import java.io.File;
import java.util.LinkedList;

/**
 * 管理当前用户. 包括登录,注册,自动登录等
 */
public class AccountController {
	
	/**
	 * Values for loginFrom. The three platform codes are also sent as the "platform" parameter of
	 * socialPlatformLogin and become loginFrom when that login succeeds.
	 */
	public static final String FROM_OFFICIAL = "0";
	public static final String SOCIAL_PLATFORM_QQ = "1";
	public static final String SOCIAL_PLATFORM_WEIXIN = "2";
	public static final String SOCIAL_PLATFORM_SINA = "3";
	/**
	 * Preference key for the persisted login flag. loginSuccess writes true, logout writes false,
	 * and initialize reads it once.
	 */
	private static final String KEY_HAS_LOGIN = "hasLogin";
	private static volatile AccountController instance;
	/**
	 * Static copy of the login state, so hasLogin() can be read without getInstance. It is set by
	 * initialize, loginSuccess and logout, so it stays false until one of them runs.
	 */
	private static boolean _hasLogin = false;
	/**当前已登录用户.当用户没有登录时为null*/
	private User loginUser;
	private HttpClient httpClient;
	private LinkedList<AuthStatusChangedListener> authStatusChangedListeners;
	/**
	 * Makes initialize restore the session only once per instance, even if it is called again.
	 */
	private boolean hasInitialize = false;
	/**本次登录的来源, 官网登录为FROM_OFFICIAL. 默认为""*/
	private String loginFrom = "";

	/**
	 * Name of the common HTTP parameter that carries the session token on every request after
	 * login.
	 */
	private static final String TOKEN_KEY_NAME = "atk";

	/**
	 * The device id is added as common parameter "did" once, when the instance is built, so every
	 * later HttpClient request carries it, logged in or not.
	 */
	private AccountController() {
		httpClient = HttpClient.getInstance();
		authStatusChangedListeners = new LinkedList<AuthStatusChangedListener>();

		httpClient.addCommonParameter("did", MainApplication.getDeviceId_2());
	}

	/**
	 * Double-checked locking: the volatile field lets the unsynchronized first check see a fully
	 * built instance, and the second check inside the lock stops two threads from each creating
	 * one.
	 */
	public static AccountController getInstance() {
		if (instance == null) {
			synchronized (AccountController.class) {
				if (instance == null) {
					instance = new AccountController();
				}
			}
		}
		return instance;
	}

	/**
	 * 初始化&&自动登录
	 */
	public synchronized void initialize() {
		if (!hasInitialize) {
			_hasLogin = Config.getSharedPreferences().getBoolean(KEY_HAS_LOGIN,
					false);
			// The saved User is read only when the flag is true, so a User record left behind
			// after logout is ignored.
			if (_hasLogin) {
				loginUser = User.readUser();
			}
			// If the flag is true but no User can be read back, the session is treated as logged
			// out and assay sheets fall back to guest mode.
			if (loginUser == null) {
				_hasLogin = false;
				AssaySheetController.getInstance().switchToGuestUser();
			} else {
				_hasLogin = true;
				httpClient
						.addCommonParameter(TOKEN_KEY_NAME, loginUser.token);
				// Replays the normal login steps with the stored values, so listeners, preferences
				// and a profile refresh behave as they do after a fresh login. Because loginUser
				// already holds the same userid, loginSuccess keeps this User object instead of
				// building a new one.
				loginSuccess(loginUser.phone, loginUser.userPhotoUrl, loginUser.nick, loginUser.token, loginUser.userid);

			}
			hasInitialize = true;
		}
	}

	/**
	 * 当前是否为登录状态
	 */
	public static boolean hasLogin() {
		return _hasLogin;
	}

	/**
	 * 获取当前登录用户
	 * 
	 * @return 当前用户,如果为null,则没有登录
	 */
	public User getLoginUser() {
		return loginUser;
	}

	/**本次登录的来源, 官网登录为FROM_OFFICIAL. 默认为""*/
	public String getLoginFrom() {
		return loginFrom;
	}

	/**
	 * Null and duplicate listeners are ignored, so each listener is notified at most once per
	 * event.
	 */
	public void addAuthStatusChangedListener(AuthStatusChangedListener listener) {
		if (listener != null && !authStatusChangedListeners.contains(listener)) {
			authStatusChangedListeners.add(listener);
		}
	}
	
	public void removeAuthStatusChangedListener(AuthStatusChangedListener listener) {
		if (listener != null) {
			authStatusChangedListeners.remove(listener);
		}
	}

	/**
	 * 登录
	 */
	public void login(final String username, String password,
			final Task<User> taskListener) {
		RequestParams params = new RequestParams();
		params.add("phone", username);
		// The password is passed through SecurityUtils.md5 twice before it is sent as "ptxt". The
		// same double hashing is used by register, forgetPassword, modifyPassword and bindPhone,
		// so all of them must match what the server stores.
		params.add("ptxt",
				SecurityUtils.md5(SecurityUtils.md5(password)));
		httpClient.asyncPost(API.login(), params, new HttpRequestListener() {

			@Override
			public void onStart() {
				if (taskListener != null) {
					taskListener.onTaskStart();
				}
			}

			@Override
			public void onSuccess(String data) {
				LoginResponse response = new LoginResponse(data);
				LogPrinter.debug("登录的结果:"+response.getResponseCode());
				// Only response code 1 counts as success. On failure the listener gets -1 instead
				// of the server's code, unlike socialPlatformLogin, which forwards the server
				// code.
				if (response.getResponseCode() == 1) {
					loginFrom = FROM_OFFICIAL;
					// No icon or nick is passed, so a new User gets only its phone here, and the
					// profile is filled later by refreshUserInfo.
					loginSuccess(username, null, null, response.getToken(), response.getUserid());
					if (taskListener != null){
						taskListener.onTaskSuccess(loginUser);
					}
				} else if (taskListener != null) {
					taskListener.onTaskFaild(-1, response.getResponseMessage());
				}
			}

			@Override
			public void onFaild(int errorCode) {
				if (taskListener != null) {
					taskListener.onTaskFaild(errorCode, "网络错误!");
				}
			}

			@Override
			public void onFinish() {
				if (taskListener != null) {
					taskListener.onTaskFinish();
				}
			}
		});
	}

	/**
	 * 第三方平台登录
	 * @param platform 1(qq),2(wechat),3(微博)
	 * @param uid 第三方id
	 * @param iconUrl 第三方头像url地址
	 * @param nick 用户名
	 */
	void socialPlatformLogin(final String platform, String uid, final String iconUrl, final String nick, final Task<User> taskListener) {
		RequestParams params = new RequestParams();
		params.add("platform", platform);
		params.add("iconurl", iconUrl);
		params.add("usid", uid);
		params.add("username", nick);
		httpClient.asyncPost(API.socialLogin(), params,
				new HttpRequestListener() {
			
			// Left empty, so social login never calls onTaskStart on the listener. It still gets
			// onTaskFinish.
			@Override
			public void onStart() {
				
			}
			
			@Override
			public void onSuccess(String data) {
				LoginResponse response = new LoginResponse(data);
				if (response.getResponseCode() == 1) {
					loginFrom = platform;
					// The nick is passed as both the username, which ends up in User.phone, and
					// the nick, because no phone number is known at this point.
					loginSuccess(nick, iconUrl, nick, response.getToken(), response.getUserid());
					if (taskListener != null) {
						taskListener.onTaskSuccess(loginUser);
					}
				} else if (taskListener != null) {
					taskListener.onTaskFaild(response.getResponseCode(), response.getResponseMessage());
				}
			}
			
			@Override
			public void onFinish() {
				if (taskListener != null) {
					taskListener.onTaskFinish();
				}
			}
			
			@Override
			public void onFaild(int errorCode) {
				if (taskListener != null) {
					taskListener.onTaskFaild(errorCode, "网络错误!");
				}
			}
		});
	}

	/**
	 * 获取验证码
	 * 
	 * @param phone
	 * @param type
	 * @param taskListener
	 */
	public void getCaptcha(String phone, CaptchaType type,
			final Task<String> taskListener) {
		RequestParams params = new RequestParams();
		params.add("phone", phone);
		params.add("tms", "1");
		// reqmode is the CaptchaType's integer, for example Bind sends "3". "tms" is always "1".
		params.add("reqmode", String.valueOf(type.getTypeValue()));
		httpClient.asyncPost(API.verification(), params,
				new HttpRequestListener() {

					@Override
					public void onStart() {
						if (taskListener != null) {
							taskListener.onTaskStart();
						}
					}

					@Override
					public void onSuccess(String data) {
						if (taskListener != null) {
							AuthCodeResponse response = new AuthCodeResponse(
									data);
							if (response.getResponseCode() == 1) {
								// On success the listener gets the server's message text, not a
								// captcha value.
								taskListener.onTaskSuccess(response
										.getResponseMessage());
							} else {
								taskListener.onTaskFaild(
										response.getResponseCode(),
										response.getResponseMessage());
							}
						}
					}

					@Override
					public void onFaild(int errorCode) {
						if (taskListener != null) {
							taskListener.onTaskFaild(errorCode, "网络错误!");
						}
					}

					@Override
					public void onFinish() {
						if (taskListener != null) {
							taskListener.onTaskFinish();
						}
					}
				});
	}

	/**
	 * 判断验证码是否正确(POST方式)
	 * @param phone 手机号
	 * @param type 验证码类型 CaptchaType
	 * @param code 验证码
	 * @param taskListener
	 */
	public void verifyCaptcha(String phone, CaptchaType type, String code, final Task<String> taskListener){
		RequestParams params = new RequestParams();
		params.add("phone", phone);
		params.add("code", code);
		params.add("reqmode", String.valueOf(type.getTypeValue()));
		httpClient.asyncPost(API.checkVerification(), params,
				new HttpRequestListener() {

					@Override
					public void onStart() {
						if (taskListener != null) {
							taskListener.onTaskStart();
						}
					}

					@Override
					public void onSuccess(String data) {
						FegetCheckCodeResponse response = new FegetCheckCodeResponse(
								data);
						// When the code is wrong, the server message is shown as a toast and the
						// listener's onTaskFaild is not called. onFinish still calls onTaskFinish.
						if (response.getResponseCode() == 1) {
							taskListener.onTaskSuccess(response.getResponseMessage());
						} else {
							UIUtils.toast(response.getResponseMessage());
						}
					}

					@Override
					public void onFaild(int errorCode) {
						if (taskListener != null) {
							taskListener.onTaskFaild(errorCode, "网络错误!");
						}
					}

					@Override
					public void onFinish() {
						if (taskListener != null) {
							taskListener.onTaskFinish();
						}
					}
				});
	}
	
	/**
	 * 重设密码
	 * @param phone 要重设密码的号码
	 * @param newPassword 新密码
	 * @param code 服务器返回的验证码
	 * @param taskListener
	 */
	public void forgetPassword(String phone, String newPassword, String code, final Task<String> taskListener){
		RequestParams params = new RequestParams();
		// The new password is hashed twice like "ptxt", so a later login with the same plain text
		// produces the same value.
		params.add("newptxt", SecurityUtils.md5(SecurityUtils.md5(newPassword)));
		params.add("code", code);
		params.add("phone", phone);
		httpClient.asyncPost(API.forgetPassword(), params, new HttpRequestListener() {
			
			@Override
			public void onStart() {
				if (taskListener != null) {
					taskListener.onTaskStart();
				}
			}
			
			@Override
			public void onSuccess(String data) {
				if (taskListener != null){
					FindPasswordResponse response = new FindPasswordResponse(data);
					if (response.getResponseCode() == 1){
						taskListener.onTaskSuccess(response.getResponseMessage());
					} else {
						taskListener.onTaskFaild(response.getResponseCode(), response.getResponseMessage());
					}
				}
			}
			
			@Override
			public void onFaild(int errorCode) {
				if (taskListener != null) {
					taskListener.onTaskFaild(errorCode, "网络错误!");
				}
			}
			
			@Override
			public void onFinish() {
				if (taskListener != null) {
					taskListener.onTaskFinish();
				}
			}
		});
	}

	/**
	 * 提交注册请求(POST)
	 * @param username 注册用的手机号
	 * @param password 注册密码
	 * @param captcha 验证码
	 * @param taskListener
	 */
	public void register(final String username, String password, String captcha,
			final Task<User> taskListener) {
		RequestParams params = new RequestParams();
		params.add("ptxt",
				SecurityUtils.md5(SecurityUtils.md5(password)));
		params.add("code", captcha);
		params.add("phone", username);
		httpClient.asyncPost(API.register(), params, new HttpRequestListener() {

			@Override
			public void onStart() {
				if (taskListener != null) {
					taskListener.onTaskStart();
				}
			}

			@Override
			public void onSuccess(String data) {
				RegisterResponse response = new RegisterResponse(data);
				// A successful registration logs the user in right away, through the same
				// loginSuccess path as a password login.
				if (response.getResponseCode() == 1) {
					loginFrom = FROM_OFFICIAL;
					String newToken = response.getToken();
					final String newUserid = response.getUserid();
					loginSuccess(username, null, null, newToken, newUserid);
					if (taskListener != null){
						taskListener.onTaskSuccess(loginUser);
					}
				} else if (taskListener != null) {
					taskListener.onTaskFaild(-1, response.getResponseMessage());
				}
			}

			@Override
			public void onFaild(int errorCode) {
				if (taskListener != null) {
					taskListener.onTaskFaild(errorCode, "网络错误!");
				}
			}

			@Override
			public void onFinish() {
				if (taskListener != null) {
					taskListener.onTaskFinish();
				}
			}
		});
	}

	/** 注销 */
	public void logout() {
		// Logout is local only: no request is sent. It clears the in-memory state, persists the
		// false flag and removes the token parameter, then notifies listeners and switches to
		// guest mode.
		_hasLogin = false;
		loginUser = null;
		loginFrom = "";
		Config.getSharedPreferences().edit()
				.putBoolean(KEY_HAS_LOGIN, false).commit();
		httpClient.removeCommonParameter(TOKEN_KEY_NAME);
		for (AuthStatusChangedListener authStatusChangedListener : authStatusChangedListeners) {
			authStatusChangedListener.onLogout();
		}
		AssaySheetController.getInstance().switchToGuestUser();
	}

	/**
	 * 修改用户昵称
	 * @param newNick 新昵称
	 * @param taskListener
	 */
	public void modifyNick(final String newNick, final Task<String> taskListener) {
		RequestParams params = new RequestParams();
		params.add("username", newNick);
		httpClient.asyncPost(API.editUserInfo(), params,
				new HttpRequestListener() {

					@Override
					public void onStart() {
						if (taskListener != null) {
							taskListener.onTaskStart();
						}
					}

					@Override
					public void onSuccess(String data) {
						UpdateUserInfoResponse response = new UpdateUserInfoResponse(
								data);
						if (response.getResponseCode() == 1) {
							// loginUser changes only after the server confirms. This needs a
							// logged-in user, because loginUser is written without a null check.
							loginUser.nick = newNick;
							User.saveUser(loginUser);
							for (AuthStatusChangedListener authStatusChangedListener : authStatusChangedListeners) {
								authStatusChangedListener.onRefreshUserData(loginUser);
							}
							if (taskListener != null) {
								taskListener.onTaskSuccess(newNick);
							}
						} else if (response.getResponseCode() == -1) {
							if (taskListener != null) {
								taskListener.onTaskFaild(2, "Token过期!");
							}
						} else {
							if (taskListener != null) {
								taskListener.onTaskFaild(2,
										response.getResponseMessage());
							}
						}
					}

					@Override
					public void onFaild(int errorCode) {
						// Network failures here come with an empty message, unlike the login
						// methods.
						if (taskListener != null) {
							taskListener.onTaskFaild(errorCode, "");
						}
					}

					@Override
					public void onFinish() {
						if (taskListener != null) {
							taskListener.onTaskFinish();
						}
					}
				});
	}

	/**
	 * 修改用户签名
	 * @param signature 用户个性签名
	 * @param taskListener
	 */
	public void modifySignature(final String signature,
			final Task<String> taskListener) {
		RequestParams params = new RequestParams();
		// The signature goes to the same edit endpoint as the nick, under the "explain" parameter.
		params.add("explain", signature);
		httpClient.asyncPost(API.editUserInfo(), params,
				new HttpRequestListener() {

					@Override
					public void onStart() {
						if (taskListener != null) {
							taskListener.onTaskStart();
						}
					}

					@Override
					public void onSuccess(String data) {
						UpdateUserInfoResponse response = new UpdateUserInfoResponse(
								data);
						if (response.getResponseCode() == 1) {
							loginUser.signature = signature;
							User.saveUser(loginUser);
							for (AuthStatusChangedListener authStatusChangedListener : authStatusChangedListeners) {
								authStatusChangedListener.onRefreshUserData(loginUser);
							}
							if (taskListener != null) {
								taskListener.onTaskSuccess(signature);
							}
						} else if (response.getResponseCode() == -1) {
							if (taskListener != null) {
								taskListener.onTaskFaild(2, "Token过期!");
							}
						} else {
							if (taskListener != null) {
								taskListener.onTaskFaild(2,
										response.getResponseMessage());
							}
						}
					}

					@Override
					public void onFaild(int errorCode) {
						if (taskListener != null) {
							taskListener.onTaskFaild(errorCode, "");
						}
					}

					@Override
					public void onFinish() {
						if (taskListener != null) {
							taskListener.onTaskFinish();
						}
					}
				});
	}

	/**
	 * 修改账号登录密码
	 * @param oldPassword
	 * @param newPassword
	 * @param taskListener
	 */
	public void modifyPassword(final String oldPassword,
			final String newPassword, final Task<String> taskListener) {
		// Both the old and the new password use the same double hashing as login, so the old value
		// can be compared with the stored one.
		String oldPwd = SecurityUtils.md5(SecurityUtils
				.md5(oldPassword));
		String newPwd = SecurityUtils.md5(SecurityUtils
				.md5(newPassword));
		RequestParams params = new RequestParams();
		params.add("oldptxt", oldPwd);
		params.add("newptxt", newPwd);
		httpClient.asyncPost(API.modifyPassword(), params,
				new HttpRequestListener() {
					@Override
					public void onStart() {
						if (taskListener != null) {
							taskListener.onTaskStart();
						}
					}

					@Override
					public void onSuccess(String data) {
						LogUtil.d("api", data);
						ChangePasswordResponse response = new ChangePasswordResponse(
								data);
						if (response.getResponseCode() == 1) {
							if (taskListener != null) {
								taskListener.onTaskSuccess("修改成功!");
							}
						} else {
							if (taskListener != null) {
								// -1 becomes error code 2 with a token-expired message. Any other
								// failure becomes -1 with the server's message.
								if (-1 == response.getResponseCode()) {
									taskListener.onTaskFaild(2, "token过期!");
								} else {
									taskListener.onTaskFaild(-1,
											response.getResponseMessage());
								}
							}
						}
					}

					@Override
					public void onFaild(int errorCode) {
						if (taskListener != null) {
							taskListener.onTaskFaild(errorCode, "");
						}
					}

					@Override
					public void onFinish() {
						if (taskListener != null) {
							taskListener.onTaskFinish();
						}
					}
				});
	}

	/**
	 * 上传用户头像
	 * 
	 * @param file
	 * @param taskListener
	 */
	public void uploadUserPhoto(File file, final Task<String> taskListener) {
		RequestParams params = new RequestParams();
		// The image is sent as multipart part "img" with type image/jpeg. No size or existence
		// check is made here.
		FileInfo info = new FileInfo();
		info.setFile(file);
		info.setFileType("image/jpeg;");
		params.setFileInfo("img", info);

		// Uses uploadFile with a FileTransportListener instead of asyncPost. Progress updates are
		// received but ignored.
		HttpClient.getInstance().uploadFile(API.setUserPhoto(), params,
				new FileTransportListener() {

					@Override
					public void onTransportStart() {
						if (taskListener != null) {
							taskListener.onTaskStart();
						}
					}

					@Override
					public void onProgressUpdate(long totalSize,
							long currentSize) {
					}

					@Override
					public void onTransportSuccess(String responseData) {
						SetUserPhotoResponse response = new SetUserPhotoResponse(
								responseData);
						if (taskListener != null) {
							if (response.getResponseCode() == 1) {
								// Everything in this branch sits inside the null check on
								// taskListener. Without a listener, the new photo URL is neither
								// stored nor announced. With one, success is reported before
								// loginUser and the other listeners are updated.
								taskListener.onTaskSuccess("上传头像成功!");
								loginUser.userPhotoUrl = response
										.getNewPhotoUrl();

								User.saveUser(loginUser);
								for (AuthStatusChangedListener authStatusChangedListener : authStatusChangedListeners) {
									authStatusChangedListener
											.onRefreshUserData(loginUser);
								}
							} else if (response.getResponseCode() == -1) {
								taskListener.onTaskFaild(2, "Token过期!");
							} else {
								taskListener.onTaskFaild(-1,
										response.getResponseMessage());
							}
						}
					}

					@Override
					public void onTransportCancel() {
						// A cancelled upload is reported as a failure with code -1.
						if (taskListener != null) {
							taskListener.onTaskFaild(-1, "取消上传!");
						}
					}

					@Override
					public void onTransportFaild(int erorrCode,
							String errorMessage) {
						if (taskListener != null) {
							taskListener.onTaskFaild(erorrCode, errorMessage);
						}
					}

					@Override
					public void onTransportEnd() {
						if (taskListener != null) {
							taskListener.onTaskFinish();
						}
					}
				});
	}

	/**
	 * 处理登录成功后之后的逻辑
	 * @param username
	 * @param iconUrl
	 * @param nick
	 * @param newToken
	 * @param newUserid
	 */
	private void loginSuccess(String username, final String iconUrl, String nick, String newToken,
			final String newUserid) {
		// Shared end step of every login path, including the restore in initialize.
		_hasLogin = true;
		// The existing User object is kept when the userid matches, which preserves nick,
		// signature and photo. For example, logging in again as userid "7" while "7" is loaded
		// only replaces the token. A different or absent user gets a fresh User whose icon and
		// nick are set only when non-empty.
		if (loginUser == null || !TextUtils.equals(loginUser.userid, newUserid)) {
			loginUser = new User();
			loginUser.phone = username;
			if (!TextUtils.isEmpty(iconUrl)) {
				loginUser.userPhotoUrl = iconUrl;
			}
			if (!TextUtils.isEmpty(nick)) {
				loginUser.nick = nick;
			}
		}
		// also a new login after a time-out: the new token is kept for the next start
		loginUser.token = newToken;
		// The token and userid are always overwritten and saved, so a re-login replaces an old
		// token.
		loginUser.userid = newUserid;
		User.saveUser(loginUser);
		// Listeners run before the token parameter is added and before the flag is persisted.
		for (AuthStatusChangedListener authStatusChangedListener : authStatusChangedListeners) {
			authStatusChangedListener.onLogin(loginUser);
		}
		httpClient.addCommonParameter(TOKEN_KEY_NAME, newToken);
		SharedPreferences.Editor editor = Config.getSharedPreferences().edit();
		editor.putBoolean(KEY_HAS_LOGIN, true);
		editor.commit();
		//refresh user data
		refreshUserInfo();
		AssaySheetController.getInstance().switchToAdminUser();
	}

	private void refreshUserInfo() {
		// A GET that relies on the "atk" common parameter for authentication. It has no task
		// listener, so callers see its result only through AuthStatusChangedListeners.
		httpClient.asyncGet(API.accountInfo(), new HttpRequestListener() {

			@Override
			public void onStart() {
			}

			@Override
			public void onSuccess(String data) {
				UserInfoResponse response = new UserInfoResponse(data);
				if (response.getResponseCode() == 1) {
					// The response is merged into the current loginUser and saved. A failure is
					// only logged, and the cached data stays as it was.
					loginUser.setUserInfo(response);
					User.saveUser(loginUser);
					for (AuthStatusChangedListener authStatusChangedListener : authStatusChangedListeners) {
						authStatusChangedListener.onRefreshUserData(loginUser);
					}
				}
			}

			@Override
			public void onFaild(int errorCode) {
				LogPrinter.debug("获取用户资料失败,错误代码:" + errorCode);
			}

			@Override
			public void onFinish() {

			}
		});
	}

	public void bindPhone(String phone, String code, String password,
			final Task<String> taskListener) {
			// An empty phone or code is rejected locally with -1 before any request is sent. The
			// password is not checked here.
			if (TextUtils.isEmpty(phone)) {
				if (taskListener != null) {
					taskListener.onTaskFaild(-1, "手机号为空");
				}
				return;
			}
			if (TextUtils.isEmpty(code)) {
				if (taskListener != null) {
					taskListener.onTaskFaild(-1, "手机号为空");
				}
				return;
			}
			RequestParams params = new RequestParams();
			params.add("phone", phone);
			params.add("ptxt", SecurityUtils.md5(SecurityUtils.md5(password)));
			params.add("code", code);

			httpClient.asyncPost(API.bindPhone(), params,
					new HttpRequestListener() {
						@Override
						public void onStart() {
							if (taskListener != null) {
								taskListener.onTaskStart();
							}
						}

						@Override
						public void onSuccess(String data) {
							LogUtil.d("api", data);
							BindPhoneResponse response = new BindPhoneResponse(data);
							if (response.getResponseCode() == 1) {
								if (taskListener != null) {
									// The profile refresh after binding runs only when a
									// taskListener was given, because it sits inside that null
									// check.
									taskListener.onTaskSuccess("绑定成功!");
									refreshUserInfo();
								}
							} else {
								if (taskListener != null) {
									if (-1 == response.getResponseCode()) {
										taskListener.onTaskFaild(2, "token过期!");
									} else {
										taskListener.onTaskFaild(-1,
												response.getResponseMessage());
									}
								}
							}
						}

						@Override
						public void onFaild(int errorCode) {
							if (taskListener != null) {
								taskListener.onTaskFaild(errorCode, "");
							}
						}

						@Override
						public void onFinish() {
							if (taskListener != null) {
								taskListener.onTaskFinish();
							}
						}
					});
	}
}
