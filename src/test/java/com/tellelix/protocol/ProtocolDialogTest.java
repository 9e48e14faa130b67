/*
 * Exercises the privacy-protocol dialog that ProtocolChecker opens when no agreement is stored.
 * setUp initialises the cache and config and registers a callback that appends agree or disagree
 * to answers. It then walks the dialog's view tree to find its WebView and its clickable
 * TextViews. Tests drive the WebView client by hand (page finished, link clicks), then check the
 * stored agreement flag, the answers and whether the dialog still shows.
 */
package com.tellelix.protocol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.tellelix.common.MidCache;
import com.tellelix.config.ConfigHolder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ProtocolDialogTest {
    private final List<String> answers = new ArrayList<>();
    private final List<TextView> buttons = new ArrayList<>();
    private WebView webView;
    private Dialog dialog;

    @Before
    public void setUp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        MidCache.init(activity);
        ConfigHolder.getInstance().init(activity);
        ProtocolChecker checker = new ProtocolChecker();
        checker.setCallback(new IMidProtocolCallback() {
            @Override
            public void onAgree() {
                answers.add("agree");
            }

            @Override
            public void onDisagree() {
                answers.add("disagree");
            }
        });
        checker.hasAgreeProtocol(activity);
        dialog = ShadowDialog.getLatestDialog();
        find(dialog.getWindow().getDecorView());
    }

    /**
     * Depth-first walk that applies one branch per view, so children of a WebView or clickable
     * TextView are not searched. A later walk overwrites webView with the last WebView found and
     * appends the buttons again. In tree order, buttons.get(0) agrees and get(1) disagrees, as the
     * tests use them.
     */
    private void find(View view) {
        if (view instanceof WebView) {
            webView = (WebView) view;
        } else if (view instanceof TextView && view.isClickable()) {
            buttons.add((TextView) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                find(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    @Test
    public void agreeCountsOnlyAfterThePageLoaded() {
        // -1 means no flag is stored; a click before onPageFinished must leave it unset and fire
        // no callback.
        assertEquals(-1, MidCache.getSharedInt("mid.agreement.flag"));
        buttons.get(0).performClick();
        assertEquals(-1, MidCache.getSharedInt("mid.agreement.flag"));
        assertEquals(0, answers.size());

        shadowOf(webView).getWebViewClient().onPageFinished(webView, webView.getUrl());
        buttons.get(0).performClick();

        assertEquals(0, MidCache.getSharedInt("mid.agreement.flag"));
        assertEquals("[agree]", answers.toString());
        assertFalse(dialog.isShowing());
    }

    /** On a first start only the settings name the protocol pages; each link opens its own. */
    @Test
    public void linksOpenTheProtocolPagesOfTheSettings() {
        WebView tips = webView;
        // Each expected page is SERVER_HOST plus /page/ plus the name paired with the link.
        String pages = ConfigHolder.readSettings(dialog.getContext()).hosts.get("SERVER_HOST") + "/page/";
        String[][] links = {{"open.agreement", "protocol"}, {"open.user.protocol", "user_protocol"},
                {"open.privacy.protocol", "privacy_protocol"}};
        for (String[] link : links) {
            // Only the scheme-less tail of each link is passed. find runs again so webView points
            // at the WebView now showing, whose URL must be the matching page.
            shadowOf(tips).getWebViewClient().shouldOverrideUrlLoading(tips, "://" + link[0]);
            find(dialog.getWindow().getDecorView());
            assertEquals(pages + link[1], webView.getUrl());
        }
    }

    /** Before the settings are loaded the dialog still opens; a full-screen page shows a second after it loaded. */
    @Test
    public void opensWithoutSettingsAndFullScreenAfterLoading() throws Exception {
        // Nulling ConfigHolder's config by reflection recreates the state before settings load;
        // the checker must not throw then, and init restores the config for the next call.
        Field config = ConfigHolder.class.getDeclaredField("config");
        config.setAccessible(true);
        config.set(ConfigHolder.getInstance(), null);
        new ProtocolChecker().hasAgreeProtocol(dialog.getContext());
        ConfigHolder.getInstance().init(dialog.getContext());

        new ProtocolChecker().checkProtocol(dialog.getContext(), true);
        find(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        View content = (View) webView.getParent();
        shadowOf(webView).getWebViewClient().onPageFinished(webView, webView.getUrl());
        // Right after the page loads, the content sits at -3000, off screen; one second of looper
        // time later it is at 0.
        assertEquals(-3000, content.getLeft());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(0, content.getLeft());
    }

    @Test
    public void disagreeCallsOnDisagree() {
        buttons.get(1).performClick();

        assertEquals("[disagree]", answers.toString());
        assertEquals(-1, MidCache.getSharedInt("mid.agreement.flag"));
        assertFalse(dialog.isShowing());
    }
}
