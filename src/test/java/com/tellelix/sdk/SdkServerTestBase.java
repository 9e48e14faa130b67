package com.tellelix.sdk;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.tellelix.common.IMidApiHandler;
import com.tellelix.common.MidCache;
import com.tellelix.config.ConfigHolder;
import com.tellelix.stub.SdkServer;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;

import java.lang.reflect.Field;
import java.net.URI;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * The SDK set up as MidSdk.init and the channel API's constructor set it up, against the server
 * stand-in that the settings point at.
 */
public abstract class SdkServerTestBase {
    protected Activity activity;
    protected SdkServer server;

    interface Call<T> {
        void run(IMidApiHandler<T> handler);
    }

    @Before
    public void startSdk() throws Exception {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        MidCache.init(activity);
        MidCache.setCache("mid_config_info", ConfigHolder.getInstance().init(activity));
        restart();
        server = new SdkServer(URI.create(ConfigHolder.getInstance().getConfig().hosts.get("SERVER_HOST")).getPort());
        server.start();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * A new process: the singleton forgets its accounts, then init loads them from the preferences
     * (the channel API that passes itself, MidSdkApi, is outside this stage's compile set).
     */
    protected static void restart() throws Exception {
        Field cache = CacheManager.class.getDeclaredField("cache");
        cache.setAccessible(true);
        cache.set(CacheManager.getInstance(), null);
        CacheManager.getInstance().clearLoginState();
        CacheManager.getInstance().init(null);
    }

    /** Idles the main looper (its clock a second a turn) until the condition holds. */
    protected static void until(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
        assertTrue("no answer in time", condition.getAsBoolean());
    }

    /** Runs an API call and waits for what it hands its handler. */
    protected static <T> T call(Call<T> call) throws InterruptedException {
        final Object[] answer = new Object[1];
        call.run(new IMidApiHandler<T>() {
            @Override
            public void onResult(T result) {
                answer[0] = result;
            }
        });
        until(() -> answer[0] != null);
        @SuppressWarnings("unchecked")
        T result = (T) answer[0];
        return result;
    }
}
