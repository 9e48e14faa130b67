/*
 * Builds and parses the real-name ID binding request. The name is Base64-encoded, and the
 * signature covers appId, token, encoded name and ID number, in that order. A reply with Code 0
 * sets hasIdAuth to 1 and reads age and an optional status; any other code sets hasIdAuth to 0.
 */
package com.tellelix.sdk.request.impl;

import android.util.Base64;

import com.tellelix.request.ApiEndpoint;
import com.tellelix.request.RequestException;
import com.tellelix.request.http.FormRequestData;
import com.tellelix.request.http.HttpResponse;
import com.tellelix.request.impl.MidBaseRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class MidSdkBindIdCard extends MidBaseRequest {

	@Override
	public void setRequest(Object[] params, FormRequestData data) throws RequestException {
		// Parameters: [0] name, [1] ID number, [2] auto token.
		if (params == null || params.length < 3) {
			throw new RequestException("请求参数不足");
		}
		// Base64.DEFAULT ends the output with a line break; the same encoded string is both sent
		// and signed, so the two stay consistent.
		String name = Base64.encodeToString(params[0].toString().getBytes(), Base64.DEFAULT);

		StringBuilder builder = new StringBuilder();
		builder.append(getConfig().appId)
				.append(params[2])
				.append(name)
				.append(params[1]);
		String signSource = builder.toString();

		data.put("version", getConfig().version)
				.put("appid", getConfig().appId)
				.put("auto_token", params[2])
				.put("name", name)
				.put("idno", params[1])
				.put("signature", signature(signSource, getConfig().appKey, false))
				.post().url(ApiEndpoint.BIND_IDCARD.getFullUrl());
	}

	@Override
	public <R> R parseResponse(HttpResponse res, Class<R> clazz) throws IllegalAccessException, InstantiationException, NoSuchFieldException, JSONException {
		R data = clazz.newInstance();
		JSONObject json = new JSONObject(res.getBody());
		int code = json.getInt("Code");
		if (code == 0) {
			setFieldValue(clazz, data, "hasIdAuth", 1);
			JSONObject j = json.getJSONObject("Data");
			setFieldValue(clazz, data, "age", j.getInt("age"));
			if (j.has("status")) {
				setFieldValue(clazz, data, "status", j.getInt("status"));
			}
		} else {
			setFieldValue(clazz, data, "hasIdAuth", 0);
		}
		// ret and msg are set for both outcomes, so a reply without Message throws.
		setFieldValue(clazz, data, "ret", code);
		setFieldValue(clazz, data, "msg", json.getString("Message"));
		return data;
	}

}
