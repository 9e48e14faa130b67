/*
 * Creates an order from six params: uid, order id, product id, buy count, discount and user game
 * info. The request is signed with the app key and posted to CREATE_ORDER. Every response sets ret
 * and msg, while oid, price and type are set only when Code is 0.
 */
package com.tellelix.sdk.request.impl;

import com.tellelix.request.ApiEndpoint;
import com.tellelix.request.RequestException;
import com.tellelix.request.http.FormRequestData;
import com.tellelix.request.http.HttpResponse;
import com.tellelix.request.impl.MidBaseRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class MidSdkCreateOrder extends MidBaseRequest {

	@Override
	public void setRequest(Object[] params, FormRequestData data) throws RequestException {
		if (params == null || params.length < 6) {
			throw new RequestException("请求参数不足");
		}
		// Only app id, uid, order id and product id are signed. Buy count, discount and game info
		// are sent unsigned.
		String signSource = getConfig().appId + params[0] + params[1] + params[2];
		data.put("version", getConfig().version)
				.put("appid", getConfig().appId)
				.put("uid", params[0])
				.put("order_id", params[1])
				.put("product_id", params[2])
				.put("buy_count", params[3])
				.put("discount", params[4])
				.put("user_game_info", params[5])
				.put("signature", signature(signSource, getConfig().appKey))
				.post().url(ApiEndpoint.CREATE_ORDER.getFullUrl());
	}

	@Override
	public <R> R parseResponse(HttpResponse res, Class<R> clazz) throws IllegalAccessException, InstantiationException, NoSuchFieldException, JSONException {
		R data = clazz.newInstance();
		JSONObject json = res.getJson();
		int code = json.getInt("Code");
		if (code == 0) {
			JSONObject j = json.getJSONObject("Data");
			setFieldValue(clazz, data, "oid", j.getString("oid"));
			setFieldValue(clazz, data, "price", j.getInt("price"));
			setFieldValue(clazz, data, "type", j.getInt("type"));
		}
		// ret and msg are set after the success branch, so a failed order still reports its code
		// and message. A response without Message throws JSONException from getString.
		setFieldValue(clazz, data, "ret", code);
		setFieldValue(clazz, data, "msg", json.getString("Message"));
		return data;
	}
}
