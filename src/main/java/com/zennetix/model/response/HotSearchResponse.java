/*
 * Builds a list of HotSearchItem entries, each with a category id, an English name and a name,
 * from the data array of a response.
 */
package com.zennetix.model.response;

import com.zennetix.model.assaysheet.HotSearchItem;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class HotSearchResponse extends Response {

	private List<HotSearchItem> hotSearchItemList;

	public HotSearchResponse(String jsonData) {
		super(jsonData);
	}

	@Override
	protected void parseJson(JSONObject jsonData) {
		// A new list on each call; an absent data array leaves it empty.
		hotSearchItemList = new ArrayList<HotSearchItem>();

		JSONArray msg_obj = jsonData.optJSONArray("data");

		if (msg_obj != null) {
			for (int i = 0; i < msg_obj.length(); i++) {
				JSONObject item_obj = msg_obj.optJSONObject(i);

				HotSearchItem hotSearchItem = new HotSearchItem();
				// The id is read from the ca_id key but stored as cate_id; a missing value gives
				// 0.
				hotSearchItem.cate_id = item_obj.optInt("ca_id");
				hotSearchItem.en_name = item_obj.optString("en_name");
				hotSearchItem.name = item_obj.optString("name");

				hotSearchItemList.add(hotSearchItem);
			}
		}
	}

	public List<HotSearchItem> getHotSearchItemList() {
		return hotSearchItemList;
	}
}
