/*
 * When the base context is attached, loads the class named in the settings' application field.
 * Each later Application callback runs the platform's own handling first, then forwards to that
 * instance. The instance is built in attachBaseContext, the earliest hook that has a context, so
 * it exists before onCreate and the other forwards use it.
 */
package com.tellelix;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;

import com.tellelix.config.ConfigHolder;

/**
 * The app's Application: forwards to the SDK's IMidApplication named in the settings.
 */
public class MidApplication extends Application {
    public interface IMidApplication {
        void onMidAttachBaseContext(Context context);

        void onMidConfigurationChanged(Configuration newConfig);

        void onMidCreate(Application application);

        void onMidLowMemory();

        void onMidTerminate();

        void onMidTrimMemory(int level);
    }

    private IMidApplication midApplication;

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        try {
            // The class name comes from the bundled settings file, and the class needs an
            // accessible no-argument constructor. Any reflection failure stops startup with
            // IllegalStateException rather than leaving the field null for the forwards below.
            midApplication = (IMidApplication) Class.forName(ConfigHolder.readSettings(base).application).newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        // Gets the raw base context, not this Application, because onCreate has not run yet.
        midApplication.onMidAttachBaseContext(base);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        midApplication.onMidCreate(this);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        midApplication.onMidConfigurationChanged(newConfig);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        midApplication.onMidLowMemory();
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        midApplication.onMidTerminate();
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        midApplication.onMidTrimMemory(level);
    }
}
