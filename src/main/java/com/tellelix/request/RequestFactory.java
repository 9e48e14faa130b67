/*
 * Abstract factory for RequestSender objects, plus a static cache that creates each sender by
 * class name through reflection.
 */
package com.tellelix.request;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public abstract class RequestFactory {
    private static final String LOG_TAG = "MidRequestFactory";
    /**
     * Keyed by fully qualified class name; a plain HashMap.
     */
    private static final Map<String, RequestSender> instances = new HashMap<>();

    public abstract RequestSender getRequest(String type);

    /**
     * The first call for a name runs the no-argument constructor and caches the result. On failure
     * it logs, caches nothing and returns null, so the next call tries again.
     */
    public static RequestSender getInstance(String key) {
        RequestSender instance = instances.get(key);
        if (instance == null) {
            try {
                instance = (RequestSender) Class.forName(key).newInstance();
                instances.put(key, instance);
            } catch (IllegalAccessException | InstantiationException e) {
                e.printStackTrace();
                Log.e(LOG_TAG, "创建RequestBuilder<" + key + "" + e.toString());
            } catch (ClassNotFoundException e) {
                Log.e(LOG_TAG, "创建RequestBuilder<" + key + "" + e.toString());
            }
        }
        return instance;
    }
}
