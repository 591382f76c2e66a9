/*
 * Feedback screen that lists past feedback messages and sends new ones through a FeedbackManager.
 * Text is submitted by the keyboard's send action or by the right button. The manager reports back
 * through this fragment's listener methods, which append to the feedbackChats list behind the
 * adapter and refresh it; an expired token on loading or sending opens a dialog that leads to
 * LoginFragment.
 */
package com.zennetix.ui.account;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.zennetix.R;
import com.zennetix.controller.FeedbackManager;
import com.zennetix.model.FeedbackChat;
import com.zennetix.ui.BaseFragment;
import com.zennetix.ui.adapter.FeedbackAdapter;
import com.zennetix.ui.view.TokenTimeOutDialog;
import com.zennetix.utils.UIUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class SuggestFragment extends BaseFragment implements View.OnClickListener,
		FeedbackManager.FeedbackHandleListener {

	private EditText et_feedbackContent;
	private ListView lv_feedbackChat;

	private FeedbackManager feedbackManager;
	private List<FeedbackChat> feedbackChats = new ArrayList<FeedbackChat>();
	private FeedbackAdapter feedbackAdapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = createContentView(R.layout.fragment_suggest);

		et_feedbackContent = (EditText) view
				.findViewById(R.id.et_feedbackContent);
		lv_feedbackChat = (ListView) view.findViewById(R.id.lv_feedbackChat);
		et_feedbackContent
				.setOnEditorActionListener(new TextView.OnEditorActionListener() {
					@Override
					public boolean onEditorAction(TextView v, int actionId,
							KeyEvent event) {
						// Every editor action is consumed by returning true, but only the send
						// action submits.
						if (actionId == EditorInfo.IME_ACTION_SEND) {

							submitSuggest();

						}
						return true;
					}
				});

		// The manager is created once and kept across view recreation, with this fragment
		// registered as its listener.
		if (feedbackManager == null) {
			feedbackManager = new FeedbackManager();
			feedbackManager.setFeedbackHandleListener(SuggestFragment.this);
		}
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setTitle(R.string.feedback);

		// The adapter is made once over feedbackChats and set on each new list view. Later updates
		// change that same list and call notifyDataSetChanged.
		if (feedbackAdapter == null) {
			feedbackAdapter = new FeedbackAdapter(getActivity(), feedbackChats);
		}
		lv_feedbackChat.setAdapter(feedbackAdapter);

		// History loads only while the list is empty, so coming back to the fragment with chats
		// already kept does not load them twice.
		if (feedbackChats.size() == 0) {
			feedbackManager.loadFeedback();// 加载历史意见
		}
	}

	@Override
	public void onClick(View v) {
		if (v.equals(rightButton)) {

			submitSuggest();
			// 隐藏键盘
			hideInput(v);
			MobclickAgent.onEvent(getActivity(), "feedback_submit");
		}
	}

	/**
	 * 提交意见
	 */
	private void submitSuggest() {
		String str_suggest = et_feedbackContent.getText().toString();
		// Only empty text is rejected; a whitespace-only message is still sent.
		if (TextUtils.isEmpty(str_suggest)) {
			UIUtils.toast("请输入您的意见！");
		} else {
			feedbackManager.sendFeedback(str_suggest);
		}
	}

	// ------------------------- 意见处理接口 ------------------------------

	@Override
	public void onLoadSuccess(List<FeedbackChat> feedbackChatList) {

		// A null or empty result leaves the list as it is, but the adapter is still refreshed.
		if (feedbackChatList != null && feedbackChatList.size() > 0) {
			feedbackChats.addAll(feedbackChatList);
		}
		feedbackAdapter.notifyDataSetChanged();

	}

	@Override
	public void onSendSucess(FeedbackChat feedbackChat) {
		feedbackChats.add(feedbackChat);
		feedbackAdapter.notifyDataSetChanged();
		// The input is cleared only after success is reported, so text from a failed send stays in
		// the field.
		et_feedbackContent.setText("");

	}

	@Override
	public void onLoadFaild(int errorType) {

		switch (errorType) {
		// An expired token asks the user to log in again. Other types are ignored.
		case ERROR_NETWORK:
			break;
		case ERROR_TOKEN_TIMEOUT:
			// token expired
			handleTokenTimeout();
			break;

		default:
			break;
		}
	}

	private void handleTokenTimeout() {
		TokenTimeOutDialog tokenTimeOutDialog = new TokenTimeOutDialog(
				getActivity(), true, false);

		tokenTimeOutDialog
				.setPositiveListener(new TokenTimeOutDialog.DialogPositiveListener() {
					@Override
					public void onClick() {
						controller.pushFragment(new LoginFragment());
					}
				});

		// The dialog's positive button pushes a LoginFragment through the controller.
		tokenTimeOutDialog.initDialog("登录过期，请重新登录").show();

	}

	@Override
	public void onSendFaild(int errorType) {
		// Only an expired token is handled here; any other send failure gives the user no message.
		switch (errorType) {
		case ERROR_TOKEN_TIMEOUT:
			// token expired
			handleTokenTimeout();
			break;
		default:
			break;
		}

	}

}
