package com.tellelix.sdk.request.impl;

import com.tellelix.request.ApiEndpoint;
import com.tellelix.request.RequestException;
import com.tellelix.request.http.FormRequestData;
import com.tellelix.request.http.HttpResponse;
import com.tellelix.request.impl.MidBaseRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class MidSdkCreateWxOrder extends MidBaseRequest {

	protected ApiEndpoint endpoint() {
		return ApiEndpoint.WX_PAY;
	}

	@Override
	public void setRequest(Object[] params, FormRequestData data) throws RequestException {
		if (params == null || params.length < 1) {
			throw new RequestException("请求参数不足");
		}
		String s = getConfig().appId + params[0];
		data.put("version", (Object) getConfig().version)
				.put("appid", (Object) getConfig().appId)
				.put("oid", params[0])
				.put("signature", (Object) signature(s, getConfig().appKey))
				.post().url(endpoint().getFullUrl());
	}

	@Override
	public <R> R parseResponse(HttpResponse res, Class<R> R) throws IllegalAccessException, InstantiationException, NoSuchFieldException, JSONException {
		R data = R.newInstance();
		JSONObject json = res.getJson();
		int code = json.getInt("Code");
		setFieldValue(R, data, "ret", code);
		if (code == 0) {
			setFieldValue(R, data, "msg", json.getJSONObject("Data").getString("url"));
		} else {
			setFieldValue(R, data, "msg", json.getString("Message"));
		}
		return data;
	}
}
