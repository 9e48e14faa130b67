/*
 * Requests an SDK order number by sending a form over HTTPS, then maps the JSON reply onto a
 * result class chosen by the caller. setRequest takes nine positional values and adds the app id
 * and ad source from the config. parseResponse creates the result with its no-argument constructor
 * and writes its public fields by name.
 */
package com.tellelix.request.impl;

import com.tellelix.request.ApiEndpoint;
import com.tellelix.request.RequestException;
import com.tellelix.request.http.FormRequestData;
import com.tellelix.request.http.HttpResponse;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 向服务器请求Sdk订单号
 */
public class MidGenerateOrderId extends MidBaseRequest {

    @Override
    public <R> R parseResponse(HttpResponse response, Class<R> clazz) throws IllegalAccessException, InstantiationException, NoSuchFieldException, JSONException {
        R result = clazz.newInstance();
        JSONObject json = response.getJson();
        // Code becomes ret. The Data fields are read only when Code is 0, so on failure only ret
        // and msg are set.
        int ret = json.getInt("Code");
        this.setFieldValue(clazz, result, "ret", ret);
        if (ret == 0) {
            JSONObject data = json.getJSONObject("Data");
            this.setFieldValue(clazz, result, "type", data.getInt("ChangeType"));
            // Discount is read as a double and passed on as a Float.
            this.setFieldValue(clazz, result, "discount", ((Double) data.getDouble("Discount")).floatValue());
            this.setFieldValue(clazz, result, "orderId", data.getString("OrderId"));
            this.setFieldValue(clazz, result, "sdkUserId", data.getString("SdkUserId"));
            this.setFieldValue(clazz, result, "userGameInfo", data.getString("UserGameInfo"));
            if(data.has("Expired")) {
                this.setFieldValue(clazz, result, "expired", data.getInt("Expired"));
            }
            // ExtraData is read from the top-level object, not from Data, and like Expired it is
            // optional.
            if(json.has("ExtraData")){
                this.setFieldValue(clazz, result, "extraData", json.getString("ExtraData"));
            }
        }
        // Message is read on both branches; if it is missing, a JSONException is thrown.
        this.setFieldValue(clazz, result, "msg", json.getString("Message"));
        return result;
    }

    @Override
    public void setRequest(Object[] par, FormRequestData requestData) throws RequestException {
        // Needs at least nine entries. Positions 0 to 8 map to UserId, ProductId, OrderId,
        // ExtraInfo, PlayerId, ServerId, NotifyUrl, ChargeMoney and ProductName, with AppId and
        // AdSrc taken from the config.
        if (par == null || par.length < 9) {
            throw new RequestException("请求参数不足");
        }
        requestData.put("AppId", (Object) getConfig().midId)
                .put("UserId", par[0]) //用户Id
                .put("ProductId", par[1]) //商品id
                .put("OrderId", par[2])
                .put("ExtraInfo", par[3])
                .put("PlayerId", par[4])
                .put("ServerId", par[5])
                .put("AdSrc", (Object) getConfig().adsrc)
                .put("NotifyUrl", par[6]) //通知地址
                .put("ChargeMoney", par[7]) //金额
                .put("ProductName", par[8])
                .useHttps()
                .setUrl(ApiEndpoint.MID_ORDER.getFullUrl());
    }
}
