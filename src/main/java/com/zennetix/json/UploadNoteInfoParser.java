/*
 * Builds an UploadNoteInfo from the response's data object. A status of 0 turns the note on, the
 * content is copied as is, and canUpload is true when its key is absent.
 */
package com.zennetix.json;

import com.zennetix.model.UploadNoteInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class UploadNoteInfoParser extends JsonParser<JSONObject> {

	public UploadNoteInfoParser(String jsonData) {
		super(jsonData);
	}

	/**
	 * No initializer, so the object built by parse during super() is not reset to null afterwards.
	 */
	private UploadNoteInfo uploadNoteInfo;

	@Override
	public void parse(JSONObject obj) throws JSONException {
		uploadNoteInfo = new UploadNoteInfo();
		// optInt returns 0 for a missing status, so an absent key also shows the note.
		uploadNoteInfo.showNote = obj.optInt("status") == 0;
		uploadNoteInfo.content = obj.optString("content");
		// opt is null only for a missing key, which means allowed; a present value goes through
		// optBoolean, which gives false for anything it cannot read as a boolean.
		if (obj.opt("canUpload") == null) {
			uploadNoteInfo.canUpload = true;
		} else {
			uploadNoteInfo.canUpload = obj.optBoolean("canUpload");
		}
	}

	public final UploadNoteInfo getUploadNoteInfo() {
		return uploadNoteInfo;
	}
}
