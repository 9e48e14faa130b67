/*
 * Application lifecycle hooks for the SDK. Only creation does any work, passing the Application to
 * ChannelLoginManager; the attach, configuration, memory and terminate callbacks have empty
 * bodies.
 */
package com.tellelix.sdk;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;

import com.tellelix.MidApplication;
import com.tellelix.sdk.ui.channellogin.ChannelLoginManager;

public class MidSdkApplication implements MidApplication.IMidApplication {
    @Override
    public void onMidAttachBaseContext(Context context) {

    }

    @Override
    public void onMidConfigurationChanged(Configuration newConfig) {

    }

    @Override
    public void onMidCreate(Application application) {
        ChannelLoginManager.getInstance().initApp(application);
    }

    @Override
    public void onMidLowMemory() {

    }

    @Override
    public void onMidTerminate() {

    }

    @Override
    public void onMidTrimMemory(int level) {

    }
}
