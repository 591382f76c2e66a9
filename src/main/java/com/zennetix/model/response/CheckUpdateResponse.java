/*
 * Reads repmsg, the pztype flag and, when present, the update object's uptype and download link;
 * isAutoTakePhoto is true only for pztype 1.
 */
package com.zennetix.model.response;

import org.json.JSONObject;

public class CheckUpdateResponse extends Response {
	private String repmsg;
	private int code;
	private int uptype;
	private int pztype; // 是否自动拍照
	private String download;
	private String newinver;
	private String description;

	public CheckUpdateResponse(String jsonData) {
		super(jsonData);
	}

	@Override
	protected void parseJson(JSONObject jsonData) {
		this.repmsg = jsonData.optString("repmsg");
		this.pztype = jsonData.optInt("pztype");
		JSONObject update_obj = jsonData.optJSONObject("update");
		if(update_obj!=null){
			// uptype arrives as a string and is converted with Integer.parseInt.
			this.uptype = Integer.parseInt(update_obj.optString("uptype"));
			this.download = update_obj.optString("download");
		}else{
			// Without an update object, uptype falls back to 3 and download stays null.
			this.uptype = 3;
		}
	}

	public String getResponseMessage() {
		return this.repmsg;
	}

	public int getCode() {
		return code;
	}

	public int getUptype() {
		return uptype;
	}

	public String getDownload() {
		return download;
	}

	public boolean isAutoTakePhoto(){
		return pztype==1;
	}
}
