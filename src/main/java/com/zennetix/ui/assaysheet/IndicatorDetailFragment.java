/*
 * Fragment that shows an indicator's detail page in a JavaScript-enabled WebView, built from the
 * ssid argument. A progress dialog opens when each page starts loading and closes when it
 * finishes. The URL depends on login state: a logged-in user's token is sent as atk, otherwise the
 * device id is sent as did.
 */
package com.zennetix.ui.assaysheet;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.zennetix.MainApplication;
import com.zennetix.R;
import com.zennetix.controller.API;
import com.zennetix.controller.AccountController;
import com.zennetix.model.User;
import com.zennetix.ui.BaseFragment;

/**
 * 指标详情
 */
public class IndicatorDetailFragment extends BaseFragment {

    private WebView wv_indicatorDetail;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = createContentView(R.layout.fragment_indicator_detail);

        wv_indicatorDetail = (WebView) view.findViewById(R.id.wv_indicatorDetail);
        wv_indicatorDetail.getSettings().setJavaScriptEnabled(true);
        // The client keeps navigation inside this WebView and ties the progress dialog to every
        // page load.
        wv_indicatorDetail.setWebViewClient(new WebViewClient(){

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                showProgressDialog(null,"正在打开...");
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


        // getArguments must not be null here, and only ssid goes into the URL.
        Bundle bundle=getArguments();
        bundle.getInt("sid");
        int ssid=bundle.getInt("ssid");

        AccountController accountController=AccountController.getInstance();
        // For example, with ssid 7 and a logged-in user, the request is exceptionDetail() followed
        // by ?atk=, the user's token, and &ssid=7.
        if (AccountController.hasLogin()){
            User user=accountController.getLoginUser();
            wv_indicatorDetail.loadUrl(API.exceptionDetail()+"?atk="+user.token+"&ssid="+ssid);
        }else{
            wv_indicatorDetail.loadUrl(API.exceptionDetailNotLogin()+"?did="+ MainApplication.getDeviceId_2()+"&ssid="+ssid);
        }
    }
}
