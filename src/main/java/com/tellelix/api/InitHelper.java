package com.tellelix.api;

import android.content.Context;

import com.tellelix.MidSdk;
import com.tellelix.common.MidBaseChannelApi;

public final class InitHelper {
    /**
     * The init that waited for the player's agreement.
     */
    public static void onInit(Context context) {
        MidBaseChannelApi channelApi = MidSdk.getChannelApi();
        channelApi._init(context);
        channelApi.init(context);
    }
}
