/*
 * Settings and help page with links to change-password and about pages, logout, and an app upgrade
 * check. The change-password and logout rows appear only while logged in, and this is decided once
 * when the activity is created. checkUpdate posts the version code, a client type and a device id.
 * The reply's uptype decides the outcome: 3 means no newer version; otherwise, unless
 * UpgradeService.isUpdate is already set, a dialog offers to start UpgradeService with the
 * download URL.
 */
package com.zennetix.ui.account;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;

import com.zennetix.MainApplication;
import com.zennetix.R;
import com.zennetix.controller.API;
import com.zennetix.controller.AccountController;
import com.zennetix.framework.net.HttpClient;
import com.zennetix.framework.net.HttpRequestListener;
import com.zennetix.framework.net.RequestParams;
import com.zennetix.model.response.CheckUpdateResponse;
import com.zennetix.service.UpgradeService;
import com.zennetix.ui.BaseFragment;
import com.zennetix.utils.UIUtils;
import com.umeng.analytics.MobclickAgent;

/**
 * 设置和帮助页面
 * 
 */
public class SetandhelpFragment extends BaseFragment implements OnClickListener {

	private View btn_exit, btn_change_password;
	private View btn_appUpgrade;
	private AccountController accountController = AccountController.getInstance(); 

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View contentView = createContentView(R.layout.fragment_setandhelp);
		btn_change_password = contentView.findViewById(R.id.btn_change_password);
		btn_exit = contentView.findViewById(R.id.btn_exit);
		contentView.findViewById(R.id.btn_about).setOnClickListener(this);
		btn_appUpgrade = contentView.findViewById(R.id.btn_appUpgrade);

		btn_change_password.setOnClickListener(this);
		btn_exit.setOnClickListener(this);
		btn_appUpgrade.setOnClickListener(this);
		return contentView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setTitle(R.string.setback);
		boolean hasLogin = AccountController.hasLogin();
		if(hasLogin){
			
		}
		// Visibility is computed only here; the page does not listen for later login changes.
		setShowStatus();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_change_password: // 修改密码
			controller.pushFragment(new ChangePasswordFragment());
			MobclickAgent.onEvent(getAttachActivity(), "help_change password");
			break;
		case R.id.btn_about: // 关于我们
			controller.pushFragment(new AboutFragment());
			MobclickAgent.onEvent(getAttachActivity(), "help_aboutus");
			break;
		case R.id.btn_appUpgrade: // APP升级
			checkUpdate();
			break;
		case R.id.btn_exit: // 退出登录
			// Logs out through the shared controller and then leaves this page.
			accountController.logout();
			MobclickAgent.onEvent(getAttachActivity(), "help_logout");
			getAttachActivity().onBackPressed();
			break;
		}
	}

	private void setShowStatus() {
		boolean hasLogin = AccountController.hasLogin();
		if (hasLogin) { // 已登录
			btn_change_password.setVisibility(View.VISIBLE);
			btn_exit.setVisibility(View.VISIBLE);
		} else {
			btn_change_password.setVisibility(View.GONE);
			btn_exit.setVisibility(View.GONE);
		}
	}

	public void checkUpdate() {
		RequestParams param = new RequestParams();
		// The version code is sent as a decimal string.
		param.add("version", MainApplication.getVersionCode() + "");
		param.add("ctype", "2");
		param.add("did", MainApplication.getDeviceId_2());

		HttpClient.getInstance().asyncPost(API.checkConifg(), param, new HttpRequestListener() {

			@Override
			public void onSuccess(String data) {
				final CheckUpdateResponse response = new CheckUpdateResponse(data);
				// Uptype 3 is the only reply that means the installed version is current.
				if (response.getUptype() == 3) {// 当前无新版本
					UIUtils.toast(R.string.hasIsNewestVer);
				} else {
					// A static flag on UpgradeService; while it is set, no second dialog or
					// download is offered.
					if (UpgradeService.isUpdate) {
						UIUtils.toast("已经开始下载！");
					} else { // 有新版本
						AlertDialog.Builder builder = new AlertDialog.Builder(getAttachActivity());
						builder.setTitle("温馨提示");
						builder.setMessage("有新版本发布，是否升级");
						builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								// Starts the download service with the URL from this same
								// response.
								Intent intent = new Intent(getAttachActivity(), UpgradeService.class);
								intent.putExtra("downloadUrl", response.getDownload());
								getAttachActivity().startService(intent);
							}
						});
						builder.setNeutralButton("取消", new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								// Declining when the uptype is 2 ends the whole process, so the
								// app cannot keep running without the upgrade; other uptypes only
								// close the dialog.
								if (response.getUptype() == 2) { //需要升级
									System.exit(0);
								}
							}
						});
						builder.show();
					}
				}
			}

			@Override
			public void onStart() {
			}

			@Override
			public void onFinish() {

			}

			@Override
			public void onFaild(int statusCode) {
				// Shown for any failed status code; the page itself stays unchanged.
				UIUtils.toast("网络错误!");
			}
		});
	}
}
