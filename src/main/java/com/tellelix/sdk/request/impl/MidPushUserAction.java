/*
 * Reports a user action (uid, user type, action) to the push endpoint, along with the device udid,
 * signed with the app key.
 */
package com.tellelix.sdk.request.impl;

import com.tellelix.request.ApiEndpoint;
import com.tellelix.request.RequestException;
import com.tellelix.request.http.FormRequestData;
import com.tellelix.request.impl.MidAbstractToMidResult;

public class MidPushUserAction extends MidAbstractToMidResult {
	@Override
	public void setRequest(Object[] params, FormRequestData data) throws RequestException {
		if (params == null || params.length < 3) {
			throw new RequestException("请求参数不足");
		}
		// The signature covers app id, uid, user type and action in that order, but not udid or
		// version. Reordering these terms changes the signature.
		String signSource = getConfig().appId + params[0] + params[1] + params[2];
		data.put("version", getConfig().version)
				.put("appid", getConfig().appId)
				.put("udid", getConfig().udid)
				.put("uid", params[0])
				.put("user_type", params[1])
				.put("action", params[2])
				.put("signature", signature(signSource, getConfig().appKey))
				.post().url(ApiEndpoint.PUSH_USER_ACTION.getFullUrl());
	}
}
