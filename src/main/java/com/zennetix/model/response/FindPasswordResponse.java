/*
 * Stores the repmsg string of a response, empty if the key is missing, for getResponseMessage.
 */
package com.zennetix.model.response;

import org.json.JSONObject;

public class FindPasswordResponse extends Response{
	private String repmsg;
	
	public FindPasswordResponse(String jsonData) {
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
