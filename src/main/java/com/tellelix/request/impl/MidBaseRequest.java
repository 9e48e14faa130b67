/*
 * Sends HTTP requests through one shared executor and turns the replies into typed result objects
 * for a handler. Each public send or sendL call reaches the private send. That method builds the
 * request with createRequestData, which copies the caller's map and then lets the subclass's
 * setRequest add the URL and parameters. It can show a loading indicator, then passes the request
 * to the executor with a MidResponseResult callback. The callback hides the indicator, checks the
 * status and asks the subclass's parseResponse to build the result, which setFieldValue fills by
 * reflection. md5 and signature are static hashing helpers for callers.
 */
package com.tellelix.request.impl;

import android.util.Base64;

import com.tellelix.common.CommonUtils;
import com.tellelix.config.ConfigHolder;
import com.tellelix.config.MidConfig;
import com.tellelix.log.MidLog;
import com.tellelix.request.HttpStatusException;
import com.tellelix.request.IMidRequestHandler;
import com.tellelix.request.RequestException;
import com.tellelix.request.RequestSender;
import com.tellelix.request.http.FormRequestData;
import com.tellelix.request.http.HttpResponse;
import com.tellelix.request.http.RequestCallback;
import com.tellelix.request.http.RequestData;
import com.tellelix.request.http.RequestExecutor;
import com.tellelix.request.http.ResponseException;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;

import org.json.JSONException;

public abstract class MidBaseRequest implements RequestSender {
    /**
     * Static, so every request subclass and instance uses the same executor.
     */
    private static final RequestExecutor executor = new RequestExecutor();

    /**
     * Returns the hex MD5 of the string's bytes in the platform default charset, or null if MD5 is
     * unavailable. Each byte becomes two lowercase hex digits; for example 0x0a gives "a", which
     * is padded to "0a". A successful result is therefore 32 characters.
     */
    public static String md5(String content) {
        MessageDigest md5 = null;
        try {
            md5 = MessageDigest.getInstance("MD5");
            byte[] bytes = md5.digest(content.getBytes());
            StringBuilder result = new StringBuilder();
            for (byte b : bytes) {
                String temp = Integer.toHexString(b & 0xff);
                if (temp.length() == 1) {
                    temp = "0" + temp;
                }
                result.append(temp);
            }
            return result.toString();
        } catch (NoSuchAlgorithmException e) {
            MidLog.e(e);
        }
        return null;
    }

    /**
     * Shared path for send and sendL; isLoading is true only for sendL. If building the request
     * throws RequestException, nothing is sent. The indicator is hidden again, a toast shows the
     * message, and the handler's OnFail gets the exception directly rather than through the
     * callback.
     */
    private <R> void send(Object[] par, Map<String, Object> data, Class<R> clazz, IMidRequestHandler<R> handler, boolean isLoading) {
        if (isLoading) {
            CommonUtils.showLoading("请稍后...");
        }
        try {
            executor.execute(createRequestData(par, data), new MidResponseResult<>(handler, isLoading, clazz));
        } catch (RequestException e) {
            e.printStackTrace();
            MidLog.e(e);
            if (isLoading) {
                CommonUtils.hideLoading();
            }
            CommonUtils.showToast("error :" + e.getMessage());
            if (handler != null) {
                handler.OnFail(e);
            }
        }
    }

    /**
     * Same as the three-argument form with isMid set to true.
     */
    public static String signature(String content, String token) {
        return signature(content, token, true);
    }

    /**
     * Computes the SHA1 hex of Base64(content) followed by token. With isMid, the content is
     * URL-encoded as UTF-8 first and the hex result is URL-encoded again; hex digits pass through
     * that second step unchanged. Returns an empty string if the encoding or the algorithm is
     * missing.
     */
    public static String signature(String content, String token, boolean isMid) {
        try {
            MidLog.d("signature value: " + content);
            StringBuilder dest = new StringBuilder();
            String encoded = isMid ? URLEncoder.encode(content, "UTF-8") : content;
            String cont = Base64.encodeToString(encoded.getBytes(), Base64.NO_WRAP) + token;
            MessageDigest sha1 = MessageDigest.getInstance("SHA1");
            byte[] digest = sha1.digest(cont.getBytes());
            for (byte item : digest) {
                // Adding 0x100 forces three hex digits, so dropping the first one keeps any
                // leading zero: byte 0x0a gives 0x10a, then "10a", then "0a".
                dest.append(Integer.toString((item & 0xff) + 0x100, 16).substring(1));
            }
            cont = dest.toString();
            return isMid ? URLEncoder.encode(cont, "UTF-8") : cont;
        } catch (UnsupportedEncodingException | NoSuchAlgorithmException e) {
            e.printStackTrace();
            MidLog.e(e);
        }
        return "";
    }

