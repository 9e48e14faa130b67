/*
 * Robolectric tests that drive the game shell through MQHelper's Jni* entry points, as the native
 * game would. Each test checks what comes back: values the shell hands to native (read with nat),
 * dialogs, toasts, started activities and services, crash-service broadcasts, and requests seen by
 * the fake server. Login, recharge and invoke results are cached on the handler and only delivered
 * to native when the game comes to the foreground, so several tests wait for mCacheMsg and then
 * call JniForeground. The activity, server and posted list come from ShellTestBase. view, click
 * and type locate widgets on the current SDK page by their exact text or hint.
 */
package com.garririx.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.BatteryManager;
import android.os.Process;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.tellelix.api.ApiHelper;
import com.tellelix.common.MidCache;
import com.tellelix.entity.MidEventParams;
import com.tellelix.sdk.CacheManager;
import com.tellelix.sdk.FloatMenuTest;
import com.tellelix.sdk.ui.account.PaymentView;
import com.tellelix.sdk.ui.account.SmsLoginView;

import de.greenrobot.event.EventBus;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ShellTest extends ShellTestBase {
    private static final String PHONE = "13800138000";
    /**
     * The payload native receives for a successful logout or paid recharge.
     */
    private static final String SUCCESS = "{\"result\":\"success\",\"message\":\"\"}";
    /**
     * Starts with a comma so it can be spliced after Type and PlayerLevel inside a JSON object.
     */
    private static final String ROLE = ",\"UserID\":\"u1\",\"RoleID\":\"r1\",\"PlayerName\":\"阿飞\",\"PlayerVipLevel\":\"2\","
            + "\"ServerID\":\"3\",\"ServerName\":\"一区\",\"RoleTime\":\"100\",\"ServerTime\":\"200\"";

    @Test
    public void startCreatesBindingInitsSdkAndRegistersReceivers() throws Exception {
        assertTrue(IBase.getInstance() instanceof Entity);
        assertSame(activity, IBase.getInstance().getMQActivity());
        assertNotNull(IBase.getInstance().getMQUtils());
        // The shell publishes these start-up values as native config items, read back here by
        // name.
        assertEquals("1001", nat("PartnerID"));
        assertEquals("1001", nat("PartnerIDEx"));
        assertEquals(activity.getPackageName(), nat("PackageName"));
        assertEquals(MQObbManager.getInstance(activity).getMainObbPath(), nat("ObbMain"));
        assertEquals(MQObbManager.getInstance(activity).getPatchObbPath(), nat("ObbPatch"));
        // The free memory reported at start must agree with what JniGetFreeMemory returns now.
        assertEquals(nat("MemoryAvail"), String.valueOf(MQHelper.JniGetFreeMemory()));
        assertEquals(true, field(handler(), "mSdkInited"));
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, activity.getRequestedOrientation());
        // Starting the activity stops any running MQRebootService.
        assertEquals(MQRebootService.class.getName(), shadowOf(activity).getNextStoppedService().getComponent().getClassName());
        List<String> actions = new ArrayList<>();
        // Only the first action of each receiver's filter is collected.
        for (ShadowApplication.Wrapper receiver : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers()) {
            actions.add(receiver.intentFilter.getAction(0));
        }
        assertTrue(actions.toString(), actions.containsAll(List.of(Intent.ACTION_BATTERY_CHANGED,
                Intent.ACTION_CLOSE_SYSTEM_DIALOGS, Intent.ACTION_SCREEN_OFF)));
        // The first step report is sent from activity creation.
        assertTrue(reports("step").get(0).getStringExtra("Log").contains("MQActivity.create"));
    }

    @Test
    public void unknownOrientationShowsTheNotice() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Must be set before the new activity is built, since orientation is read during setup.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData.putString("ScreenOrientation", "X");
        MQActivity started = Robolectric.buildActivity(MQActivity.class).setup().get();
        // An unrecognised value leaves the orientation unspecified and shows a notice instead.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, started.getRequestedOrientation());
        assertEquals("屏幕方向未知", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
    }

    @Test
    public void loginBeforeInitIsRetriedFiveTimesThenOpensTheSdkOnceInited() throws Exception {
        // Clearing mid_cache and starting a new process makes the SDK show its protocol dialog and
        // stay uninitialised until the player agrees.
        RuntimeEnvironment.getApplication().getSharedPreferences("mid_cache", Context.MODE_PRIVATE).edit().clear().commit();
        newProcess();
        Robolectric.buildActivity(MQActivity.class).setup();
        Dialog protocol = ShadowDialog.getLatestDialog();
        MQHandler handler = handler();

        MQHelper.JniLogin();
        idle();
        // Each retry re-queues MSG_LOGIN for the next second; after the fifth there is none left.
        for (int retry = 1; retry <= 5; retry++) {
            assertTrue("retry " + retry, handler.hasMessages(MQHelper.MSG_LOGIN));
            second();
        }
        assertFalse(handler.hasMessages(MQHelper.MSG_LOGIN));
        // The retries open nothing new: the protocol dialog is still the latest.
        assertSame(protocol, ShadowDialog.getLatestDialog());

        // Agreeing initialises the SDK, and only then does a login request open the SMS page.
        agree(protocol);
        MQHelper.JniLogin();
        idle();
        assertTrue(page() instanceof SmsLoginView);
    }

    /** The game asks for the login and the player logs in by SMS code. */
    private void smsLogin() throws Exception {
        MQHelper.JniLogin();
        idle();
        assertTrue(page() instanceof SmsLoginView);
        // view matches the hint exactly, so these strings must equal the page's texts character
        // for character.
        type("请输入手机号码", PHONE);
        click("发送验证码");
        // The code is taken from the fake server once it has recorded one for this number.
        until(() -> server.smsCode(PHONE) != null);
        type("请输入验证码", server.smsCode(PHONE));
        // The trailing space is part of the checkbox label and is needed for the exact match.
        click("已阅读并同意 ");
        click("登录/注册");
        until(() -> field(handler(), "mCacheMsg").equals(MQHelper.MSG_CALLBACK_LOGIN));
    }

    @Test
    public void smsLoginReachesNativeWhenTheGameComesToTheForeground() throws Exception {
        smsLogin();
        // Still empty: the login result waits on the handler until the game is in the foreground.
        assertEquals("", nat("NativeLoginEnd"));

        MQHelper.JniForeground();
        idle();
        JSONObject login = new JSONObject(nat("NativeLoginEnd"));
        // platformId is the same PartnerID the shell published at start.
        assertEquals("1001", login.getString("platformId"));
        assertEquals(CacheManager.getInstance().getLoginInfo().token, login.getString("token"));
    }

    @Test
    public void backgroundKeepsTheCallbackForegroundDeliversItOnceAndInvokeAnswersThroughIt() throws Exception {
        MQHelper.JniSdkModuleOpt("{\"Module\":\"forum\"}");
        // The invoke is answered by invokeEnd below, standing in for the SDK's reply.
        MQHelper.JniInvoke("getBattery", "");
        idle();
        IBase.getInstance().getMQHelper().invokeEnd("getBattery", "80");
        MQHelper.JniBackground();
        idle();
        // In the background the reply is only cached and native sees nothing.
        assertEquals("", nat("NativeInvokeEnd"));

        MQHelper.JniForeground();
        idle();
        // Delivered as name=value.
        assertEquals("getBattery=80", nat("NativeInvokeEnd"));
        // Resetting the config item shows whether the next foreground delivers the reply again; it
        // stays empty, so delivery happened once.
        MQHelper.NativeSetConfigItemsEx("NativeInvokeEnd=");
        MQHelper.JniForeground();
        idle();
        assertEquals("", nat("NativeInvokeEnd"));
    }

    @Test
    public void logoutReachesNative() throws Exception {
        MQHelper.JniLogout();
        idle();
        // Logout is delivered straight away, without waiting for the foreground.
        assertEquals(SUCCESS, nat("NativeLogoutEnd"));
    }

    @Test
    public void rechargeBecomesSdkPayAndAPaidOrderReachesNative() throws Exception {
        // These game fields become the order request; Price 6 is sent as ChargeMoney 6.0.
        MQHelper.JniRecharge("{\"ProductName\":\"60钻石\",\"ProductID\":\"gem60\",\"OrderID\":\"g1\",\"Price\":6,"
                + "\"ServerID\":3,\"ServerName\":\"一区\",\"RoleID\":\"r1\",\"UserID\":\"u1\",\"PlayerLevel\":10,"
                + "\"PlayerName\":\"阿飞\",\"PlayerVipLevel\":2}");
        until(() -> page() instanceof PaymentView);
        Map<String, String> order = server.requests("/API/generateOrderId").get(0);
        assertEquals("u1 gem60 g1 r1 3 6.0 60钻石", String.join(" ", order.get("UserId"), order.get("ProductId"),
                order.get("OrderId"), order.get("PlayerId"), order.get("ServerId"), order.get("ChargeMoney"),
                order.get("ProductName")));
        // The payment page's summary text, padding spaces included.
        assertNotNull(view("商品名称:60钻石\n金        额:  6.0元"));

        // The third child of the payment page holds the pay channels; the first channel is
        // clicked.
        ViewGroup channels = (ViewGroup) ((ViewGroup) page().getView()).getChildAt(2);
        channels.getChildAt(0).performClick();
        until(() -> ShadowDialog.getLatestDialog() instanceof com.tellelix.sdk.dialog.page.UserAgreementPage);
        // Clicking the first ImageView in the agreement page continues the payment.
        find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ImageView.class).get(0).performClick();
        // Marking the order paid before confirming makes the follow-up check succeed.
        server.markPaid(server.orderIds().get(0));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // As with login, the recharge result is cached until JniForeground.
        until(() -> field(handler(), "mCacheMsg").equals(MQHelper.MSG_CALLBACK_RECHARGE));

        MQHelper.JniForeground();
        idle();
        assertEquals(SUCCESS, nat("NativeRechargeEnd"));
    }

    @Test
    public void roleEventsBecomeSdkEventsAndGmStoreOpens() throws Exception {
        MQHelper.JniCpInfo("{\"Type\":\"EnterGame\",\"PlayerLevel\":\"10\"" + ROLE + "}");
        idle();
        MidEventParams enter = event();
        // EnterGame maps to event type 1, and the string fields are converted to numbers for
        // level, VIP level and times.
        assertEquals("1 u1 r1 阿飞 10 2 3 一区 100 200", enter.type + " " + enter.userId + " " + enter.roleId + " "
                + enter.roleName + " " + enter.roleLevel + " " + enter.roleVipLevel + " " + enter.serverId + " "
                + enter.serverName + " " + enter.roleCreateTime + " " + enter.currentTime);
        // Entering the game also saves the role to the server once.
        until(() -> server.requests("/API/saveUserGameInfo").size() == 1);

        MQHelper.JniCpInfo("{\"Type\":\"CreateRole\",\"PlayerLevel\":\"1\"" + ROLE + "}");
        idle();
        // CreateRole maps to type 0 and LevelChanged to type 2.
        assertEquals(0, event().type);
        MQHelper.JniCpInfo("{\"Type\":\"LevelChanged\",\"PlayerLevel\":\"11\"" + ROLE + "}");
        idle();
        MidEventParams level = event();
        assertEquals(2, level.type);
        assertEquals(11, level.roleLevel);

        // No Type, and a level that is not a number: neither stores a new event, so the cached one
        // is still the LevelChanged event.
        MQHelper.JniCpInfo("{\"PlayerLevel\":\"12\"" + ROLE + "}");
        MQHelper.JniCpInfo("{\"Type\":\"LevelChanged\",\"PlayerLevel\":\"十二\"" + ROLE + "}");
        idle();
        assertSame(level, event());

        // openGMStore is handled by logging under the GMHelper tag.
        MQHelper.JniCpInfo("{\"Type\":\"openGMStore\"}");
        idle();
        List<ShadowLog.LogItem> store = ShadowLog.getLogsForTag("GMHelper");
        assertTrue(store.get(store.size() - 1).msg.startsWith("openGMStore"));
    }

    @Test
    public void customerServiceRepliesShowTheRedDotsOnEnterGameAndLogoutHidesThem() throws Exception {
        smsLogin();
        String uid = CacheManager.getInstance().getLoginInfo().uid;
        // The unread count is looked up by the logged-in uid on each EnterGame.
        server.setCustomerUnread(uid, 2);
        MQHelper.JniCpInfo("{\"Type\":\"EnterGame\",\"PlayerLevel\":\"10\"" + ROLE + "}");
        until(() -> dots().equals("true true"));
        Map<String, String> asked = server.requests("/customer/msgCount").get(0);
        // The count request carries appid, the role's server and role id.
        assertEquals("10001 3 r1", asked.get("appid") + " " + asked.get("serverId") + " " + asked.get("roleId"));

        server.setCustomerUnread(uid, 0);
        MQHelper.JniCpInfo("{\"Type\":\"EnterGame\",\"PlayerLevel\":\"10\"" + ROLE + "}");
        // A zero count hides both dots again.
        until(() -> dots().equals("false false"));

        server.setCustomerUnread(uid, 1);
        MQHelper.JniCpInfo("{\"Type\":\"EnterGame\",\"PlayerLevel\":\"10\"" + ROLE + "}");
        until(() -> dots().equals("true true"));
        MQHelper.JniLogout();
        // Logout hides the dots without asking the server.
        idle();
        assertEquals("false false", dots());
    }

    @Test
    public void destroyShowsTheExitConfirmAndConfirmingEndsTheGame() throws Exception {
        MQHelper.JniDestroy();
        idle();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("确定要退出游戏吗？", shadowOf(confirm).getMessage());
        // JniDestroy only asks; nothing ends until the player confirms.
        assertFalse(activity.isFinishing());

        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(activity.isFinishing());
        // Confirming finishes the activity and tells native with NativeDestroy "1".
        assertEquals("1", nat("NativeDestroy"));
    }

    @Test
    public void openUrlStripsTheApkPrefixAndNullShowsTheMessage() throws Exception {
        MQHelper.JniOpenUrl("apk:http://127.0.0.1/game.apk");
        idle();
        // With memory to spare and the apk folder present, an apk link opens nothing.
        assertNull("memory to spare, apk folder there: not opened", shadowOf(activity).getNextStartedActivity());

        // After memory(true), the same link opens with the "apk:" prefix removed.
        memory(true);
        MQHelper.JniOpenUrl("apk:http://127.0.0.1/game.apk");
        idle();
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("http://127.0.0.1/game.apk", view.getDataString());

        // A null URL shows a toast instead of starting anything.
        MQHelper.JniOpenUrl(null);
        idle();
        assertEquals("url 地址错误", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void webViewOpensWhereAskedAndCloses() throws Exception {
        MQHelper.JniOpenWebView(10, 20, 300, 200, "<p>公告</p>");
        idle();
        WebView web = find(activity.getWindow().getDecorView(), WebView.class).get(0);
        FrameLayout.LayoutParams at = (FrameLayout.LayoutParams) ((View) web.getParent()).getLayoutParams();
        // The WebView's parent is placed with left and top margins and sized by the width and
        // height arguments, in the order passed.
        assertEquals("10 20 300 200", at.leftMargin + " " + at.topMargin + " " + at.width + " " + at.height);
        assertEquals("<p>公告</p>", shadowOf(web).getLastLoadData().data);

        // After closing, no WebView remains anywhere in the window.
        MQHelper.JniCloseWebView(0);
        idle();
        assertTrue(find(activity.getWindow().getDecorView(), WebView.class).isEmpty());
    }

    @Test
    public void sendErrorShowsTheErrorDialog() throws Exception {
        MQHelper.JniSendError("脚本错误 main.lua:12");
        idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("内部错误", shadowOf(dialog).getTitle());
        assertEquals("脚本错误 main.lua:12", shadowOf(dialog).getMessage());
        // The only button offered is the "ignore" button.
        assertEquals("忽略", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText());
    }

    @Test
    public void errorAndStepReportsArePostedByTheCrashService() throws Exception {
        String url = loopback();
        // Both calls only send broadcasts; the posting is done by MQCrashService.
        MQHelper.JniSendErrorEx("崩溃栈 main.lua:12");
        MQHelper.JniStepInfo(2, 3, "进入登录");
        // Taken right after the step call, so the report's timestamp should start with this date
        // and hour.
        Calendar now = Calendar.getInstance();
        idle();
        Intent report = reports("report").get(0);
        // Index 1, because the step report from activity creation came first.
        Intent step = reports("step").get(1);

        // The broadcasts carry the report host in their Url extra; the service (started by the
        // system after they were sent) is given them with a loopback URL in its place.
        Robolectric.buildService(MQCrashService.class).create();
        Application app = RuntimeEnvironment.getApplication();
        app.sendBroadcast(report.putExtra("Url", url + "/report"));
        app.sendBroadcast(step.putExtra("Url", url + "/step"));
        // Two posts, one per broadcast; they may arrive in either order.
        until(() -> posted.size() == 2);

        // "/report" sorts before "/step", so after sorting the error is first.
        Collections.sort(posted);
        JSONObject error = new JSONObject(posted.get(0).substring("/report ".length()));
        assertEquals("崩溃栈 main.lua:12 1 " + MQUtils.getUid(app), error.getString("ExtInfo") + " "
                + error.getString("GameID") + " " + error.getString("DeviceIDentifier"));
        JSONObject info = new JSONObject(posted.get(1).substring("/step ".length()));
        assertEquals("2 3 1001", info.getString("Step") + " " + info.getString("SubStep") + " " + info.getString("Channel"));
        // The expected format has no zero padding and a 1-based month: Calendar month 0 is written
        // as "1".
        String made = "进入登录 " + now.get(Calendar.YEAR) + ":" + (now.get(Calendar.MONTH) + 1) + ":"
                + now.get(Calendar.DATE) + " " + now.get(Calendar.HOUR_OF_DAY) + ":";
        assertTrue(info.getString("ExtInfo"), info.getString("ExtInfo").startsWith(made));
    }

    @Test
    public void crashHandlerLogsAndReportsTheTraceThenEndsTheProcess() throws Exception {
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        // Starting the shell installs MQCrash as the default handler.
        assertTrue(handler instanceof MQCrash);
        handler.uncaughtException(Thread.currentThread(), new IllegalStateException("boom"));

        Application app = RuntimeEnvironment.getApplication();
        String log = new String(Files.readAllBytes(Paths.get(MQUtils.getMQLogPath(app))), StandardCharsets.UTF_8);
        assertTrue(log.contains("IllegalStateException: boom"));
        assertTrue(reports("report").get(0).getStringExtra("Log").contains("IllegalStateException: boom"));
        // After writing the log and sending the report, the handler kills its own process.
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void rebootStartsTheServiceWhichRestartsTheActivity() throws Exception {
        MQHelper.JniReboot();
        idle();
        // Reboot first tells native the game is ending.
        assertEquals("1", nat("NativeDestroy"));
        Intent started = shadowOf(activity).getNextStartedService();
        // Other services may have been started first, so they are skipped until the reboot service
        // turns up.
        while (!started.getComponent().getClassName().equals(MQRebootService.class.getName())) {
            started = shadowOf(activity).getNextStartedService();
        }
        // The extra names the package to restart.
        assertEquals(activity.getPackageName(), started.getStringExtra("name"));

        MQRebootService service = Robolectric.buildService(MQRebootService.class, started).create().startCommand(0, 1).get();
        until(() -> shadowOf(service).peekNextStartedActivity() != null);
        Intent restart = shadowOf(service).getNextStartedActivity();
        assertEquals(MQActivity.class.getName(), restart.getComponent().getClassName());
        // The flag is required to start an activity from a service context.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, restart.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);
    }

    @Test
    public void copyWordsFillsTheClipboard() throws Exception {
        MQHelper.JniCopyWords("礼包码 ABC123");
        idle();
        ClipboardManager clip = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("礼包码 ABC123", clip.getText().toString());
    }

    public static class Posts {
        /**
         * Synchronized because events may be posted from a thread other than the test's.
         */
        public final List<Integer> got = Collections.synchronizedList(new ArrayList<>());

        /**
         * Found by EventBus through the public onEvent name and the Integer parameter type.
         */
        public void onEvent(Integer info) {
            got.add(info);
        }
    }

    @Test
    public void memoryCheckPostsEverySecondAndLowMemoryReachesNative() throws Exception {
        Posts posts = new Posts();
        EventBus.getDefault().register(posts);
        // At least two posts, so the check repeats rather than running once; the first value is 0
        // with memory to spare.
        until(() -> posts.got.size() >= 2);
        assertEquals(0, (int) posts.got.get(0));
        assertEquals("0", nat("NativeOnLowMemory"));

        memory(true);
        // After memory(true), the low-memory value handed to native is no longer "0".
        until(() -> !nat("NativeOnLowMemory").equals("0"));
    }

    @Test
    public void batteryShowsInTheStatusOverlay() throws Exception {
        // Set before the activity is built so the status overlay is created.
        MQHelper.statusInfo = "1";
        MQActivity shown = Robolectric.buildActivity(MQActivity.class).setup().get();
        // Level 45 of scale 100 gives 45%, and the charging status adds 充电中.
        shown.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 45)
                .putExtra(BatteryManager.EXTRA_SCALE, 100)
                .putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_CHARGING));
        until(() -> !find(shown.getWindow().getDecorView(), "电量: 45% 充电中 总内存: ").isEmpty());
    }

    // ── helpers ──

    /** The red dots on the floating menu's cat and on its customer-service item. */
    private static String dots() {
        try {
            // The first is the cat's second child and the second is the customer-service item's
            // first child, joined as "true true" and the like.
            return FloatMenuTest.dot(FloatMenuTest.cat().getChildAt(1)) + " " + FloatMenuTest.dot(FloatMenuTest.item("客服").getChildAt(0));
        } catch (Exception e) {
            // Rethrown unchecked so callers need no throws clause.
            throw new AssertionError(e);
        }
    }

    /** The crash-service broadcasts of the type that the app sent, oldest first. */
    private static List<Intent> reports(String type) {
        List<Intent> found = new ArrayList<>();
        for (Intent intent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            // Filters by the crash service's action and the Type extra; order follows the
            // broadcast list.
            if ("com.garririx.sdk.MQCrashService.Crash".equals(intent.getAction()) && type.equals(intent.getStringExtra("Type"))) {
                found.add(intent);
            }
        }
        return found;
    }

    private static MidEventParams event() {
        // The last event params the SDK stored in its cache.
        return MidCache.getCache(ApiHelper.EVENT_PARAMS, MidEventParams.class);
    }

    static View view(String text) {
        for (TextView view : find(page().getView(), text)) {
            // EditTexts are matched by hint and other TextViews by text, and the match must be
            // exact.
            CharSequence shown = view instanceof EditText ? view.getHint() : view.getText();
            if (shown.toString().equals(text)) {
                return view;
            }
        }
        // Failing names the current page, which helps when a step landed on the wrong view.
        throw new AssertionError("no view " + text + " on " + page().getClass().getSimpleName());
    }

    static void click(String text) {
        view(text).performClick();
    }

    static void type(String hint, String value) {
        ((EditText) view(hint)).setText(value);
    }
}
