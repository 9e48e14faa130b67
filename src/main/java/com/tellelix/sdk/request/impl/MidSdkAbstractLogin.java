package com.tellelix.sdk.request.impl;

import com.tellelix.request.RequestException;
import com.tellelix.request.http.FormRequestData;
import com.tellelix.request.http.HttpResponse;
import com.tellelix.request.impl.MidBaseRequest;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class MidSdkAbstractLogin extends MidBaseRequest {
    @Override
    public abstract void setRequest(Object[] params, FormRequestData data) throws RequestException;

    @Override
    public <R> R parseResponse(HttpResponse res, Class<R> R) throws IllegalAccessException, InstantiationException, NoSuchFieldException, JSONException {
        R data = R.newInstance();
        JSONObject json = new JSONObject(res.getBody());
        int code = json.getInt("Code");
        setFieldValue(R, data, "ret", code);
		if (code == 0) {
			JSONObject j = json.getJSONObject("Data");
			setFieldValue(R, data, "age", j.getInt("age"));
			setFieldValue(R, data, "authCode", j.getString("auth_code"));
			setFieldValue(R, data, "uid", j.getString("uid"));
			setFieldValue(R, data, "phone", j.getString("phone"));
			setFieldValue(R, data, "email", j.getString("email"));
			setFieldValue(R, data, "isNew", "1".equals(j.getString("isnew")));
			if (j.has("new_id_auth")) {
				int idAuth = j.getInt("new_id_auth");
				boolean isNewIdAuth;
				if (idAuth > 0) {
					setFieldValue(R, data, "hasIdAuth", j.getInt("newHasIdAuth"));
					isNewIdAuth = true;
				} else {
					idAuth = j.getInt("id_auth");
					setFieldValue(R, data, "hasIdAuth", j.getInt("hasIdAuth"));
					isNewIdAuth = false;
				}
				setFieldValue(R, data, "isNewIdAuth", isNewIdAuth);
				setFieldValue(R, data, "idAuth", idAuth);
			}
			setFieldValue(R, data, "qq", j.getString("QQ"));
			setFieldValue(R, data, "msg", j.toString());
			if (j.has("Holiday")) {
				setFieldValue(R, data, "isHoliday", "1".equals(j.getString("Holiday")));
			}
			setFieldValue(R, data, "token", j.getString("autoToekn"));
		} else {
			String message = json.getString("Message");
			setFieldValue(R, data, "msg", message);
			if (!json.has("Data")) return data;
			String str = json.getString("Data");
			if ("null".equals(str)) {
				return data;
			}
			JSONObject j = new JSONObject(str);
			if (!j.has("Minutes")) {
				return data;
			}
			setFieldValue(R, data, "time", j.getInt("Minutes"));
		}
        return data;
    }
}
