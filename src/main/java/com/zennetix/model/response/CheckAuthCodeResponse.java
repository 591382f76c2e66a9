/*
 * Stores the resmsg value, not repmsg as in the sibling responses, and returns it from
 * getResponseMessage; an absent key gives an empty string.
 */
package com.zennetix.model.response;

import org.json.JSONObject;

public class CheckAuthCodeResponse extends Response {
	private String resmsg;

	public CheckAuthCodeResponse(String jsonData) {
		super(jsonData);
	}

	@Override
	protected void parseJson(JSONObject jsonData) {
		this.resmsg = jsonData.optString("resmsg");
	}

	public String getResponseMessage() {
		return this.resmsg;
	}
}
