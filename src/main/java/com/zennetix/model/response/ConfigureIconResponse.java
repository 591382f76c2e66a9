/*
 * Maps category ids to icon strings from a response where every top-level key except repmsg and
 * repstatus holds an object with cate_id and icon.
 */
package com.zennetix.model.response;

import android.util.SparseArray;

import java.util.Iterator;

import org.json.JSONObject;

public class ConfigureIconResponse extends Response {

	private SparseArray<String> icons;

	public ConfigureIconResponse(String jsonData) {
		super(jsonData);
	}

	@Override
	protected void parseJson(JSONObject jsonData) {
		icons = new SparseArray<String>();
		jsonData.remove("repmsg");
		jsonData.remove("repstatus");

		for (Iterator<?> iterator = jsonData.keys(); iterator.hasNext();) {
			String key = (String) iterator.next();
			JSONObject curentItem = jsonData.optJSONObject(key);
			// Keyed by cate_id rather than by the JSON key; a repeated cate_id keeps the last
			// icon.
			icons.put(curentItem.optInt("cate_id"), curentItem.optString("icon"));
		}
	}

	public SparseArray<String> getIconsByJson() {
		return icons;
	}

}
