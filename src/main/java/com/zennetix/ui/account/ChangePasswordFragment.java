/*
 * Changes the logged-in user's password. It checks the old, new and retyped fields in order, then
 * sends a modify request. On success it shows the result, logs an analytics event and goes back.
 * Error code 2 shows a login-expired dialog whose positive button opens LoginFragment, and any
 * other error is shown as a toast.
 */
package com.zennetix.ui.account;

import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.zennetix.R;
import com.zennetix.controller.AccountController;
import com.zennetix.controller.Task;
import com.zennetix.ui.BaseFragment;
import com.zennetix.ui.view.TokenTimeOutDialog;
import com.zennetix.utils.UIUtils;
import com.umeng.analytics.MobclickAgent;

/**
 * 修改密码
 *
 */
public class ChangePasswordFragment extends BaseFragment implements
		View.OnClickListener {

	private EditText ed_oldpassword, ed_newpassword, ed_retype;
	private AccountController accountController = AccountController
			.getInstance();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View contentView = createContentView(R.layout.fragment_change_password);
		ed_oldpassword = (EditText) contentView
				.findViewById(R.id.ed_old_password);
		ed_newpassword = (EditText) contentView
				.findViewById(R.id.ed_new_password);
		ed_retype = (EditText) contentView.findViewById(R.id.ed_retype);
		contentView.findViewById(R.id.btn_new_finish).setOnClickListener(this);

		return contentView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setTitle(R.string.revamp_password);
		// The right title button is shown but given an empty BitmapDrawable background, as on the
		// about screen.
		rightButton.setVisibility(View.VISIBLE);
		rightButton.setBackgroundDrawable(new BitmapDrawable());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_new_finish:// 6~16位才是正确的密码
			// 两次输入的新密码要一致，不然提示
			MobclickAgent.onEvent(getAttachActivity(), "cp_complete");
			changpassword();
			// The keyboard is hidden right after validation and dispatch, before the asynchronous
			// request returns.
			hideSoftKeyBoard(getAttachActivity());
			break;
		}
	}

	/*
	 * 修改密码
	 */
	private void changpassword() {
		// The checks stop at the first failure, so only one toast appears. For example, an old
		// password "abc" (3 characters) gives the length message, and the new password is never
		// checked. Valid lengths are 6 to 16 inclusive.
		String str_old_password = ed_oldpassword.getText().toString();
		String str_new_password = ed_newpassword.getText().toString();
		String str_retype = ed_retype.getText().toString();
		if (TextUtils.isEmpty(str_old_password)) {
			UIUtils.toast("请输入原密码");
		} else if (str_old_password.length() < 6
				|| str_old_password.length() > 16) {
			UIUtils.toast("密码长度在6~16位，请重新输入");
		} else if (TextUtils.isEmpty(str_new_password)) {
			UIUtils.toast("请输入新密码");
		} else if (str_new_password.length() < 6
				|| str_new_password.length() > 16) {
			UIUtils.toast("密码长度在6~16位，请重新输入");
		} else if (TextUtils.isEmpty(str_retype)) {
			UIUtils.toast("请再次输入");
		} else if (str_retype.length() < 6
				|| str_retype.length() > 16) {
			UIUtils.toast("密码长度在6~16位，请重新输入");
		} else if (!str_new_password.equals(str_retype)) {
			UIUtils.toast("新密码2次输入不一致");
		} else {
			accountController.modifyPassword(str_old_password,
					str_new_password, new Task<String>() {
						@Override
						public void onTaskSuccess(String result) {
							UIUtils.toast(result);
							MobclickAgent.onEvent(getAttachActivity(), "change_password");
							getAttachActivity().onBackPressed();
						}

						@Override
						public void onTaskFaild(int errorCode, String error) {
							// Here error code 2 is the case handled as an expired login.
							if (errorCode == 2) {
								TokenTimeOutDialog dialog = new TokenTimeOutDialog(
										getAttachActivity(), true, false);
								dialog.setPositiveListener(new TokenTimeOutDialog.DialogPositiveListener() {

											@Override
											public void onClick() { // 进入登录
												controller
														.pushFragment(new LoginFragment());
											}
										});
								dialog.initDialog("登录过期，请重新登录")
										.show();
							} else {
								UIUtils.toast(error);
							}
						}
					});
		}
	}
}
