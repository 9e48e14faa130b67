/*
 * Registers a username and password along with the device udid, ad source and platform. Result
 * handling is inherited from MidSdkAbstractLogin. The params are username, password and the
 * autologin flag.
 */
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
		// The signature covers app id, udid, username and the md5'd password. Autologin, adsrc and
		// platform are not signed.
		String signSource = getConfig().appId + getConfig().udid + params[0] + password;
		data.put("version", getConfig().version)
				.put("appid", getConfig().appId)
				.put("udid", getConfig().udid)
				.put("adsrc", getConfig().adsrc)
				.put("platform", getConfig().platform)
				.put("username", params[0])
				.put("password", password)
				.put("autologin", params[2])
				.put("signature", signature(signSource, getConfig().appKey))
				.post().url(ApiEndpoint.REGISTER.getFullUrl());
	}
}
