/*
 * Keeps the role from the latest onEvent call and uses it in two places: to ask the
 * customer-service API for unread replies, and to build the query for the page that open starts.
 * Both methods read the login info from CacheManager. onEvent reads the config from ConfigHolder,
 * while open uses the config passed to it. The page opens in MidForumActivity with host, key and
 * token extras.
 */
package com.tellelix.sdk.cs;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.tellelix.common.CommonUtils;
import com.tellelix.config.ConfigHolder;
import com.tellelix.config.MidConfig;
import com.tellelix.entity.MidEventParams;
import com.tellelix.request.IMidRequestHandler;
import com.tellelix.sdk.CacheManager;
import com.tellelix.sdk.account.SdkApiBase;
import com.tellelix.sdk.dialog.DialogController;
import com.tellelix.sdk.entity.MidLoginInfo;
import com.tellelix.sdk.forum.MidForumActivity;
import com.tellelix.sdk.forum.entity.MidForumMsgCount;

/**
 * Opens the customer-service page for the player logged in, with the role of the last EnterGame.
 */
public class CustomerServiceHelper {
    /**
     * Shared across calls and never cleared here; open uses whatever event was passed in last, and
     * it is null before the first one.
     */
    private static MidEventParams role;

    /**
     * Keeps the role and asks the customer-service API for the player's unread replies: some show
     * the floating menu's red dots, none hide them, a failed request changes nothing.
     */
    public static void onEvent(MidEventParams params) {
        // Stored before the checks, so open sees the role even when the request is skipped.
        role = params;
        MidConfig config = ConfigHolder.getInstance().getConfig();
        MidLoginInfo info = CacheManager.getInstance().getLoginInfo();
        if (config == null || TextUtils.isEmpty(config.customerApiHost) || info == null) {
            return;
        }
        // Arguments go in the order uid, token, serverId, roleId.
        Object[] data = new Object[] {info.uid, info.token, params.serverId, params.roleId};
        SdkApiBase.getFactory().getRequest("MidCustomerMsgCount").send(data, MidForumMsgCount.class,
                new IMidRequestHandler<MidForumMsgCount>() {
                    @Override
                    public void OnSuccess(MidForumMsgCount result) {
                        // Only a positive total shows the dots.
                        if (result.total > 0) {
                            DialogController.getInstance().showFloatRedDots();
                        } else {
                            DialogController.getInstance().hideFloatRedDots();
                        }
                    }

                    @Override
                    public void OnFail(Exception e) {
                    }
                });
    }

    public static void open(Context context, MidConfig config) {
        if (config == null || TextUtils.isEmpty(config.customerHost)) {
            CommonUtils.showToast("该功能暂时未开放");
            return;
        }
        MidLoginInfo info = CacheManager.getInstance().getLoginInfo();
        // MidForumActivity loads host?key=<key>&token=<token>, so the key carries the other
        // query parameters.
        StringBuilder key = new StringBuilder(Uri.encode(config.appId));
        // With no login the uid is empty. For appId 100, uid u1 and role 3, S 1, r, n the key
        // becomes 100&uid=u1&serverId=3&serverName=S%201&roleId=r&roleName=n.
        key.append("&uid=").append(info == null ? "" : Uri.encode(info.uid));
        if (role != null) {
            key.append("&serverId=").append(role.serverId);
            key.append("&serverName=").append(Uri.encode(role.serverName));
            key.append("&roleId=").append(Uri.encode(role.roleId));
            key.append("&roleName=").append(Uri.encode(role.roleName));
        }
        Intent intent = new Intent(context, MidForumActivity.class);
        intent.putExtra("host", config.customerHost);
        intent.putExtra("key", key.toString());
        // The token is escaped here as well, and it is empty when no one is logged in.
        intent.putExtra("token", info == null ? "" : Uri.encode(info.token));
        // Android refuses to start an activity from a non-Activity context unless
        // FLAG_ACTIVITY_NEW_TASK is set.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
