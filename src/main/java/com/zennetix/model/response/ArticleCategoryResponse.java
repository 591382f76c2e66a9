/*
 * Turns the data array of a response into a list of ArticleCategory objects, read back through
 * getArticleCategorys.
 */
package com.zennetix.model.response;

import com.zennetix.model.find.ArticleCategory;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ArticleCategoryResponse extends Response{

	private List<ArticleCategory> data;
	
	public ArticleCategoryResponse(String jsonData) {
		super(jsonData);
	}

	@Override
	protected void parseJson(JSONObject jsonData) {
		data = new ArrayList<ArticleCategory>();
		JSONArray jsonArray = jsonData.optJSONArray("data");
		// The list is created before this check, so a missing or non-array data field yields an
		// empty list rather than null.
		if (jsonArray == null) return;
		for (int i = 0; i < jsonArray.length(); i++) {
			ArticleCategory info = new ArticleCategory();
			JSONObject jsonObject = jsonArray.optJSONObject(i);
			// optString gives an empty string for absent keys, so every field of a parsed category
			// is non-null.
			info.cateid = jsonObject.optString("cateid");
			info.icon = jsonObject.optString("icon");
			info.model = jsonObject.optString("model");
			info.name = jsonObject.optString("name");
			this.data.add(info);
		}
	}
	
	public List<ArticleCategory> getArticleCategorys(){
		return this.data;
	}
}
