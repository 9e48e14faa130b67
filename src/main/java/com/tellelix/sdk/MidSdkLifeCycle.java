package com.tellelix.sdk;

import android.content.Intent;

import com.tellelix.common.MidLifeCycle;

/**
 * The channel's lifecycle: activity results go to the forum (its share page answers there).
 */
public class MidSdkLifeCycle extends MidLifeCycle {
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        CacheManager.getInstance().getChannelApi().getMidForum().onActivityResult(requestCode, resultCode, data);
    }
}
