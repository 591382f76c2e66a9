/*
 * Reads only the repmsg string from a response; a missing repmsg gives an empty string through
 * getResponseMessage.
 */
package com.zennetix.model.response;

import org.json.JSONObject;

public class AssaySheetFeedbackResponse extends Response {
    private String repmsg;

    public AssaySheetFeedbackResponse(String jsonData) {
        super(jsonData);
    }

    @Override
    protected void parseJson(JSONObject jsonData) {
        this.repmsg = jsonData.optString("repmsg");
    }

    public String getResponseMessage() {
        return repmsg;
    }

}
