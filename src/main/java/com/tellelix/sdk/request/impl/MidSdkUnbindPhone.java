/*
 * Unbinds a phone using its SMS code and an auto_token. The params are phone, code and token.
 */
package com.tellelix.sdk.request.impl;

import com.tellelix.request.ApiEndpoint;
import com.tellelix.request.RequestException;
import com.tellelix.request.http.FormRequestData;
import com.tellelix.request.impl.MidAbstractToMidResult;

public class MidSdkUnbindPhone extends MidAbstractToMidResult {
	@Override
	public void setRequest(Object[] params, FormRequestData data) throws RequestException {
		if (params == null || params.length < 3) {
			throw new RequestException("请求参数不足");
		}
		// The signature puts the token first, then phone and code, which differs from the param
		// order. Both orders must change together.
		String signSource = getConfig().appId + params[2] + params[0] + params[1];
		data.put("version", getConfig().version)
				.put("appid", getConfig().appId)
				.put("auto_token", params[2])
				.put("phone", params[0])
				.put("smscode", params[1])
				.put("signature", signature(signSource, getConfig().appKey))
				.post().url(ApiEndpoint.UN_BIND_PHONE.getFullUrl());
	}
}
