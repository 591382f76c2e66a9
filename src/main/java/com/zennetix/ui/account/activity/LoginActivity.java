/*
 * Sign-in screen offering phone-and-password login and three social logins routed through
 * UmengManager, with links to password recovery and registration. Password login checks the fields
 * locally and then calls AccountController.login, showing a progress dialog between onTaskStart
 * and onTaskFinish. On success it finishes the activity. The social logins share one Task,
 * socializeLoginListener, which also finishes on success. Registration is launched with request
 * code 110, and when that flow returns RESULT_OK this screen closes too. Every activity result is
 * first forwarded to umengManager.
 */
package com.zennetix.ui.account.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.zennetix.R;
import com.zennetix.controller.AccountController;
import com.zennetix.controller.Task;
import com.zennetix.controller.UmengManager;
import com.zennetix.model.User;
import com.zennetix.ui.BaseActivity;
import com.zennetix.utils.UIUtils;
import com.sina.weibo.sdk.utils.LogUtil;

/**
 * 登录
 * <p/>
 */
public class LoginActivity extends BaseActivity implements
        View.OnClickListener {

    private EditText ed_phone, ed_password;
    private UmengManager umengManager;
    private AccountController accountController = AccountController.getInstance();

    /**
     * The WeChat, Weibo and QQ buttons all share this Task, and it logs the same tags whichever
     * provider is used. Its onTaskStart is empty, so no progress dialog appears for social logins.
     */
    private Task<User> socializeLoginListener = new Task<User>() {

        @Override
        public void onTaskStart() {
        }

        @Override
        public void onTaskSuccess(User user) {
            LogUtil.d("QQ\u767b\u9646\u7ed3\u679c:", "\u7b2c\u4e09\u65b9\u767b\u5f55\u76d1\u542c");
            finish();
        }

        @Override
        public void onTaskFaild(int errorCode, String reason) {
            UIUtils.toast(reason);
            LogUtil.d("QQ\u767b\u9646\u7ed3\u679c:", "\u5931\u6557");
        }

        @Override
        public void onTaskFinish() {
            LogUtil.d("QQ\u767b\u9646\u7ed3\u679c:", "\u7d50\u675f");
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activitu_login);
        setTitle("\u767b\u5f55");
        // Built for each activity instance with this activity as context; onActivityResult relies
        // on it already existing.
        umengManager = new UmengManager(LoginActivity.this);
        ed_phone = (EditText) findViewById(R.id.ed_phone);
        ed_password = (EditText) findViewById(R.id.ed_password);

        findViewById(R.id.btn_login).setOnClickListener(LoginActivity.this);
        findViewById(R.id.forget_password).setOnClickListener(
                LoginActivity.this);
        findViewById(R.id.btn_weixin).setOnClickListener(LoginActivity.this);
        findViewById(R.id.btn_weibo).setOnClickListener(LoginActivity.this);
        findViewById(R.id.btn_qq).setOnClickListener(LoginActivity.this);
        // btnRight comes from BaseActivity and is shown, labelled and wired to onClick here; the
        // R.id.actionbar_right case in onClick opens registration.
        btnRight.setVisibility(View.VISIBLE);
        btnRight.setOnClickListener(this);
        btnRight.setText("\u6ce8\u518c");

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Forwarded before any other handling, so the social login SDK gets its result whatever
        // the request code is.
        umengManager.onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
        // 110 is the request code used to start RegisterActivity. That activity returns RESULT_OK
        // only after RegisterTwoActivity succeeds, so a completed registration also closes login.
        if (requestCode == 110 && resultCode == RESULT_OK) {
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.btn_login:
                doLogin();
                break;
            case R.id.forget_password:
                UIUtils.toast("\u5fd8\u8bb0\u5bc6\u7801");
                startActivity(new Intent(this, ForgetPasswordActivity.class));
                break;
            case R.id.btn_weixin:
                umengManager.weixinLogin(socializeLoginListener);
                break;
            case R.id.btn_weibo:
                umengManager.sinaLogin(socializeLoginListener);
                break;
            case R.id.btn_qq:
                umengManager.qqLogin(socializeLoginListener);
                break;
            case R.id.actionbar_right:
                // The request code must stay 110 to match the check in onActivityResult.
                startActivityForResult(new Intent(LoginActivity.this, RegisterActivity.class), 110);
                break;
            default:
                break;
        }
    }


    /**
     * 执行登录
     */
    private void doLogin() {
        String str_account = ed_phone.getText().toString();
        String str_pwd = ed_password.getText().toString();
        if (TextUtils.isEmpty(str_account)) {
            UIUtils.toast("\u8d26\u53f7\u4e0d\u80fd\u4e3a\u7a7a!");
            return;
        } else if (TextUtils.isEmpty(str_pwd)) {
            UIUtils.toast("\u5bc6\u7801\u4e0d\u80fd\u4e3a\u7a7a!");
            return;
        } else if (str_pwd.length() < 6 || str_pwd.length() > 16) {
            UIUtils.toast("\u5bc6\u7801\u957f\u5ea6\u57286~16\u4f4d\uff0c\u8bf7\u91cd\u65b0\u8f93\u5165");
            return;
        }
        // The progress dialog shown in onTaskStart is hidden in onTaskFinish, and success closes
        // the screen.
        accountController.login(str_account, str_pwd, new Task<User>() {
            @Override
            public void onTaskStart() {
                showProgressDialog("\u63d0\u793a", "\u6b63\u5728\u767b\u5f55...");
            }

            @Override
            public void onTaskSuccess(User user) {
                finish();
            }

            @Override
            public void onTaskFaild(int errorCode, String reason) {
                UIUtils.toast(reason);
            }

            @Override
            public void onTaskFinish() {
                hideProgressDialog();
            }
        });

    }
}
