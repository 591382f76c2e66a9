/*
 * Second registration step. It takes a password, checks its length, and calls
 * AccountController.register with the phone and code that RegisterFragment stored in this
 * fragment's arguments. On success it reports "register" through handleAction, which reaches
 * RegisterFragment's actionFinish, and then goes back.
 */
package com.zennetix.ui.account;

import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.EditText;

import com.zennetix.R;
import com.zennetix.controller.AccountController;
import com.zennetix.controller.Task;
import com.zennetix.model.User;
import com.zennetix.ui.BaseFragment;
import com.zennetix.utils.UIUtils;
import com.umeng.analytics.MobclickAgent;

/**
 * 注册页面2
 * 
 */
public class RigistertwoFragment extends BaseFragment implements OnClickListener {

	private EditText et_password;

	// 参数tag
	public static final String KEY_PHONE = "phone";
	/**
	 * RegisterFragment writes both keys before pushing this page, and submitRegister reads them
	 * back.
	 */
	public static final String KEY_CHECK_CODE = "checkCode";

	private AccountController accountController = AccountController.getInstance();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View contentView = createContentView(R.layout.fragment_rigistertwo);
		et_password = (EditText) contentView.findViewById(R.id.ed_register_password);
		contentView.findViewById(R.id.ed_item).setOnClickListener(this);
		contentView.findViewById(R.id.btn_register).setOnClickListener(this);
		return contentView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setTitle(R.string.register);

		// Shows the right button with an empty bitmap drawable as its background.
		rightButton.setVisibility(View.VISIBLE);
		rightButton.setBackgroundDrawable(new BitmapDrawable());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ed_item: // 用户协议
			UserArgeenmentFragment argeenmentFragment = new UserArgeenmentFragment();
			controller.pushFragment(argeenmentFragment);
			break;

		case R.id.btn_register: // 注册
			MobclickAgent.onEvent(getAttachActivity(), "register_complete");
			submitRegister();
			// Runs after submitRegister returns, so the keyboard is hidden even when validation
			// fails.
			hideSoftKeyBoard(getAttachActivity());
			break;
		}
	}

	private void submitRegister() {
		String str_password = et_password.getText().toString();
		if (TextUtils.isEmpty(str_password)) {
			UIUtils.toast("密码不能为空!");
			return;
		} else if (str_password.length() < 6 || str_password.length() > 16) {
			UIUtils.toast("密码长度在6~16位，请重新输入");
			return;
		}
		
		// Arguments come only from RegisterFragment's setArguments, so this page must be opened
		// from there.
		Bundle args = getArguments();
		accountController.register(args.getString(KEY_PHONE), str_password, args.getString(KEY_CHECK_CODE), new Task<User>() {

			@Override
			public void onTaskSuccess(User t) {
				UIUtils.toast("注册成功!");
				// Notifies RegisterFragment first, which pops itself in actionFinish, and then
				// onBackPressed pops this page.
				handleAction("register", 1, "");
				MobclickAgent.onEvent(getAttachActivity(), "register_success");
				getAttachActivity().onBackPressed();
			}

			@Override
			public void onTaskFaild(int errorCode, String reason) {
				UIUtils.toast(reason);
			}
		});
	}
}
