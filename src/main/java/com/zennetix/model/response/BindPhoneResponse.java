/*
 * Keeps the repmsg string of a response, empty when the key is absent, for getResponseMessage and
 * toString.
 */
package com.zennetix.model.response;

import org.json.JSONObject;

public class BindPhoneResponse extends Response{
	private String repmsg;
	
	public BindPhoneResponse(String jsonData) {
		super(jsonData);
	}

	@Override
	protected void parseJson(JSONObject jsonData) {
		this.repmsg = jsonData.optString("repmsg");
	}
	
	public String getResponseMessage(){
		return this.repmsg;
	}


	@Override
	public String toString() {
		return "BindPhoneResponse{" +
				"repmsg='" + repmsg + '\'' +
				'}';
	}
}
