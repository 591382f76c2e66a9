/*
 * Binds a phone number in two steps. Tapping the code button requests a Register-type captcha for
 * the typed number and starts a 60-second countdown on that button. Tapping next verifies the
 * typed code against the number saved at request time. On success it pushes
 * WritePasswordFragement, passing the phone and code and registering this screen as its listener.
 * That screen reports back through actionFinish, and a "bindTel" result closes this screen. The
 * timer is cancelled when the view is destroyed, so its ticks stop touching the button.
 */
package com.zennetix.ui.account;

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

/**
 * 绑定手机
 * 
 * 
 */
public class BoundPhoneFragment extends BaseFragment implements
		View.OnClickListener, ActionListener{
	private EditText ed_bound_phone;
	private EditText ed_bound_code;
	private Button btn_code;
	/**
	 * Holds the number captured when a code was last requested, and verification uses this value
	 * rather than the current field text. It stays null if next is tapped before any code request.
	 */
	private String phone;

	private TimeCount time;
	private AccountController accountController = AccountController
			.getInstance();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View contentView = createContentView(R.layout.fragment_bound_phone);
		ed_bound_phone = (EditText) contentView
				.findViewById(R.id.ed__bound_phone);
		ed_bound_code = (EditText) contentView.findViewById(R.id.ed_bound_code);

		contentView.findViewById(R.id.btn_bound_next).setOnClickListener(this);
		btn_code = (Button) contentView.findViewById(R.id.btn_bound_code);
		btn_code.setOnClickListener(this);
		// Runs for 60000 ms and ticks every 1000 ms, so the button counts seconds down from about
		// 60 until onFinish restores it.
		time = new TimeCount(60000, 1000);
		return contentView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setTitle(R.string.bound_phone);
	} 

	@Override
	public void onDestroyView() {
		// Cancelling here stops onTick and onFinish from writing to btn_code after the view is
		// gone.
		if (time != null) {
			time.cancel();
		}
		super.onDestroyView();
	}

	/**
	 * The countdown shown on the code button, and the only thing that re-enables that button after
	 * a request.
	 */
	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			btn_code.setText("重新获取");
			btn_code.setClickable(true);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// Disables the button on every tick so repeated taps cannot request another code
			// mid-countdown. Integer division turns 45500 ms into "45秒".
			btn_code.setClickable(false);
			btn_code.setText(millisUntilFinished / 1000 + "秒");
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_bound_code:
			String phone = ed_bound_phone.getText().toString();
			if (TextUtils.isEmpty(phone)) {
				// 电话号码写成空的时候
				UIUtils.toast("手机号不能为空!");
				break;
			} else {

				// The countdown starts before the request is sent and keeps running whether the
				// request succeeds or fails.
				time.start();

				// The local variable phone shadows the field, so the qualified name is needed to
				// store the number for the verify step.
				BoundPhoneFragment.this.phone = phone;

				accountController.getCaptcha(phone, CaptchaType.Register,
						new Task<String>() {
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
		case R.id.btn_bound_next:
			// Declared final so the success callback can put it into the next screen's arguments.
			final String checkCode = ed_bound_code.getText().toString();
			if (TextUtils.isEmpty(checkCode)) {
				UIUtils.toast("请输入验证码!");
				break;
			} else {
				accountController.verifyCaptcha(BoundPhoneFragment.this.phone, CaptchaType.Register,
						checkCode, new Task<String>() {
							@Override
							public void onTaskSuccess(String result) {
								UIUtils.toast(result);
								WritePasswordFragement writefragment = new WritePasswordFragement();
								writefragment
										.setActionListener(BoundPhoneFragment.this);
								Bundle b = new Bundle();
								b.putString("phone", BoundPhoneFragment.this.phone);
								b.putString("checkCode", checkCode);
								writefragment.setArguments(b);
								controller.pushFragment(writefragment);
							}
	 
							@Override
							public void onTaskFaild(int errorCode, String error) {
								UIUtils.toast(error);
							}
						});
			}
			break;
		}
	}

	@Override
	public void actionFinish(String actionTag, Object resultValue) {
		// Every action tag is passed to handleAction, but only "bindTel" also pops this screen.
		handleAction(actionTag, 1, resultValue);
		if(actionTag.equals("bindTel")){
			getAttachActivity().onBackPressed();
		}
	}

	@Override
	public void actionCancel(String actionTag) {
	}
	
	

}
