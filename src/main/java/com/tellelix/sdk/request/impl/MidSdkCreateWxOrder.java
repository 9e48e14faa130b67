/*
 * Posts one order id, signed over the app id plus the order id, to whatever endpoint() returns,
 * and stores Code in ret. On success msg holds Data.url; otherwise it holds the server's Message.
 */
package com.tellelix.sdk.request.impl;

import com.tellelix.request.ApiEndpoint;
import com.tellelix.request.RequestException;
import com.tellelix.request.http.FormRequestData;
import com.tellelix.request.http.HttpResponse;
import com.tellelix.request.impl.MidBaseRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class MidSdkCreateWxOrder extends MidBaseRequest {

	/**
	 * Subclasses override only this to reuse the same form and parsing for another payment
	 * endpoint, as MidSdkCreateAliOrder does.
	 */
	protected ApiEndpoint endpoint() {
		return ApiEndpoint.WX_PAY;
	}

	@Override
	public void setRequest(Object[] params, FormRequestData data) throws RequestException {
		if (params == null || params.length < 1) {
			throw new RequestException("请求参数不足");
		}
		String signSource = getConfig().appId + params[0];
		data.put("version", getConfig().version)
				.put("appid", getConfig().appId)
				.put("oid", params[0])
				.put("signature", signature(signSource, getConfig().appKey))
				.post().url(endpoint().getFullUrl());
	}

	@Override
	public <R> R parseResponse(HttpResponse res, Class<R> clazz) throws IllegalAccessException, InstantiationException, NoSuchFieldException, JSONException {
		R data = clazz.newInstance();
		JSONObject json = res.getJson();
		int code = json.getInt("Code");
		setFieldValue(clazz, data, "ret", code);
		// msg holds a URL on success and an error text otherwise, so callers must check ret before
		// using it.
		if (code == 0) {
			setFieldValue(clazz, data, "msg", json.getJSONObject("Data").getString("url"));
		} else {
			setFieldValue(clazz, data, "msg", json.getString("Message"));
		}
		return data;
	}
}
