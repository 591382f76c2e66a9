/*
 * Builds a list of AssaySheet objects from the list array of a response, copying each item's
 * hospital, images, ids, status, category, times and indicator counts. repmsg is kept separately,
 * and getAssaySheetList returns the list.
 */
package com.zennetix.model.response;

import com.zennetix.model.assaysheet.AssaySheet;
import com.zennetix.utils.TimeUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 解析化验单列表
 * 
 */
public class AssaySheetParser extends Response {
	private String repmsg;
	private List<AssaySheet> assaySheetList;

	public AssaySheetParser(String jsonData) {
		super(jsonData);
	}

	@Override
	protected void parseJson(JSONObject jsonData) {
		// Created only when null, so a second parseJson call appends to the existing list.
		if (assaySheetList == null) {
			assaySheetList = new ArrayList<AssaySheet>();
		}

		repmsg = jsonData.optString("repmsg");

		JSONArray list_obj = jsonData.optJSONArray("list");
		// A missing list prints a message and leaves the list empty but non-null.
		if (list_obj == null) {
			System.out.println("化验单列表解析异常---->");
		} else {
			for (int i = 0; i < list_obj.length(); i++) {
				JSONObject item_obj = list_obj.optJSONObject(i);
				AssaySheet assaySheet = new AssaySheet();

				assaySheet.setHospitalName(item_obj.optString("hospital"));
				assaySheet.setImageUrl(item_obj.optString("img"));
				assaySheet.setThumbImageUrl(item_obj.optString("img_small"));
				
				assaySheet.overview = item_obj.optString("overview");

				// Scaled by 1000 from seconds to milliseconds, e.g. 1500000000 becomes
				// 1500000000000; s_time below is scaled the same way.
				assaySheet.setUploadTime(item_obj.optLong("u_time") * 1000);

				assaySheet.setAssaySheetId(item_obj.optInt("sid"));
				assaySheet.setStatusValue(item_obj.optInt("status"));
				assaySheet.setUnscramble(item_obj.optInt("unscramble"));
				assaySheet.setCodeId(item_obj.optString("codeid"));
				assaySheet.setCategoryId(item_obj.optInt("cate_id"));
				assaySheet.setCategoryName(item_obj.optString("cate_name"));
				String samplingTimeString = item_obj.optString("sampling_time");
				// The all-zero date means no sampling time and is stored as 0 without parsing; any
				// other string goes to TimeUtils with the matching pattern, including the empty
				// one from a missing key.
				if (samplingTimeString.equals("0000-00-00 00:00:00")) {
					assaySheet.setSamplingTime(0);
				} else {
					long samplingTime = TimeUtils.stringTimeToLong("yyyy-MM-dd HH:mm:ss", samplingTimeString);
					assaySheet.setSamplingTime(samplingTime);
				}
				assaySheet.setAnalyseTime(item_obj.optLong("s_time") * 1000);
				assaySheet.setAssayItemCount(item_obj.optInt("index_num"));
				assaySheet.setExceptionItemCount(item_obj.optInt("anomaly_index_num"));
				
				assaySheet.yf_solution = item_obj.optString("yf_solution");
				
				assaySheetList.add(assaySheet);
			}
		}
	}
	
	public List<AssaySheet> getAssaySheetList() {
		return assaySheetList;
	}
}
