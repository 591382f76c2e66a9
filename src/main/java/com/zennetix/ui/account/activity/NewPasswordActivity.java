/*
 * Final step of password recovery. Reads the phone number and verified check code from the
 * launching Intent and validates the new password locally. It then sends all three to
 * AccountController.forgetPassword. On success it logs "fp_success" and finishes; on failure it
 * toasts the reason.
 */
package com.zennetix.ui.account.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.zennetix.R;
import com.zennetix.controller.AccountController;
import com.zennetix.controller.Task;
import com.zennetix.ui.BaseActivity;
import com.zennetix.utils.UIUtils;
import com.umeng.analytics.MobclickAgent;

/**
 * 设置新密码
 *
 */
public class NewPasswordActivity extends BaseActivity implements View.OnClickListener{
	public static final String KEY_PHONE = "phone";
	public static final String KEY_CHECK_CODE = "checkCode";
	private EditText ed_new_password;
	private String phone;
	private String code;
	
	private AccountController accountController = AccountController.getInstance();
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_new_password);
		setTitle(R.string.title_new_password);
		// Filled in by ForgetPasswordActivity under the same keys; without those extras both stay
		// null and are passed on as they are.
		phone = getIntent().getStringExtra(KEY_PHONE);
		code = getIntent().getStringExtra(KEY_CHECK_CODE);
		findViewById(R.id.btn_finish).setOnClickListener(this);
		ed_new_password = (EditText) findViewById(R.id.ed_new_password);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_finish:
			MobclickAgent.onEvent(NewPasswordActivity.this, "fp_complete");
			commit();
			break;
		
		default:
			break;
		}
	}
	private void commit(){
		String newPwd = ed_new_password.getText().toString();
		if(TextUtils.isEmpty(newPwd)){
			UIUtils.toast("\u65b0\u5bc6\u7801\u4e0d\u80fd\u4e3a\u7a7a\uff01");
		}else if(ed_new_password.length() < 6 || ed_new_password.length() > 16){
			Toast.makeText(this, "\u5bc6\u7801\u957f\u5ea6\u57286~16\u4f4d\uff0c\u8bf7\u91cd\u65b0\u8f93\u5165", Toast.LENGTH_LONG).show();
			return;
		} else{
			// forgetPassword takes its arguments in this order: phone, new password, then code.
			accountController.forgetPassword(phone, newPwd, code, new Task<String>() {

				@Override
				public void onTaskSuccess(String s) {
					MobclickAgent.onEvent(NewPasswordActivity.this, "fp_success");

					finish();
				}

				@Override
				public void onTaskFaild(int errorCode, String reason) {
					UIUtils.toast(reason);
				}
			});
		}}

}
