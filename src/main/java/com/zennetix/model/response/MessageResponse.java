/*
 * Reads counters and per-sheet feedback from the data object of a response: a feedback count, four
 * sheet counts from sheet_0 to sheet_3, and a SparseArray built from the sheetfeedback array. The
 * getters return the stored values.
 */
package com.zennetix.model.response;

import android.util.SparseArray;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

public class MessageResponse extends Response {
    private int feedbackCount;
    private int normalAssaysheetCount;
    private int dimAssaysheetCount;
    private int noAssaysheetCount;
    private int BSheetCount;

    private SparseArray<Integer> assaysheetFeedbackList;

    public MessageResponse(String jsonData) {
        super(jsonData);
    }

    @Override
    protected void parseJson(JSONObject jsonData) {
        // Without jsonData or its data object, all counts stay 0 and the feedback map stays null.
        if (jsonData != null) {
            JSONObject data_obj = jsonData.optJSONObject("data");
            if (data_obj != null) {
                feedbackCount = data_obj.optInt("feedback");
                normalAssaysheetCount = data_obj.optInt("sheet_0");
                dimAssaysheetCount = data_obj.optInt("sheet_1");
                noAssaysheetCount = data_obj.optInt("sheet_2");
                BSheetCount = data_obj.optInt("sheet_3");
                JSONArray sheetfeedback_ary = data_obj.optJSONArray("sheetfeedback");
                // Created as soon as data exists, so a missing sheetfeedback array gives an empty
                // map rather than null.
                assaysheetFeedbackList = new SparseArray<Integer>();
                if(sheetfeedback_ary != null) {
                	// One try covers the whole loop, so a non-numeric key stops parsing but keeps
                	// the entries already added; e.g. [{"1":1888},{"2":5}] gives {1:1888, 2:5}.
                	try {
                		for (int i = 0; i < sheetfeedback_ary.length(); i++) {
                			JSONObject obj = sheetfeedback_ary.optJSONObject(i);
                			// 每项形如 {"1":1888}，只取第一个键
                			Iterator<String> itr = obj.keys();
                			// An empty object has no key and is skipped.
                			if (itr.hasNext()) {
                				String key = itr.next();
                				assaysheetFeedbackList.put(Integer.parseInt(key), obj.optInt(key));
                			}
                		}
					} catch (Exception exception) {
						exception.printStackTrace();
					}
                }
            }
        }
    }

    public int getFeedbackCount() {
        return feedbackCount;
    }

    public int getNormalAssaysheetCount() {
        return normalAssaysheetCount;
    }

    public int getDimAssaysheetCount() {
        return dimAssaysheetCount;
    }

    public int getNoAssaysheetCount() {
        return noAssaysheetCount;
    }

    public int getBSheetCount() {
        return BSheetCount;
    }

    public SparseArray<Integer> getAssaysheetFeedbackList() {
        return assaysheetFeedbackList;
    }
}
