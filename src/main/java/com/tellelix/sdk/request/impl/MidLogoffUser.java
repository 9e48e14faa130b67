/*
 * Posts a logoff request for one uid, signed with the app key. Response parsing comes from
 * MidAbstractToMidResult.
 */
package com.tellelix.sdk.request.impl;

import com.tellelix.request.ApiEndpoint;
import com.tellelix.request.RequestException;
import com.tellelix.request.http.FormRequestData;
import com.tellelix.request.impl.MidAbstractToMidResult;

public class MidLogoffUser extends MidAbstractToMidResult {
	@Override
	public void setRequest(Object[] params, FormRequestData data) throws RequestException {
		if (params == null || params.length < 1) {
			throw new RequestException("请求参数不足");
		}
		// The signed text is the app id followed by the uid. For example, app id "100" and uid 42
		// give "10042".
		String signSource = getConfig().appId + params[0];
		data.put("version", getConfig().version)
				.put("appid", getConfig().appId)
				.put("uid", params[0])
				.put("signature", signature(signSource, getConfig().appKey))
				.post().url(ApiEndpoint.LOGOFF_USER.getFullUrl());
	}
}
