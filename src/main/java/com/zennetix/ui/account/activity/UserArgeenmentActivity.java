/*
 * Opens the user agreement page from API inside an in-app WebView, under the agreement title.
 */
package com.zennetix.ui.account.activity;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.zennetix.R;
import com.zennetix.controller.API;
import com.zennetix.ui.BaseActivity;

/**
 * 用户协议页面
 */
public class UserArgeenmentActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_user_argeenment);
		setTitle(R.string.userProtocol);
		WebView webView = (WebView) findViewById(R.id.webv);
		// Without a WebViewClient, following a link would open an external browser; setting one
		// keeps navigation in this view.
		webView.setWebViewClient(new WebViewClient());
		webView.loadUrl(API.userAgreement());
	}
}
