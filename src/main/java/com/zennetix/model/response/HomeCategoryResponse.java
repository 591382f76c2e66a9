/*
 * Converts the data array of a response into HomeCategoryInfo objects with title, description,
 * image, URL, model and controller, returned by getData.
 */
package com.zennetix.model.response;

import com.zennetix.model.HomeCategoryInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class HomeCategoryResponse extends Response{

	private List<HomeCategoryInfo> data;
	
	public HomeCategoryResponse(String jsonData) {
		super(jsonData);
	}

	@Override
	protected void parseJson(JSONObject jsonData) {
		// Replaced with a new list on every call, so parsing twice does not duplicate entries, and
		// a missing data array yields an empty list.
		data = new ArrayList<HomeCategoryInfo>();
		JSONArray jsonArray = jsonData.optJSONArray("data");
        if(jsonArray != null){
            for (int i = 0; i < jsonArray.length(); i++) {
                HomeCategoryInfo info = new HomeCategoryInfo();
                JSONObject jsonObject = jsonArray.optJSONObject(i);
                // Each value is read with optString, giving an empty string for a missing key.
                info.title = jsonObject.optString("title");
                info.desc = jsonObject.optString("desc");
                info.head_img = jsonObject.optString("head_img");
                info.url = jsonObject.optString("url");
                info.model = jsonObject.optString("model");
                info.controller = jsonObject.optString("controller");
                data.add(info);
            }
        }
	}
	
	public List<HomeCategoryInfo> getData(){
		return this.data;
	}
}
