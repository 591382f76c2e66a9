/*
 * Handles third-party login and sharing. The three login methods all funnel into socialLogin,
 * which signals onTaskStart and asks SignInService to authorize the platform. Once authorized, it
 * hands the platform user id, icon URL and nickname to AccountController, which logs in to the
 * server with the same task. Every share method builds a plain-text message and opens the system
 * chooser.
 */
package com.zennetix.controller;

import android.content.Context;
import android.content.Intent;

import com.zennetix.R;
import com.zennetix.model.User;

import standin.SignInService;

/**
 * 第三方登录与分享：登录先经第三方授权，再用授权的账号登录服务器；分享交给系统的分享界面
 */
public class UmengManager {

	private final Context context;

	public UmengManager(Context context) {
		this.context = context;
	}

	public void qqLogin(Task<User> task) {
		socialLogin(AccountController.SOCIAL_PLATFORM_QQ, task);
	}

	public void weixinLogin(Task<User> task) {
		socialLogin(AccountController.SOCIAL_PLATFORM_WEIXIN, task);
	}

	public void sinaLogin(Task<User> task) {
		socialLogin(AccountController.SOCIAL_PLATFORM_SINA, task);
	}

	private void socialLogin(final String platform, final Task<User> task) {
		// Only onTaskStart is sent here; success, failure and finish come from
		// socialPlatformLogin, so if authorization never calls back the task receives nothing
		// further.
		task.onTaskStart();
		SignInService.authorize(platform, new SignInService.Callback() {
			@Override
			public void onAuthorized(String uid, String nickname, String iconUrl) {
				AccountController.getInstance().socialPlatformLogin(platform, uid, iconUrl, nickname, task);
			}
		});
	}

	/**
	 * 授权界面的结果；授权已在authorize中完成，这里没有要处理的
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	public void shareToPlatform(String imageUrl, String title, String summary, String url, String whereFrom) {
		// imageUrl and whereFrom are not used; the text is the summary, a newline, then the link,
		// so summary "Result" and url "u" give "Result\nu".
		share(title, summary + "\n" + url);
	}

	public void shareToPlatform(String imageUrl, String title, String summary, String url) {
		shareToPlatform(imageUrl, title, summary, url, null);
	}

	public void sheetShareToPlatform(String title, String summary, String url) {
		share(title, summary + "\n" + url);
	}

	/**
	 * 分享应用
	 */
	public void oneKeyShare() {
		share(context.getString(R.string.app_name), context.getString(R.string.app_name) + "：" + API.DOMAIN);
	}

	private void share(String title, String text) {
		Intent send = new Intent(Intent.ACTION_SEND);
		send.setType("text/plain");
		send.putExtra(Intent.EXTRA_SUBJECT, title);
		send.putExtra(Intent.EXTRA_TEXT, text);
		Intent chooser = Intent.createChooser(send, title);
		// Needed because context may not be an Activity, and starting an activity from a
		// non-Activity context requires a new task.
		chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(chooser);
	}
}
