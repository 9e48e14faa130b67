/*
 * Base for flow tests that drive the SDK through MidSdk. Each IMidHandler callback is recorded in
 * game as a short string: the callback's name, its ret and, where the result has one, a detail.
 * Before each test, singletons are cleared and MidSdk is initialized on the fresh activity. JUnit
 * runs SdkServerTestBase's @Before first, so the activity and server already exist at that point.
 * Helpers find views on DialogController's current page by shown text or hint, click and type into
 * them, read the latest toast and press alert buttons.
 */
package com.tellelix.sdk;

import static org.junit.Assert.assertNotNull;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.tellelix.MidSdk;
import com.tellelix.common.CommonUtils;
import com.tellelix.common.IMidHandler;
import com.tellelix.common.MidCache;
import com.tellelix.config.ConfigHolder;
import com.tellelix.entity.result.MidLoginResult;
import com.tellelix.entity.result.MidRealNameResult;
import com.tellelix.entity.result.MidResult;
import com.tellelix.sdk.dialog.DialogController;
import com.tellelix.sdk.dialog.DialogStyle;
import com.tellelix.sdk.factory.PresenterFactory;

import org.junit.Before;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * The SDK driven through MidSdk as the game drives it, with the game's callbacks recorded; the
 * privacy protocol counts as agreed unless a test says otherwise.
 */
public abstract class SdkFlowTestBase extends SdkServerTestBase {
    /**
     * Game callbacks in arrival order, such as "pay 0" for a paid order; tests assert on them by
     * index.
     */
    protected final List<String> game = new ArrayList<>();

    /**
     * Each callback adds one entry that starts with its own name, so tests can tell a login from a
     * pay at the same index.
     */
    protected final IMidHandler handler = new IMidHandler() {
        @Override
        public void onInit(MidResult result) {
            game.add("init " + result.ret);
        }

        @Override
        public void onRealName(MidRealNameResult result) {
            game.add("realName " + result.ret + " " + result.age);
        }

        @Override
        public void onLogin(MidLoginResult result) {
            game.add("login " + result.ret + " " + result.token);
        }

        @Override
        public void onLogout(MidResult result) {
            game.add("logout " + result.ret);
        }

        @Override
        public void onPay(MidResult result) {
            game.add("pay " + result.ret);
        }

        @Override
        public void onExit(MidResult result) {
            game.add("exit " + result.ret);
        }
    };

    @Before
    public void startGame() throws Exception {
        // The singletons outlive a test within the same JVM, so the views they kept are nulled
        // before the new activity is used.
        PresenterFactory.getInstance().reset();
        forget(PresenterFactory.getInstance(), "securityView");
        forget(PresenterFactory.getInstance(), "agreementView");
        forget(DialogController.getInstance(), "floatView");
        // loading is a static field, so there is no owner instance and null is passed.
        forget(null, CommonUtils.class.getDeclaredField("loading"));
        // The flag is reset before init, so every test starts from the same agreement state.
        MidCache.putSharedInt("mid.agreement.flag", 0);
        MidSdk.init(activity, handler);
        // Init answers asynchronously; a config with customerHost set marks it as loaded.
        until(() -> ConfigHolder.getInstance().getConfig().customerHost != null);
    }

    /** Drops what a singleton kept from an earlier test's activity. */
    private static void forget(Object owner, String field) throws ReflectiveOperationException {
        // getDeclaredField looks only at the owner's own class, so the field must be declared
        // there and not inherited.
        forget(owner, owner.getClass().getDeclaredField(field));
    }

    private static void forget(Object owner, Field field) throws IllegalAccessException {
        // setAccessible lets private fields be cleared.
        field.setAccessible(true);
        field.set(owner, null);
    }

    protected static DialogStyle page() {
        return DialogController.getInstance().getCurrentPage();
    }

    /** The view of the current page whose text (or, for an input, hint) is the given one. */
    protected static View view(String text) {
        // The search is depth first, and the first match wins.
        View found = find(page().getView(), text);
        assertNotNull("no view " + text + " on " + page().getClass().getSimpleName(), found);
        return found;
    }

    private static View find(View view, String text) {
        // Only shown TextViews count, so a hidden view with the same text is skipped. An EditText
        // is matched by its hint, not its content.
        if (view instanceof TextView && view.isShown()) {
            TextView textView = (TextView) view;
            CharSequence shown = view instanceof EditText ? textView.getHint() : textView.getText();
            // The match must be exact and whole, with no trimming.
            if (shown != null && text.equals(shown.toString())) {
                return view;
            }
        }
        // Children are searched in index order, so an earlier child's match hides a later one.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View child = find(((ViewGroup) view).getChildAt(i), text);
                if (child != null) {
                    return child;
                }
            }
        }
        // Returns null when nothing matches; view turns that into an assertion that names the
        // page.
        return null;
    }

    protected static void click(String text) {
        view(text).performClick();
    }

    protected static void type(String hint, String value) {
        ((EditText) view(hint)).setText(value);
    }

    protected static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** Presses the button of the latest alert dialog. */
    protected static void answer(int which) {
        // which is a DialogInterface button constant such as CONFIRM.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(which).performClick();
    }

    protected static final int CONFIRM = DialogInterface.BUTTON_POSITIVE;
}
