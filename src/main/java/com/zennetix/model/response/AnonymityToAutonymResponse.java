/*
 * Parses a response whose list array pairs an i_sid with an r_sid, keeping the pairs in a
 * SparseArray keyed by i_sid.
 */
package com.zennetix.model.response;

import android.util.SparseArray;

import org.json.JSONArray;
import org.json.JSONObject;

public class AnonymityToAutonymResponse extends Response {
	private SparseArray<Integer> ids;

	public AnonymityToAutonymResponse(String jsonData) {
		super(jsonData);
	}

	@Override
	protected void parseJson(JSONObject jsonData) {
		ids = new SparseArray<Integer>();
		JSONArray array = jsonData.optJSONArray("list");
		if (array != null) {
			for (int i = 0; i < array.length(); i++) {
				JSONObject obj = array.optJSONObject(i);
				// A missing id reads as 0 and a repeated i_sid keeps its last r_sid; e.g.
				// {"i_sid":5,"r_sid":12} gives ids.get(5) == 12.
				ids.put(obj.optInt("i_sid"), obj.optInt("r_sid"));
			}
		}
	}

	public SparseArray<Integer> getNewAndOldIds() {
		return ids;
	}

}
