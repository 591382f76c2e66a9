/*
 * Loads and sends feedback chat messages over HTTP and passes the results on through callbacks.
 * General feedback reports to a FeedbackHandleListener and keeps one chatList. loadFeedback
 * rebuilds that list as a fixed welcome answer followed by server entries, and sendFeedback
 * appends the question just sent. Both run the list through handleData, which sorts it by created
 * time and sets each entry's view type and display time. Per-sheet feedback, keyed by sid, reports
 * to a Task instead and never touches chatList.
 */
package com.zennetix.controller;

import com.zennetix.MainApplication;
import com.zennetix.framework.net.HttpClient;
import com.zennetix.framework.net.HttpRequestListener;
import com.zennetix.framework.net.RequestParams;
import com.zennetix.model.FeedbackChat;
import com.zennetix.model.response.OptionFeedbackResponse;
import com.zennetix.model.response.SuggestResponse;
import com.zennetix.utils.TimeUtils;
import com.zennetix.utils.UIUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * ClassName:FeedbackManager Function: 处理所有反馈聊天
 * 
 * 
 */
public class FeedbackManager {
	private FeedbackHandleListener feedbackHandleListener;
	private HttpClient httpClient;
	/**
	 * Shared by loadFeedback and sendFeedback; the same list object is passed to onRefreshChat
	 * each time.
	 */
	private List<FeedbackChat> chatList;
	private AccountController accountController;

	public FeedbackManager() {
		httpClient = HttpClient.getInstance();
		chatList = new ArrayList<FeedbackChat>();
		accountController = AccountController.getInstance();
	}
	public void setFeedbackHandleListener(
			FeedbackHandleListener feedbackHandleListener) {
		this.feedbackHandleListener = feedbackHandleListener;
	}
	
	/**
	 *  加载反馈列表
	 */
	public void loadFeedback() {
		// The list is emptied before the request. If the load fails it stays empty; if no listener
		// is set, no callback runs.
		if (chatList.size() > 0)
			chatList.clear();
		RequestParams params = new RequestParams();
		params.add("max_id", "0");
		// The atk token is sent only for a logged-in user.
		if (AccountController.hasLogin()) {
			params.add("atk", accountController.getLoginUser().token);
		}
		httpClient.asyncPost(API.feedbackList(), params,
				new HttpRequestListener() {

					@Override
					public void onStart() {

					}

					@Override
					public void onSuccess(String data) {
						OptionFeedbackResponse response = new OptionFeedbackResponse(data);
						// Code -1 maps to ERROR_TOKEN_TIMEOUT, and any other code except 1 maps to
						// ERROR_NO_DATA.
						if (response.getResponseCode() != 1) {
							if (feedbackHandleListener != null) {
								feedbackHandleListener.onLoadFaild(response.getResponseCode() == -1
										? FeedbackHandleListener.ERROR_TOKEN_TIMEOUT
										: FeedbackHandleListener.ERROR_NO_DATA);
							}
							return;
						}
				
						// 表示刷新，先加入欢迎语再加入反馈列表
						if (feedbackHandleListener != null) {
							// Type 1 makes handleData keep the welcome entry as an Answer.
							// handleData also recomputes its showTime from its created value.
							FeedbackChat  chat = new FeedbackChat();
							chat.showTime = "";
							chat.type =1;
							chat.re_content="你的建议会让我们的服务更好~";
							chat.viewType = FeedbackChat.ViewType.Answer;
						 chatList.add(chat);
						 chatList.addAll(response.getFeedbackChatList());	
						   handleData(chatList);
							feedbackHandleListener.onRefreshChat(chatList);

						}
					}

					@Override
					public void onFaild(int errorCode) {
						if (feedbackHandleListener != null) {
							feedbackHandleListener.onLoadFaild(FeedbackHandleListener.ERROR_NETWORK);
						}
					}

					@Override
					public void onFinish() {

					}
				});
	}
    /**
     *  发送反馈
     * @param content
     */
	public void sendFeedback(final String content) {
		RequestParams params = new RequestParams();
		params.add("content", content);
		// Unlike loadFeedback, this request carries only the content.
		httpClient.asyncPost(API.suggset(), params, new HttpRequestListener() {

			@Override
			public void onStart() {

			}

			@Override
			public void onSuccess(String data) {
				SuggestResponse response = new SuggestResponse(data);
				// The server message is toasted for every parsed reply, whatever its code.
				UIUtils.toast(response.getResponseMessage());
				if (response.getResponseCode() == 1) {
					MobclickAgent.onEvent(MainApplication.getApplicaitonContext(), "feedback_success");//建议发送成功
					if (feedbackHandleListener != null) {
						FeedbackChat chat = new FeedbackChat();					
						chat.viewType = FeedbackChat.ViewType.Question;
						// Setting created to now sorts the entry last, and handleData labels it
						// "刚刚" because its offset is under 60000 ms.
						chat.created = System.currentTimeMillis();
						chat.content = content;
						chatList.add(chat);
						handleData(chatList);
						feedbackHandleListener.onRefreshChat(chatList);
					}
				}else if(response.getResponseCode() == -1){
					//token失效
					if (feedbackHandleListener != null) {
					    feedbackHandleListener.onSendFaild(FeedbackHandleListener.ERROR_TOKEN_TIMEOUT);
					}
				}
			}

			@Override
			public void onFaild(int errorCode) {
				if (feedbackHandleListener != null) {
					feedbackHandleListener.onSendFaild(FeedbackHandleListener.ERROR_NETWORK);
				}
			}

			@Override
			public void onFinish() {

			}
		});
	}

