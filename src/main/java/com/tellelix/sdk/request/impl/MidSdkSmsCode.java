/*
 * Requests an SMS code. The params are the target, the scene and the name of the form field the
 * target is sent under.
 */
package com.tellelix.sdk.request.impl;

import com.tellelix.request.ApiEndpoint;
import com.tellelix.request.RequestException;
import com.tellelix.request.http.FormRequestData;
import com.tellelix.request.impl.MidAbstractToMidResult;

public class MidSdkSmsCode extends MidAbstractToMidResult {

	@Override
	public void setRequest(Object[] params, FormRequestData data) throws RequestException {
		if (params == null || params.length < 3) {
			throw new RequestException("请求参数不足");
		}
		// params[2] names the field, so passing "phone" sends the target as phone=... and one
		// class serves several target kinds. The signature covers app id, target and scene.
		String signSource = getConfig().appId + params[0] + params[1];
		data.put("version", getConfig().version)
				.put("appid", getConfig().appId)
				.put(params[2].toString(), params[0])
				.put("scene", params[1])
				.put("signature", signature(signSource, getConfig().appKey))
				.post().url(ApiEndpoint.SMSCODE.getFullUrl());
		// An optional fourth param adds auto_token, which is not part of the signature.
		if (params.length > 3 && params[3] != null) {
			data.put("auto_token", params[3]);
		}
	}
}
