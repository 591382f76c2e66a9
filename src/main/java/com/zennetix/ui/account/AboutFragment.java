/*
 * Shows the about screen: it shows the app name followed by the version name. Tapping the button
 * with id btn_setback opens the user agreement screen, tells that screen it was opened from here,
 * and logs an analytics event.
 */
package com.zennetix.ui.account;

import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zennetix.MainApplication;
import com.zennetix.R;
import com.zennetix.ui.BaseFragment;
import com.umeng.analytics.MobclickAgent;

/**
 * 关于
 *
 */
public class AboutFragment extends BaseFragment implements View.OnClickListener {

	private View btn_setback;
	private TextView tv_ver;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View contentView = createContentView(R.layout.fragment_about);
		btn_setback = contentView.findViewById(R.id.btn_setback);
		btn_setback.setOnClickListener(this);
		tv_ver = (TextView) contentView.findViewById(R.id.tv_ver);
		return contentView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setTitle(R.string.about);
		// The right title button is made visible but given an empty BitmapDrawable as its
		// background, so it draws no image of its own.
		rightButton.setVisibility(View.VISIBLE);
		rightButton.setBackgroundDrawable(new BitmapDrawable());
		// This uses tv_ver, which onCreateView finds, so it must run after that method. For
		// example, the text is the app name, one space, then MainApplication.getVersionName().
		tv_ver.setText(getText(R.string.app_name) + " "
				+ MainApplication.getVersionName());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_setback:
			UserArgeenmentFragment userFragment = new UserArgeenmentFragment();
			Bundle b = new Bundle();
			// The agreement screen receives the "whereFrom" key with the value "about" as its only
			// argument.
			b.putString("whereFrom", "about");
			userFragment.setArguments(b);
			controller.pushFragment(userFragment);
			MobclickAgent.onEvent(getAttachActivity(), "aboutus_user agreement");
			break;
		}

	}

}
