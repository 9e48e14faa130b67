/*
 * Asks the order-check endpoint about one order id, signed over the app id plus the order id.
 */
package com.tellelix.sdk.request.impl;

import com.tellelix.request.ApiEndpoint;
import com.tellelix.request.RequestException;
import com.tellelix.request.http.FormRequestData;
import com.tellelix.request.impl.MidAbstractToMidResult;

public class MidSdkCheckOrder extends MidAbstractToMidResult {
	@Override
	public void setRequest(Object[] params, FormRequestData data) throws RequestException {
		if (params == null || params.length < 1) {
			throw new RequestException("请求参数不足");
		}
		String s = getConfig().appId + params[0];
		// type only counts the params after the order id, and their values are never read. One
		// param sends type 0 and two params send 1, so callers pick the check type by argument
		// count.
		data.put("version", (Object) getConfig().version)
				.put("appid", (Object) getConfig().appId)
				.put("oid", params[0])
				.put("type", (Object) (params.length - 1))
				.put("signature", (Object) signature(s, getConfig().appKey))
				.post().url(ApiEndpoint.PAY_ORDER_CHECK.getFullUrl());
	}
}
