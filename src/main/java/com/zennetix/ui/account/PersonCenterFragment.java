/*
 * Personal center screen: it shows either the logged-in user's avatar, nickname and signature or a
 * login button. Taps go to login, profile details, settings and help, feedback, sharing or
 * app-store rating. setUserInfoView rebuilds the view from AccountController on every onResume and
 * on login and logout callbacks, while onRefreshUserData fills the same views from the User it is
 * given. A red dot tracks unread feedback through MessageManager: it is shown for a positive count
 * and hidden by readFeedback. Both listeners are registered in onCreateView and removed in
 * onDestroyView, and avatars load through loadHead.
 */
package com.zennetix.ui.account;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.zennetix.MainApplication;
import com.zennetix.R;
import com.zennetix.controller.AccountController;
import com.zennetix.controller.AuthStatusChangedListener;
import com.zennetix.controller.MessageManager;
import com.zennetix.controller.MessageManager.FeedbackMessageChangedListener;
import com.zennetix.controller.UmengManager;
import com.zennetix.framework.widget.CircleImageView;
import com.zennetix.model.User;
import com.zennetix.ui.ActionListener;
import com.zennetix.ui.BaseFragment;
import com.zennetix.ui.account.activity.LoginActivity;
import com.zennetix.utils.UIUtils;
import com.umeng.analytics.MobclickAgent;

