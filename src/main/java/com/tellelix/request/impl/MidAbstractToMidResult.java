package com.tellelix.request.impl;

import com.tellelix.request.http.HttpResponse;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class MidAbstractToMidResult extends MidBaseRequest {
    @Override
    public <R> R parseResponse(HttpResponse res, Class<R> R) throws IllegalAccessException, InstantiationException, NoSuchFieldException, JSONException {
        R data = R.newInstance();
        JSONObject json = res.getJson();
        setFieldValue(R, data, "ret", json.getInt("Code"));
        setFieldValue(R, data, "msg", json.getString("Message"));
        return data;
    }
}
