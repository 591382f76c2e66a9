/*
 * Runs a feedback chat screen. A ListView shows messages through FeedbackAdapter, while
 * FeedbackManager loads and sends messages and reports back through this activity's
 * FeedbackHandleListener callbacks. On create, if a user is logged in, it loads history when the
 * list is empty and fetches the user's photo into the adapter. The keyboard's send action submits
 * non-empty text and clears the field. An expired-login error from loading or sending shows a
 * dialog whose positive button closes the activity.
 */
package com.zennetix.ui.account;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.zennetix.MainApplication;
import com.zennetix.R;
import com.zennetix.controller.AccountController;
import com.zennetix.controller.FeedbackManager;
import com.zennetix.model.FeedbackChat;
import com.zennetix.model.User;
import com.zennetix.ui.BaseActivity;
import com.zennetix.ui.adapter.FeedbackAdapter;
import com.zennetix.ui.view.TokenTimeOutDialog;
import com.zennetix.utils.UIUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 意见反馈
 * 
 * 
 */
public class FeedbackActivity extends BaseActivity implements
		FeedbackManager.FeedbackHandleListener {
	private EditText et_feedbackContent;
	private ListView lv_feedbackChat;
	private FeedbackAdapter feedbackAdapter;
	private FeedbackManager feedbackManager;
	/**
	 * This is the initial list handed to the adapter. Later refreshes give the adapter a new list
	 * through setData rather than changing this field.
	 */
	private List<FeedbackChat> feedbackChats = new ArrayList<FeedbackChat>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feedback);
		setTitle(R.string.feedback);
		et_feedbackContent = (EditText) findViewById(R.id.et_feedbackContent);
		lv_feedbackChat = (ListView) findViewById(R.id.lv_feedbackChat);

		et_feedbackContent
				.setOnEditorActionListener(new TextView.OnEditorActionListener() {
					@Override
					public boolean onEditorAction(TextView view, int actionID,
							KeyEvent event) {
						// True is returned for every editor action, so actions other than send are
						// consumed without effect.
						if (actionID == EditorInfo.IME_ACTION_SEND) {
							submitSuggest();
						}
						return true;
					}
				});

		// On a fresh activity both fields are null, so the manager and adapter are created and
		// wired here.
		if (feedbackManager == null) {
			feedbackManager = new FeedbackManager();
			feedbackManager.setFeedbackHandleListener(this);
		}

		if (feedbackAdapter == null) {
			feedbackAdapter = new FeedbackAdapter(this, feedbackChats);
			lv_feedbackChat.setAdapter(feedbackAdapter);
		}

		AccountController accountController = AccountController.getInstance();
		if (AccountController.hasLogin()) {
			// The list is empty on a new instance, so history is loaded on each create while
			// logged in.
			if (feedbackChats.size() == 0) {
				feedbackManager.loadFeedback();
			}

			User user = accountController.getLoginUser();
			MainApplication.getImageLoader().loadImage(user.userPhotoUrl,
					new ImageLoadingListener() {

						@Override
						public void onLoadingStarted(String imageUri, View view) {

						}

						@Override
						public void onLoadingFailed(String imageUri, View view,
								FailReason failReason) {

						}

						@Override
						public void onLoadingComplete(String imageUri,
								View view, Bitmap loadedImage) {
							// The photo arrives asynchronously, so the adapter is checked again
							// before it is given the bitmap.
							if (feedbackAdapter != null) {
								feedbackAdapter.setUserPhoto(loadedImage);
							}
						}

						@Override
						public void onLoadingCancelled(String imageUri,
								View view) {

						}
					});
		}
	}

	private void submitSuggest() {
		// Submits the typed text. Empty text only shows a toast.
		String str_suggest = et_feedbackContent.getText().toString();
		if (TextUtils.isEmpty(str_suggest)) {
			UIUtils.toast("请输入您的意见！");
		} else {
			feedbackManager.sendFeedback(str_suggest);
			// The field is cleared right after dispatch, before the send result is known.
			et_feedbackContent.setText("");
		}
	}

	@Override
	public void onRefreshChat(List<FeedbackChat> feedbackChats) {
		feedbackAdapter.setData(feedbackChats);
		feedbackAdapter.notifyDataSetChanged();
		// Scrolls to the newest message. For example, with 5 messages it selects position 4.
		lv_feedbackChat.setSelection(feedbackChats.size() - 1);
	}

	@Override
	public void onLoadFaild(int errorType) {
		// Only an expired login is acted on. A network error and any other type are ignored.
		switch (errorType) {
		case ERROR_NETWORK:

			break;

		case ERROR_TOKEN_TIMEOUT:
			handleTokenTimeout();
			break;
		}

	}

	@Override
	public void onSendFaild(int errorType) {
		// Only an expired login is handled on send, and other send errors are ignored.
		if (errorType == ERROR_TOKEN_TIMEOUT) {
			handleTokenTimeout();
		}
	}

	/**
	 * Shows the login-expired dialog. Its positive button finishes this activity instead of
	 * opening a login screen.
	 */
	private void handleTokenTimeout() {
		TokenTimeOutDialog dialog = new TokenTimeOutDialog(this, true, false);
		dialog.setPositiveListener(new TokenTimeOutDialog.DialogPositiveListener() {

			@Override
			public void onClick() {
				finish();
			}
		});
		dialog.initDialog("登录过期，请重新登录").show();
	}

}
