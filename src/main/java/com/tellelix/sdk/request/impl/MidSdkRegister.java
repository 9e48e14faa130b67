package com.tellelix.sdk.request.impl;

import com.tellelix.request.ApiEndpoint;
import com.tellelix.request.RequestException;
import com.tellelix.request.http.FormRequestData;

public class MidSdkRegister extends MidSdkAbstractLogin {

	@Override
	public void setRequest(Object[] params, FormRequestData data) throws RequestException {
		if (params == null || params.length < 3) {
			throw new RequestException("请求参数不足");
		}
		String password = md5(params[1].toString());
		String s = getConfig().appId + getConfig().udid + params[0] + password;
		data.put("version", (Object) getConfig().version)
				.put("appid", (Object) getConfig().appId)
				.put("udid", (Object) getConfig().udid)
				.put("adsrc", (Object) getConfig().adsrc)
				.put("platform", (Object) getConfig().platform)
				.put("username", params[0])
				.put("password", (Object) password)
				.put("autologin", params[2])
				.put("signature", (Object) signature(s, getConfig().appKey))
				.post().url(ApiEndpoint.REGISTER.getFullUrl());
	}
}
