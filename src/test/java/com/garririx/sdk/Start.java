package com.garririx.sdk;

import static com.garririx.sdk.ShellTestBase.find;
import static com.garririx.sdk.ShellTestBase.page;

import android.app.Dialog;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.tellelix.stub.SdkServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.net.URI;

/**
 * The app started for a look (`mvn -q test -Dtest=Start`): the server stand-in on the port the
 * settings name, MQActivity started as Android starts it (a first start, so the privacy-protocol
 * dialog shows), JniLogin called as the game calls it after start, the protocol agreed as a player
 * agrees it once its page has loaded. It prints what the app shows and what the engine stand-in and
 * the native side received.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    private static final String[] ITEMS = {"PartnerID", "PartnerIDEx", "PackageName", "Version", "KeyBack",
            "ClientVersion", "AssetsVersion", "DeviceUUID", "MemoryAvail", "NetworkType", "NetworkStatus",
            "NativeLoginEnd", "NativeLogoutEnd", "NativeRechargeEnd", "NativeInvokeEnd", "NativeDestroy",
            "NativeOnLowMemory"};

    @Test
    public void start() throws Exception {
        SdkServer server = new SdkServer(URI.create(ShellTestBase.host()).getPort());
        server.start();
        try {
            ShellTestBase.device();
            MQActivity activity = Robolectric.buildActivity(MQActivity.class).setup().get();
            System.out.println("== the game calls MQHelper.JniLogin()");
            MQHelper.JniLogin();
            ShellTestBase.idle();
            Dialog protocol = ShadowDialog.getLatestDialog();
            show("the privacy-protocol dialog", protocol.getWindow().getDecorView());

            System.out.println("== the player agrees once the page has loaded");
            ShellTestBase.agree(protocol);
            ShellTestBase.until(() -> page() != null);
            show("the SDK dialog's page " + page().getClass().getName(), page().getView());

            System.out.println("== the engine stand-in received: library " + activity.getPackageManager()
                    .getActivityInfo(activity.getComponentName(), PackageManager.GET_META_DATA)
                    .metaData.getString("android.app.lib_name") + ", keep screen on "
                    + activity.mGLSurfaceView.getKeepScreenOn() + ", landscape "
                    + (activity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE));
            System.out.println("== the native side received (NativeGetConfigItem):");
            for (String item : ITEMS) {
                String value = MQHelper.NativeGetConfigItem(item);
                System.out.println("  " + item + " = " + (value.isEmpty() ? "(nothing)" : value));
            }
        } finally {
            server.stop();
        }
    }

    private static void show(String what, View root) {
        System.out.println("== the app shows " + what + ":");
        for (WebView web : find(root, WebView.class)) {
            System.out.println("  web page: " + web.getUrl());
        }
        for (TextView view : find(root, TextView.class)) {
            CharSequence text = view instanceof EditText ? view.getHint() : view.getText();
            if (view.isShown() && text.length() > 0) {
                System.out.println("  " + (view instanceof EditText ? "hint: " : "text: ") + text.toString().replace("\n", " / "));
            }
        }
    }
}
