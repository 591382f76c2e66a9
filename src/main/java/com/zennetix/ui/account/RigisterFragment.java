/*
 * Runs the first registration step. Tapping btn_code starts a 60-second countdown and requests a
 * verification code for the typed phone number. Tapping btn_next sends the typed code for
 * checking, and a reply code of 1 pushes RigistertwoFragment with the phone number and code. The
 * phone number is stored only when a code is requested, so the check always uses that stored
 * number rather than what the field shows now. This fragment becomes the next fragment's
 * ActionListener, and it passes a "register" result on through handleAction before leaving the
 * screen.
 */
package com.zennetix.ui.account;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.zennetix.R;
import com.zennetix.controller.API;
import com.zennetix.controller.HttpResponse;
import com.zennetix.model.response.AuthCodeResponse;
import com.zennetix.model.response.CheckCodeResponse;
import com.zennetix.ui.ActionListener;
import com.zennetix.ui.BaseFragment;
import com.zennetix.ui.MainActivity;
import com.zennetix.utils.UIUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

public class RigisterFragment extends BaseFragment implements View.OnClickListener,
		ActionListener {

	private Button btn_code;
	private EditText et_code;
	private EditText et_phone;
	private TimeCount time;
	/**
	 * Set only in the btn_code branch; it is still null if btn_next is tapped before any code was
	 * requested.
	 */
	private String phone;
	/**
	 * Kept from onAttach for analytics events, and cast to MainActivity when hiding the keyboard.
	 */
	Context rigisterContext;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		rigisterContext = activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = createContentView(R.layout.fragment_rigister);
		et_phone = (EditText) view.findViewById(R.id.ed_phone);
		et_code = (EditText) view.findViewById(R.id.ed_code);
		btn_code = (Button) view.findViewById(R.id.btn_code);
		btn_code.setOnClickListener(this);
		view.findViewById(R.id.btn_next).setOnClickListener(this);
		// The timer runs 60000 ms in 1000 ms steps, and each tick shows whole seconds left, e.g.
		// 45300 ms shows "45秒".
		time = new TimeCount(60000, 1000);// 构建TimeCount对象
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setTitle(R.string.register);
	}

	@Override
	public void onDestroyView() {
		// Stops the timer so its callbacks no longer write to btn_code after the view is gone.
		if (time != null) {
			time.cancel();
		}
		super.onDestroyView();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_next:
			// 校验验证码
			MobclickAgent.onEvent(rigisterContext, "register_next");
			String code = et_code.getText().toString();
			if (TextUtils.isEmpty(code)) {
				UIUtils.toast("请输入验证码!");
				return;
			}
			checkCode(code);
			// Logged as soon as the check request is sent, before its asynchronous reply is known.
			MobclickAgent.onEvent(getActivity(), "register_nextsuccess");
			break;
		case R.id.btn_code:
			String phone = et_phone.getText().toString();
			if (TextUtils.isEmpty(phone)) {
				UIUtils.toast("手机号不能为空!");
				return;
			}
			// The countdown starts before the request and runs whatever the result; the first tick
			// disables the button.
			time.start();

			// 获取验证码
			this.phone = phone;
			getCheckCode(phone);
			break;
		default:
			break;
		}
	}

	// 获取验证码的请求
	private void getCheckCode(String phone) {
		HashMap<String, String> paraList = new HashMap<String, String>();
		paraList.put("phone", phone);
		paraList.put("tms", "1");
		paraList.put("reqmode", "1");

		networkController.asyncGet(API.verification(), paraList,
				new HttpResponse() {
					@Override
					public void onSuccess(String ret) {
						AuthCodeResponse response = new AuthCodeResponse(ret);
						response.getResponseCode();
						String msg = response.getResponseMessage();
						// The server message is shown whether or not a code was sent.
						UIUtils.toast(msg);
					}
				});
	}

	// 验证验证码是否正确
	private void checkCode(final String code) {
		HashMap<String, String> paraList = new HashMap<String, String>();
		paraList.put("phone", phone);
		paraList.put("code", code);
		paraList.put("reqmode", "1");

		networkController.asyncGet(API.checkVerification(), paraList,
				new HttpResponse() {
					@Override
					public void onSuccess(String ret) {
						CheckCodeResponse response = new CheckCodeResponse(ret);
						// Only code 1 moves on to the next step; the message below is toasted
						// either way.
						if (response.getResponseCode() == 1) {
							RigistertwoFragment fragment = new RigistertwoFragment();
							Bundle args = new Bundle();
							args.putString("phone", phone);
							args.putString("checkCode", code);
							fragment.setArguments(args);
							// Lets the next fragment report its result back through actionFinish.
							fragment.setActionListener(RigisterFragment.this);
							controller.pushFragment(fragment);
						}
						UIUtils.toast(response.getResponseMessage());
					}
				});
	}

	@Override
	public void actionFinish(String actionTag, Object paramsObj) {
		// Other tags are ignored, and cancellations do nothing.
		if (actionTag.equals("register")) {
			handleAction("register", 1, paramsObj);
			hideSoftKeyBoard((MainActivity) rigisterContext);
			getActivity().onBackPressed();
		}

	}

	@Override
	public void actionCancel(String actionTag) {
	}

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
			// Reset on every tick; only onFinish makes the button clickable again.
			btn_code.setClickable(false);// 防止重复点击
			btn_code.setText(millisUntilFinished / 1000 + "秒");

		}
	}
}
