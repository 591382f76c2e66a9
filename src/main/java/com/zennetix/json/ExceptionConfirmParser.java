/*
 * Extracts a category id and name from the response's data object during the base constructor. The
 * getters then return those parsed values.
 */
package com.zennetix.json;

import org.json.JSONException;
import org.json.JSONObject;

public class ExceptionConfirmParser extends JsonParser<JSONObject> {

	public ExceptionConfirmParser(String jsonData) {
		super(jsonData);
	}
	/**
	 * Like cate_name, left without an initializer so the values parse sets during super() are not
	 * reset afterwards.
	 */
	private int cate_id;
	private String cate_name;
	@Override
	public void parse(JSONObject obj) throws JSONException {
		cate_id = obj.optInt("cate_id");
		cate_name = obj.optString("cate_name");
	}

	/**
	 * Empty override, so when data is missing, empty or not an object, cate_id stays 0 and
	 * cate_name stays null.
	 */
	@Override
	public void onClassCastException() {
	}
	public int getCate_id() {
		return cate_id;
	}
	public String getCate_name() {
		return cate_name;
	}

}
