package com.tellelix.sdk.request.impl;

import com.tellelix.request.ApiEndpoint;
import com.tellelix.request.http.FormRequestData;
import com.tellelix.request.http.HttpResponse;
import com.tellelix.request.impl.MidBaseRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class MidAppConfig extends MidBaseRequest {
	@Override
	public void setRequest(Object[] params, FormRequestData data) {
		data.put("AppId", (Object) getConfig().appId)
				.post().url(ApiEndpoint.APP_CONFIG.getFullUrl());
	}

	@Override
	public <R> R parseResponse(HttpResponse res, Class<R> R) throws IllegalAccessException, InstantiationException, NoSuchFieldException, JSONException {
		R data = R.newInstance();
		JSONObject json = res.getJson();
		int code = json.getInt("Code");
		if (code == 0 && json.has("Data")) {
			JSONObject j = json.getJSONObject("Data");
			if (j.has("ForumUrl")) {
				String string = j.getString("ForumUrl");
				setFieldValue(R, data, "forumHost", string);
			}
			if (j.has("ForumKey")) {
				String string = j.getString("ForumKey");
				setFieldValue(R, data, "forum", string);
			}
			if (j.has("ForumApiHost")) {
				String string = j.getString("ForumApiHost");
				setFieldValue(R, data, "forumApiHost", string);
			}
			if (j.has("ForumShareUrl")) {
				String string = j.getString("ForumShareUrl");
				setFieldValue(R, data, "forumShareHost", string);
			}
			if (j.has("ProtocolUrl")) {
				String string = j.getString("ProtocolUrl");
				setFieldValue(R, data, "protocol", string);
			}
			if (j.has("UserProtocolUrl")) {
				String string = j.getString("UserProtocolUrl");
				setFieldValue(R, data, "userProtocol", string);
			}
			if (j.has("PrivacyProtocolUrl")) {
				String string = j.getString("PrivacyProtocolUrl");
				setFieldValue(R, data, "privacyProtocol", string);
			}
			if (j.has("CustomerUrl")) {
				String string = j.getString("CustomerUrl");
				setFieldValue(R, data, "customerHost", string);
			}
			if (j.has("CustomerApiHost")) {
				String string = j.getString("CustomerApiHost");
				setFieldValue(R, data, "customerApiHost", string);
			}
			if (j.has("MiniGameUrl")) {
				String string = j.getString("MiniGameUrl");
				setFieldValue(R, data, "miniGamesUrl", string);
			}
			if (j.has("ForumAppPackageName")) {
				String string = j.getString("ForumAppPackageName");
				setFieldValue(R, data, "forumAppPackageName", string);
			}
			if (j.has("ForumAppDownloadUrl")) {
				String string = j.getString("ForumAppDownloadUrl");
				setFieldValue(R, data, "forumAppDownloadUrl", string);
			}
			if (j.has("ForumAppGameId")) {
				String string = j.getString("ForumAppGameId");
				setFieldValue(R, data, "forumAppGameId", string);
			}
			if (j.has("LoginStart") && j.has("LoginEnd")) {
				int startHour = j.getInt("LoginStart");
				int endHour = j.getInt("LoginEnd");
				setFieldValue(R, data, "loginTimeLimitFront", startHour);
				setFieldValue(R, data, "loginTimeLimitAfter", endHour);
			}
		}
		return data;
	}
}
