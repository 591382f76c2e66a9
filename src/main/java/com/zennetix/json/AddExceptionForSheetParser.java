/*
 * Reads the integer ssid from the response's data object while the base constructor runs, then
 * exposes it through a getter.
 */
package com.zennetix.json;

import org.json.JSONException;
import org.json.JSONObject;

public class AddExceptionForSheetParser extends JsonParser<JSONObject> {
	/**
	 * No initializer on purpose: parse runs inside the super constructor, and an initializer here
	 * would run afterwards and overwrite the parsed value.
	 */
	private int ssid;

	public AddExceptionForSheetParser(String jsonData) {
		super(jsonData);
	}

	@Override
	public void parse(JSONObject obj) throws JSONException {
		if (obj != null) {
			this.ssid = obj.optInt("ssid");
		}
	}

	public int getSsid() {
		return ssid;
	}

}
