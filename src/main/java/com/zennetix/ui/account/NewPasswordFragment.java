/*
 * Final step of password recovery: it reads a new password, checks it locally and submits it to
 * AccountController.forgetPassword. The phone number and check code sent with it come from the
 * fragment arguments under KEY_PHONE and KEY_CHECK_CODE. On success it records an analytics event,
 * reports a "modifyPwd" action with status 1 and leaves the screen; on failure it toasts the
 * returned message.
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
import android.widget.Toast;

import com.zennetix.R;
import com.zennetix.controller.AccountController;
import com.zennetix.controller.Task;
import com.zennetix.ui.BaseFragment;
import com.zennetix.utils.UIUtils;
import com.umeng.analytics.MobclickAgent;

public class NewPasswordFragment extends BaseFragment implements OnClickListener{
	/**
	 * These are the argument keys the caller fills before showing this fragment; commit reads both
	 * from getArguments().
	 */
	public static final String KEY_PHONE="phone";
	public static final String KEY_CHECK_CODE="checkCode";
	
	
	private EditText  ed_new_password;
	private AccountController accountController;


	public NewPasswordFragment(){
		accountController = AccountController.getInstance();
	}
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = createContentView(R.layout.fragment_new_password);
		
		/**完成**/
		view.findViewById(R.id.btn_finish).setOnClickListener(this);
		ed_new_password = (EditText) view.findViewById(R.id.ed_new_password);
		return view;
	}
	@Override
	public void onActivityCreated (Bundle savedInstanceState){
		super.onActivityCreated(savedInstanceState);
		
		setTitle(R.string.title_new_password);
		rightButton.setVisibility(View.VISIBLE);
		// The right button is made visible with a blank background, but no text or click listener
		// is set on it.
		rightButton.setBackgroundDrawable(new BitmapDrawable());
		
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_finish://完成按钮
			MobclickAgent.onEvent(getAttachActivity(), "fp_complete");
			commit();
			// The keyboard is hidden after commit returns, whether or not validation passed.
			hideInput(v);
			break;
		}
	}
	
	private void commit() {
		String newPwd = ed_new_password.getText().toString();
		
		if (TextUtils.isEmpty(newPwd)) {
			UIUtils.toast("新密码不能为空！");
			return;
		}else if(ed_new_password.length() < 6 || ed_new_password.length() > 16){
			Toast.makeText(getAttachActivity(), "密码长度在6~16位，请重新输入", Toast.LENGTH_LONG).show();
			return;
		}
		
		// Arguments are read only after local validation passes, so invalid input never reaches
		// the request.
		Bundle bundle = getArguments();
		
		
		/**提交修改密码**/
		accountController.forgetPassword(bundle.getString(KEY_PHONE),
				newPwd, bundle.getString(KEY_CHECK_CODE), new Task<String>() {
					@Override
					public void onTaskSuccess(String t) {
						MobclickAgent.onEvent(getAttachActivity(), "fp_success");
						handleAction("modifyPwd", 1, "");
						getAttachActivity().onBackPressed();
					}
					
					@Override
					public void onTaskFaild(int code, String msg) {
						UIUtils.toast(msg);
					}
					
				});
	}

}
