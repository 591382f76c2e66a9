/*
 * Stores the repmsg value of a response, an empty string if missing, and shows it through both
 * getResponseMessage and toString.
 */
package com.zennetix.model.response;

import org.json.JSONObject;

public class ChangePasswordResponse extends Response{

	private String repmsg;
	
	public ChangePasswordResponse(String jsonData) {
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
		return "ChangePasswordResponse{" +
				"repmsg='" + repmsg + '\'' +
				'}';
	}
}
