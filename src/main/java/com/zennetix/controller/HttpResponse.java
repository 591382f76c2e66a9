/*
 * Request callbacks where only onSuccess is required; failures by default are printed and shown as
 * a toast.
 */
package com.zennetix.controller;

import com.zennetix.utils.UIUtils;

public abstract class HttpResponse {
	public void onStart() {
	}

	public abstract void onSuccess(String responseInfo);

	public void onFailure(String error) {
		System.out.println(error);
		UIUtils.toast(error);
	}

	public void onFinish() {
	}
}
