package com.tellelix.sdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.tellelix.config.ConfigHolder;
import com.tellelix.config.MidConfig;
import com.tellelix.entity.result.MidRealNameResult;
import com.tellelix.entity.result.MidResult;
import com.tellelix.sdk.account.BindApi;
import com.tellelix.sdk.account.LoginApi;
import com.tellelix.sdk.account.LogoffApi;
import com.tellelix.sdk.account.PasswordRegisterApi;
import com.tellelix.sdk.account.SessionCache;
import com.tellelix.sdk.account.SmsCodeApi;
import com.tellelix.sdk.entity.MidLoginInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.LocalDate;
import java.time.Period;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class AccountApiTest extends SdkServerTestBase {
    private static final String PHONE = "13800138000";

    private MidLoginInfo register(String name, String password) throws InterruptedException {
        return call(h -> PasswordRegisterApi.register2(name, password, false, h));
    }

    private MidLoginInfo accountLogin(String name, String password) throws InterruptedException {
        return call(h -> LoginApi.accountLogin(name, password, h));
    }

    /** The SMS login page asks for its code with the register scene (SmsApi.sendRegisterCode). */
    private MidLoginInfo smsLogin(String phone) throws InterruptedException {
        // Asserts that the send succeeded before reading the code the server issued for this
        // phone.
        assertEquals(0, call((Call<MidResult>) h -> SmsCodeApi.sendRegisterSmsCode(phone, h)).ret);
        return call(h -> LoginApi.smsLogin(phone, server.smsCode(phone), h));
    }

    @Test
    public void registerThenLogInByPassword() throws Exception {
        MidLoginInfo registered = register("alice", "secret1");
        assertEquals(0, registered.ret);
        assertTrue(registered.isNew);
        // A second registration with the taken name fails with the server's duplicate-name
        // message. The first account keeps its password, as the later login shows.
        assertEquals("用户名已存在", register("alice", "other1").msg);

        MidLoginInfo wrong = accountLogin("alice", "wrong1");
        assertEquals(-1, wrong.ret);
        assertEquals("密码错误", wrong.msg);

        MidLoginInfo login = accountLogin("alice", "secret1");
        assertEquals(0, login.ret);
        assertEquals(registered.uid, login.uid);
        assertFalse(login.isNew);
        assertEquals("alice", login.userName);
    }

    @Test
    public void logInBySmsCode() throws Exception {
        // The code is requested before the wrong-code attempt, so the rejection under test is the
        // mismatch and not an absent code.
        call((Call<MidResult>) h -> SmsCodeApi.sendRegisterSmsCode(PHONE, h));
        assertEquals("验证码错误", call((Call<MidLoginInfo>) h -> LoginApi.smsLogin(PHONE, "x", h)).msg);

        MidLoginInfo login = smsLogin(PHONE);
        assertEquals(0, login.ret);
        assertEquals(PHONE, login.phone);
        assertEquals(PHONE, login.userName);
    }

    @Test
    public void logInByRememberedToken() throws Exception {
        MidLoginInfo registered = register("alice", "secret1");
        restart();
        // Index 1 of the current account is the token, as the cached-account test also shows with
        // its masked phone and token pair.
        String token = CacheManager.getInstance().getCurrentAccount()[1];

        MidLoginInfo login = call(h -> LoginApi.autoLogin(token, h));
        assertEquals(0, login.ret);
        assertEquals(registered.uid, login.uid);
        // An unknown token gets the expiry message instead of a session.
        assertEquals("登录已过期，请重新登录", call((Call<MidLoginInfo>) h -> LoginApi.autoLogin("stale", h)).msg);
    }

    @Test
    public void deviceAndThirdPartyLoginsKeepTheirUser() throws Exception {
        // A null name and password log in as a guest, with no user name and the same uid on
        // repeat. A third-party open id with its channel gets its own stable uid.
        MidLoginInfo guest = accountLogin(null, null);
        assertEquals(0, guest.ret);
        assertNull(guest.userName);
        assertEquals(guest.uid, accountLogin(null, null).uid);

        MidLoginInfo other = call(h -> LoginApi.otherLogin("open-1", "jiguang", h));
        assertEquals(0, other.ret);
        assertNotEquals(guest.uid, other.uid);
        assertEquals(other.uid, call((Call<MidLoginInfo>) h -> LoginApi.otherLogin("open-1", "jiguang", h)).uid);
    }

    /** The reset page passes (account, new password, code), as PasswordResetApi does. */
    @Test
    public void passwordChangeUpdatesRememberedPassword() throws Exception {
        register("bob", "oldpass");
        call((Call<MidResult>) h -> SmsCodeApi.sendUsernameSmsCode("bob", h));

        // Arguments follow the reset page's order. After success, the cache remembers the new
        // password, and only the new password logs in.
        MidResult changed = call(h -> PasswordRegisterApi.modifyPassword("bob", "newpass", server.smsCode("bob"), h));
        assertEquals(0, changed.ret);
        assertArrayEquals(new String[]{"bob", "newpass"}, CacheManager.getInstance().getAccount());
        assertEquals("密码错误", accountLogin("bob", "oldpass").msg);
        assertEquals(0, accountLogin("bob", "newpass").ret);
    }

    @Test
    public void bindPhoneVerifyItAndBindIdCard() throws Exception {
        MidLoginInfo user = register("carol", "secret1");
        call((Call<MidResult>) h -> SmsCodeApi.sendBindSmsCode(PHONE, h));
        assertEquals(0, call((Call<MidResult>) h -> BindApi.bindPhone(PHONE, server.smsCode(PHONE), h)).ret);
        // After binding, the phone works as a login name with the account's password; after
        // unbinding it no longer finds a user.
        assertEquals(user.uid, accountLogin(PHONE, "secret1").uid);

        call((Call<MidResult>) h -> SmsCodeApi.sendUnbindSmsCode(PHONE, h));
        assertEquals(0, call((Call<MidResult>) h -> BindApi.unbindPhone(PHONE, server.smsCode(PHONE), h)).ret);
        assertEquals("用户不存在", accountLogin(PHONE, "secret1").msg);

        MidRealNameResult realName = call(h -> BindApi.bindIdCard("张三", "110101200001011234", h));
        assertEquals(0, realName.ret);
        assertEquals(1, realName.hasIdAuth);
        // The expected age is the whole years from 2000-01-01 to today, so the value follows the
        // run date.
        assertEquals(Period.between(LocalDate.of(2000, 1, 1), LocalDate.now()).getYears(), realName.age);
    }

    @Test
    public void logOffAccount() throws Exception {
        MidLoginInfo user = register("dave", "secret1");

        assertEquals(0, call((Call<MidResult>) h -> LogoffApi.logoff(user.uid, h)).ret);
        assertEquals("用户不存在", accountLogin("dave", "secret1").msg);
    }

    @Test
    public void appConfigMergesIntoConfig() throws Exception {
        MidConfig config = ConfigHolder.getInstance().getConfig();
        // Fields are checked on the config object read before loading, so the merge must update it
        // in place; until polls forumHost as the sign that the load has finished.
        ConfigHolder.getInstance().loadConfig(LogoffApi.getAppConfigRequest());
        until(() -> config.forumHost != null);

        assertEquals(server.url() + "/page/protocol", config.protocol);
        assertEquals(server.url() + "/page/forum", config.forumHost);
        assertEquals(20, config.loginTimeLimitFront);
        assertEquals(21, config.loginTimeLimitAfter);
        assertEquals("10001", config.appId);
    }

    @Test
    public void rememberedAccountsSurviveReloadEncrypted() throws Exception {
        register("erin2024", "secret1");
        MidLoginInfo sms = smsLogin(PHONE);
        // The stored blob must hold neither names, phone nor token in plain text. After a restart,
        // the cache still yields the password account, the SMS phone, and the current account with
        // the phone masked.
        String stored = activity.getSharedPreferences("mid_cache", Context.MODE_PRIVATE)
                .getString("mid_login_cache_info", "");
        assertFalse(stored.isEmpty());
        assertFalse(stored, stored.contains("erin2024") || stored.contains(PHONE) || stored.contains(sms.token));

        restart();
        CacheManager cache = CacheManager.getInstance();
        assertArrayEquals(new String[]{"erin2024", "secret1"}, cache.getAccount());
        assertEquals(PHONE, cache.getSmsPhone());
        assertArrayEquals(new String[]{"138******00", sms.token}, cache.getCurrentAccount());

        // Removing the current account drops its token across a restart, while the remembered
        // password account stays.
        cache.removeCurrentAccount();
        restart();
        assertFalse(cache.hasCurrentToken());
        assertEquals("erin2024", cache.getAccount()[0]);
    }

    @Test
    public void sessionReportsCarryUserType() throws Exception {
        MidLoginInfo account = register("frank", "secret1");
        // Each save followed by a logout or a guest exit should report one online and one offline
        // action, four posts in all. They are compared as a set, so their order is not asserted.
        SessionCache.save();
        SessionCache.onLogoutAccount(account.uid);
        MidLoginInfo guest = accountLogin(null, null);
        SessionCache.save();
        SessionCache.onConfirmExitGuest(guest.uid);
        until(() -> server.requests("/antiAddiction/userActionSend").size() == 4);

        Set<String> sent = new HashSet<>();
        for (Map<String, String> form : server.requests("/antiAddiction/userActionSend")) {
            sent.add(form.get("uid") + " " + form.get("user_type") + " " + form.get("action"));
        }
        assertEquals(Set.of(account.uid + " account online", account.uid + " account offline",
                guest.uid + " guest online", guest.uid + " guest offline"), sent);
    }
}
