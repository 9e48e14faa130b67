// Stand-in for the GM top-up store (com.qipa.gmsupersdk.base.GMHelper), billing: it answers unpaid, opens no store and never reports a top-up.
package com.qipa.gmsupersdk.base;

import android.app.Activity;
import android.util.Log;

public class GMHelper {
    private static final String TAG = "GMHelper";
    private static final GMHelper sApi = new GMHelper();

    public static void init(Activity activity) {
        Log.i(TAG, "init: " + activity.getPackageName());
    }

    public static GMHelper geApi() {
        return sApi;
    }

    public void openGMStore(IGmTopupListen listen) {
        Log.i(TAG, "openGMStore: no store here, nothing paid");
    }
}
