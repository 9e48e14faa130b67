/*
 * Shared response parser for login requests; subclasses only build the request. Code is always
 * stored as ret. On Code 0 the user fields are read from Data. Otherwise Message is stored as msg,
 * along with the lockout Minutes when Data carries them.
 */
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
    public <R> R parseResponse(HttpResponse res, Class<R> clazz) throws IllegalAccessException, InstantiationException, NoSuchFieldException, JSONException {
        R data = clazz.newInstance();
        // Parses the raw body itself instead of calling res.getJson().
        JSONObject json = new JSONObject(res.getBody());
        int code = json.getInt("Code");
        setFieldValue(clazz, data, "ret", code);
		// On success Data must hold age, auth_code, uid, phone, email, isnew, QQ and autoToekn;
		// any one missing throws JSONException.
		if (code == 0) {
			JSONObject j = json.getJSONObject("Data");
			setFieldValue(clazz, data, "age", j.getInt("age"));
			setFieldValue(clazz, data, "authCode", j.getString("auth_code"));
			setFieldValue(clazz, data, "uid", j.getString("uid"));
			setFieldValue(clazz, data, "phone", j.getString("phone"));
			setFieldValue(clazz, data, "email", j.getString("email"));
			// Only the string "1" gives true; any other value gives false.
			setFieldValue(clazz, data, "isNew", "1".equals(j.getString("isnew")));
			// new_id_auth above 0 takes hasIdAuth from newHasIdAuth and keeps that value as
			// idAuth; otherwise both come from id_auth and hasIdAuth. Example: new_id_auth=2 gives
			// idAuth 2 and isNewIdAuth true. Without new_id_auth, none of these three fields is
			// set.
			if (j.has("new_id_auth")) {
				int idAuth = j.getInt("new_id_auth");
				boolean isNewIdAuth;
				if (idAuth > 0) {
					setFieldValue(clazz, data, "hasIdAuth", j.getInt("newHasIdAuth"));
					isNewIdAuth = true;
				} else {
					idAuth = j.getInt("id_auth");
					setFieldValue(clazz, data, "hasIdAuth", j.getInt("hasIdAuth"));
					isNewIdAuth = false;
				}
				setFieldValue(clazz, data, "isNewIdAuth", isNewIdAuth);
				setFieldValue(clazz, data, "idAuth", idAuth);
			}
			setFieldValue(clazz, data, "qq", j.getString("QQ"));
			// On success msg holds the whole Data object as JSON text.
			setFieldValue(clazz, data, "msg", j.toString());
			if (j.has("Holiday")) {
				setFieldValue(clazz, data, "isHoliday", "1".equals(j.getString("Holiday")));
			}
			setFieldValue(clazz, data, "token", j.getString("autoToekn"));
		} else {
			String message = json.getString("Message");
			setFieldValue(clazz, data, "msg", message);
			// An absent Data, a JSON null Data (read as the string "null"), or an object without
			// Minutes each returns with only ret and msg set.
			if (!json.has("Data")) return data;
			String dataString = json.getString("Data");
			if ("null".equals(dataString)) {
				return data;
			}
			// Data is re-parsed from its string form, so it may arrive as an object or as a string
			// that contains JSON.
			JSONObject j = new JSONObject(dataString);
			if (!j.has("Minutes")) {
				return data;
			}
			setFieldValue(clazz, data, "time", j.getInt("Minutes"));
		}
        return data;
    }
}
