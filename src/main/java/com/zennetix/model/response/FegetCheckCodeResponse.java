/*
 * Keeps the repmsg text of a response, empty when the key is absent, and returns it from
 * getResponseMessage.
 */
package com.zennetix.model.response;

import org.json.JSONObject;

public class FegetCheckCodeResponse extends Response{ 
	private String repmsg;
	
	public FegetCheckCodeResponse(String jsonData) {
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
