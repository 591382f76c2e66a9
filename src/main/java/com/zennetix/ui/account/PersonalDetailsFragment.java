/*
 * Shows the logged-in user's nickname, phone, signature and avatar, and lets the user edit each
 * one by pushing a sub-page or choosing a new avatar. The avatar flow runs from a popup to the
 * camera or gallery, then through onActivityResult into a system crop request, and back into
 * onActivityResult, which saves the cropped bitmap to the cache directory and uploads it. The
 * fragment registers with the shared AccountController in onCreateView and unregisters in
 * onDestroyView, so onRefreshUserData redraws the fields only while the views exist. bmp_head
 * holds the last image the loader delivered, so the next load can show it at once.
 */
package com.zennetix.ui.account;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.zennetix.Config;
import com.zennetix.MainApplication;
import com.zennetix.R;
import com.zennetix.controller.AccountController;
import com.zennetix.controller.AuthStatusChangedListener;
import com.zennetix.controller.Task;
import com.zennetix.framework.utils.BitmapUtils;
import com.zennetix.framework.widget.CircleImageView;
import com.zennetix.model.User;
import com.zennetix.ui.BaseFragment;
import com.zennetix.utils.UIUtils;
import com.umeng.analytics.MobclickAgent;

import java.io.File;

/**
 * 个人信息页面
 * 
 */
public class PersonalDetailsFragment extends BaseFragment implements OnClickListener, AuthStatusChangedListener {

	private ImageView iv_phone;
	private TextView tv_nick, tv_mobilePhone, tv_bindPhone, tv_signature;
	private CircleImageView iv_userPhoto;

	/**
	 * Last avatar bitmap the image loader delivered, or null before any load completes; loadHead
	 * puts it in the view before each new load starts.
	 */
	private Bitmap bmp_head;

	/**
	 * Request codes passed to startActivityForResult; onActivityResult tells the camera, gallery
	 * and crop replies apart only by these values, so they must stay distinct.
	 */
	private static final int REQ_CAMERA = 1; 
	private static final int REQ_SELECT_FROM_ALBUM = 2; 
	private static final int REQ_CLIP_PHOTO = 3;

	private AccountController accountController = AccountController.getInstance();
	/**
	 * Its measured height sizes the photo popup; getHeight returns 0 until the view has been laid
	 * out.
	 */
	private View layout_main;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = createContentView(R.layout.fragment_personal_details);
		tv_nick = (TextView) view.findViewById(R.id.tv_nick);
		layout_main = view.findViewById(R.id.layout_main);
		tv_mobilePhone = (TextView) view.findViewById(R.id.tv_mobilePhone);
		tv_bindPhone = (TextView) view.findViewById(R.id.tv_bindPhone);
		tv_signature = (TextView) view.findViewById(R.id.tv_signature);
		iv_userPhoto = (CircleImageView) view.findViewById(R.id.iv_userPhoto);
		iv_phone = (ImageView) view.findViewById(R.id.iv_phone);

		view.findViewById(R.id.nickname).setOnClickListener(this);
		view.findViewById(R.id.sign).setOnClickListener(this);
		view.findViewById(R.id.btn_header).setOnClickListener(this);
		tv_bindPhone.setOnClickListener(this);

		// Paired with the removal in onDestroyView, so refresh callbacks reach this page only
		// while its views exist.
		accountController.addAuthStatusChangedListener(this);

		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setTitle(R.string.title_person);

		// setShowData reads the user's fields directly, so it needs a non-null user.
		User user = accountController.getLoginUser();
		setShowData(user);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();

