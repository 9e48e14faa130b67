/*
 * Holds a response's status and body text exactly as read, whatever the status; getJson parses the
 * body again on each call.
 */
package com.tellelix.request.http;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpResponse {
    private final int statusCode;
    private final String body;

    public HttpResponse(int statusCode, String body) {
        this.statusCode = statusCode;
        this.body = body;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public String getBody() {
        return body;
    }

    public JSONObject getJson() throws JSONException {
        // Throws JSONException for a body that is not a JSON object, such as the empty text of a
        // response that had no body.
        return new JSONObject(body);
    }
}
