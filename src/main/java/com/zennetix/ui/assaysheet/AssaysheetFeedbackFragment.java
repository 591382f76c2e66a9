/*
 * Lets the user read and send questions about one assay sheet, whose id arrives as the "sid"
 * argument. initData picks the screen from login state: a login prompt when logged out, a bind
 * prompt when no phone is bound, otherwise the input box and a one-time load of the sheet's chat.
 * Login and bind fragments report back through actionFinish, which runs initData again. Loaded and
 * sent messages go into the single feedbackChats list that the adapter shows, and token-timeout
 * errors from FeedbackManager open a dialog that leads to login.
 */
package com.zennetix.ui.assaysheet;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.zennetix.MainApplication;
import com.zennetix.R;
import com.zennetix.controller.AccountController;
import com.zennetix.controller.FeedbackManager;
import com.zennetix.controller.Task;
import com.zennetix.model.FeedbackChat;
import com.zennetix.model.User;
import com.zennetix.ui.ActionListener;
import com.zennetix.ui.BaseFragment;
import com.zennetix.ui.account.BoundPhoneFragment;
import com.zennetix.ui.account.LoginFragment;
import com.zennetix.ui.adapter.FeedbackAdapter;
import com.zennetix.ui.view.TokenTimeOutDialog;
import com.zennetix.utils.UIUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * 化验单反馈
 */
