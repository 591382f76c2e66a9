/*
 * Second registration step. Takes the phone number and verified check code from the Intent and
 * checks the password locally. It then calls AccountController.register. On success it toasts a
 * message, logs "register_success", sets RESULT_OK and finishes. RegisterActivity relies on that
 * RESULT_OK to close the earlier steps.
 */
package com.zennetix.ui.account.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.zennetix.R;
import com.zennetix.controller.AccountController;
import com.zennetix.controller.Task;
import com.zennetix.model.User;
import com.zennetix.ui.BaseActivity;
import com.zennetix.utils.UIUtils;
import com.umeng.analytics.MobclickAgent;

/**
 *	输入密码
 *
 */
public class RegisterTwoActivity extends BaseActivity implements View.OnClickListener{
	public static final String KEY_PHONE = "phone";
	public static final String KEY_CHECK_CODE = "checkCode";
	private EditText et_password;
	private String phone;
	private String code;
	private AccountController accountController = AccountController.getInstance();
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register_two);
		setTitle("\u6ce8\u518c");
		// RegisterActivity supplies these under the keys "phone" and "checkCode".
		phone = getIntent().getStringExtra(KEY_PHONE);
		code = getIntent().getStringExtra(KEY_CHECK_CODE);

		et_password = (EditText) findViewById(R.id.ed_register_password);
		// The ed_item view opens UserArgeenmentActivity instead of taking input.
		findViewById(R.id.ed_item).setOnClickListener(RegisterTwoActivity.this);
		findViewById(R.id.btn_register).setOnClickListener(RegisterTwoActivity.this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_register:
			MobclickAgent.onEvent(RegisterTwoActivity.this,"register_complete");
			submitRegister();
			// The keyboard is hidden after submitRegister returns, whether validation stopped
			// early or the request was sent.
			hideSoftKeyBoard(this);
			break;
		case R.id.ed_item:
			startActivity(new Intent(RegisterTwoActivity.this, UserArgeenmentActivity.class));
			break;

		default:
			break;
		}
	}


	/**
	 * 提交注册
	 */
	private void submitRegister(){
		String str_password = et_password.getText().toString();
		if(TextUtils.isEmpty(str_password)){
			UIUtils.toast("\u5bc6\u7801\u4e0d\u80fd\u4e3a\u7a7a!");
			return;
		} else if(str_password.length() < 6 || str_password.length() > 16 ){
			UIUtils.toast("\u5bc6\u7801\u957f\u5ea6\u57286~16\u4f4d\uff0c\u8bf7\u91cd\u65b0\u8f93\u5165");
			return;
		}
		accountController.register(phone, str_password, 
				code, new Task<User>() {

			@Override
			public void onTaskSuccess(User user) {
				UIUtils.toast("\u6ce8\u518c\u6210\u529f!");
				MobclickAgent.onEvent(RegisterTwoActivity.this, "register_success");
				// This is the result RegisterActivity.onActivityResult checks for with request
				// code 110.
				setResult(RESULT_OK);
				finish();
			}

			@Override
			public void onTaskFaild(int errorCode, String reason) {
				UIUtils.toast(reason);
			}
		});
	}

}
