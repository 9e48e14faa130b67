/*
 * Tests what the game sees around a session. This covers logout and exit events with their
 * anti-addiction session reports, and role info sent through the game's event call and reused by
 * customer service. It also covers the forum interface (URL, opening, share round trip, unread
 * count) and the application class wiring. Session reports are read from the server's recorded
 * requests to SESSIONS, with the newest last. loginWithRealName steps the main looper by hand so
 * that the tests can see state before tasks the login posted have run.
 */
package com.tellelix.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.garririx.sdk.MQApplication;
import com.tellelix.MidApplication;
import com.tellelix.MidSdk;
import com.tellelix.common.MidCache;
import com.tellelix.config.ConfigHolder;
import com.tellelix.config.MidConfig;
import com.tellelix.entity.MidEventParams;
import com.tellelix.forum.IMidForum;
import com.tellelix.sdk.dialog.DialogController;
import com.tellelix.sdk.entity.MidLoginInfo;
import com.tellelix.sdk.forum.MidForumActivity;
import com.tellelix.sdk.forum.MidForumShareActivity;
import com.tellelix.sdk.ui.account.LoginPage;
import com.tellelix.sdk.ui.account.RealNameNoticeView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class GameEventsTest extends SdkFlowTestBase {
    /**
     * The server path that receives the anti-addiction online and offline reports.
     */
    private static final String SESSIONS = "/antiAddiction/userActionSend";

    /**
     * Logs in with real name required, through the notice and the ID card form, and stops as soon
     * as the game has the login (before the main looper runs what the login posted).
     */
    private void loginWithRealName(int age) throws Exception {
        server.setIdAuth(true);
        LoginFlowTest.smsLogin(server, LoginFlowTest.PHONE);
        until(() -> page() instanceof RealNameNoticeView);
        click("确 定");
        type("请输入真实姓名", "张三");
        type("请输入身份证号码", PayFlowTest.idCard(age));
        click("认 证");
        BooleanSupplier loggedIn = () -> game.size() == 3;
        // Runs one looper task at a time, and sleeps 10 ms when the looper is idle to let server
        // replies arrive; at most 500 rounds, about five seconds of sleep, before the assertion
        // below fails.
        for (int i = 0; i < 500 && !loggedIn.getAsBoolean(); i++) {
            if (shadowOf(Looper.getMainLooper()).isIdle()) {
                Thread.sleep(10);
            } else {
                shadowOf(Looper.getMainLooper()).runOneTask();
            }
        }
        // The realName event carries the age, which shows that the number typed belongs to that
        // age.
        assertEquals("realName 0 " + age, game.get(2));
    }

    private Map<String, String> lastSession() {
        List<Map<String, String>> sessions = server.requests(SESSIONS);
        return sessions.get(sessions.size() - 1);
    }

    @Test
    public void logoutEndsTheSessionAndTheNextLoginUsesTheRememberedToken() throws Exception {
        // Age 16 is a minor, so the login posts a time limit.
        loginWithRealName(16);
        String token = CacheManager.getInstance().getLoginInfo().token;
        MidSdk.Game.logout();
        // The logout event is added at once, without waiting, at index 3 after init, login and
        // realName.
        assertEquals("logout 0", game.get(3));
        assertNull(CacheManager.getInstance().getLoginInfo());
        // Waits both for the offline report and for the SDK to close its pages.
        until(() -> "offline".equals(lastSession().get("action")) && page() == null);
        assertEquals("account", lastSession().get("user_type"));
        // The minor's time limit, posted at login, was stopped: no exit dialog.
        assertTrue(ShadowDialog.getShownDialogs().stream().noneMatch(d -> d.getClass() == AlertDialog.class));

        // The remembered account's page comes up, and "enter game" logs in again with the token
        // cached before logout.
        MidSdk.Game.login();
        assertTrue(page() instanceof LoginPage);
        click("进入游戏");
        until(() -> game.size() == 5);
        assertEquals("login 0 " + token, game.get(4));
    }

    @Test
    public void exitConfirmEndsTheSessionAndCancelDoesNothing() throws Exception {
        loginWithRealName(30);
        MidSdk.Game.exit();
        // Cancelling the exit dialog adds no event; only the confirmed second exit adds "exit 0"
        // at index 3 and an offline report.
        answer(DialogInterface.BUTTON_NEGATIVE);
        MidSdk.Game.exit();
        answer(CONFIRM);
        until(() -> game.size() == 4 && "offline".equals(lastSession().get("action")));
        assertEquals("exit 0", game.get(3));
        assertEquals("account", lastSession().get("user_type"));
    }

    @Test
    public void enterGameKeepsTheRoleAndReportsIt() throws Exception {
        MidEventParams role = new MidEventParams();
        // Type 1 makes the SDK keep the role and report it; the same object is cached, not a copy.
        role.type = 1;
        role.userId = "u1";
        role.roleId = "r1";
        role.roleName = "剑客";
        role.serverId = 3;
        role.serverName = "一区";
        MidSdk.Game.event(role);
        assertSame(role, CacheManager.getInstance().getEventParams());
        until(() -> server.requests("/API/saveUserGameInfo").size() == 1);
        assertEquals("r1", server.requests("/API/saveUserGameInfo").get(0).get("RoleId"));

        DialogController.getInstance().openCustomerService();
        String key = shadowOf(activity).getNextStartedActivity().getStringExtra("key");
        // Customer service's key ends with the role's server and names as query parameters,
        // percent-encoded in UTF-8.
        assertTrue(key, key.endsWith("&serverId=3&serverName=%E4%B8%80%E5%8C%BA&roleId=r1&roleName=%E5%89%91%E5%AE%A2"));
    }

    @Test
    public void forumCountUrlPageAndShare() throws Exception {
        IMidForum forum = CacheManager.getInstance().getChannelApi().getMidForum();
        MidConfig config = ConfigHolder.getInstance().getConfig();
        LoginFlowTest.smsLogin(server, LoginFlowTest.PHONE);
        until(() -> game.size() == 2);
        String token = CacheManager.getInstance().getLoginInfo().token;
        // The forum URL is forumHost plus key and uid parameters, with the token as uid.
        assertEquals(config.forumHost + "?key=forum&uid=" + token, forum.getForumUrl(token));

        forum.openCommunityApp(1);
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals(MidForumActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("forum " + token + " " + config.forumHost,
                page.getStringExtra("key") + " " + page.getStringExtra("token") + " " + page.getStringExtra("host"));
        // An empty cached token makes opening the forum show the guest toast instead of a page.
        MidCache.getCache("mid_login_info", MidLoginInfo.class).token = "";
        forum.openCommunityApp(1);
        assertEquals("游客转正后可以进入论坛", toast());
        // An empty forum key makes it show "not open yet"; the key is restored so the later steps
        // work.
        config.forum = "";
        forum.openCommunityApp(1);
        assertEquals("该功能暂时未开放", toast());
        config.forum = "forum";

        String[] shared = new String[1];
        // Share starts MidForumShareActivity for a result; the test builds that activity from the
        // same intent to finish the round trip.
        forum.share(token, "/sdcard/shot.png", (success, msg) -> shared[0] = success + " " + msg);
        ShadowActivity.IntentForResult share = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(MidForumShareActivity.class.getName(), share.intent.getComponent().getClassName());
        MidForumShareActivity shareActivity = Robolectric.buildActivity(MidForumShareActivity.class, share.intent).setup().get();
        ViewGroup content = shareActivity.findViewById(android.R.id.content);
        // The WebView is the first child of the content view's first child.
        WebView web = (WebView) ((ViewGroup) content.getChildAt(0)).getChildAt(0);
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "midshare://result?success=1&msg=ok");
        assertTrue(shareActivity.isFinishing());
        // The result reaches the callback only once it is passed through the lifecycle hook with
        // the original request code.
        MidSdk.LifeCycle.onActivityResult(share.requestCode, shadowOf(shareActivity).getResultCode(),
                shadowOf(shareActivity).getResultIntent());
        assertEquals("true ok", shared[0]);
        assertEquals("分享成功", toast());

        int[] count = {-1};
        server.setForumUnread(7);
        forum.getForumMsgCount(token, n -> count[0] = n);
        until(() -> count[0] == 7);
        // With the server stopped, the failed unread request reports 0 to the callback.
        server.stop();
        forum.getForumMsgCount(token, n -> count[0] = n);
        until(() -> count[0] == 0);
    }

    @Test
    public void sdkApplicationRunsAtAppStart() throws Exception {
        assertTrue(RuntimeEnvironment.getApplication() instanceof MQApplication);
        // The application's private midApplication field must hold the SDK's own application
        // object.
        Field sdk = MidApplication.class.getDeclaredField("midApplication");
        sdk.setAccessible(true);
        assertTrue(sdk.get(RuntimeEnvironment.getApplication()) instanceof MidSdkApplication);
    }
}
