package com.garririx.sdk;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Dialog;
import android.content.Context;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;
import com.tellelix.api.ApiHelper;
import com.tellelix.common.MidCache;
import com.tellelix.config.ConfigHolder;
import com.tellelix.sdk.CacheManager;
import com.tellelix.sdk.dialog.DialogController;
import com.tellelix.sdk.dialog.DialogStyle;
import com.tellelix.sdk.factory.PresenterFactory;
import com.tellelix.stub.SdkServer;

import de.greenrobot.event.EventBus;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * The app started as Android starts it: a device with its storage mounted and memory to spare,
 * the server stand-in on the port the settings name, the protocol agreed, then MQActivity. The
 * game's side is MQHelper.Jni* and what the native stand-in keeps.
 */
public abstract class ShellTestBase {
    protected SdkServer server;
    protected MQActivity activity;
    /** Bodies posted to the loopback server, as "path body". */
    protected final List<String> posted = Collections.synchronizedList(new ArrayList<>());
    private HttpServer loopback;

    @Before
    public void startApp() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        server = new SdkServer(URI.create(host()).getPort());
        server.start();
        device();
        newProcess();
        app.getSharedPreferences("mid_cache", Context.MODE_PRIVATE).edit().putInt("mid.agreement.flag", 0).commit();
        activity = Robolectric.buildActivity(MQActivity.class).setup().get();
        until(() -> ConfigHolder.getInstance().getConfig().customerHost != null);
        // The native side forgets what the last test's game received.
        MQHelper.NativeSetConfigItemsEx("NativeLoginEnd=|NativeLogoutEnd=|NativeRechargeEnd=|NativeInvokeEnd="
                + "|NativeDestroy=0|NativeOnLowMemory=0");
    }

    @After
    public void stopServers() {
        server.stop();
        if (loopback != null) {
            loopback.stop(0);
        }
    }

    /** The device: its storage mounted (no writes outside the sandbox) and memory to spare. */
    static void device() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        memory(false);
    }

    /** The SDK server host the settings name. */
    static String host() {
        return ConfigHolder.readSettings(RuntimeEnvironment.getApplication()).hosts.get("SERVER_HOST");
    }

    /**
     * A new process: the SDK's singletons, the shell's switches and the event bus forget the last
     * test.
     */
    static void newProcess() throws Exception {
        PresenterFactory.getInstance().reset();
        set(DialogController.getInstance(), "floatView", null);
        set(CacheManager.getInstance(), "cache", null);
        MidCache.setCache(ApiHelper.EVENT_PARAMS, null);
        MQHelper.statusInfo = MQHelper.logInfo = "0";
        MQUtils.setDebugInfo(false);
        Field bus = EventBus.class.getDeclaredField("defaultInstance");
        bus.setAccessible(true);
        bus.set(null, null);
    }

    static void set(Object target, String name, Object value) throws Exception {
        Field field = target.getClass().getDeclaredField(name);
        field.setAccessible(true);
        field.set(target, value);
    }

    /** The device's memory: low, or plenty with a small threshold. */
    static void memory(boolean low) {
        Context app = RuntimeEnvironment.getApplication();
        ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        info.lowMemory = low;
        info.availMem = low ? 10L << 20 : 2L << 30;
        info.threshold = 100L << 20;
        info.totalMem = 4L << 30;
        shadowOf(am).setMemoryInfo(info);
        // Robolectric answers no per-process memory, so only another process is listed.
        ActivityManager.RunningAppProcessInfo other = new ActivityManager.RunningAppProcessInfo();
        other.processName = "com.android.systemui";
        other.pid = android.os.Process.myPid() + 1;
        shadowOf(am).setProcesses(List.of(other));
    }

    /** What the native stand-in keeps under the name. */
    static String nat(String name) {
        return MQHelper.NativeGetConfigItem(name);
    }

    static Object field(Object target, String name) {
        try {
            Field field = target.getClass().getDeclaredField(name);
            field.setAccessible(true);
            return field.get(target);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    static MQHandler handler() {
        try {
            Field field = MQHelper.class.getDeclaredField("mHandler");
            field.setAccessible(true);
            return (MQHandler) field.get(null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** A loopback HTTP server (host from the settings) that keeps what is posted to it; /missing answers 404. */
    protected String loopback() throws Exception {
        loopback = HttpServer.create(new InetSocketAddress(InetAddress.getByName(URI.create(host()).getHost()), 0), 0);
        loopback.createContext("/", ex -> {
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            String path = ex.getRequestURI().getPath();
            posted.add(ex.getRequestURI() + " " + body);
            byte[] answer = ("answer " + path + " " + ex.getRequestHeaders().getFirst("X-Game")).getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(path.equals("/missing") ? 404 : 200, answer.length);
            ex.getResponseBody().write(answer);
            ex.close();
        });
        loopback.start();
        return "http://" + URI.create(host()).getHost() + ":" + loopback.getAddress().getPort();
    }

    /** Idles the main looper (its clock a second a turn) until the condition holds; 5 s real time max. */
    static void until(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
        assertTrue("no answer in time", condition.getAsBoolean());
    }

    /** A second passes on the main looper. */
    static void second() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Agrees the privacy protocol as a player does, once its page has loaded. */
    static void agree(Dialog protocol) {
        View root = protocol.getWindow().getDecorView();
        WebView web = find(root, WebView.class).get(0);
        shadowOf(web).getWebViewClient().onPageFinished(web, web.getUrl());
        for (TextView button : find(root, TextView.class)) {
            if (button.hasOnClickListeners()) {
                button.performClick();
                return;
            }
        }
    }

    static DialogStyle page() {
        return DialogController.getInstance().getCurrentPage();
    }

    static <T extends View> List<T> find(View view, Class<T> type) {
        List<T> found = new ArrayList<>();
        if (type.isInstance(view)) {
            found.add(type.cast(view));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                found.addAll(find(((ViewGroup) view).getChildAt(i), type));
            }
        }
        return found;
    }

    /** Shown texts (an input's hint) that start with the given text. */
    static List<TextView> find(View root, String text) {
        List<TextView> found = new ArrayList<>();
        for (TextView view : find(root, TextView.class)) {
            CharSequence shown = view instanceof EditText ? view.getHint() : view.getText();
            if (view.isShown() && shown != null && shown.toString().startsWith(text)) {
                found.add(view);
            }
        }
        return found;
    }
}
