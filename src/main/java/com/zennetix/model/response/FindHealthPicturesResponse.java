/*
 * Reads a msg string and turns each element of the data array into a FindHealthPicturesInfo,
 * exposing them through getMsg and getInfos.
 */
package com.zennetix.model.response;

import com.zennetix.model.find.FindHealthPicturesInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class FindHealthPicturesResponse extends Response{

	private String msg;
	private List<FindHealthPicturesInfo> infos;
	
	public FindHealthPicturesResponse(String jsonData) {
		super(jsonData);
	}

	@Override
	protected void parseJson(JSONObject jsonData) {
		// Built only when null, so a later call appends rather than resets.
		if(infos == null){
			infos = new ArrayList<FindHealthPicturesInfo>();
		}

		this.msg = jsonData.optString("msg");
		JSONArray data_obj = jsonData.optJSONArray("data");
		// A missing data array leaves the list empty; each element's five fields are copied with
		// optString, so absent ones become empty strings.
		if(data_obj!=null){
			for(int i=0; i<data_obj.length(); i++){
				JSONObject item_obj = data_obj.optJSONObject(i);

				FindHealthPicturesInfo info = new FindHealthPicturesInfo();
				info.img_url = item_obj.optString("img_url");
				info.name = item_obj.optString("name");
				info.url = item_obj.optString("url");
				info.model = item_obj.optString("model");
				info.description = item_obj.optString("description");

				infos.add(info);
			}
		}
	}
	
	public List<FindHealthPicturesInfo> getInfos(){
		return this.infos;
	}
	public String getMsg(){
		return this.msg;
	}
}
