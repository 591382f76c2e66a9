/*
 * Turns the response's data array into a list of SheetExceptionOnEdit items, keeping only entries
 * whose status is non-zero. Each item's name comes from the JSON title field. The list is built
 * during the base constructor. When data is missing, empty or not an array, the hook installs an
 * empty list instead.
 */
package com.zennetix.json;

import com.zennetix.model.assaysheet.SheetExceptionOnEdit;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SheetExceptionListParser extends
		JsonParser<JSONArray> {
	/**
	 * No initializer, so the list assigned by parse or the hook during super() survives
	 * construction.
	 */
	private List<SheetExceptionOnEdit> data;

	public SheetExceptionListParser(String jsonData) {
		super(jsonData);
	}
	@Override
	public void parse(JSONArray dataArray) throws JSONException {
		// Created before the null check, so a null array still yields an empty list.
		data = new ArrayList<>();
		// 数据解析
		if (dataArray != null) {
			for (int i = 0; i < dataArray.length(); i++) {
				JSONObject currentItem = dataArray.optJSONObject(i);
				SheetExceptionOnEdit dataInfo = new SheetExceptionOnEdit();

				dataInfo.ca_id = currentItem.optInt("ca_id");
				dataInfo.name = currentItem.optString("title");
				dataInfo.status = currentItem.optInt("status");
				dataInfo.ssid = currentItem.optInt("ssid");
				// Entries with status 0, including those without the key since optInt defaults to
				// 0, are dropped; e.g. statuses [1, 0, 2] keep two items.
				if (dataInfo.status != 0) {
					data.add(dataInfo);
				}
			}
		}
	}

	@Override
	public void onClassCastException() {
		// Lets getData return an empty list instead of null when the data member cannot be parsed
		// as an array.
		data = new ArrayList<>();
	}

	public List<SheetExceptionOnEdit> getData() {
		return data;
	}

}
