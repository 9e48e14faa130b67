/*
 * A singleton that holds MidConfig. init reads the bundled JSON, adds the context, package name
 * and a persistent device id, and points each endpoint named in hosts at its value. loadConfig
 * later lays server values over it through merge. readSettings is static so MidApplication can
 * read the settings before any init. getConfig returns null until init.
 */
package com.tellelix.config;

import android.content.Context;

import com.google.gson.Gson;
import com.tellelix.common.MidCache;
import com.tellelix.log.MidLog;
import com.tellelix.request.ApiEndpoint;
import com.tellelix.request.IMidRequestHandler;
import com.tellelix.request.RequestSender;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Map;
import java.util.UUID;

public final class ConfigHolder {
    private static final String SETTINGS_FILE = "mid_config.json";
    private static final ConfigHolder instance = new ConfigHolder();
    private MidConfig config;

    public static ConfigHolder getInstance() {
        return instance;
    }

    public MidConfig getConfig() {
        return config;
    }

    /**
     * Holds the settings for this app and device, and points the API hosts at the configured ones.
     */
    public MidConfig init(Context context) {
        config = readSettings(context);
        config.context = context;
        config.packageName = context.getPackageName();
        // The id is made once per install and kept in preferences. MidCache.init must have run,
        // and an empty result, the default for an absent key, triggers a new UUID.
        config.udid = MidCache.getSharedString("mid_udid");
        if (config.udid.isEmpty()) {
            config.udid = UUID.randomUUID().toString();
            MidCache.putSharedString("mid_udid", config.udid);
        }
        // Each hosts key must match an ApiEndpoint constant exactly, or valueOf throws
        // IllegalArgumentException.
        for (Map.Entry<String, String> host : config.hosts.entrySet()) {
            ApiEndpoint.valueOf(host.getKey()).setPath(host.getValue());
        }
        return config;
    }

    public static MidConfig readSettings(Context context) {
        try (InputStream in = context.getAssets().open(SETTINGS_FILE)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] chunk = new byte[4096];
            // Copies the file in 4 KB chunks until read reports the end, then Gson maps the UTF-8
            // text onto MidConfig's fields.
            for (int n; (n = in.read(chunk)) > 0; ) {
                out.write(chunk, 0, n);
            }
            return new Gson().fromJson(out.toString("UTF-8"), MidConfig.class);
        } catch (IOException e) {
            throw new IllegalStateException("missing " + SETTINGS_FILE, e);
        }
    }

    /**
     * Sends the app-config request and keeps every value it answers in the held config.
     */
    public void loadConfig(RequestSender sender) {
        // A failed request is only logged and leaves the held config as it is.
        sender.send(null, MidConfig.class, new IMidRequestHandler<MidConfig>() {
            @Override
            public void OnSuccess(MidConfig result) {
                merge(result);
            }

            @Override
            public void OnFail(Exception e) {
                MidLog.e(e);
            }
        });
    }

    private void merge(MidConfig loaded) {
        try {
            // Copies each public field from the answer unless it is transient or holds null, false
            // or Integer 0. An answer with 0 in an int field therefore keeps the local value
            // instead of resetting it.
            for (Field field : MidConfig.class.getFields()) {
                Object value = field.get(loaded);
                if (Modifier.isTransient(field.getModifiers()) || value == null
                        || Boolean.FALSE.equals(value) || Integer.valueOf(0).equals(value)) {
                    continue;
                }
                field.set(config, value);
            }
        } catch (IllegalAccessException e) {
            MidLog.e(e);
        }
    }
}
