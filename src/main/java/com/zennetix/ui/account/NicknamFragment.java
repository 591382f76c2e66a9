/*
 * Edits the logged-in user's nickname. The field is prefilled from AccountController's current
 * user, and the title-bar right button saves a non-empty value through modifyNick. A failure code
 * of -1 opens a TokenTimeOutDialog whose confirm button pushes LoginFragment; any other failure
 * toasts its message. The fragment is an AuthStatusChangedListener while its view exists: it is
 * added in onCreateView and removed in onDestroyView.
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
import com.zennetix.controller.AuthStatusChangedListener;
import com.zennetix.controller.Task;
import com.zennetix.model.User;
import com.zennetix.ui.BaseFragment;
import com.zennetix.ui.view.TokenTimeOutDialog;
import com.zennetix.utils.UIUtils;
import com.umeng.analytics.MobclickAgent;

public class NicknamFragment extends BaseFragment implements AuthStatusChangedListener{
	
	private EditText ed_nickname;
	
	private AccountController accountController;
	
	public NicknamFragment(){
		accountController = AccountController.getInstance();
	}
	
	@Override
	public View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
		View view = createContentView(R.layout.fragment_nickname);
		
		ed_nickname = (EditText) view.findViewById(R.id.ed_nickname);
		
		// It is registered on each view creation and unregistered in onDestroyView, so callbacks
		// are only delivered while the views exist.
		accountController.addAuthStatusChangedListener(this);
		
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		setTitle(R.string.nickname);
		rightButton.setVisibility(View.VISIBLE);
		rightButton.setText(R.string.btn_save);
		rightButton.setBackgroundDrawable(new BitmapDrawable());
		
		// This assumes a logged-in user; only a non-empty nick replaces the field's content.
		User user = accountController.getLoginUser();
		if(!TextUtils.isEmpty(user.nick)){
			ed_nickname.setText(user.nick);
		}
		
		rightButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				hideSoftKeyBoard(getAttachActivity());//隐藏键盘
				String nick = ed_nickname.getText().toString();//昵称
				MobclickAgent.onEvent(getAttachActivity(), "nickname_hold");
				// Only emptiness is rejected; TextUtils.isEmpty treats a whitespace-only string
				// such as "  " as non-empty, so it is sent as is.
				if(TextUtils.isEmpty(nick)){
					UIUtils.toast("昵称不能为空!");
				}else{
					accountController.modifyNick(nick, new Task<String>() {
						@Override
						public void onTaskSuccess(String t) {
							UIUtils.toast("修改成功!");
							finish();
						}
						
						@Override
						public void onTaskFaild(int code, String msg) {
							if(code==-1){
								// Code -1 is treated as an expired login: confirming closes the
								// dialog and pushes a new LoginFragment onto this controller's
								// stack.
								final TokenTimeOutDialog dl=new TokenTimeOutDialog(getAttachActivity(), true, false) ;
								dl.setPositiveListener(new TokenTimeOutDialog.DialogPositiveListener(){
									@Override
									public void onClick() {
										dl.disMissDialog();
										controller.pushFragment(new LoginFragment());
									}
									
								});
								dl.initDialog("登录过期，请重新登录").show();
							}else{
								UIUtils.toast(msg);
							}
						}
					});
				}
			}
		});
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		accountController.removeAuthStatusChangedListener(this);
	}
	
	
	@Override
	public void onLogin(User user) {
	}

	@Override
	public void onLogout() {
	}

	/**
	 * Any user-data refresh received while registered records the save-success event and closes
	 * the screen; login and logout callbacks do nothing.
	 */
	@Override
	public void onRefreshUserData(User user) {
		MobclickAgent.onEvent(getAttachActivity(), "nickname_holdsuccess");
		hideSoftKeyBoard(getAttachActivity());//隐藏键盘
		getAttachActivity().onBackPressed();
	}
}
