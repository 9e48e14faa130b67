package com.tellelix.sdk.cs;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.tellelix.common.CommonUtils;
import com.tellelix.config.MidConfig;
import com.tellelix.entity.MidEventParams;
import com.tellelix.sdk.CacheManager;
import com.tellelix.sdk.entity.MidLoginInfo;
import com.tellelix.sdk.forum.MidForumActivity;

/**
 * Opens the customer-service page for the player logged in, with the role of the last EnterGame.
 */
public class CustomerServiceHelper {
    private static MidEventParams role;

    public static void onEvent(MidEventParams params) {
        role = params;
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
        intent.putExtra("token", info == null ? "" : Uri.encode(info.token));
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
