/*
 * Collects an account and password for login, checks them locally and hands them to the shared
 * AccountController. It also offers third-party logins through UmengManager and links to
 * registration and password recovery. The password login task and socializeLoginListener finish
 * the same way: they report a "login" action with status 1, record an analytics event and leave
 * the screen through the activity's back handling. umengManager is created in onActivityCreated,
 * so the social-login clicks and onActivityResult need that to have run. As an ActionListener, the
 * fragment receives the register screen's result and closes itself when registration succeeds.
 */
package com.zennetix.ui.account;

import android.content.Intent;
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
import com.zennetix.controller.UmengManager;
import com.zennetix.model.User;
import com.zennetix.ui.ActionListener;
import com.zennetix.ui.BaseFragment;
import com.zennetix.utils.UIUtils;
import com.sina.weibo.sdk.utils.LogUtil;
import com.umeng.analytics.MobclickAgent;

public class LoginFragment extends BaseFragment implements OnClickListener, ActionListener{

	private EditText ed_phone, ed_password;
	
	private AccountController accountController;
	private UmengManager umengManager;

	public LoginFragment(){
		// The controller is fetched in the constructor, so it is ready before any view exists; the
		// fragment gets an app-wide instance and does not create its own.
		accountController = AccountController.getInstance();
	}
	
	@Override
	public View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle saveInstanceState){
		View view = createContentView(R.layout.fragment_login);
		
		ed_phone = (EditText) view.findViewById(R.id.ed_phone);
		ed_password = (EditText) view.findViewById(R.id.ed_password);
		
		view.findViewById(R.id.btn_login).setOnClickListener(this);
		
		view.findViewById(R.id.forget_password).setOnClickListener(this);
		view.findViewById(R.id.btn_weixin).setOnClickListener(this);
		view.findViewById(R.id.btn_weibo).setOnClickListener(this);
		view.findViewById(R.id.btn_qq).setOnClickListener(this);
		
		return view;
	}
	
	@Override
	public void onActivityCreated (Bundle savedInstanceState){
		super.onActivityCreated(savedInstanceState);
		
		setTitle(R.string.login);
		// rightButton comes from BaseFragment and becomes the register entry here; onClick
		// recognises it by reference, not by id.
		rightButton.setVisibility(View.VISIBLE);
		rightButton.setText(R.string.register);
		rightButton.setBackgroundDrawable(new BitmapDrawable());
		rightButton.setOnClickListener(this);
		
		umengManager = new UmengManager(getAttachActivity());
	}
	
	@Override
	public void onClick (View v){
		if (v.equals(rightButton)){
			RegisterFragment registerFragment = new RegisterFragment();
			MobclickAgent.onEvent(getAttachActivity(), "login_register");
			// Making this fragment the listener is what routes the registration result into
			// actionFinish.
			registerFragment.setActionListener(this);
			controller.pushFragment(registerFragment);
			
		} else if (v.getId() == R.id.btn_login){
			doLogin();
			hideSoftKeyBoard(getAttachActivity());
			MobclickAgent.onEvent(getAttachActivity(), "login_login");
			
		}else if(v.getId()==R.id.forget_password){
			controller.pushFragment(new ForgetpasswordFragment());
			MobclickAgent.onEvent(getAttachActivity(), "forget password");
		}else if(v.getId()==R.id.btn_weixin){
			umengManager.weixinLogin(socializeLoginListener);
		}else if(v.getId()==R.id.btn_weibo){
			umengManager.sinaLogin(socializeLoginListener);
		}else if(v.getId()==R.id.btn_qq){
			umengManager.qqLogin(socializeLoginListener);
		}
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// After the default back handling, the "login" action is reported with status 2 and empty
		// data, unlike the status 1 used on success.
		handleAction("login", 2, "");
	}
	
	private void doLogin() {
		String str_account=ed_phone.getText().toString();
		String str_pwd=ed_password.getText().toString();
		if(TextUtils.isEmpty(str_account)){
			UIUtils.toast("账号不能为空!");
		}else if(TextUtils.isEmpty(str_pwd)){
			UIUtils.toast("密码不能为空!");
		}else if(str_pwd.length()<6||str_pwd.length()>16){
			UIUtils.toast("密码长度在6~16位，请重新输入");
		}else{
			accountController.login(str_account, str_pwd, new Task<User>() {
				
				@Override
				public void onTaskStart() {
					showProgressDialog("提示", "正在登录...");
				}

				@Override
				public void onTaskSuccess(User t) {
					handleAction("login", 1, "");
					MobclickAgent.onEvent(getAttachActivity(), "login_phonesuccess");
					getAttachActivity().onBackPressed();
				}

				@Override
				public void onTaskFaild(int code, String msg) {
					UIUtils.toast(msg);
				}

				@Override
				public void onTaskFinish() {
					// Pairs with showProgressDialog in onTaskStart so the login dialog is always
					// dismissed.
					hideProgressDialog();
				}
			});
				}
			}
		
		/**三方登录回调**/
		private Task<User> socializeLoginListener = new Task<User>() {

			@Override
			public void onTaskStart() {
				
			}

			@Override
			public void onTaskFinish() {
				
			}

			// This completes the same way as the password login, so both paths leave the screen in
			// the same state; start and finish stay empty because third-party logins show no
			// progress dialog.
			@Override
			public void onTaskSuccess(User t) {
				handleAction("login", 1, "");
				MobclickAgent.onEvent(getAttachActivity(), "login_phonesuccess");
				getAttachActivity().onBackPressed();
			}

			@Override
			public void onTaskFaild(int code, String msg) {
				UIUtils.toast(msg);
			}
		};

		@Override
		public void onActivityResult(int requestCode, int resultCode, Intent data) {
			super.onActivityResult(requestCode, resultCode, data);
			umengManager.onActivityResult(requestCode, resultCode, data);
			LogUtil.d("Umeng", "activityResult");
		}
		
		@Override
		public void actionFinish(String actionTag, Object object) {
			// Only the "register" tag is handled, and the registration result object is passed on
			// unchanged as the login result before closing.
			if(actionTag.equals("register")){//注册成功
				handleAction("login", 1,object);
				getAttachActivity().onBackPressed();
			}
		}

		@Override
		public void actionCancel(String actionTag) {
		}
	}