		accountController.removeAuthStatusChangedListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.nickname: // 昵称
			controller.pushFragment(new NicknamFragment());
			MobclickAgent.onEvent(getAttachActivity(), "grxx_nickname");
			break;
		case R.id.tv_bindPhone: // 手机绑定
			controller.pushFragment(new BoundPhoneFragment());
			break;
		case R.id.sign: // 个人签名
			controller.pushFragment(new IdiographFragment());
			break;
		case R.id.btn_header: // 头像
			popupSelectPhoto();
			MobclickAgent.onEvent(getAttachActivity(), "grxx_head");
			break;
		}
	}

	@Override
	public void onLogin(User user) {

	}

	@Override
	public void onLogout() {
	}

	/**
	 * Redraws with the refreshed user; onLogin and onLogout leave the page as it is.
	 */
	@Override
	public void onRefreshUserData(User user) {
		setShowData(user);
	}

	/**
	 * An empty nick, signature or photo URL leaves the current view unchanged rather than clearing
	 * it. The phone decides which layout shows: an empty phone shows the bind link and arrow, and
	 * a phone such as "13800000000" shows the number and hides the arrow.
	 */
	private void setShowData(User user) {
		if (!TextUtils.isEmpty(user.nick)) {
			tv_nick.setText(user.nick);
		}

		if (TextUtils.isEmpty(user.phone)) {
			tv_bindPhone.setVisibility(View.VISIBLE);
			tv_mobilePhone.setVisibility(View.GONE);
			iv_phone.setVisibility(View.VISIBLE);
		} else {
			tv_bindPhone.setVisibility(View.GONE);
			tv_mobilePhone.setVisibility(View.VISIBLE);
			tv_mobilePhone.setText(user.phone);
			// INVISIBLE rather than GONE keeps the arrow's space, so the row layout does not shift
			// when a number is shown.
			iv_phone.setVisibility(View.INVISIBLE);
		}

		if (!TextUtils.isEmpty(user.signature)) {
			tv_signature.setText(user.signature);
		}

		if (!TextUtils.isEmpty(user.userPhotoUrl)) {
			loadHead(user.userPhotoUrl);
		}
	}

	/**
	 * Builds a new popup on each tap; each of its three buttons dismisses it before acting.
	 */
	private void popupSelectPhoto() {
		View rootView = LayoutInflater.from(getAttachActivity()).inflate(R.layout.dialog_select_photo, null);
		// Full width and exactly as tall as layout_main, anchored below backButton by
		// showAsDropDown.
		final PopupWindow popupView = new PopupWindow(rootView, ViewGroup.LayoutParams.MATCH_PARENT, layout_main.getHeight());
		popupView.setFocusable(true);
		popupView.setOutsideTouchable(true);
		// setOutsideTouchable uses this non-null background, so a touch outside the popup can
		// dismiss it.
		popupView.setBackgroundDrawable(new BitmapDrawable());

		// 拍照
		rootView.findViewById(R.id.btn_takePhoto).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				popupView.dismiss();
				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				// The camera writes the full-size shot to this fixed file on external storage;
				// onActivityResult rebuilds the same path to read it back, so both names must
				// match.
				intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "pyp_photo.jpg")));
				startActivityForResult(intent, REQ_CAMERA);
				MobclickAgent.onEvent(getAttachActivity(), "head_pz");
			}
		});

		// 从相册选取
		rootView.findViewById(R.id.btn_selectFromAlbum).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				popupView.dismiss();
				// A gallery pick returns the chosen image's Uri in the result Intent's data.
				Intent intent = new Intent(Intent.ACTION_PICK, null);
				intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
				startActivityForResult(intent, REQ_SELECT_FROM_ALBUM);
				MobclickAgent.onEvent(getAttachActivity(), "head_album");
			}
		});

		// 取消
		rootView.findViewById(R.id.btn_cancel).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				popupView.dismiss();
				MobclickAgent.onEvent(getAttachActivity(), "head_cancel");
			}
		});

		popupView.showAsDropDown(backButton);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Camera replies are checked against RESULT_OK and the file's existence; gallery and crop
		// replies only need non-null data.
		if (requestCode == REQ_CAMERA) { // 拍照

			if (resultCode == Activity.RESULT_OK) {
				File file = new File(Environment.getExternalStorageDirectory() + "/pyp_photo.jpg");
				if (file.exists()) {
					photoClip(Uri.fromFile(file));
				}
			}
		} else if (requestCode == REQ_SELECT_FROM_ALBUM) { // 相册选取

			if (data != null) {
				photoClip(data.getData());
			}
		} else if (requestCode == REQ_CLIP_PHOTO) { // 处理截取图片

			if (data != null) {
				Bundle extras = data.getExtras();
				if (extras != null) {
					// Because photoClip sets return-data to true, the cropped bitmap comes back
					// inline in the "data" extra.
					final Bitmap photo = extras.getParcelable("data");
					File file = new File(Config.CACHE_DIR + "userPhoto.jpg");
					// A return of 1 goes on to the upload, 0 and 2 show the storage-failure toast,
					// and any other value does nothing.
					int saveRet = BitmapUtils.saveBitmapToFile(photo, file);
					if (saveRet == 0) {
						UIUtils.toast("保存头像文件失败,请检查SD卡是否可用!");
					} else if (saveRet == 1) {
						accountController.uploadUserPhoto(file, new Task<String>() {

							@Override
							public void onTaskSuccess(String t) {
								// The new avatar appears only after the server accepts the upload;
								// on failure the old image stays and the server's reason is shown.
								iv_userPhoto.setImageBitmap(photo);
							}

							@Override
							public void onTaskFaild(int errorCode, String reason) {
								UIUtils.toast(reason);
							}
						});
					} else if (saveRet == 2) {
						UIUtils.toast("保存头像文件失败,请检查SD卡是否可用!");
					}
				}
			}
		}
	}

	/**
	 * Requests a square crop from the system crop activity: an aspect ratio of 1 to 1, output
	 * scaled to 150 by 150 pixels and returned in the result Intent rather than written to a file.
	 * The reply arrives under REQ_CLIP_PHOTO.
	 */
	private void photoClip(Uri uri) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 150);
		intent.putExtra("outputY", 150);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, REQ_CLIP_PHOTO);
	}

	/**
	 * Shows the cached bitmap first, then lets the shared image loader fetch the URL into the same
	 * view. Only onLoadingComplete acts, storing the image for the next call; a failed or
	 * cancelled load leaves whatever the view already shows.
	 */
	private void loadHead(String url) {
		if (bmp_head != null) {
			iv_userPhoto.setImageBitmap(bmp_head);
		}
		MainApplication.getImageLoader().displayImage(url, iv_userPhoto, UIUtils.getDisplayImageOptions(), new ImageLoadingListener() {

			@Override
			public void onLoadingStarted(String imageUri, View view) {
			}

			@Override
			public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
			}

			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				bmp_head = loadedImage;
			}

			@Override
			public void onLoadingCancelled(String imageUri, View view) {
			}
		});
	}
}
