package com.zennetix.ui.find;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.zennetix.R;
import com.zennetix.controller.API;
import com.zennetix.controller.UmengManager;
import com.zennetix.model.HomeCategoryInfo;
import com.zennetix.model.find.FindArticleListInfo;
import com.zennetix.ui.BaseActivity;

import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;

/**
 * 新发现两个fragment的点击页面跳转
 */
public class FindWebViewActivity extends BaseActivity implements View.OnClickListener {
	private WebView wv_find ;
	private UmengManager umengManager;
	private Context findContext;
	/**
	 * Values compared against "whereFrom" to pick the home-category entity branch.
	 */
	public static final String TakePhotoFragment_Third = "TakePhotoFragment_Third";
	public static final String TakePhotoFragment_Fourth = "TakePhotoFragment_Fourth";
	FindArticleListInfo info;
	/**
	 * Default to empty so sharing still works for sources that carry no entity.
	 */
	String whereFrom = "";
	String img_url = "";
	String title = "";
	String content = "";
	String urls = "";


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_find_webview);
		wv_find = (WebView)findViewById(R.id.wv_find);
		findContext = this;
		btnRightTwo.setVisibility(View.VISIBLE);
		btnRightTwo.setOnClickListener(this);

		Bundle bundle =getIntent().getExtras();
		// Each source branch reads the entity type it sends; the two photo sources without an
		// entity only hide the share button.
		whereFrom = bundle.getString("whereFrom");
		if ("HealthNewsListFragment".equals(whereFrom)) {
			info = (FindArticleListInfo) bundle.getSerializable("entity");
			img_url = info.head_img;
			title = info.title;
			content = info.description;
		} else 
			//图文
			if ("HealthEvaluationImgsFragment".equals(whereFrom)) {
				info = (FindArticleListInfo) bundle.getSerializable("entity");
				img_url = info.head_img;
				title = info.title;
				content = info.description;
				setTitle(title);
			} else if ("TakePhotoFragment_NoQueueNoWait".equals(whereFrom)) {
				btnRightTwo.setVisibility(View.GONE);
			}else if ("TakePhotoFragment_Second".equals(whereFrom)) {
				btnRightTwo.setVisibility(View.GONE);
			}else if ("TakePhotoFragment_Third".equals(whereFrom)|| "TakePhotoFragment_Fourth".equals(whereFrom)) {
				HomeCategoryInfo infoHome = (HomeCategoryInfo) bundle.getSerializable("entity");
				img_url = infoHome.head_img;
				title = infoHome.title;
				content = infoHome.desc;
				
				// For the home-category sources the title bar shows the title only when the model
				// is "review".
				if ("review".equals(infoHome.model)) {
					setTitle(title);
				}
			}
		
		urls = bundle.getString("url");
		
		WebSettings settings = wv_find.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setLoadWithOverviewMode(true);
		settings.setUseWideViewPort(true);
		
		wv_find.setWebViewClient(new WebViewClient(){
			// Decoding failures leave decodedUrl empty, so such links fall through to default
			// handling.
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				boolean urlJump = false;
				String decodedUrl = "";
				try {
					decodedUrl = URLDecoder.decode(url, "utf-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				}
				// 网页内的分享链接，由应用处理分享
				if(decodedUrl.startsWith("http://cpshare/") && decodedUrl.contains("title") && decodedUrl.contains("summary")){
					// Parameters are parsed from the raw URL and each value is decoded afterwards.
					Bundle bundle = parseUrl(url);
					String img = decodeParam(bundle.getString("pics"));
					String title = decodeParam(bundle.getString("title"));
					String summary = decodeParam(bundle.getString("summary"));
					umengManager = new UmengManager(findContext);
					// For evaluation and home-category sources, the shared link becomes the page
					// URL with "&c=1"; otherwise the link's own URL is shared.
					if ("HealthEvaluationImgsFragment".equals(whereFrom)) {
						url = API.evaluationDetail()+"?aid="+info.aid+"&c=1";
					}else if ("TakePhotoFragment_Third".equals(whereFrom) || "TakePhotoFragment_Fourth".equals(whereFrom)) {
						url = urls+"&c=1";
					}
					umengManager.shareToPlatform(img, title, summary, url, whereFrom);
					urlJump = true;
				}else{
					urlJump = super.shouldOverrideUrlLoading(view, url);
				}
				return urlJump;
			}
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
			}
			
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
			}
			
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
				
			}
		});
		wv_find.loadUrl(urls);
	}
	

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.actionbar_left:
			finish();
			break;
		case R.id.actionbar_right_two:
			umengManager = new UmengManager(findContext);
			String shareUrl;
			if ("HealthEvaluationImgsFragment".equals(whereFrom)) {
				shareUrl = API.evaluationDetail()+"?aid="+info.aid+"&c=1";
			}else {
				shareUrl = urls+"&c=1";
			}
			if (TextUtils.isEmpty(content)) {
				content = title;
			}
			umengManager.shareToPlatform(img_url, title, content, shareUrl, whereFrom);
			break;

		default:
			break;
		}
	}

	@Override
	public void setTitle(CharSequence title) {
		// Skips the update when the base activity has no title view.
		if (titleView != null) {
			titleView.setText(title);
		}
	}

	/**
	 * Combines query and fragment parameters, with fragment values replacing query values of the
	 * same name; a malformed URL yields an empty bundle.
	 */
	public Bundle parseUrl(String url) {
		Bundle map;
		try {
			URL u = new URL(url);
			map = decodeUrl(u.getQuery());
			map.putAll(decodeUrl(u.getRef()));
		} catch (MalformedURLException e) {
			map = new Bundle();
		}
		return map;
	}
	
	
	/**
	 * Splits on "&" and "="; "a=1&b" gives a="1" and b="", and "k=x=y" keeps only "x".
	 */
	public Bundle decodeUrl(String s) {
		Bundle params = new Bundle();
		if (null != s) {
			String array[] = s.split("&");
			for (String parameter : array) {
				String v[] = parameter.split("=");
				params.putString(v[0], v.length > 1 ? v[1] : "");
			}
		}
		return params;
	}
	
	/**
	 * Returns the input unchanged when decoding fails, and null for null.
	 */
	static String decodeParam(String value) {
		if (value == null) {
			return null;
		}
		try {
			return URLDecoder.decode(value, "utf-8");
		} catch (UnsupportedEncodingException e) {
			return value;
		} catch (IllegalArgumentException e) {
			return value;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (umengManager != null) {
			umengManager.onActivityResult(requestCode, resultCode, data);
		}
	}

}
