/*
 * Handles a forgotten password in two steps. The code button stores the typed phone, starts a
 * 60-second countdown and requests a ModifyPassword-type captcha. The next button verifies the
 * typed code for that stored phone and, on success, pushes NewPasswordFragment with the phone and
 * code, with this screen as its listener. When that screen finishes with "modifyPwd", this one
 * passes the result on and goes back. The countdown is cancelled when the view is destroyed.
 */
package com.zennetix.ui.account;

import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.zennetix.R;
import com.zennetix.controller.AccountController;
import com.zennetix.controller.CaptchaType;
import com.zennetix.controller.Task;
import com.zennetix.ui.ActionListener;
import com.zennetix.ui.BaseFragment;
import com.zennetix.utils.UIUtils;
import com.umeng.analytics.MobclickAgent;

/**
 * 忘记密码
 * 
 * 
 */
public class ForgetpasswordFragment extends BaseFragment implements
		View.OnClickListener, ActionListener {
	private EditText et_phone, et_checkCode;
	private Button forget_btn_code;
	/**
	 * The phone field is overwritten on every code tap and then read by the verify step. The local
	 * code in onClick shadows the code field.
	 */
	private String code, phone;
	private TimeCount time;
	private AccountController accountController = AccountController
			.getInstance();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View contentView = createContentView(R.layout.fragment_forget_password);
		et_phone = (EditText) contentView.findViewById(R.id.foget_ed_phone);
		et_checkCode = (EditText) contentView.findViewById(R.id.forget_ed_code);
		forget_btn_code = (Button) contentView.findViewById(R.id.forget_btn_code);
		forget_btn_code.setOnClickListener(this);
		contentView.findViewById(R.id.forget_btn_next).setOnClickListener(this);
		// Runs 60000 ms with 1000 ms ticks, the same countdown as on the bind-phone screen.
		time = new TimeCount(60000, 1000);
		return contentView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setTitle(R.string.forget_password);
		// The right title button is shown with an empty BitmapDrawable background.
		rightButton.setVisibility(View.VISIBLE); 
		rightButton.setBackgroundDrawable(new BitmapDrawable());
	}

	@Override
	public void onDestroyView() {
		// onCreateView creates the timer, so cancelling here stops button updates after the view
		// is gone.
		time.cancel();
		super.onDestroyView();
	}

	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			forget_btn_code.setText("重新获取");
			forget_btn_code.setClickable(true);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// Each tick keeps the button unclickable and shows whole seconds, for example 30999 ms
			// shows "30秒".
			forget_btn_code.setClickable(false);
			forget_btn_code.setText(millisUntilFinished / 1000 + "秒");
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.forget_btn_code:
			// The phone is stored before the empty check, so an empty entry replaces any number
			// saved by an earlier request.
			phone = et_phone.getText().toString();
			if (TextUtils.isEmpty(phone)) {
				// 电话号码写成空的时候
				UIUtils.toast("手机号不能为空!");
				break;
			} else {

				// The countdown starts before the request and runs whatever the request's outcome.
				time.start();

				accountController.getCaptcha(phone,
						CaptchaType.ModifyPassword, new Task<String>() {
							@Override
							public void onTaskSuccess(String result) {
								UIUtils.toast(result);
							}
							@Override
							public void onTaskFaild(int errorCode, String error) {
								UIUtils.toast(error);
							}
						});
			}
			break;
		case R.id.forget_btn_next:
			// This event is logged on every tap of next, even when no code was typed.
			MobclickAgent.onEvent(getAttachActivity(), "fp_next");
			final String code = et_checkCode.getText().toString();

			if (TextUtils.isEmpty(code)) {
				UIUtils.toast("请输入验证码!");
				break;
			} else {
				// Verifies against the phone saved by the last code request, not the field's
				// current text. The phone is null if no code was requested.
				accountController.verifyCaptcha(phone,
						CaptchaType.ModifyPassword, code,
						new Task<String>() {
							@Override
							public void onTaskSuccess(String result) {
 								NewPasswordFragment newPasswordFragment = new NewPasswordFragment();
								Bundle b = new Bundle();
								b.putString("checkCode", code);
								b.putString("phone", phone);
								newPasswordFragment.setArguments(b);
								newPasswordFragment
										.setActionListener(ForgetpasswordFragment.this);
								// The success event is logged only after verification passes, just
								// before the new screen is pushed.
								MobclickAgent.onEvent(getAttachActivity(), "fp_nextsuccess");
								controller.pushFragment(newPasswordFragment);
							}

							@Override
							public void onTaskFaild(int errorCode, String error) {
								// Failures go to Task's own default onTaskFaild, so this screen
								// adds no handling of its own.
								super.onTaskFaild(errorCode, error);
							}
						});
			}
			break;
		}
	}

	@Override
	public void actionFinish(String actionTag, Object resultValue) {
		// Only "modifyPwd" is acted on. Other tags are dropped without calling handleAction,
		// unlike the bind-phone screen.
		if(actionTag.equals("modifyPwd")){
			handleAction(actionTag, 1, resultValue);
			getAttachActivity().onBackPressed();
		}
	}

	@Override
	public void actionCancel(String actionTag) {
	}

}
