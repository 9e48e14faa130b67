/*
 * Base for requests that send a JSON body. It overrides the request-building step so the caller's
 * map is copied into a JsonRequestData, then hands that object to the subclass's setJsonRequest to
 * add the URL and parameters.
 */
package com.tellelix.request.impl;

import com.tellelix.log.MidLog;
import com.tellelix.request.RequestException;
import com.tellelix.request.http.FormRequestData;
import com.tellelix.request.http.JsonRequestData;
import com.tellelix.request.http.RequestData;

import java.util.Map;

public abstract class MidBaseJsonRequest extends MidBaseRequest {

    /**
     * Sealed as a no-op, because createRequestData here never calls it; subclasses fill requests
     * through setJsonRequest instead.
     */
    @Override
    public final void setRequest(Object[] par, FormRequestData data) {

    }

    public abstract void setJsonRequest(Object[] par, JsonRequestData data) throws RequestException;

    @Override
    RequestData createRequestData(Object[] par, Map<String, Object> data) throws RequestException {
        JsonRequestData requestData = new JsonRequestData();
        if(data!=null){
            for (Map.Entry<String, Object> item : data.entrySet()) {
                requestData.put(item.getKey(), item.getValue());
            }
        }

        this.setJsonRequest(par, requestData);
        MidLog.d(this.getClass().getName() + " url:" + requestData.getUrl());
        MidLog.d(this.getClass().getName() + " send par:" + requestData.getParams());
        return requestData;
    }
}