    /**
     * Reads the process-wide config from ConfigHolder on every call instead of keeping a copy
     * here.
     */
    public final MidConfig getConfig() {
        return ConfigHolder.getInstance().getConfig();
    }

    /**
     * Builds the form-encoded default. Map entries are copied first and setRequest runs after the
     * copy. MidBaseJsonRequest and MidHttp override this method to build other kinds of body.
     */
    RequestData createRequestData(Object[] par, Map<String, Object> data) throws RequestException {
        FormRequestData requestData = new FormRequestData();
        if (data != null) {
            for (Map.Entry<String, Object> item : data.entrySet()) {
                requestData.put(item.getKey(), item.getValue());
            }
        }
        this.setRequest(par, requestData);
        MidLog.d(this.getClass().getName() + " url:" + requestData.getUrl());
        MidLog.d(this.getClass().getName() + " send par:" + requestData.getParams());
        return requestData;
    }

    public abstract void setRequest(Object[] par, FormRequestData data) throws RequestException;

    /**
     * Called from the callback only after a 200 status; any exception it throws reaches the
     * handler's OnFail.
     */
    public abstract <R> R parseResponse(HttpResponse response, Class<R> responseClazz) throws IllegalAccessException, InstantiationException, NoSuchFieldException, JSONException;

    @Override
    public final <R> void send(Object[] par, Map<String, Object> data, Class<R> responseClazz, IMidRequestHandler<R> handler) {
        this.send(par, data, responseClazz, handler, false);
    }

    @Override
    public final <R> void send(Object[] par, Class<R> responseClazz, IMidRequestHandler<R> handler) {
        this.send(par, null, responseClazz, handler);
    }

    @Override
    public final <R> void sendL(Object[] par, Map<String, Object> data, Class<R> responseClazz, IMidRequestHandler<R> handler) {
        this.send(par, data, responseClazz, handler, true);
    }

    @Override
    public final <R> void sendL(Object[] par, Class<R> responseClazz, IMidRequestHandler<R> handler) {
        this.sendL(par, null, responseClazz, handler);
    }

    /**
     * Uses getField, so only public fields, declared or inherited, are found; any other name
     * throws NoSuchFieldException. A boxed value is unwrapped when the field is primitive, for
     * example an Integer into an int field.
     */
    public final <R, T> void setFieldValue(Class<?> clazz, R object, String fieldName, T value) throws IllegalAccessException, NoSuchFieldException {
        Field field = clazz.getField(fieldName);
        field.setAccessible(true);
        field.set(object, value);
    }

    /**
     * Executor callback bound to one send. It holds the handler, whether a loading indicator must
     * be hidden, and the class the result is built from.
     */
    private class MidResponseResult<R> extends RequestCallback {
        private final IMidRequestHandler<R> handler;
        private final boolean isLoading;
        private final Class<R> clazz;

        MidResponseResult(IMidRequestHandler<R> handler, boolean isLoading, Class<R> clazz) {
            this.handler = handler;
            this.isLoading = isLoading;
            this.clazz = clazz;

        }

        @Override
        public void onFail(Exception e) {
            MidLog.e(e);
            if (isLoading) {
                CommonUtils.hideLoading();
            }
            // Only ResponseException messages are shown as a toast; other failures reach the
            // handler without one.
            if (e instanceof ResponseException) {
                CommonUtils.showToast(e.getMessage());
            }
            // Sets isSpare on the shared config after every failure that reaches this callback.
            getConfig().isSpare = true;
            if (handler != null) {
                handler.OnFail(e);
            }
        }

        @Override
        public void onSuccess(HttpResponse response) {
            // Hidden before the status check, so the indicator is dismissed on both the error
            // branch and the success branch.
            if (isLoading) {
                CommonUtils.hideLoading();
            }
            // Any status other than 200, including other 2xx codes, is reported as
            // HttpStatusException, and the body is not parsed.
            if (response.getStatusCode() != 200) {
                if (handler != null) {
                    handler.OnFail(new HttpStatusException(response.getStatusCode()));
                }
                return;
            }
            MidLog.d(MidBaseRequest.this.getClass().getSimpleName() + " send result:" + response.getBody());
            try {
                // Without a handler the response is still parsed, but the result is dropped.
                if (handler == null) {
                    parseResponse(response, clazz);
                } else {
                    handler.OnSuccess(parseResponse(response, clazz));
                }
            } catch (Exception e) {
                MidLog.e(e);
                if (handler != null) {
                    handler.OnFail(e);
                }
            }
        }
    }
}
