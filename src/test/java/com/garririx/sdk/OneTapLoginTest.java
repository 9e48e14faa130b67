/*
 * Robolectric tests of the one-tap login on a device that reports its own phone number. The
 * overridden setup grants the phone-state permission and sets the line number before the inherited
 * startApp runs, so the shell can read the number while starting. oneTapPage triggers the login
 * from the game side and checks that the dialog shows the masked number. Each test then presses
 * one of its three buttons: positive logs in with that number, neutral opens customer service and
 * negative falls back to the SMS page.
 */
package com.garririx.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.telephony.TelephonyManager;

import com.tellelix.sdk.CacheManager;
import com.tellelix.sdk.forum.MidForumActivity;
import com.tellelix.sdk.ui.account.SmsLoginView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** A device that reports its own number: the one-tap login is ready once the app has started. */
@RunWith(RobolectricTestRunner.class)
public class OneTapLoginTest extends ShellTestBase {
    /**
     * Eleven digits, so the dialog should show the first three and last four around four
     * asterisks: 137****7000.
     */
    private static final String PHONE = "13700137000";

    @Before
    @Override
    public void startApp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setLine1Number(PHONE);
        // Runs last, so the shell starts with the permission and line number already in place.
        super.startApp();
    }

    /** The game asks for the login: the one-tap page shows the masked number. */
    private static AlertDialog oneTapPage() {
        // The same entry point the native game calls, so the dialog comes up just as it would in
        // play.
        MQHelper.JniLogin();
        idle();
        AlertDialog page = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("137****7000", shadowOf(page).getMessage().toString());
        return page;
    }

    @Test
    public void oneTapLogsInWithTheDeviceNumber() throws Exception {
        oneTapPage().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The login result is only cached on the handler at this point, not yet handed to native.
        until(() -> field(handler(), "mCacheMsg").equals(MQHelper.MSG_CALLBACK_LOGIN));
        // The server saw the device number itself as the username, with nothing typed by the
        // player.
        assertEquals(PHONE, server.requests("/oauth2/authorize/v4").get(0).get("username"));

        // Coming to the foreground is what delivers the cached login, so NativeLoginEnd only now
        // carries the token.
        MQHelper.JniForeground();
        idle();
        assertEquals(CacheManager.getInstance().getLoginInfo().token, new JSONObject(nat("NativeLoginEnd")).getString("token"));
    }

    @Test
    public void customerServiceOpensItsPageAndTheOtherWayTheSmsPage() throws Exception {
        // Neutral is the customer-service button; the test expects it to start MidForumActivity.
        oneTapPage().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        idle();
        assertEquals(MidForumActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // A second login request brings the page back, and its negative button switches to the SMS
        // login view.
        oneTapPage().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertTrue(page() instanceof SmsLoginView);
        assertTrue(page().getView().isShown());
    }
}
