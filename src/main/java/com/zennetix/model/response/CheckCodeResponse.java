/*
 * Holds the response's repmsg string, empty when the key is absent, for getResponseMessage.
 */
package com.zennetix.model.response;

import org.json.JSONObject;

public class CheckCodeResponse extends Response{
	private String repmsg;
	
	public CheckCodeResponse(String jsonData) {
		super(jsonData);
	}

	@Override
	protected void parseJson(JSONObject jsonData) {
		this.repmsg = jsonData.optString("repmsg");
	}
	
	public String getResponseMessage(){
		return this.repmsg;
	}

}