public class PersonCenterFragment extends BaseFragment implements OnClickListener,ActionListener
		,AuthStatusChangedListener,FeedbackMessageChangedListener {

	private TextView signature;
	private View btn_login, layout_hasLogin;
	private TextView set_nickname;
	/**
	 * Marks unread feedback; it is only ever shown for a positive count and hidden in
	 * readFeedback.
	 */
	private View view_feedbackRedCircle;
	private CircleImageView iv_userPhoto;
	
	private AccountController accountController;

	public PersonCenterFragment() {
		accountController = AccountController.getInstance();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = createContentView(R.layout.fragment_person_center);
		view_feedbackRedCircle = view.findViewById(R.id.view_feedbackRedCircle);
		btn_login = view.findViewById(R.id.btn_login);
		iv_userPhoto = (CircleImageView) view.findViewById(R.id.iv_userPhoto);
		layout_hasLogin =  view.findViewById(R.id.layout_hasLogin);
		
		set_nickname=(TextView)view.findViewById(R.id.set_nickname);
		signature = (TextView) view.findViewById(R.id.signature);

		btn_login.setOnClickListener(this);
		view.findViewById(R.id.btn_setback).setOnClickListener(this);
		view.findViewById(R.id.btn_suggestback).setOnClickListener(this);
		view.findViewById(R.id.btn_share).setOnClickListener(this);
		view.findViewById(R.id.btn_score).setOnClickListener(this);
		iv_userPhoto.setOnClickListener(this);
		// Paired with removeAuthStatusChangedListener in onDestroyView.
		accountController.addAuthStatusChangedListener(this);
		layout_hasLogin.setOnClickListener(this);
		
		// The analytics event fires each time the view is created, not each time the screen
		// resumes.
		MobclickAgent.onEvent(getAttachActivity(), "grzx");
		MessageManager.getMessageManager().addFeedbackMessageChangedListener(this);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setTitle(R.string.personCenter);
		hideTitleBackButton();
		
		if(AccountController.hasLogin()){
			User user = accountController.getLoginUser();
			if(user!=null && !TextUtils.isEmpty(user.userPhotoUrl)){
				loadHead(user.userPhotoUrl);
			}
		}
		
		// The dot's initial state comes from the current feedback count; this only shows it and
		// never hides it.
		if(MessageManager.getMessageManager().getFeedbackCount() > 0) {
			view_feedbackRedCircle.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		/**立即登录**/
			case R.id.btn_login:
				MobclickAgent.onEvent(getAttachActivity(), "grzx_login");
				// Login runs in a separate activity; when it returns, onResume redraws the user
				// info.
				Intent intent = new Intent(getActivity(), LoginActivity.class);
				startActivity(intent);
				
				break;
				
			case R.id.btn_setback://设置与帮助
				MobclickAgent.onEvent(getAttachActivity(), "grzx_help");
				SetandhelpFragment setandhelpFragment = new SetandhelpFragment();
				controller.pushFragment(setandhelpFragment);
				break;
				
			case R.id.btn_share://一键分享
				// A new UmengManager bound to the attached activity is created for each share tap.
				UmengManager umengManager=new UmengManager(getAttachActivity());
				umengManager.oneKeyShare();
				break;
				
			case R.id.iv_userPhoto://头像
				
				// The avatar and the logged-in block act the same way: profile details when logged
				// in, otherwise the login activity.
				if(AccountController.hasLogin()){
					PersonalDetailsFragment personalDetailsFragment = new PersonalDetailsFragment();
					controller.pushFragment(personalDetailsFragment);
				}else{
					Intent intent2 = new Intent(getActivity(), LoginActivity.class);
					startActivity(intent2);
				}
				
				break;
			case R.id.layout_hasLogin:
				if(AccountController.hasLogin()){
					PersonalDetailsFragment personalDetailsFragment = new PersonalDetailsFragment();
					controller.pushFragment(personalDetailsFragment);
				}else{
					Intent intent2 = new Intent(getActivity(), LoginActivity.class);
					startActivity(intent2);
				}
				break;
			case R.id.btn_suggestback:
				MobclickAgent.onEvent(getAttachActivity(), "grzx_feedback");
				startActivity(new Intent(getAttachActivity(), FeedbackActivity.class));
				// Feedback is marked read as soon as the feedback screen is launched.
				MessageManager.getMessageManager().readFeedback();
				break;
			case R.id.btn_score:
				// startActivity throws ActivityNotFoundException when no app handles the market:
				// URI, and the catch turns that into a toast.
				try{
					Uri uri = Uri.parse("market://details?id=com.zennetix");
					Intent it = new Intent(Intent.ACTION_VIEW, uri);
					it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivityForResult(it, 123);
				}catch (Exception e){
					UIUtils.toast("该手机未安装应用商店！");
				}
				break;
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		accountController.removeAuthStatusChangedListener(this);
		MessageManager.getMessageManager().removeFeedbackMessageChangedListener(this);
	}
	
	@Override
	public void actionFinish(String actionTag, Object object) {
		// Only the "login" tag produces a toast; other tags are ignored.
		if(actionTag.equals("login")){//登录
			UIUtils.toast("登录成功!");
		}
	}

	@Override
	public void actionCancel(String actionTag) {
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// The info is redrawn on every resume so changes made on other screens or activities, such
		// as login or profile edits, appear on return.
		setUserInfoView();
	}
	
	private void setUserInfoView() {
		if(AccountController.hasLogin()){
			layout_hasLogin.setVisibility(View.VISIBLE);
			btn_login.setVisibility(View.GONE);
			
			User user = accountController.getLoginUser();
			if(!TextUtils.isEmpty(user.userPhotoUrl)){
				loadHead(user.userPhotoUrl);
			}
			// An empty nick or signature shows placeholder text instead of keeping the previous
			// value.
			if(!TextUtils.isEmpty(user.nick)) {
				set_nickname.setText(user.nick);
			}else{
				set_nickname.setText("设置昵称");
			}
			
			if(!TextUtils.isEmpty(user.signature)) {
				signature.setText(user.signature);
			}else {
				signature.setText(getText(R.string.signature));
			}
		}else{
			layout_hasLogin.setVisibility(View.GONE);
			btn_login.setVisibility(View.VISIBLE);
			// When logged out, the avatar is reset to the default drawable so the previous user's
			// photo does not remain.
			iv_userPhoto.setImageResource(R.drawable.person_heard);
		}
	}
	
	private void loadHead(String url) {
		// Images are cached on disk only and stretched exactly to the circle view, with EXIF
		// orientation applied. RGB_565 uses 2 bytes per pixel against 4 for ARGB_8888, and each
		// load waits 100 ms and first resets the view.
		DisplayImageOptions desplayImageOptions = new DisplayImageOptions.Builder()
				.cacheInMemory(false)
				.cacheOnDisc(true)
				.considerExifParams(true)
				.imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.considerExifParams(true)
				.delayBeforeLoading(100)
				.resetViewBeforeLoading(true)
				.build();
		// The listener callbacks are all empty; the loader itself sets the bitmap on iv_userPhoto.
		MainApplication.getImageLoader().displayImage(url, iv_userPhoto, desplayImageOptions, new ImageLoadingListener() {
			
			@Override
			public void onLoadingStarted(String imageUri, View view) {
			}
			
			@Override
			public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
			}
			
			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			}
			
			@Override
			public void onLoadingCancelled(String imageUri, View view) {
				
			}
		});
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The toast appears only when both the request code and the result code equal 123, the
		// request code used for the market launch.
		if(requestCode==123&&resultCode==123){
			 UIUtils.toast(R.string.AppstoreNoExist);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	public void feedbackMessageCountChanged(int messageCount) {
		// A zero or negative count leaves the dot unchanged; only readFeedback hides it.
		if(messageCount > 0) {
			view_feedbackRedCircle.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void readFeedback() {
		view_feedbackRedCircle.setVisibility(View.GONE);
	}

	@Override
	public void onLogin(User user) {
		setUserInfoView();
	}

	@Override
	public void onLogout() {
		setUserInfoView();
	}

	@Override
	public void onRefreshUserData(User user) {
		// Unlike setUserInfoView, this does not check login state, and an empty photo URL resets
		// the avatar to the default drawable.
		if(TextUtils.isEmpty(user.nick)){
			set_nickname.setText("设置昵称");
		}else{
			set_nickname.setText(user.nick);
		}
		if(TextUtils.isEmpty(user.signature)){
			signature.setText(R.string.signature);
		}else{
			signature.setText(user.signature);
		}
		if(TextUtils.isEmpty(user.userPhotoUrl)){
			iv_userPhoto.setImageResource(R.drawable.person_heard);
		}else{
			loadHead(user.userPhotoUrl);
		}
	}
	

}
