/*
 * Splits a response into a normal message and a SparseArray of messages keyed by the remaining
 * numeric top-level keys.
 */
package com.zennetix.model.response;

import android.util.SparseArray;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class ConfigureSheetStatusMsgResponse extends Response {
    private SparseArray<String> msgs;
    private String normal;

    public ConfigureSheetStatusMsgResponse(String jsonData) {
        super(jsonData);
    }

    @Override
    protected void parseJson(JSONObject jsonData) {
        msgs = new SparseArray<String>();

        try {
            // getString throws when normal is absent; the exception is printed and normal stays
            // null.
            normal = jsonData.getString("normal");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The non-status keys are removed so that every key left is parsed as an integer; e.g.
        // {"normal":"ok","2":"blurry"} yields normal "ok" and msgs.get(2) "blurry".
        jsonData.remove("normal");
        jsonData.remove("repmsg");
        jsonData.remove("repstatus");

        for (Iterator<?> iterator = jsonData.keys(); iterator.hasNext();) {
            String key = (String) iterator.next();
            msgs.put(Integer.parseInt(key), jsonData.optString(key));
        }
    }

    public String getNormal() {
        return normal;
    }

    public SparseArray<String> getMsgs() {
        return msgs;
    }
}
