// Stand-in for an outside device-id helper (com.Stack): the telephony device id, or "" when there is none or it is not allowed (never null).
package com;

import android.telephony.TelephonyManager;

public class Stack {
    public static String getDeviceId(TelephonyManager tm) {
        String id = null;
        try {
            id = tm.getDeviceId();
        } catch (SecurityException e) {
            e.printStackTrace();
        }
        return id == null ? "" : id;
    }
}
