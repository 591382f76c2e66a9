/*
 * Parser base that reads repstatus and repmsg from the root and hands the whole root object to
 * parse during construction. A JSONException from either step is logged and then routed to
 * onClassCastException.
 */
package com.zennetix.json;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 说明：自定义json解析抽象类
 */
public abstract class JsonParserOld {
	public static final int ERROR = 0;
	public static final int OK = 1;

	private int resultCode = ERROR;
	private String msg;
	private JSONObject rootObject;

	public JsonParserOld(String jsonData){
		// A null input skips parsing entirely, so neither parse nor onClassCastException runs and
		// msg holds the fixed error text.
		if(jsonData == null){
			resultCode = ERROR;
			msg = "数据不能为空!";
		}else{
			try {
				rootObject = new JSONObject(jsonData);
				resultCode = rootObject.optInt("repstatus");
				msg = rootObject.optString("repmsg");
				parse(rootObject);
			} catch (JSONException e) {
				e.printStackTrace();
				onClassCastException();
			}
		}
	}

	public int getResultCode() {
		return resultCode;
	}

	public String getMsg() {
		return msg;
	}

	/**
	 * Reached only through a JSONException, despite its name; subclasses can override it to set
	 * fallback results.
	 */
	public void onClassCastException(){;}
	public abstract void parse(JSONObject rootObject) throws JSONException;
}
