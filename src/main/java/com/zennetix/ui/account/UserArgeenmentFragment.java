/*
 * Shows the user agreement page from API.userAgreement() in a WebView, keeping a progress dialog
 * open from each page start until that page finishes.
 */
package com.zennetix.ui.account;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.zennetix.R;
import com.zennetix.controller.API;
import com.zennetix.ui.BaseFragment;

/**
 * 用户协议页面
 * 
 */
public class UserArgeenmentFragment extends BaseFragment {

	private WebView webView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View contentView = createContentView(R.layout.fragment_user_argeenment);
		webView = (WebView) contentView.findViewById(R.id.webv);
		return contentView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setTitle(R.string.userProtocol);
		// Shows the right button with an empty background, as the second registration page does.
		rightButton.setVisibility(View.VISIBLE);
		rightButton.setBackgroundDrawable(new BitmapDrawable());

		webView.loadUrl(API.userAgreement());
		// The client's callbacks open the progress dialog when a page starts and close it when the
		// page finishes.
		webView.setWebViewClient(new WebViewClient() {

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				showProgressDialog(null, "正在打开...");
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				hideProgressDialog();
			}
		});
	}

}
