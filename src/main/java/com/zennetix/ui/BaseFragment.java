package com.zennetix.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zennetix.R;
import com.zennetix.controller.Controller;

/**
 * 这是所有Fragment的父类。<br/>
 * <br/>
 * 该类封装了一些基本方法，为子类提供良好的开发支持。<br/>
 * <br/>
 */
public class BaseFragment extends Fragment {

    protected TextView actionbar_line;
    protected FrameLayout actionbar;
    protected Button backButton;
    protected TextView titleView;
    protected Button rightButton;
    protected Controller controller;

    private Activity attachActivity; // 当前头附着的Activity
    private ActionListener actionListener;
    private ProgressDialog progressDialog;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.attachActivity = activity;
    }

    public Activity getAttachActivity() {
        return attachActivity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The host must be MainActivity; any other activity throws ClassCastException here. This
        // relies on onAttach having stored attachActivity before onCreate runs.
        controller = ((MainActivity) attachActivity).getController();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        actionbar = (FrameLayout) view.findViewById(R.id.actionbar);
        backButton = (Button) view.findViewById(R.id.actionbar_left);
        titleView = (TextView) view.findViewById(R.id.actionbar_title);
        rightButton = (Button) view.findViewById(R.id.actionbar_right);
        actionbar_line = (TextView) view.findViewById(R.id.actionbar_line);
        // Layouts without the standard action bar leave these views null, so every use checks for
        // null first.
        if (backButton != null) {
            backButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });
        }
        if (titleView != null) {
            titleView.setSelected(true);
        }
    }

    // 在按钮点击的时候隐藏输入法
    public void hideInput(View _v) {
        // A view not attached to a window has no token and is skipped.
        if (_v != null && _v.getWindowToken() != null) {
            InputMethodManager imm = (InputMethodManager) attachActivity.getSystemService(Activity.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(_v.getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * 隐藏输入法
     * 
     * @param curActivity
     */
    public static void hideSoftKeyBoard(Activity curActivity) {
        if (curActivity == null || curActivity.getWindow() == null) {
            return;
        }
        // peekDecorView returns null instead of creating the decor, so a window not yet set up is
        // skipped. Any exception is printed and swallowed.
        View decorView = curActivity.getWindow().peekDecorView();
        if (decorView != null && decorView.getWindowToken() != null) {
            try {
                View currentFocus = curActivity.getCurrentFocus();
                if (currentFocus != null) {
                    InputMethodManager imm = (InputMethodManager)
                            curActivity.getSystemService(Activity.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(currentFocus.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 显示软键盘
     *
     * @param mContext
     * @param text
     */
    public static void showSoftKeyBroad(Context mContext, final EditText text) {
        // The view must hold focus for showSoftInput to take effect, so focus is requested first.
        text.requestFocus();
        InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Activity.INPUT_METHOD_SERVICE);
        imm.showSoftInput(text, InputMethodManager.SHOW_IMPLICIT);
    }

    public void setTitle(CharSequence title) {
        if (titleView != null) {
            titleView.setText(title);
        }
    }

    public void onBackPressed() {
        // The activity handles the back press first, then the keyboard is hidden, but only when
        // the window's soft input mode is unspecified.
        attachActivity.onBackPressed();
        if (attachActivity.getWindow().getAttributes().softInputMode == WindowManager.LayoutParams.SOFT_INPUT_STATE_UNSPECIFIED) {
            hideSoftKeyBoard(attachActivity);
        }
    }

    /**
     * 设置标题
     *
     * @param resId
     */
    public void setTitle(int resId) {
        if (titleView != null) {
            titleView.setText(resId);
        }
    }

    /**
     * 将标题栏的回退按钮隐藏掉
     */
    public void hideTitleBackButton() {
        if (backButton != null) {
            // INVISIBLE keeps the button's space, so the title does not shift.
            backButton.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * 设置操作监听器
     *
     * @param actionListener
     */
    public void setActionListener(ActionListener actionListener) {
        this.actionListener = actionListener;
    }

    /**
     * 处理操作
     *
     * @param actionTag
     *            表面该回调在ID为此TAG的Fragment中
     * @param handleResult
     *            常量: {@link ActionListener#FINISH} 、
     *            {@link ActionListener#CANCEL}
     * @param object
     *            操作完毕之后传递的数据
     */
    protected void handleAction(String actionTag, int handleResult, Object object) {
        // An unknown handleResult throws even when no listener is set, while a valid one with no
        // listener is dropped silently.
        if (handleResult == ActionListener.FINISH) {
            if (actionListener != null) {
                actionListener.actionFinish(actionTag, object);
            }
        } else if (handleResult == ActionListener.CANCEL) {
            if (actionListener != null) {
                actionListener.actionCancel(actionTag);
            }
        } else {
            throw new IllegalArgumentException("handleResult 的值只能取 ActionListener.FINISH 或者 ActionListener.CANCEL");
        }
    }

    protected View createContentView(int layoutResID) {
        return createActionBar(layoutResID);
    }

    @Override
    public void onDestroyView() {

        setUserVisibleHint(false);
        super.onDestroyView();
    }

    /**
     * 创建标准的ActionBar
     *
     * @return
     */
    public View createActionBar(int layoutResID) {
        return createActionBar(R.layout.layout_action_bar, layoutResID);
    }

    /**
     * 创建由ActionBar布局和内容布局纵向组成的页面
     *
     * @param actionBarResID
     *            ActionBar的布局
     * @return
     */
    private View createActionBar(int actionBarResID, int layoutResID) {

        // The bar and content are inflated without a parent and stacked vertically: the bar wraps
        // its height and the content fills the rest.
        View actionBar = ((MainActivity) attachActivity).getLayoutInflater().inflate(actionBarResID, null);
        LinearLayout linearLayout = new LinearLayout(attachActivity);
        linearLayout.setBackgroundColor(attachActivity.getResources().getColor(R.color.app_background));
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        linearLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        // A clickable root consumes touches, so taps on empty areas do not fall through to views
        // underneath it.
        linearLayout.setClickable(true);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);

        assert actionBar != null;
        linearLayout.addView(actionBar, params);

        View content = ((MainActivity) attachActivity).getLayoutInflater().inflate(layoutResID, null);
        LinearLayout.LayoutParams paramsContent = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        assert content != null;
        linearLayout.addView(content, paramsContent);
        return linearLayout;
    }

    /**
     * show a progress dialog
     *
     * @param title
     * @param message
     */
    public void showProgressDialog(String title, String message) {
        // The dialog is indeterminate and not cancelable, so back cannot close it; only
        // hideProgressDialog or a later call to this method does.
        hideProgressDialog();
        progressDialog = ProgressDialog.show(attachActivity, title, message, true, false);
    }

    /**
     * hide the progress dialog
     */
    public void hideProgressDialog() {
        // This does nothing if showProgressDialog was never called.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    /**
     * 关闭当前页面
     */
    public void finish() {
        ((MainActivity) attachActivity).onBackPressed();
    }
}
