/*
 * Reports users going online and offline to the server through the MidPushUserAction request. save
 * marks the logged-in user online, while the logout and exit methods mark a given uid offline as
 * either a guest or an account. Each report is sent with no handler for its answer.
 */
package com.tellelix.sdk.account;

import android.text.TextUtils;

import com.tellelix.entity.result.MidResult;
import com.tellelix.sdk.CacheManager;
import com.tellelix.sdk.entity.MidLoginInfo;

/**
 * 防沉迷用户上下线上报
 */
public final class SessionCache {
    private static final String GUEST = "guest";
    private static final String ACCOUNT = "account";
    private static final String ONLINE = "online";
    private static final String OFFLINE = "offline";

    private SessionCache() {
    }

    public static void save() {
        MidLoginInfo info = CacheManager.getInstance().getLoginInfo();
        // With no one logged in there is no uid to report.
        if (info == null) {
            return;
        }
        // An empty or null userName is reported as guest, and any other as account.
        push(info.uid, TextUtils.isEmpty(info.userName) ? GUEST : ACCOUNT, ONLINE);
    }

    public static void onLogoutGuest(String uid) {
        push(uid, GUEST, OFFLINE);
    }

    public static void onLogoutAccount(String uid) {
        push(uid, ACCOUNT, OFFLINE);
    }

    public static void onConfirmExitGuest(String uid) {
        push(uid, GUEST, OFFLINE);
    }

    public static void onConfirmExitAccount(String uid) {
        push(uid, ACCOUNT, OFFLINE);
    }

    private static void push(String uid, String userType, String action) {
        // Arguments go in the order uid, user type, action.
        SdkApiBase.getFactory().getRequest("MidPushUserAction").send(new Object[] { uid, userType, action }, MidResult.class, null);
    }
}
