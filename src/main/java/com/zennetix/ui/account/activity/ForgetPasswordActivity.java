/*
 * Drives the first step of password recovery, in which the user asks for a captcha for a phone
 * number and then types it in to be verified. Requesting a code stores the phone number in a field
 * and starts a 60-second TimeCount. The timer locks the code button and shows the seconds left.
 * The next button verifies the typed code against that stored number with
 * CaptchaType.ModifyPassword. On success it hands phone and code to NewPasswordActivity and
 * finishes, so going back skips this screen. onDestroy cancels the timer.
 */
package com.zennetix.ui.account.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.zennetix.R;
import com.zennetix.controller.AccountController;
import com.zennetix.controller.CaptchaType;
import com.zennetix.controller.Task;
import com.zennetix.ui.BaseActivity;
import com.zennetix.utils.UIUtils;
import com.umeng.analytics.MobclickAgent;

/**
 * 忘记密码
 * <p/>
 */
public class ForgetPasswordActivity extends BaseActivity implements View.OnClickListener {
    private EditText et_phone, et_checkCode;
    private Button forget_btn_code;
    private String code;
    /**
     * Holds the number captured when a code was last requested. Verification uses this value, not
     * the current text of the phone field, so editing the field afterwards does not change which
     * number is verified.
     */
    private String phone;
    private TimeCount time;
    private AccountController accountController = AccountController
            .getInstance();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_forget_password);
        setTitle("\u5fd8\u8bb0\u5bc6\u7801");
        et_phone = (EditText) findViewById(R.id.foget_ed_phone);
        et_checkCode = (EditText) findViewById(R.id.forget_ed_code);
        forget_btn_code = (Button) findViewById(R.id.forget_btn_code);
        forget_btn_code.setOnClickListener(this);
        findViewById(R.id.forget_btn_next).setOnClickListener(this);
        // The total is 60 * 1000 = 60000 ms with a tick every 1000 ms, so the button counts down
        // in whole seconds for one minute.
        time = new TimeCount(60 * 1000, 1000);
    }

    @Override
    public void onDestroy() {
        // Cancelling stops any pending ticks, which would otherwise keep updating forget_btn_code
        // after the activity is destroyed.
        time.cancel();
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.forget_btn_code:
                phone = et_phone.getText().toString();
                if (TextUtils.isEmpty(phone)) {
                    UIUtils.toast("\u624b\u673a\u53f7\u4e0d\u80fd\u4e3a\u7a7a!");
                } else {
                    // The countdown starts before getCaptcha answers, so the button stays locked
                    // for the full minute even if the request fails.
                    time.start();
                    accountController.getCaptcha(phone,
                            CaptchaType.ModifyPassword, new Task<String>() {

                                @Override
                                public void onTaskSuccess(String s) {
                                    UIUtils.toast(s);
                                }

                                @Override
                                public void onTaskFaild(int errorCode, String reason) {
                                    UIUtils.toast(reason);
                                }
                            });
                }
                break;
            case R.id.forget_btn_next:
                MobclickAgent.onEvent(ForgetPasswordActivity.this, "fp_next");
                // Declared final so the anonymous Task below can put it into the Intent when
                // verification succeeds.
                final String code = et_checkCode.getText().toString();
                if (TextUtils.isEmpty(code)) {
                    UIUtils.toast("\u8bf7\u8f93\u5165\u9a8c\u8bc1\u7801!");
                } else {
                    accountController.verifyCaptcha(phone,
                            CaptchaType.ModifyPassword, code, new Task<String>() {
                                @Override
                                public void onTaskSuccess(String s) {
                                    MobclickAgent.onEvent(ForgetPasswordActivity.this, "fp_nextsuccess");

                                    Intent intent = new Intent(
                                            ForgetPasswordActivity.this,
                                            NewPasswordActivity.class);
                                    // The keys "checkCode" and "phone" match
                                    // NewPasswordActivity.KEY_CHECK_CODE and KEY_PHONE, which that
                                    // activity reads in onCreate.
                                    intent.putExtra("checkCode", code);
                                    intent.putExtra("phone", phone);
                                    startActivity(intent);
                                    // Finishing here removes this screen from the back stack, so
                                    // leaving NewPasswordActivity does not return to the captcha
                                    // step.
                                    finish();
                                }

                                @Override
                                public void onTaskFaild(int errorCode, String reason) {
                                    // Only the base failure handling runs here; unlike the code
                                    // request, no reason is toasted for a rejected code.
                                    super.onTaskFaild(errorCode, reason);
                                }
                            });
                }
                break;
            default:
                break;
        }
    }

    /**
     * Inner class so that it can reach forget_btn_code. onTick locks the button and labels it with
     * whole seconds, for example 42500 ms / 1000 = 42 by integer division. onFinish unlocks it and
     * sets a new label.
     */
    class TimeCount extends CountDownTimer {
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
        }

        @Override
        public void onFinish() {// 计时完毕时触发
            forget_btn_code.setText("\u91cd\u65b0\u83b7\u53d6");
            forget_btn_code.setClickable(true);
        }

        @Override
        public void onTick(long millisUntilFinished) {// 计时过程显示
            forget_btn_code.setClickable(false);
            forget_btn_code.setText(millisUntilFinished / 1000 + "\u79d2");
        }
    }
}
