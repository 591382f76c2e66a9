/*
 * Reads the repmsg text and the numeric code from a response; absent keys give an empty string and
 * 0, which the two getters return.
 */
package com.zennetix.model.response;

import org.json.JSONObject;

public class AuthCodeResponse extends Response {
    private String repmsg;
    private int code;

    public AuthCodeResponse(String jsonData) {
        super(jsonData);
    }

    @Override
    protected void parseJson(JSONObject jsonData) {
        this.repmsg = jsonData.optString("repmsg");
        this.code = jsonData.optInt("code");
    }

    public String getResponseMessage() {
        return this.repmsg;
    }

    public int getCode() {
        return code;
    }
}