	/**
	 * Sorts in place by created, oldest first, then relabels each entry. Offsets: 30 s gives "刚刚";
	 * 15 min gives "10分钟前"; 5 min, exactly 10 min or 25 min gives TimeUtils formatting. An entry
	 * with created 0 gets "" and sorts first.
	 */
	private void handleData(List<FeedbackChat> chatList) {
		if (chatList != null) {
			Collections.sort(chatList, new Comparator<FeedbackChat>() {

				@Override
				public int compare(FeedbackChat fc, FeedbackChat sc) {
					// Compares the longs directly, because subtracting them and casting to int
					// could overflow and flip the order.
					return fc.created < sc.created ? -1 : (fc.created > sc.created ? 1 : 0);
				}
			});
			long currentTime = System.currentTimeMillis();
			for (FeedbackChat chat : chatList) {
				// viewType is overwritten from type: 0 becomes Question, and any other value
				// becomes Answer.
				if (chat.type == 0) {
					chat.viewType = FeedbackChat.ViewType.Question;
				} else {
					chat.viewType = FeedbackChat.ViewType.Answer;
				}
				long offset = currentTime - chat.created;
				if (offset < 1 * 60 * 1000) {
					chat.showTime = "刚刚";
				} else if (offset > 10 * 60 * 1000 && offset < 20 * 60 * 1000) {
					chat.showTime = "10分钟前";
				} else if (chat.created == 0) {
					chat.showTime = "";
				} else {
					chat.showTime = TimeUtils.formatStringTime(chat.created);
				}
			}
		}
	}
	
	
	/**
	 * 发送化验单反馈
	 * @param taskListener
	 */
	public void sendAssaysheetFeedback(int sid,final String feedbackContent,final Task<FeedbackChat> taskListener){	
		RequestParams params = new RequestParams();
		params.add("content", feedbackContent);
		// sid is sent as its decimal string.
		params.add("sid", String.valueOf(sid));
		httpClient.asyncPost(API.assaySheetFeedback(), params, new HttpRequestListener() {

			@Override
			public void onStart() {

			}

			@Override
			public void onSuccess(String data) {
				SuggestResponse response = new SuggestResponse(data);
				UIUtils.toast(response.getResponseMessage());
				if (response.getResponseCode() == 1) {
					MobclickAgent.onEvent(MainApplication.getApplicaitonContext(), "feedback_success");//建议发送成功
					if (taskListener != null) {
						FeedbackChat chat = new FeedbackChat();					
						chat.viewType = FeedbackChat.ViewType.Question;
						chat.created = System.currentTimeMillis();
						chat.content = feedbackContent;
						taskListener.onTaskSuccess(chat);
					}
				}else {
				// The server code and message go to the task unchanged.
				taskListener.onTaskFaild(response.getResponseCode(), response.getResponseMessage());
				}
			}

			@Override
			public void onFaild(int errorCode) {
				taskListener.onTaskFaild(errorCode, "网络错误!");
			}

			@Override
			public void onFinish() {
				// Passes the client's finish signal on to the task.
				taskListener.onTaskFinish();
			}
		});
	}

	/**
	 * With a null taskListener no request is sent at all.
	 */
	public void loadAssaysheetFeedback(int sid,final Task<List<FeedbackChat>> taskListener) {		
		if (taskListener != null) {
			RequestParams params = new RequestParams();
			params.add("sid", String.valueOf(sid));
			params.add("max_id", "0");
			httpClient.asyncPost(API.assaysheetFeedback(), params, new HttpRequestListener() {

				@Override
				public void onStart() {

				}
				@Override
				public void onSuccess(String data) {
					// A null body produces neither a success nor a failure callback.
					if (data != null) {
						OptionFeedbackResponse response = new OptionFeedbackResponse(
								data);
						if (response.getResponseCode() == 1) {
							// handleData sorts and labels the list getFeedbackChatList returns,
							// and the task receives the result of a second getFeedbackChatList
							// call.
							handleData(response.getFeedbackChatList());
							taskListener.onTaskSuccess(response.getFeedbackChatList());
						} else {
							// The message carries the code, so code 0 gives "发生了错误:0".
							taskListener.onTaskFaild(response.getResponseCode(), "发生了错误:"
									+ response.getResponseCode());
						}
					}
				}
				@Override
				public void onFaild(int errorCode) {
					taskListener.onTaskFaild(errorCode, "网络错误!");
				}
				@Override
				public void onFinish() {
					taskListener.onTaskFinish();
				}
			});
		}
	}
	/**
	 * Callbacks for the general feedback chat. Error arguments are the constants declared below: 1
	 * network, 2 no data, 3 token timeout.
	 */
	public interface FeedbackHandleListener {

		public void onLoadFaild(int errorCode);

		public void onSendFaild(int errorCode);
		

		public void onRefreshChat(List<FeedbackChat> array);

		public final static int ERROR_NETWORK = 1;

		public final static int ERROR_NO_DATA = 2;
		
		public final static int ERROR_TOKEN_TIMEOUT=3;

	}

}
