/*
 * Shows the B-ultrasound reading page by loading a URL from API into a WebView. The view is looked
 * up in onCreateView and loaded only in onActivityCreated, which the fragment lifecycle calls
 * afterwards, so the field is already set.
 */
package com.zennetix.ui.assaysheet;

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
 * B超化验单的解读页面
 */
public class Type_B_UltrasonicDetailFragment extends BaseFragment {

	private WebView webView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View contentView = createContentView(R.layout.fragment_type_b_ultrasonic);
		webView = (WebView) contentView.findViewById(R.id.webv);
		return contentView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setTitle("B超");
		// Keeps link navigation inside this WebView instead of an external browser.
		webView.setWebViewClient(new WebViewClient());
		webView.loadUrl(API.type_B_ultrasonic());
	}
}
