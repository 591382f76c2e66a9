/*
 * Turns each element of the data array of a response into a FindArticleListInfo record, returned
 * by getInfos.
 */
package com.zennetix.model.response;

import com.zennetix.model.find.FindArticleListInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class FindArticleListResponse extends Response{

	private List<FindArticleListInfo> infos;
	
	public FindArticleListResponse(String jsonData) {
		super(jsonData);
	}

	@Override
	protected void parseJson(JSONObject jsonData) {
		// Created only when null, so repeated parsing adds to the same list instead of replacing
		// it.
		if(infos == null){
			infos = new ArrayList<FindArticleListInfo>();
		}

		JSONArray data_obj = jsonData.optJSONArray("data");
		// Without a data array the list stays empty; view defaults to 0 and the text fields to
		// empty strings.
		if(data_obj!=null){
			for(int i=0; i<data_obj.length(); i++){
				JSONObject item_obj = data_obj.optJSONObject(i);
				
				FindArticleListInfo info = new FindArticleListInfo();
				info.aid = item_obj.optString("aid");
				info.head_img = item_obj.optString("head_img");
				info.view = item_obj.optInt("view");
				info.title = item_obj.optString("title");
				info.description = item_obj.optString("description");
				info.created = item_obj.optString("created");
				
				infos.add(info);
			}
		}
	}
	
	public List<FindArticleListInfo> getInfos(){
		return this.infos;
	}
}
