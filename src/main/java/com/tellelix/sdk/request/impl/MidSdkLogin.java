/*
 * Builds the login request, choosing the login mode by parameter count. The response is parsed by
 * MidSdkAbstractLogin.
 */
package com.tellelix.sdk.request.impl;

import com.tellelix.request.ApiEndpoint;
import com.tellelix.request.http.FormRequestData;

public class MidSdkLogin extends MidSdkAbstractLogin {

	@Override
	public void setRequest(Object[] params, FormRequestData data) {
		data.put("version", getConfig().version)
				.put("appid", getConfig().appId)
				.put("udid", getConfig().udid)
				.put("adsrc", getConfig().adsrc)
				.put("idfa", getConfig().idfa)
				.put("platform", getConfig().platform)
				.put("packageName", getConfig().packageName)
				.post().url(ApiEndpoint.LOGIN.getFullUrl());
		// Null params send only the base fields, with no username, type or signature.
		if (params == null) {
			return;
		}
		String signSource;
		int len = params.length;
		// Four or more params send username and type; three send username and SMS code, with the
		// same signature source. Two send an MD5-hashed password, and the hash joins the signature
		// source. Zero or one means device login. Example: ("u","p") signs
		// appId+udid+"u"+md5("p").
		if (len >= 4) {
			signSource = getConfig().appId + getConfig().udid + params[0];
			data.put("username", params[0]).put("type", params[3]);
		} else if (len > 2) {
			signSource = getConfig().appId + getConfig().udid + params[0];
			data.put("username", params[0]).put("smscode", params[2]);
		} else if (len == 2) {
			String password = md5(params[1].toString());
			signSource = getConfig().appId + getConfig().udid + params[0] + password;
			data.put("username", params[0]).put("password", password);
		} else {
			signSource = getConfig().appId + getConfig().udid;
			data.put("type", "device");
		}

		data.put("signature", signature(signSource, getConfig().appKey));
	}

}
