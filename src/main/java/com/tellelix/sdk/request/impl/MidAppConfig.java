/*
 * Fetches the app configuration by posting the AppId to the APP_CONFIG endpoint. It copies keys
 * from the returned Data into fields of the result class by name, through reflection. Only keys
 * that are present are set; absent keys leave their fields at defaults. A nonzero Code or a
 * missing Data returns a fresh, untouched instance.
 */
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
		// Only the AppId is sent, with no signature.
		data.put("AppId", getConfig().appId)
				.post().url(ApiEndpoint.APP_CONFIG.getFullUrl());
	}

	@Override
	public <R> R parseResponse(HttpResponse res, Class<R> clazz) throws IllegalAccessException, InstantiationException, NoSuchFieldException, JSONException {
		// The result type needs a no-argument constructor; it is created before Code is checked,
		// so a failed reply still returns an object.
		R data = clazz.newInstance();
		JSONObject json = res.getJson();
		// A reply without Code makes getInt throw JSONException, which leaves this method.
		int code = json.getInt("Code");
		if (code == 0 && json.has("Data")) {
			JSONObject j = json.getJSONObject("Data");
			// JSON keys and field names differ (for example ForumUrl sets forumHost and
			// ForumShareUrl sets forumShareHost), so renaming a field in the target class must be
			// matched here.
			if (j.has("ForumUrl")) {
				setFieldValue(clazz, data, "forumHost", j.getString("ForumUrl"));
			}
			if (j.has("ForumKey")) {
				setFieldValue(clazz, data, "forum", j.getString("ForumKey"));
			}
			if (j.has("ForumApiHost")) {
				setFieldValue(clazz, data, "forumApiHost", j.getString("ForumApiHost"));
			}
			if (j.has("ForumShareUrl")) {
				setFieldValue(clazz, data, "forumShareHost", j.getString("ForumShareUrl"));
			}
			if (j.has("ProtocolUrl")) {
				setFieldValue(clazz, data, "protocol", j.getString("ProtocolUrl"));
			}
			if (j.has("UserProtocolUrl")) {
				setFieldValue(clazz, data, "userProtocol", j.getString("UserProtocolUrl"));
			}
			if (j.has("PrivacyProtocolUrl")) {
				setFieldValue(clazz, data, "privacyProtocol", j.getString("PrivacyProtocolUrl"));
			}
			if (j.has("CustomerUrl")) {
				setFieldValue(clazz, data, "customerHost", j.getString("CustomerUrl"));
			}
			if (j.has("CustomerApiHost")) {
				setFieldValue(clazz, data, "customerApiHost", j.getString("CustomerApiHost"));
			}
			if (j.has("MiniGameUrl")) {
				setFieldValue(clazz, data, "miniGamesUrl", j.getString("MiniGameUrl"));
			}
			if (j.has("ForumAppPackageName")) {
				setFieldValue(clazz, data, "forumAppPackageName", j.getString("ForumAppPackageName"));
			}
			if (j.has("ForumAppDownloadUrl")) {
				setFieldValue(clazz, data, "forumAppDownloadUrl", j.getString("ForumAppDownloadUrl"));
			}
			if (j.has("ForumAppGameId")) {
				setFieldValue(clazz, data, "forumAppGameId", j.getString("ForumAppGameId"));
			}
			// Login hours are stored only when both bounds are present; a single bound is ignored.
			if (j.has("LoginStart") && j.has("LoginEnd")) {
				int startHour = j.getInt("LoginStart");
				int endHour = j.getInt("LoginEnd");
				setFieldValue(clazz, data, "loginTimeLimitFront", startHour);
				setFieldValue(clazz, data, "loginTimeLimitAfter", endHour);
			}
		}
		return data;
	}
}
