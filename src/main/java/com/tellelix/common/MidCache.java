/*
 * Two stores: a static in-memory map that lasts for the process, and a private SharedPreferences
 * file that persists across runs, used for values such as the device id. init must run before any
 * shared read or write, or preferences is still null.
 */
package com.tellelix.common;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.Map;

/**
 * A memory cache for the running session and the shared preferences that outlive it.
 */
public final class MidCache {
    private static final Map<String, Object> cache = new HashMap<>();
    private static SharedPreferences preferences;

    public static void init(Context context) {
        preferences = context.getSharedPreferences("mid_cache", Context.MODE_PRIVATE);
    }

    public static Object getCache(String key) {
        return cache.get(key);
    }

    /**
     * Returns null both for a missing key and for a value of another type, so callers never get a
     * ClassCastException.
     */
    public static <T> T getCache(String key, Class<T> clazz) {
        Object value = cache.get(key);
        return clazz.isInstance(value) ? clazz.cast(value) : null;
    }

    public static void setCache(String key, Object value) {
        cache.put(key, value);
    }

    public static int getSharedInt(String key) {
        // -1 and "" are the defaults for an unset key, so callers cannot tell a stored -1 or ""
        // from an absent one.
        return preferences.getInt(key, -1);
    }

    public static void putSharedInt(String key, int value) {
        // apply updates the in-memory preferences at once and writes to disk in the background.
        preferences.edit().putInt(key, value).apply();
    }

    public static String getSharedString(String key) {
        return preferences.getString(key, "");
    }

    public static void putSharedString(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }
}
