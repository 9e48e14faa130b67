package com.garririx.sdk;

import com.tellelix.MidApplication;

/**
 * The app's Application: the SDK's application hooks, then the crash handler.
 */
public class MQApplication extends MidApplication
{
    @Override
    public void onCreate()
    {
        super.onCreate();
        MQCrash.getInstance().init(this);
    }
}
