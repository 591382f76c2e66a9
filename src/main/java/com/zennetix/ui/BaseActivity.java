/*
 * Base activity that places a shared action bar above each page's content. setContentView inflates
 * the action bar and the given layout into a vertical LinearLayout. It then looks up the bar's
 * buttons and title so subclasses can use them, and the left button finishes the activity. Titles
 * set through setTitle also appear in the bar, and a blocking progress dialog can be shown and
 * hidden.
 */
package com.zennetix.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zennetix.R;

/**
 * 所有Activity的父类：页面上方是ActionBar(返回、标题、右侧按钮)，下方是内容布局。
 */
public class BaseActivity extends FragmentActivity {

	protected Button btnLeft;
	protected TextView titleView;
	protected Button btnRight;
	protected Button btnRightTwo;
	private ProgressDialog progressDialog;

	/**
	 * 和BaseFragment一样，把ActionBar和内容纵向组合成页面
	 */
	@Override
	public void setContentView(int layoutResID) {
		LinearLayout linearLayout = new LinearLayout(this);
		linearLayout.setBackgroundColor(getResources().getColor(R.color.app_background));
		linearLayout.setOrientation(LinearLayout.VERTICAL);
		linearLayout.addView(getLayoutInflater().inflate(R.layout.layout_action_bar, linearLayout, false));
		// The content gets MATCH_PARENT so it fills the space under the action bar.
		linearLayout.addView(getLayoutInflater().inflate(layoutResID, linearLayout, false),
				new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		super.setContentView(linearLayout);
		// The action bar layout must contain these four ids; the fields stay null until
		// setContentView runs.
		btnLeft = (Button) findViewById(R.id.actionbar_left);
		titleView = (TextView) findViewById(R.id.actionbar_title);
		btnRight = (Button) findViewById(R.id.actionbar_right);
		btnRightTwo = (Button) findViewById(R.id.actionbar_right_two);
		btnLeft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	public void setTitle(CharSequence title) {
		super.setTitle(title);
		// Before setContentView, the title is only recorded by the framework.
		if (titleView != null) {
			titleView.setText(title);
		}
	}

	@Override
	public void setTitle(int titleId) {
		// Routes through the CharSequence version so the action bar is updated too.
		setTitle(getText(titleId));
	}

	public void showProgressDialog(String title, String message) {
		// Indeterminate and not cancelable, so Back does not close it; only hideProgressDialog
		// does.
		progressDialog = ProgressDialog.show(this, title, message, true, false);
	}

	public void hideProgressDialog() {
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
	}

	public static void hideSoftKeyBoard(Activity activity) {
		BaseFragment.hideSoftKeyBoard(activity);
	}
}
