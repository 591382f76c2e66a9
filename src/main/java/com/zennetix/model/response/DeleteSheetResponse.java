/*
 * Stores the response's repmsg, empty when absent, and hands it back through getRepmsg.
 */
package com.zennetix.model.response;

import org.json.JSONObject;

public class DeleteSheetResponse extends Response {
	private String repmsg;

	public DeleteSheetResponse(String jsonData) {
		super(jsonData);
	}

	@Override
	protected void parseJson(JSONObject jsonData) {
		this.repmsg = jsonData.optString("repmsg");
	}

	public String getRepmsg() {
		return repmsg;
	}

}
