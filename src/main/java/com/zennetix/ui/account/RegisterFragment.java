/*
 * First registration step. It sends a verification code to the entered phone, locks the code
 * button with a 60-second countdown, and on "next" checks the code with the server. If the code
 * passes, it pushes RigistertwoFragment with the phone and code as arguments and registers itself
 * as that page's action listener. When the second page reports "register", this page forwards the
 * result and closes as well.
 */
package com.zennetix.ui.account;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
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
 * 注册页面
 * 
 */
public class RegisterFragment extends BaseFragment implements OnClickListener, ActionListener {

	/**
	 * Created once per view in onCreateView and cancelled in onDestroyView, so its ticks stop when
	 * the view is destroyed.
	 */
	private TimeCount time;

	private Button btn_code;
	private EditText et_phone, et_code;
	/**
	 * Number a code was last requested for. Verification uses this saved value rather than the
	 * current text, so editing the field afterwards does not change which number is checked.
	 */
	private String phone;
	private AccountController accountController = AccountController.getInstance();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View contentView = createContentView(R.layout.fragment_rigister);
		et_phone = (EditText) contentView.findViewById(R.id.ed_phone);
		et_code = (EditText) contentView.findViewById(R.id.ed_code);
		btn_code = (Button) contentView.findViewById(R.id.btn_code);
		btn_code.setOnClickListener(this);
		contentView.findViewById(R.id.btn_next).setOnClickListener(this);

		// 60000 ms in total with a tick every 1000 ms; for example, 42500 ms left shows "42秒".
		time = new TimeCount(60000, 1000);
		return contentView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setTitle(R.string.register);

	}

	@Override
	public void onDestroyView() {
		time.cancel();
		super.onDestroyView();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 获取验证码
		case R.id.btn_code:
			String phone = et_phone.getText().toString();
			if (TextUtils.isEmpty(phone)) {
				UIUtils.toast("手机号不能为空!");
				return;
			}
			// The countdown starts before the request returns, so the button stays locked for the
			// full minute even if sending fails.
			time.start();
			this.phone = phone;
			accountController.getCaptcha(phone, CaptchaType.Register, new Task<String>() {

				@Override
				public void onTaskSuccess(String t) {
					UIUtils.toast(t);
				}

				@Override
				public void onTaskFaild(int errorCode, String reason) {
					UIUtils.toast(reason);
				}
			});
			break;

		// 下一步
		case R.id.btn_next:
			MobclickAgent.onEvent(getAttachActivity(), "register_next");
			final String code = et_code.getText().toString();
			if (TextUtils.isEmpty(code)) {
				UIUtils.toast("请输入验证码!");
				return;
			}

			accountController.verifyCaptcha(this.phone, CaptchaType.Register, code, new Task<String>() {

				@Override
				public void onTaskSuccess(String t) {
					RigistertwoFragment next = new RigistertwoFragment();
					Bundle args = new Bundle();
					// Passes the number the code was sent to and the code that passed
					// verification; RigistertwoFragment reads both back under these keys.
					args.putString(RigistertwoFragment.KEY_PHONE, RegisterFragment.this.phone);
					args.putString(RigistertwoFragment.KEY_CHECK_CODE, code);
					next.setArguments(args);
					// Makes this page receive the "register" result through actionFinish.
					next.setActionListener(RegisterFragment.this);
					controller.pushFragment(next);
				}

				@Override
				public void onTaskFaild(int errorCode, String reason) {
					UIUtils.toast(reason);
				}
			});
			// Sent as soon as verification is requested, whatever its outcome.
			MobclickAgent.onEvent(getAttachActivity(), "register_nextsuccess");
			break;
		}
	}

	/**
	 * onTick disables the button and shows the whole seconds left (integer division); onFinish
	 * re-enables it with the retry text.
	 */
	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}

		@Override
		public void onFinish() {// 计时完毕时触发
			btn_code.setText("重新获取");
			btn_code.setClickable(true);
		}

		@Override
		public void onTick(long millisUntilFinished) {// 计时过程显示
			btn_code.setClickable(false);
			btn_code.setText(millisUntilFinished / 1000 + "秒");
		}
	}

	@Override
	public void actionFinish(String actionTag, Object object) {
		//注册完成后 注册页面做出相应，页面关闭
		if (actionTag.equals("register")) {
			handleAction("register", 1, object);
			hideSoftKeyBoard(getAttachActivity());
			getAttachActivity().onBackPressed();
		}
	}

	@Override
	public void actionCancel(String actionTag) {
	}
}
