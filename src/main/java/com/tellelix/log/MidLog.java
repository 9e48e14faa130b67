/*
 * Logs everything under one fixed tag; String.valueOf turns a null message into the text null, and
 * e logs the throwable's text with its stack trace.
 */
package com.tellelix.log;

import android.util.Log;

public final class MidLog {
    private static final String TAG = "MidSdk";

    public static void d(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }

    public static void e(Throwable e) {
        Log.e(TAG, String.valueOf(e), e);
    }
}
