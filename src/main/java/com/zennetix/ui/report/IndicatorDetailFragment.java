/*
 * Shows an indicator's detail page in a JavaScript-enabled WebView, with a progress dialog up
 * while each page loads. onCreateView must run first because it sets up the WebView field.
 * onActivityCreated then picks the URL from the login state. A signed-in user's URL carries their
 * token, and a guest's carries a device id; both append the "ssid" argument.
 */
package com.zennetix.ui.report;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.zennetix.MainApplication;
import com.zennetix.R;
import com.zennetix.controller.API;
import com.zennetix.controller.AccountManager;
import com.zennetix.model.User;
import com.zennetix.ui.BaseFragment;

public class IndicatorDetailFragment extends BaseFragment {

    WebView wv_indicatorDetail;
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = createContentView(R.layout.fragment_indicator_detail);
        wv_indicatorDetail = (WebView) view.findViewById(R.id.wv_indicatorDetail);
        WebSettings webSettings = wv_indicatorDetail.getSettings(); 
        webSettings.setJavaScriptEnabled(true);
        // Each page start opens the "opening" dialog and each page finish closes it, so redirects
        // and in-page navigations show it again.
        wv_indicatorDetail.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                showProgressDialog(null, "正在打开...");
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                hideProgressDialog();
                super.onPageFinished(view, url);
            }
        });
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setTitle("指标详情");
        // Bundle.getInt returns 0 for a missing key, so a caller that omits "ssid" requests ssid=0
        // rather than failing.
        Bundle b = getArguments();
        int sid = b.getInt("sid");
        int ssid = b.getInt("ssid");

        if (AccountManager.getInstance().getLoginState()) {
            User user = AccountManager.getInstance().getUser();
            wv_indicatorDetail.loadUrl(API.exceptionDetail()+"?atk="+user.token+"&ssid="+ssid);
        } else {
            wv_indicatorDetail.loadUrl(API.exceptionDetailNotLogin()+"?did="+ MainApplication.getDeviceId_2()+"&ssid="+ssid);
        }
    }


}
