/*
 * Base for response parsers whose constructor does all the work. It parses the text, records
 * status and msg, and then passes the data member, cast to T, to the subclass's parse. When data
 * is absent, empty or of the wrong type, it calls onClassCastException instead. Because this runs
 * inside the constructor, subclass fields are filled before the subclass constructor body runs.
 * Results are read through the getters afterwards.
 */
package com.zennetix.json;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 说明：自定义json解析抽象类
 */
public abstract class JsonParser<T> {
	public static final int ERROR = 0;
	public static final int OK = 1;

	/**
	 * Stays ERROR (0) when jsonData is null or is not a valid JSON object; otherwise it takes the
	 * status value, which is 0 when absent.
	 */
	private int resultCode = ERROR;
	private String msg;
	private JSONObject rootObject;

	public JsonParser(String jsonData) {
		if (jsonData == null) {
			resultCode = ERROR;
			msg = "数据不能为空!";
		} else {
			try {
				rootObject = new JSONObject(jsonData);
				resultCode = rootObject.optInt("status");
				msg = rootObject.optString("msg");

				// opt gives null only for a missing key; a JSON null is JSONObject.NULL, whose
				// toString is "null", so it reaches parse and fails the cast there.
				Object data = rootObject.opt("data");
				if (data == null) {
					onClassCastException();
				} else if (TextUtils.isEmpty(data.toString())) {
					onClassCastException();
				} else {
					try {
						// The (T) cast is erased and unchecked here; the real check happens in the
						// subclass's bridge method, which is why ClassCastException is caught
						// around this call.
						parse((T) data);
					} catch (ClassCastException e) {
						e.printStackTrace();
						onClassCastException();
					}
				}
			} catch (JSONException e) {
				// A JSONException from either the root parse or the subclass's parse is only
				// logged, and onClassCastException is not called, so subclass results can stay
				// unset.
				e.printStackTrace();
			}
		}
	}

	public int getResultCode() {
		return resultCode;
	}

	public String getMsg() {
		return msg;
	}

	protected JSONObject getRootObject() {
		return rootObject;
	}

	/**
	 * Default no-op fallback hook; subclasses override it to give their result a value when no
	 * usable data arrives.
	 */
	public void onClassCastException() {
		;
	}

	/**
	 * Invoked at most once, during construction, with the data value typed as T.
	 */
	public abstract void parse(T obj) throws JSONException;
}
