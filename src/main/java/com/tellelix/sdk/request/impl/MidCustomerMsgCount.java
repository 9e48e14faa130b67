/*
 * Builds a POST form from app id, uid, token, serverId and roleId and sends it to the configured
 * customer API host. The response's Data.total goes into the result's total field. A nonzero Code
 * is thrown as a JSONException carrying the server's Message.
 */
package com.tellelix.sdk.request.impl;

import com.tellelix.request.RequestException;
import com.tellelix.request.http.FormRequestData;
import com.tellelix.request.http.HttpResponse;
import com.tellelix.request.impl.MidBaseRequest;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The player's unread customer-service replies, asked of the app config's customer API host.
 */
public class MidCustomerMsgCount extends MidBaseRequest {
	@Override
	public void setRequest(Object[] params, FormRequestData data) throws RequestException {
		// Params must be uid, token, server id and role id, in that order. Fewer than four fail
		// before any form field is set.
		if (params == null || params.length < 4) {
			throw new RequestException("请求参数不足");
		}
		data.put("appid", getConfig().appId)
				.put("uid", params[0])
				.put("token", params[1])
				.put("serverId", params[2])
				.put("roleId", params[3])
				.post().url(getConfig().customerApiHost);
	}

	@Override
	public <R> R parseResponse(HttpResponse res, Class<R> clazz) throws IllegalAccessException, InstantiationException, NoSuchFieldException, JSONException {
		R data = clazz.newInstance();
		JSONObject json = res.getJson();
		if (json.getInt("Code") != 0) {
			throw new JSONException(json.optString("Message"));
		}
		setFieldValue(clazz, data, "total", json.getJSONObject("Data").getInt("total"));
		return data;
	}
}
