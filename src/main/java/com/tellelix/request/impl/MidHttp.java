/*
 * General-purpose request that lets the caller choose the scheme, body type and URL on each call
 * instead of subclassing. createRequestData reads those three choices from par and builds either a
 * form body or a JSON body from the map. parseResponse does no parsing: it places the raw
 * HttpResponse in the public field named response of a new result object.
 */
package com.tellelix.request.impl;

import com.tellelix.log.MidLog;
import com.tellelix.request.RequestException;
import com.tellelix.request.http.BaseRequestData;
import com.tellelix.request.http.FormRequestData;
import com.tellelix.request.http.HttpResponse;
import com.tellelix.request.http.JsonRequestData;
import com.tellelix.request.http.RequestData;

import java.util.Map;

public class MidHttp extends MidBaseRequest {

    /**
     * Copies the map entry by entry into a form body and sets the scheme from isHttps.
     */
    private FormRequestData newData(Map<String, Object> data, boolean isHttps) {
        FormRequestData requestData = new FormRequestData();
        if (data != null) {
            for (Map.Entry<String, Object> item : data.entrySet()) {
                requestData.put(item.getKey(), item.getValue());
            }
        }
        if (isHttps) {
            requestData.useHttps();
        } else {
            requestData.useHttp();
        }
        return requestData;
    }

    /**
     * JSON counterpart of newData; the map is copied in a single putAll call.
     */
    private JsonRequestData newJsonData(Map<String, Object> data, boolean isHttps) {
        JsonRequestData requestData = new JsonRequestData();
        if (data != null) {
            requestData.putAll(data);
        }
        if (isHttps) {
            requestData.useHttps();
        } else {
            requestData.useHttp();
        }
        return requestData;
    }

    /**
     * A no-op, because createRequestData here never calls it.
     */
    @Override
    public final void setRequest(Object[] par, FormRequestData data) {

    }

    @Override
    RequestData createRequestData(Object[] par, Map<String, Object> data) throws RequestException {
        /**
         * 0 is https 1 is json 2 is url
         */
        if (par.length < 3) {
            throw new RequestException("请求参数不足");
        }
        BaseRequestData requestData;
        if ((boolean) par[1]) {
            requestData = this.newJsonData(data, (boolean) par[0]);
        } else {
            requestData = this.newData(data, (boolean) par[0]);
        }
        requestData.setUrl(par[2].toString());
        MidLog.d(MidHttp.class.getName() + " url:" + requestData.getUrl());
        MidLog.d(MidHttp.class.getName() + " send par:" + requestData.getParams());
        return requestData;
    }

    @Override
    public <R> R parseResponse(HttpResponse response, Class<R> responseClazz) throws IllegalAccessException, InstantiationException, NoSuchFieldException {
        // The result class needs a public no-argument constructor and a public field named
        // response.
        R result = responseClazz.newInstance();
        this.setFieldValue(responseClazz, result, "response", response);
        return result;
    }
}
