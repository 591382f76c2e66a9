/*
 * Registers this device's push client id and device id with the server in a single request whose
 * result is ignored; the controller is a lazily created single instance.
 */
package com.zennetix.controller;

import com.igexin.sdk.PushManager;
import com.zennetix.MainApplication;
import com.zennetix.framework.net.HttpClient;
import com.zennetix.framework.net.HttpRequestListener;
import com.zennetix.framework.net.RequestParams;

public class PushController {
    private static PushController instance;
    private HttpClient httpClient = HttpClient.getInstance();

    private PushController() {
    }

    public static PushController getInstance() {
        if (instance == null) {
            // The second null check inside the lock stops two threads that both saw null from
            // creating two instances.
            synchronized (PushController.class) {
                if (instance == null) {
                    instance = new PushController();
                }
            }
        }
        return instance;
    }

    public void initPush() {
        String cid = PushManager.getInstance().getClientid(MainApplication.getApplicaitonContext());
        // devicetoken is always sent as an empty string.
        String deviceToken = "";

        RequestParams params = new RequestParams();
        params.add("cid", cid);
        params.add("devicetoken", deviceToken);
        params.add("did", MainApplication.getDeviceId_2());
        // All callbacks are empty, so a failed registration is neither reported nor retried here.
        httpClient.asyncPost(API.setPushToken(), params, new HttpRequestListener() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(String responseText) {

            }

            @Override
            public void onFaild(int errorCode) {

            }

            @Override
            public void onFinish() {

            }
        });
    }
}
