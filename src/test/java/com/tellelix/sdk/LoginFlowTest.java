/*
 * Tests login, registration, the first-start protocol dialog and the agreement links. It also
 * holds static helpers that other flow tests call with the server and event list they own. The
 * helpers work only through visible texts and hints. smsLogin stops right after clicking the login
 * button, and register stops once the game gets a new event. The tree searches (clickableImage,
 * clickableTexts, webView) go depth first in child order, so "first" means first in that order.
 */
package com.tellelix.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.tellelix.MidSdk;
import com.tellelix.common.MidCache;
import com.tellelix.config.ConfigHolder;
import com.tellelix.config.MidConfig;
import com.tellelix.sdk.dialog.DialogController;
import com.tellelix.sdk.ui.account.AgreementView;
import com.tellelix.sdk.ui.account.LoginPage;
import com.tellelix.sdk.ui.account.LoginPresenter;
import com.tellelix.sdk.ui.account.LoginView;
import com.tellelix.sdk.ui.account.RegisterView;
import com.tellelix.sdk.ui.account.SmsLoginView;
import com.tellelix.stub.SdkServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.net.URI;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LoginFlowTest extends SdkFlowTestBase {
    /**
     * Shared with the other flow tests; remembered accounts show it masked as "138******00".
     */
    static final String PHONE = "13800138000";

    /** The SMS page's steps up to the login request, from the game's login call. */
    static void smsLogin(SdkServer server, String phone) throws InterruptedException {
        MidSdk.Game.login();
        type("请输入手机号码", phone);
        click("发送验证码");
        // Waits for the code the server issued for this number, since sending it is asynchronous.
        until(() -> server.smsCode(phone) != null);
        type("请输入验证码", server.smsCode(phone));
        // The agreement box must be ticked before the login button is accepted.
        click("已阅读并同意 ");
        click("登录/注册");
    }

    /** Registration from the SMS page's link, up to the game's login. */
    static void register(List<String> game, String name, String password) throws InterruptedException {
        MidSdk.Game.login();
        click("切换用户名登录");
        click("立即注册");
        typeAccount(name, password);
        click("已阅读并同意 ");
        // The size before the click is kept, so the wait works whatever events the caller already
        // had.
        int before = game.size();
        click("注 册");
        until(() -> game.size() > before);
    }

    static void typeAccount(String name, String password) {
        type("请输入用户名", name);
        type("请输入密码(6-16位)", password);
    }

    /** The page's title button (back or close): its first clickable image. */
    static void clickTitleButton() {
        View button = clickableImage(page().getView());
        assertNotNull(button);
        button.performClick();
    }

    private static View clickableImage(View view) {
        // A clickable ImageView is returned before its children are searched; null means none
        // anywhere in the tree.
        if (view instanceof ImageView && view.hasOnClickListeners()) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = clickableImage(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void firstStartAsksForTheProtocol() throws Exception {
        // Setting the agreement flag to -1 makes the next init show the protocol dialog, as the
        // steps below show.
        MidCache.putSharedInt("mid.agreement.flag", -1);
        game.clear();
        MidSdk.init(activity, handler);
        // The second button disagrees: the game gets only "exit 0", and no init.
        protocolButtons().get(1).performClick();
        assertEquals("[exit 0]", game.toString());

        game.clear();
        MidSdk.init(activity, handler);
        Dialog dialog = ShadowDialog.getLatestDialog();
        List<TextView> buttons = protocolButtons();
        WebView webView = webView(dialog.getWindow().getDecorView());
        // The page-finished callback is run by hand before agreeing, as the WebView does not load
        // under Robolectric.
        shadowOf(webView).getWebViewClient().onPageFinished(webView, webView.getUrl());
        buttons.get(0).performClick();
        // Agreeing reports init and closes the dialog.
        assertEquals("[init 0]", game.toString());
        assertFalse(dialog.isShowing());

        game.clear();
        // Once agreed, init reports at once, and the latest dialog is still the earlier one, so no
        // new dialog was shown.
        MidSdk.init(activity, handler);
        assertEquals("[init 0]", game.toString());
        assertSame(dialog, ShadowDialog.getLatestDialog());
    }

    /** The protocol dialog's buttons (their texts are hidden): agree, then disagree. */
    private static List<TextView> protocolButtons() {
        List<TextView> buttons = new ArrayList<>();
        clickableTexts(ShadowDialog.getLatestDialog().getWindow().getDecorView(), buttons);
        return buttons;
    }

    private static void clickableTexts(View view, List<TextView> buttons) {
        // Clickable texts are taken without searching inside them, and WebView subtrees are
        // skipped so that page content is never counted as a button.
        if (view instanceof TextView && view.isClickable()) {
            buttons.add((TextView) view);
        } else if (view instanceof ViewGroup && !(view instanceof WebView)) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                clickableTexts(((ViewGroup) view).getChildAt(i), buttons);
            }
        }
    }

    private static WebView webView(View view) {
        // Returns the first WebView found, or null if there is none.
        if (view instanceof WebView) {
            return (WebView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                WebView found = webView(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void smsLoginFromNothingRemembered() throws Exception {
        assertEquals("[init 0]", game.toString());
        MidSdk.Game.login();
        assertTrue(page() instanceof SmsLoginView);
        // Shown again while it slides out: it slides back in.
        until(() -> page().getView().getTranslationY() == 0);
        DialogController.getInstance().dismiss();
        DialogController.getInstance().showFallbackPage();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(0f, page().getView().getTranslationY(), 0f);

        click("发送验证码");
        // Each empty-field error only shows a toast; neither the code nor the login request
        // reaches the server.
        assertEquals("手机号不能为空", toast());
        type("请输入手机号码", PHONE);
        click("已阅读并同意 ");
        click("登录/注册");
        assertEquals("手机号或验证码不能为空", toast());
        assertTrue(server.requests("/user/smscode").isEmpty());
        assertTrue(server.requests("/oauth2/authorize/v4").isEmpty());

        click("发送验证码");
        until(() -> server.smsCode(PHONE) != null);
        type("请输入验证码", server.smsCode(PHONE));
        click("登录/注册");
        until(() -> game.size() == 2);

        // The remembered account holds the masked phone and the token; the SMS phone is kept
        // unmasked for the next SMS login.
        String[] remembered = CacheManager.getInstance().getCurrentAccount();
        assertEquals("login 0 " + remembered[1], game.get(1));
        assertEquals("138******00", remembered[0]);
        assertEquals(PHONE, CacheManager.getInstance().getSmsPhone());
        Field floatView = DialogController.class.getDeclaredField("floatView");
        floatView.setAccessible(true);
        assertTrue(((View) floatView.get(DialogController.getInstance())).isAttachedToWindow());
    }

    @Test
    public void usernameLoginAndRegistration() throws Exception {
        MidSdk.Game.login();
        click("切换用户名登录");
        assertTrue(page() instanceof LoginView);
        click("立即注册");
        assertTrue(page() instanceof RegisterView);
        EditText password = (EditText) view("请输入密码(6-16位)");
        // The image beside the password field switches it to visible text.
        clickableImage((View) password.getParent()).performClick();
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD, password.getInputType());
        typeAccount("player1", "pass1234");
        // The checks run in this order: agreement first, then a letter in the name, then a
        // password length of 4 to 16; "abc" (3) and the 17-letter password both fail, and no
        // register request is sent.
        click("注 册");
        assertEquals("请同意协议后注册", toast());
        click("已阅读并同意 ");
        typeAccount("123456", "pass1234");
        click("注 册");
        assertEquals("用户名必须包含字母", toast());
        typeAccount("player1", "abc");
        click("注 册");
        assertEquals("密码必须在4-16之间", toast());
        typeAccount("player1", "abcdefghijklmnopq");
        click("注 册");
        assertEquals("密码必须在4-16之间", toast());
        assertTrue(server.requests("/user/registerV4").isEmpty());

        typeAccount("player1", "pass1234");
        click("注 册");
        until(() -> game.size() == 2);
        assertTrue(game.get(1).startsWith("login 0 "));
        // After registering, the LoginPresenter page follows to offer a phone bind.
        assertTrue(page() instanceof LoginPresenter);

        clickTitleButton();
        until(() -> page() == null);
        MidSdk.Game.logout();
        MidSdk.Game.login();
        click("切换账号");
        click("切换用户名登录");
        click("登 录");
        // Logging in without ticking the agreement box is refused with a toast.
        assertEquals("请同意协议后登录", toast());
        click("已阅读并同意 ");
        click("登 录");
        until(() -> game.size() == 4);
        // The second login string equals the first, so the same account logged in again.
        assertEquals("[init 0, " + game.get(1) + ", logout 0, " + game.get(1) + "]", game.toString());
    }

    @Test
    public void rememberedTokenLogsInUntilTheServerForgetsIt() throws Exception {
        smsLogin(server, PHONE);
        until(() -> game.size() == 2);
        MidSdk.Game.logout();
        until(() -> page() == null);

        MidSdk.Game.login();
        assertTrue(page() instanceof LoginPage);
        // "Enter game" on the remembered page logs in with the cached token, and no code is
        // needed.
        click("进入游戏");
        until(() -> game.size() == 4);
        assertEquals(game.get(1), game.get(3));

        MidSdk.Game.logout();
        server.stop();
        // A new server instance on the same port keeps the client's URL valid, but it no longer
        // accepts the remembered token.
        server = new SdkServer(URI.create(server.url()).getPort());
        server.start();
        MidSdk.Game.login();
        click("进入游戏");
        // The expired token sends the user back to the SMS page and is cleared; five events (init,
        // login, logout, login, logout) mean no new login was reported.
        until(() -> page() instanceof SmsLoginView);
        assertEquals("登录已过期，请重新登录", toast());
        assertFalse(CacheManager.getInstance().hasCurrentToken());
        assertEquals(5, game.size());
    }

    @Test
    public void sealedAccountShowsTheTimeLeft() throws Exception {
        smsLogin(server, PHONE);
        until(() -> page() == null);
        MidSdk.Game.logout();
        // 24·60 + 2·60 + 3 = 1563 minutes, shown as 1 day 2 hours 3 minutes.
        server.seal(PHONE, 24 * 60 + 2 * 60 + 3);

        MidSdk.Game.login();
        click("进入游戏");
        until(() -> "您的账号已被封禁，距解封还剩1天2小时3分钟。".equals(
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()));
        // Three events (init, login, logout): the sealed account gets no login event.
        assertEquals(3, game.size());
    }

    @Test
    public void agreementLinksOpenTheProtocols() throws Exception {
        MidConfig config = ConfigHolder.getInstance().getConfig();
        MidSdk.Game.login();
        // Each link opens AgreementView, loading the URL from config, and the title button goes
        // back to the SMS page.
        click("用户协议");
        assertTrue(page() instanceof AgreementView);
        assertEquals(config.userProtocol, shadowOf(webView(page().getView())).getLastLoadedUrl());
        clickTitleButton();
        assertTrue(page() instanceof SmsLoginView);

        click("隐私政策");
        assertEquals(config.privacyProtocol, shadowOf(webView(page().getView())).getLastLoadedUrl());
        clickTitleButton();
        assertTrue(page() instanceof SmsLoginView);
    }
}
