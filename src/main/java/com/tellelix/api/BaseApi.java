/*
 * Every report starts from newReport's app id, device id and ad source, adds its own keys, and is
 * sent by report to the endpoint's full URL. ConfigHolder.init must run first, because newReport
 * reads the held config. The single EventApi instance is shared through getEventApi.
 */
package com.tellelix.api;

import com.tellelix.config.ConfigHolder;
import com.tellelix.config.MidConfig;
import com.tellelix.request.ApiEndpoint;
import com.tellelix.request.RequestFactory;
import com.tellelix.request.http.HttpResponse;
import com.tellelix.request.impl.MidHttp;

import java.util.HashMap;
import java.util.Map;

/**
 * Base of the SDK's APIs; its reports go to the configured hosts through MidHttp.
 */
public abstract class BaseApi {
    private static final EventApi eventApi = new EventApi();

    public static EventApi getEventApi() {
        return eventApi;
    }

    static Map<String, Object> newReport() {
        MidConfig config = ConfigHolder.getInstance().getConfig();
        Map<String, Object> data = new HashMap<>();
        data.put("AppId", config.appId);
        data.put("Udid", config.udid);
        data.put("AdSrc", config.adsrc);
        return data;
    }

    /**
     * The two false flags and the URL are positional request options. The handler is null, so
     * callers never learn how a report went.
     */
    static void report(ApiEndpoint endpoint, Map<String, Object> data) {
        RequestFactory.getInstance(MidHttp.class.getName())
                .send(new Object[]{false, false, endpoint.getFullUrl()}, data, Report.class, null);
    }

    public static class Report {
        public HttpResponse response;
    }

    public static class EventApi {
        public void register(String uid, boolean isNew) {
            Map<String, Object> data = newReport();
            data.put("UserId", uid);
            // The new-user flag is sent as 1 or 0, not as a boolean.
            data.put("IsNew", isNew ? 1 : 0);
            report(ApiEndpoint.HOT_CLOUD_REGISTER, data);
        }
    }
}
