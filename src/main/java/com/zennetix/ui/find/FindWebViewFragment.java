package com.zennetix.ui.find;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import com.zennetix.R;
import com.zennetix.controller.API;
import com.zennetix.controller.UmengManager;
import com.zennetix.model.find.FindArticleListInfo;
import com.zennetix.model.find.FindHealthPicturesInfo;
import com.zennetix.ui.BaseFragment;
import com.zennetix.utils.UtilsLog;

import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;

public class FindWebViewFragment extends BaseFragment {
	private WebView webView;
	private View actionbar;
	Button actionbar_right_two;
	private Context findContext;
	/**
	 * Set only by the HealthNewsListFragment and HealthEvaluationImgsFragment branches; both share
	 * paths read its aid when whereFrom is HealthEvaluationImgsFragment.
	 */
	FindArticleListInfo info;
	/**
	 * Name of the calling screen read from the arguments; it selects the entity type, whether a
	 * title is shown, and how the share URL is built.
	 */
	String whereFrom = "";
	String img_url = "";
	String title = "";
	String content = "";
	String url = "";

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		findContext = activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View toReturn = createContentView(R.layout.fragment_user_argeenment);
		actionbar = toReturn.findViewById(R.id.actionbar);
		actionbar_right_two = (Button) toReturn
				.findViewById(R.id.actionbar_right_two);
		actionbar_right_two.setVisibility(View.VISIBLE);
		webView = (WebView) toReturn.findViewById(R.id.webv);
		return toReturn;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Bundle bundle = getArguments();
		whereFrom = bundle.getString("whereFrom");
		if ("TakePhotoFragment".equals(whereFrom)
				|| "FindFragment".equals(whereFrom)) {
			// Picture entities feed the share fields; the title bar text is set only when the
			// model is review.
			FindHealthPicturesInfo info = (FindHealthPicturesInfo) bundle
					.getSerializable("entity");
			img_url = info.img_url;
			title = info.name;
			content = info.description;
			if ("review".equals(info.model)) {
				setTitle(title);
			}
		} else if ("HealthNewsListFragment".equals(whereFrom)) {
			info = (FindArticleListInfo) bundle.getSerializable("entity");
			img_url = info.head_img;
			title = info.title;
			content = info.description;
		} else if ("HealthEvaluationImgsFragment".equals(whereFrom)) {
			info = (FindArticleListInfo) bundle.getSerializable("entity");
			img_url = info.head_img;
			title = info.title;
			content = info.description;
			setTitle(title);
		}
		url = bundle.getString("url");
		rightButton.setVisibility(View.VISIBLE);
		rightButton.setBackgroundDrawable(new BitmapDrawable());
		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setLoadWithOverviewMode(true);
		webSettings.setUseWideViewPort(true);
		webSettings.setSupportZoom(true);
		webSettings.setBuiltInZoomControls(true);
		webView.setWebViewClient(new WebViewClient() {
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// If decoding throws, decode stays empty, so the link is not taken as a share link
				// and loads normally.
				boolean result = false;
				String decode = "";
				try {
					decode = URLDecoder.decode(url, "utf-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				}
				// Share links from the page are intercepted and shared natively
				if (decode.startsWith("http://cpshare/")
						&& decode.contains("title") && decode.contains("summary")) {
					// Parameters are parsed from the raw url, not the decoded one, and each value
					// is then run through decodeParam.
					Bundle params = parseUrl(url);
					String pics = FindWebViewActivity.decodeParam(params.getString("pics"));
					String titleShare = FindWebViewActivity.decodeParam(params.getString("title"));
					String summary = FindWebViewActivity.decodeParam(params.getString("summary"));
					UmengManager manager = new UmengManager(findContext);
					String share_url = url;
					// Evaluation pages share a detail link built from the entity aid instead of
					// the intercepted link.
					if ("HealthEvaluationImgsFragment".equals(whereFrom)) {
						share_url = API.evaluationDetail() + "?aid="
								+ info.aid + "&c=1";
					}
					manager.shareToPlatform(pics, titleShare, summary,
							share_url);
					UtilsLog.e("info", "pics==" + pics + "---titleShare=="
							+ titleShare + "---summary==" + summary);
					// Returning true stops the WebView from navigating to the share link.
					result = true;
				} else {
					result = super.shouldOverrideUrlLoading(view, url);
				}
				return result;
			}

			@Override
			public void onPageStarted(WebView view, String url,
					Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
			}

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
			}

		});
		webView.loadUrl(url);
		actionbar_right_two.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				UmengManager manager = new UmengManager(findContext);
				String shareUrl;
				if ("HealthEvaluationImgsFragment".equals(whereFrom)) {
					shareUrl = API.evaluationDetail() + "?aid=" + info.aid + "&c=1";
				} else {
					shareUrl = url + "&c=1";
				}
				manager.shareToPlatform(img_url, title, content, shareUrl);
			}
		});
	}

	/**
	 * Merges query and fragment parameters; putAll lets a fragment key replace a query key of the
	 * same name, and a malformed URL yields an empty Bundle.
	 */
	public Bundle parseUrl(String url) {
		Bundle params;
		try {
			URL u = new URL(url);
			params = decodeUrl(u.getQuery());
			params.putAll(decodeUrl(u.getRef()));
		} catch (MalformedURLException e) {
			params = new Bundle();
		}

		return params;
	}

	/**
	 * Splits on & and then on =, keeping only the text between the first and second =; a=1&b gives
	 * a as 1 and b as an empty string, and a null input gives an empty Bundle.
	 */
	public Bundle decodeUrl(String s) {
		Bundle params = new Bundle();
		if (s != null) {
			String array[] = s.split("&");
			for (String parameter : array) {
				String v[] = parameter.split("=");
				params.putString(v[0], v.length > 1 ? v[1] : "");
			}
		}
		return params;
	}
}
