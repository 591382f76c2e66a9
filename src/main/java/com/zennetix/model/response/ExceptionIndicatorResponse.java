/*
 * Parses an indicator response without the Response superclass, because the constructor builds the
 * JSONObject and calls parseJson itself. parseJson fills a list of ExceptionIndicator items from
 * list and two code-to-text SparseArrays from the status and type objects. It also reads the
 * hospital name and the total and anomalous indicator counts. The getters return these fields
 * directly.
 */
package com.zennetix.model.response;

import android.util.SparseArray;

import com.zennetix.model.assaysheet.ExceptionIndicator;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ExceptionIndicatorResponse {
    private SparseArray<String> status = null;
    private SparseArray<String> type = null;
    private String hospital;
    private int index_num;
    private int anomaly_index_num;
    private List<ExceptionIndicator> exceptionIndicatorList =null;

    /**
     * If jsonData is not valid JSON, the exception is printed and every field keeps its initial
     * value: null collections and hospital, and 0 counts.
     */
    public ExceptionIndicatorResponse(String jsonData) {
        JSONObject jsonObject;
        try {
            jsonObject = new JSONObject(jsonData);
            parseJson(jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    protected void parseJson(JSONObject jsonData) {
        // Fresh containers are made on each call, so a valid response without list, status or type
        // still yields empty, non-null results.
        exceptionIndicatorList = new ArrayList<ExceptionIndicator>();
        status = new SparseArray<String>();
        type = new SparseArray<String>();
        JSONArray list_obj = jsonData.optJSONArray("list");
        if (list_obj != null) {
            for (int i = 0; i < list_obj.length(); i++) {
                JSONObject item_obj = list_obj.optJSONObject(i);
                ExceptionIndicator exceptionIndicator = new ExceptionIndicator();
                // Every field uses opt accessors, so missing keys become empty strings or 0 rather
                // than errors.
                exceptionIndicator.result = item_obj.optString("result");
                exceptionIndicator.sid = item_obj.optInt("sid");
                exceptionIndicator.ssid = item_obj.optInt("ssid");
                exceptionIndicator.status = item_obj.optInt("status");
                exceptionIndicator.title = item_obj.optString("title");
                exceptionIndicator.type = item_obj.optInt("type");
                exceptionIndicator.unit = item_obj.optString("unit");

                exceptionIndicatorList.add(exceptionIndicator);
            }
        }

        JSONObject status_obj = jsonData.optJSONObject("status");
        if (status_obj != null) {
            for (Iterator<String> iter = status_obj.keys(); iter.hasNext(); ) {
                String key = iter.next();
                // Keys must be numeric strings; e.g. {"1":"high"} stores status.get(1) == "high".
                // The type object below is read the same way.
                status.put(Integer.parseInt(key), status_obj.optString(key));
            }
        }

        JSONObject type_obj = jsonData.optJSONObject("type");
        if (type_obj != null) {
            for (Iterator<String> iter = type_obj.keys(); iter.hasNext(); ) {
                String key = iter.next();
                type.put(Integer.parseInt(key), type_obj.optString(key));
            }
        }

        // These top-level values are read after the collections and default to an empty string and
        // 0.
        hospital = jsonData.optString("hospital");
        index_num = jsonData.optInt("index_num");
        anomaly_index_num = jsonData.optInt("anomaly_index_num");
    }

    public SparseArray<String> getStatus() {
        return status;
    }

    public SparseArray<String> getType() {
        return type;
    }

    public String getHospital() {
        return hospital;
    }

    public int getIndex_num() {
        return index_num;
    }

    public int getAnomaly_index_num() {
        return anomaly_index_num;
    }

    public List<ExceptionIndicator> getExceptionIndicatorList() {
        return exceptionIndicatorList;
    }
}
