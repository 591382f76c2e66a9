/*
 * First registration step, in which the user requests a captcha for a phone number and verifies
 * it. A successful check opens RegisterTwoActivity to collect the password. Requesting a code
 * stores the number and starts a 60-second TimeCount that locks the code button. The second screen
 * is started for result with code 110. When it reports RESULT_OK, this activity passes RESULT_OK
 * on to its own caller and finishes, so the whole chain closes together.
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
 *	注册页面1
 *
 */
public class RegisterActivity extends BaseActivity implements View.OnClickListener{
	private EditText et_phone,et_code;
	private Button btn_code;
	/**
	 * Holds the number captured at the last code request, and verification uses this value rather
	 * than the field's current text.
	 */
	private String phone;
	private TimeCount time;
	private AccountController accountController = AccountController.getInstance();
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);
		setTitle("\u6ce8\u518c");
		et_phone = (EditText) findViewById(R.id.ed_phone);
		et_code = (EditText) findViewById(R.id.ed_code);
		btn_code = (Button)findViewById(R.id.btn_code);
		btn_code.setOnClickListener(this);
		findViewById(R.id.btn_next).setOnClickListener(this);
		time = new TimeCount(60*1000, 1000);
	}

	@Override
	protected void onDestroy() {
		time.cancel();
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.btn_code:
			// This local variable shadows the field, which is only assigned after the empty check,
			// so an empty entry leaves any earlier number in place.
			String phone = et_phone.getText().toString();
			if(TextUtils.isEmpty(phone)){
				UIUtils.toast("\u624b\u673a\u53f7\u4e0d\u80fd\u4e3a\u7a7a!");
			}else{
				// The timer starts before the request answers, so the button stays locked for the
				// minute even if sending fails.
				time.start();
				this.phone = phone ;
				accountController.getCaptcha(phone, CaptchaType.Register, new Task<String>() {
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
		case R.id.btn_next:
			MobclickAgent.onEvent(RegisterActivity.this, "register_next");
			final String code = et_code.getText().toString();
			if(TextUtils.isEmpty(code)){
				UIUtils.toast("\u8bf7\u8f93\u5165\u9a8c\u8bc1\u7801!");
			}else{
				// this.phone is whatever number was used for the last code request, or null if
				// none was made.
				accountController.verifyCaptcha(this.phone, CaptchaType.Register, code, new Task<String>() {

					@Override
					public void onTaskSuccess(String s) {
						Intent intent = new Intent(RegisterActivity.this, RegisterTwoActivity.class);
						intent.putExtra("phone", 
								RegisterActivity.this.phone);
						intent.putExtra("checkCode", code);
						// This activity is not finished here, so going back from step two returns
						// to this screen. The 110 ties the result to onActivityResult below.
						startActivityForResult(intent, 110);
						MobclickAgent.onEvent(RegisterActivity.this, "register_nextsuccess");
					}

					@Override
					public void onTaskFaild(int errorCode, String reason) {
						UIUtils.toast(reason);
					}
				});

			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// RegisterTwoActivity sets RESULT_OK only after registration succeeds. Passing the result
		// on lets LoginActivity, which also waits for 110 with RESULT_OK, close as well.
		if(requestCode == 110 && resultCode == RESULT_OK){
			setResult(RESULT_OK);
			finish();
		}
	}
	/**
	 * Counts down the same way as in ForgetPasswordActivity: onTick shows whole seconds by integer
	 * division (for example 30999 / 1000 = 30), and onFinish unlocks btn_code.
	 */
	class TimeCount extends CountDownTimer {     
		public TimeCount(long millisInFuture, long countDownInterval) {     
		super(millisInFuture, countDownInterval);//参数依次为总时长,和计时的时间间隔     
		}     
		@Override     
		public void onFinish() {//计时完毕时触发    
			btn_code.setText("\u91cd\u65b0\u83b7\u53d6");    
			btn_code.setClickable(true);   
		}     
		@Override     
		public void onTick(long millisUntilFinished){//计时过程显示   
			btn_code.setClickable(false);    
			btn_code.setText(millisUntilFinished /1000+"\u79d2");   
			}  
		}
}
