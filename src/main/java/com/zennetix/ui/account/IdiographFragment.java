/*
 * Edits the user's signature. The field is pre-filled from the logged-in user, and the save button
 * sends any non-empty text to the account controller. The screen registers as an auth status
 * listener for the life of its view, and any user-data refresh reported while registered takes it
 * back. Error code -1 from the save shows a login-expired dialog that opens LoginFragment, and
 * other errors are shown as a toast.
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
import com.zennetix.controller.AuthStatusChangedListener;
import com.zennetix.controller.Task;
import com.zennetix.model.User;
import com.zennetix.ui.BaseFragment;
import com.zennetix.ui.view.TokenTimeOutDialog;
import com.zennetix.utils.UIUtils;

/**
 * 个性签名
 * 
 * 
 */
public class IdiographFragment extends BaseFragment implements
		AuthStatusChangedListener {
	private EditText ed_sign;
	private EditText ed_stat;
	private AccountController accountController = AccountController
			.getInstance();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View contentView = createContentView(R.layout.fragment_idiograph);
		ed_sign = (EditText) contentView.findViewById(R.id.ed_sign);
		// Registered here and removed in onDestroyView, so callbacks arrive only while the view
		// exists.
		accountController.addAuthStatusChangedListener(this);
		return contentView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setTitle(R.string.title_sign);
		rightButton.setVisibility(View.VISIBLE);
		rightButton.setText(R.string.btn_save);
		rightButton.setBackgroundDrawable(new BitmapDrawable());

		User user = accountController.getLoginUser();
		// An empty stored signature leaves the field as the layout defines it.
		if (!TextUtils.isEmpty(user.signature)) {
			ed_sign.setText(user.signature);
		}

		rightButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String signature = ed_sign.getText().toString();
				// An empty signature is rejected locally, and no request is sent.
				if (TextUtils.isEmpty(signature)) {
					UIUtils.toast("个性签名不能为空!");
				} else {
					accountController.modifySignature(signature,
							new Task<String>() {
								// Nothing happens on success. The screen closes only when the
								// controller reports refreshed user data through
								// onRefreshUserData.
								@Override
								public void onTaskSuccess(String result) {

								}
								@Override
								public void onTaskFaild(int errorCode,
										String error) {
									// Here error code -1 is the case handled as an expired login.
									if (errorCode == -1) {
										TokenTimeOutDialog dialog = new TokenTimeOutDialog(
												getAttachActivity(), true,
												false);
										dialog.setPositiveListener(new TokenTimeOutDialog.DialogPositiveListener() {
													@Override
													public void onClick() {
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
		});
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Unregistering stops onRefreshUserData from calling onBackPressed after this view is
		// destroyed.
		accountController.removeAuthStatusChangedListener(this);
	}

	@Override
	public void onLogout() {

	}

	@Override
	public void onLogin(User user) {

	}

	@Override
	public void onRefreshUserData(User user) {
		// Any user-data refresh reported while the view exists takes the user back, not only one
		// caused by saving here.
		getAttachActivity().onBackPressed();
	}
}
