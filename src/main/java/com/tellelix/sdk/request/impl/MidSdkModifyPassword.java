/*
 * Changes the password for a username using an SMS code. The params are username, new password and
 * code.
 */
package com.tellelix.sdk.request.impl;

import com.tellelix.request.ApiEndpoint;
import com.tellelix.request.RequestException;
import com.tellelix.request.http.FormRequestData;
import com.tellelix.request.impl.MidAbstractToMidResult;

public class MidSdkModifyPassword extends MidAbstractToMidResult {
	@Override
	public void setRequest(Object[] params, FormRequestData data) throws RequestException {
		if (params == null || params.length < 3) {
			throw new RequestException("请求参数不足");
		}
		// Only the md5 result of the password is sent and signed. The signature covers app id,
		// username, hashed password and code, in that order.
		String password = md5(params[1].toString());
		String signSource = getConfig().appId + params[0] + password + params[2];
		data.put("version", getConfig().version)
				.put("appid", getConfig().appId)
				.put("username", params[0])
				.put("password", password)
				.put("smscode", params[2])
				.put("signature", signature(signSource, getConfig().appKey))
				.post().url(ApiEndpoint.MODIFY_PASSWORD.getFullUrl());
	}
}
