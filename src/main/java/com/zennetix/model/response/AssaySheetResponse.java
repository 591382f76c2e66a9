/*
 * Parses a report-list reply into AssaySheetInDB records: parseJson reads the "repmsg" text and
 * walks the "list" array, copying each element's fields into one record and converting its times
 * to milliseconds, and getAssaySheetList hands back the filled list.
 */
package com.zennetix.model.response;

import com.zennetix.model.assaysheet.AssaySheetInDB;
import com.zennetix.utils.TimeUtils;
import com.zennetix.utils.UtilsLog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 用户化验单列表接口解析
 * 
 */
public class AssaySheetResponse extends Response {

	private List<AssaySheetInDB> assaySheetList;

	public AssaySheetResponse(String jsonString) {
		super(jsonString);
	}

	private String repmsg;

	@Override
	protected void parseJson(JSONObject jsonData) {
		// The list is created here rather than by a field initializer, so records added in
		// parseJson are kept even if parseJson runs inside the superclass constructor, before a
		// subclass initializer would run and replace the list.
		if (assaySheetList == null) {
			assaySheetList = new ArrayList<AssaySheetInDB>();
		}

		repmsg = jsonData.optString("repmsg");
		JSONArray listJson = jsonData.optJSONArray("list");
		// Without a "list" array the method logs and stops, leaving an empty list rather than
		// null.
		if (listJson == null) {
			System.out.println("化验单列表解析异常---->");
			return;
		}

		for (int idx = 0; idx < listJson.length(); idx++) {

			JSONObject obj = listJson.optJSONObject(idx);
			AssaySheetInDB report = new AssaySheetInDB();

			report.hospital = obj.optString("hospital");
			report.imgUrl = obj.optString("img");
			report.imgUrl_small = obj.optString("img_small");
			report.overview = obj.optString("overview");
			// Server seconds become milliseconds, e.g. 1500000000 becomes 1500000000000; a missing
			// key gives 0.
			report.uploadTime = obj.optLong("u_time") * 1000L;
			report.sid = obj.optInt("sid");
			report.status = obj.optInt("status");
			report.unscramble = obj.optInt("unscramble");
			report.codeid = obj.optString("codeid");
			report.categoryId = obj.optInt("cate_id");
			report.categoryName = obj.optString("cate_name");
			String sampling_timeStr = obj.optString("sampling_time");
			// This all-zero string is mapped to 0 instead of being parsed; any other value is
			// parsed with the pattern below.
			if(sampling_timeStr.equals("0000-00-00 00:00:00")){
				report.sampling_time = 0L;
			}
			else{
				report.sampling_time = TimeUtils.stringTimeToLong(
						"yyyy-MM-dd HH:mm:ss", sampling_timeStr);
			}
			
			

			report.unscrambleTime = obj.optLong("s_time") * 1000L;
			report.index_num = obj.optInt("index_num");
			report.anomaly_index_num = obj.optInt("anomaly_index_num");
			report.yf_solution = obj.optString("yf_solution");

			UtilsLog.e("info", "report.yf_solution==" + report.yf_solution);

			assaySheetList.add(report);
		}
	}

	public List<AssaySheetInDB> getAssaySheetList() {
		return assaySheetList;
	}
}
