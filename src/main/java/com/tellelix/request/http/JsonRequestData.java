/*
 * JSON request: it is POST from construction, and the params map is sent as a single JSON object
 * body.
 */
package com.tellelix.request.http;

import org.json.JSONObject;

public class JsonRequestData extends BaseRequestData {
    public JsonRequestData() {
        post();
    }

    @Override
    public String getContentType() {
        return "application/json";
    }

    @Override
    public String getBody() {
        return new JSONObject(getParams()).toString();
    }
}