public class AssaysheetFeedbackFragment extends BaseFragment implements View.OnClickListener,
        FeedbackManager.FeedbackHandleListener, ActionListener{

    private EditText et_feedbackContent;
    private ListView lv_feedbackChat;
    private LinearLayout ll_not_login;
    private TextView tv_msg;
    private TextView tv_goto_login;
    private TextView tv_goto_bind;

    /**
     * Created once and kept if the view is rebuilt; this fragment is its handle listener for
     * refreshes and errors.
     */
    private FeedbackManager feedbackManager;
    private FeedbackAdapter feedbackAdapter;

    /**
     * The one list the adapter displays: loadFeedback inserts into it and each successful send
     * appends to it.
     */
    private List<FeedbackChat> feedbackChats = new ArrayList<>();

    private int sid;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = createContentView(R.layout.fragment_suggest);
        et_feedbackContent = (EditText) view.findViewById(R.id.et_feedbackContent);
        lv_feedbackChat = (ListView) view.findViewById(R.id.lv_feedbackChat);
        ll_not_login = (LinearLayout) view.findViewById(R.id.ll_not_login);
        tv_msg = (TextView) view.findViewById(R.id.tv_msg);
        tv_goto_login = (TextView) view.findViewById(R.id.tv_goto_login);
        tv_goto_bind = (TextView) view.findViewById(R.id.tv_goto_bind);
        tv_goto_login.setOnClickListener(this);
        tv_goto_bind.setOnClickListener(this);

        // The send key submits the text; returning true for every action means the editor consumes
        // all IME actions.
        et_feedbackContent.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEND)
                    submitSuggest();
                return true;
            }
        });

        if (feedbackManager==null) {
            feedbackManager = new FeedbackManager();
            feedbackManager.setFeedbackHandleListener(this);
        }
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setTitle(R.string.assaysheetFeedback);

        // The adapter is built once around feedbackChats and only reattached to the new list view
        // after a view rebuild.
        if (feedbackAdapter==null) {
            feedbackAdapter = new FeedbackAdapter(getAttachActivity(), feedbackChats);
        }
        lv_feedbackChat.setAdapter(feedbackAdapter);
        // sid must be set before initData, because loadFeedback sends it.
        sid = getArguments().getInt("sid");
        initData();
    }

    @Override
    public void onClick(View view) {
        // rightButton comes from BaseFragment; after submitting, the keyboard is hidden and an
        // analytics event is logged.
        if(view.equals(rightButton)){
            submitSuggest();

            hideInput(view);
            MobclickAgent.onEvent(getAttachActivity(), "feedback_submit");
            
        } else if(view.equals(tv_goto_login)){
            LoginFragment fragment = new LoginFragment();
            // The action listener makes the login result come back through actionFinish.
            fragment.setActionListener(this);
            controller.pushFragment(fragment);
            
        } else if(view.equals(tv_goto_bind)){
            BoundPhoneFragment fragment = new BoundPhoneFragment();
            fragment.setActionListener(this);
            controller.pushFragment(fragment);
        }
    }

    private void submitSuggest(){
        String str_suggest = et_feedbackContent.getText().toString();
        // isEmpty only checks for zero length, so text of spaces alone is still sent.
        if (TextUtils.isEmpty(str_suggest)) {
            UIUtils.toast("请输入您的意见！");

        } else {
            // The text goes out twice, as general feedback and as sheet feedback; only the sheet
            // task's result is appended to the list.
            feedbackManager.sendFeedback(str_suggest);
            feedbackManager.sendAssaysheetFeedback(sid, str_suggest, new Task<FeedbackChat>() {
                @Override
                public void onTaskSuccess(FeedbackChat feedbackChat) {
                    feedbackChats.add(feedbackChat);
                    feedbackAdapter.notifyDataSetChanged();
                }
            });
            // The input is cleared at once, before the send result arrives.
            et_feedbackContent.setText("");
        }
    }

    @Override
    public void onRefreshChat(List<FeedbackChat> feedbackChatList) {
        // The given list is the general feedback chat, sent along with each question. This screen
        // keeps showing the sheet's own chat, which the sheet tasks fill, and scrolls to its end.
        feedbackAdapter.setData(feedbackChats);
        feedbackAdapter.notifyDataSetChanged();
        lv_feedbackChat.setSelection(feedbackChats.size()-1);
    }

    @Override
    public void onLoadFaild(int errorType) {
        // 登录过期
        if (errorType==ERROR_TOKEN_TIMEOUT){
            handleTokenTimeout();
        }
    }

    @Override
    public void onSendFaild(int errorType) {
        // Error types other than token timeout are ignored.
        if (errorType==ERROR_TOKEN_TIMEOUT){
            handleTokenTimeout();
        }
    }

    private void handleTokenTimeout() {
        // The dialog's login fragment gets no action listener, so finishing that login does not
        // rerun initData here.
        TokenTimeOutDialog dialog = new TokenTimeOutDialog(getAttachActivity(), true, false);
        dialog.setPositiveListener(new TokenTimeOutDialog.DialogPositiveListener() {
            @Override
            public void onClick() {
                controller.pushFragment(new LoginFragment());
            }
        });
        dialog.initDialog("登录过期，请重新登录").show();
    }
    
    private void initData() {
        final AccountController accountController = AccountController.getInstance();
        if (AccountController.hasLogin()) {
            User user = accountController.getLoginUser();
            // The user photo loads asynchronously and reaches the adapter only if it exists when
            // loading completes.
            MainApplication.getImageLoader().loadImage(user.userPhotoUrl, new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String imageUri, View view) {

                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    if (feedbackAdapter!=null) {
                        feedbackAdapter.setUserPhoto(loadedImage);
                    }
                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {

                }
            });
            
            // A logged-in user without a bound phone gets the bind prompt and no chat load.
            if (TextUtils.isEmpty(user.phone)) {
                et_feedbackContent.setVisibility(View.GONE);
                ll_not_login.setVisibility(View.VISIBLE);

                tv_msg.setText("绑定手机号后，即可提出你的疑问！");
                tv_goto_bind.setVisibility(View.VISIBLE);
                tv_goto_login.setVisibility(View.GONE);

            } else {
                // Loading only into an empty list keeps repeated initData calls from adding the
                // greeting and history twice.
                if (feedbackChats.size()==0) {
                    loadFeedback();
                }
                et_feedbackContent.setVisibility(View.VISIBLE);
                ll_not_login.setVisibility(View.GONE);
            }

        } else {
            et_feedbackContent.setVisibility(View.GONE);
            ll_not_login.setVisibility(View.VISIBLE);

            tv_msg.setText("若对解读有疑问，登录后告诉我们!");
            tv_goto_bind.setVisibility(View.GONE);
            tv_goto_login.setVisibility(View.VISIBLE);
        }
    }

    private void loadFeedback() {
        feedbackManager.loadAssaysheetFeedback(sid, new Task<List<FeedbackChat>>() {
            @Override
            public void onTaskSuccess(List<FeedbackChat> feedbackChats) {
                // A fixed greeting answer is inserted at index 0 on each successful load, and the
                // loaded questions and replies follow it.
                FeedbackChat chat = new FeedbackChat();
                chat.showTime = "";
                chat.type = 1;
                chat.re_content = "若对解读有疑问，请告诉我们";
                chat.viewType = FeedbackChat.ViewType.Answer;
                AssaysheetFeedbackFragment.this.feedbackChats.add(0, chat);
                // Loaded items go right after the greeting, before anything already present; a
                // list holding sent item A becomes greeting, loaded items, A.
                AssaysheetFeedbackFragment.this.feedbackChats.addAll(1, feedbackChats);

                feedbackAdapter.notifyDataSetChanged();
                // The view scrolls to the newest message at the end.
                lv_feedbackChat.setSelection(AssaysheetFeedbackFragment.this.feedbackChats.size()-1);

            }
        });
    }

    @Override
    public void actionFinish(String actionTag, Object object) {
        // Both tags rerun initData so the screen follows the new login or phone state.
        if (actionTag.equals("login")) {
            initData();
            
        } else if (actionTag.equals("bindTel")) {
            initData();
        }
    }

    @Override
    public void actionCancel(String actionTag) {

    }
}
