// Stand-in for the Tencent Bugly crash report client (com.tencent.bugly.crashreport.CrashReport): keeps the app id and the user id and logs them through android.util.Log.
package com.tencent.bugly.crashreport;

import android.content.Context;
import android.util.Log;

public class CrashReport {
    private static final String TAG = "CrashReport";
    private static String sAppId;
    private static String sUserId;

    public static void initCrashReport(Context context, String appId, boolean isDebug) {
        sAppId = appId;
        Log.i(TAG, "init appId: " + sAppId + " debug: " + isDebug);
    }

    public static void setUserId(String userId) {
        sUserId = userId;
        Log.i(TAG, "appId: " + sAppId + " userId: " + sUserId);
    }
}
