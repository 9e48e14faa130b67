package com.tellelix.sdk.request.impl;

import com.tellelix.request.ApiEndpoint;
import com.tellelix.request.http.FormRequestData;

public class MidSdkLogin extends MidSdkAbstractLogin {

	@Override
	public void setRequest(Object[] params, FormRequestData data) {
		data.put("version", (Object) getConfig().version)
				.put("appid", (Object) getConfig().appId)
				.put("udid", (Object) getConfig().udid)
				.put("adsrc", (Object) getConfig().adsrc)
				.put("idfa", (Object) getConfig().idfa)
				.put("platform", (Object) getConfig().platform)
				.put("packageName", (Object) getConfig().packageName)
				.post().url(ApiEndpoint.LOGIN.getFullUrl());
		if (params == null) {
			return;
		}
		String signature;
		int len = params.length;
		if (len >= 4) {
			signature = getConfig().appId + getConfig().udid + params[0];
			data.put("username", params[0]).put("type", params[3]);
		} else if (len > 2) {
			signature = getConfig().appId + getConfig().udid + params[0];
			data.put("username", params[0]).put("smscode", params[2]);
		} else if (len == 2) {
			String password = md5(params[1].toString());
			signature = getConfig().appId + getConfig().udid + params[0] + password;
			data.put("username", params[0]).put("password", (Object) password);
		} else {
			signature = getConfig().appId + getConfig().udid;
			data.put("type", (Object) "device");
		}

		data.put("signature", (Object) signature(signature, getConfig().appKey));
	}

}
