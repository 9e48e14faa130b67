/*
 * A single lazily created instance, bound to the application context, decodes asset image files
 * into drawables, optionally scaled, and looks up string resources by name at runtime.
 */
package com.tellelix.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.tellelix.log.MidLog;

import java.io.IOException;
import java.io.InputStream;

/**
 * Drawables are image files in assets, named by file; strings are string resources named by key.
 */
public final class ResourceManager {
    private static ResourceManager instance;
    private final Context context;

    private ResourceManager(Context context) {
        // Keeps the application context when there is one, so the singleton does not hold an
        // activity. Later getInstance calls ignore their context argument.
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static synchronized ResourceManager getInstance(Context context) {
        if (instance == null) {
            instance = new ResourceManager(context);
        }
        return instance;
    }

    private Bitmap getBitmap(String name) {
        // The stream is closed either way. A missing file is logged and yields null, and
        // undecodable data also yields null from decodeStream, so the drawable methods return
        // null.
        try (InputStream in = context.getAssets().open(name)) {
            return BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            MidLog.e(e);
            return null;
        }
    }

    public Drawable getDrawable(String name) {
        Bitmap bitmap = getBitmap(name);
        return bitmap == null ? null : new BitmapDrawable(context.getResources(), bitmap);
    }

    public Drawable getScaledDrawable(String name, int width, int height) {
        Bitmap bitmap = getBitmap(name);
        // Scales to exactly width by height, without keeping the aspect ratio, and filters the
        // result.
        return bitmap == null ? null
                : new BitmapDrawable(context.getResources(), Bitmap.createScaledBitmap(bitmap, width, height, true));
    }

    public String getString(String key) {
        // An unknown name gives identifier 0, and getString(0) then throws
        // Resources.NotFoundException.
        return context.getString(context.getResources().getIdentifier(key, "string", context.getPackageName()));
    }
}
