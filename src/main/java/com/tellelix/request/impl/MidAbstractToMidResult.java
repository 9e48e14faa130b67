/*
 * Base request whose responses parse into a result with only ret and msg: the JSON's Code and
 * Message fill them by reflection, and any other response fields are ignored.
 */
package com.tellelix.request.impl;

import com.tellelix.request.http.HttpResponse;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class MidAbstractToMidResult extends MidBaseRequest {
    @Override
    public <R> R parseResponse(HttpResponse response, Class<R> clazz) throws IllegalAccessException, InstantiationException, NoSuchFieldException, JSONException {
        // clazz needs an accessible no-argument constructor, or newInstance throws.
        R result = clazz.newInstance();
        JSONObject json = response.getJson();
        // getInt and getString throw JSONException when Code or Message is missing; a numeric Code
        // sent as text still converts.
        setFieldValue(clazz, result, "ret", json.getInt("Code"));
        setFieldValue(clazz, result, "msg", json.getString("Message"));
        return result;
    }
}
