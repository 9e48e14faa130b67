/*
 * Drives account flows end to end: real-name checks at login, the minors' play-time limit, phone
 * binding, password reset and the security page's actions. Each test starts a login through
 * LoginFlowTest's static helpers against the test server. It then clicks and types into fields
 * found by their label or hint text. It checks the page shown, toasts, the requests the server
 * recorded and the ordered events the game received. sendCode must come after the target number is
 * typed, because it waits for the server to issue a code for exactly that number.
 */
package com.tellelix.sdk;

import static com.tellelix.sdk.LoginFlowTest.PHONE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.EditText;

import com.tellelix.MidSdk;
import com.tellelix.config.ConfigHolder;
import com.tellelix.config.MidConfig;
import com.tellelix.sdk.dialog.DialogController;
import com.tellelix.sdk.ui.account.ChangePhonePage;
import com.tellelix.sdk.ui.account.CodePresenter;
import com.tellelix.sdk.ui.account.CounterPresenter;
import com.tellelix.sdk.ui.account.LoginPresenter;
import com.tellelix.sdk.ui.account.LoginView;
import com.tellelix.sdk.ui.account.PayPresenter;
import com.tellelix.sdk.ui.account.RealNameAuthView;
import com.tellelix.sdk.ui.account.RealNameNoticeView;
import com.tellelix.sdk.ui.account.SecurityView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.time.LocalDate;
import java.time.Period;
import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class AccountFlowTest extends SdkFlowTestBase {
    /**
     * A second number, distinct from PHONE, so that binding and changing a phone can be told
     * apart; the masked form keeps the first three and last two digits, giving "139******00".
     */
    private static final String NEW_PHONE = "13900139000";

    /**
     * A new process: the factory keeps the security page across resets, and a page of an earlier
     * test would still hang in that test's window.
     */
    /** A login that needs real name: the notice, then the ID form with the given number. */
    private void realName(String idCard) throws InterruptedException {
        // With ID auth on, the SMS login does not finish: the notice page appears and the game has
        // only its init event.
        server.setIdAuth(true);
        LoginFlowTest.smsLogin(server, PHONE);
        until(() -> page() instanceof RealNameNoticeView);
        assertEquals(1, game.size());
        click("确 定");
        assertTrue(page() instanceof RealNameAuthView);
        type("请输入真实姓名", "张三");
        type("请输入身份证号码", idCard);
        // Returns right after the submit click without waiting, so each caller checks its own
        // outcome (toast, dialog or events).
        click("认 证");
    }

    private void sendCode(String hint, String target) throws InterruptedException {
        click("发送验证码");
        // The code is read only once the server has recorded one for this target; reading it
        // earlier would type null into the field.
        until(() -> server.smsCode(target) != null);
        type(hint, server.smsCode(target));
    }

    @Test
    public void forcedRealNameCompletesTheLogin() throws Exception {
        realName("110101199003071234");
        // The first number is refused on the device: a toast appears and no bindidV4 request ever
        // reaches the server.
        assertEquals("身份证号无效", toast());
        assertTrue(server.requests("/user/bindidV4").isEmpty());

        // The same number with a different last digit is accepted.
        type("请输入身份证号码", "110101199003071233");
        click("认 证");
        // Three events: init, login and realName.
        until(() -> game.size() == 3);
        // The expected age runs from the birth date the accepted number belongs to; Period counts
        // whole years, so the day before the birthday yields one year less than the birthday
        // itself.
        int age = Period.between(LocalDate.of(1990, 3, 7), LocalDate.now()).getYears();
        // The token is the second element of the remembered account; the login event carries it.
        String token = CacheManager.getInstance().getCurrentAccount()[1];
        assertEquals("[init 0, login 0 " + token + ", realName 0 " + age + "]", game.toString());
    }

    private static boolean limitShown() {
        // The null check comes first because no alert dialog may exist yet; the message prefix is
        // the anti-addiction notice.
        return ShadowAlertDialog.getLatestAlertDialog() != null
                && shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().startsWith("根据国家防沉迷规定");
    }

    @Test
    public void minorOutsideThePlayWindowMustExit() throws Exception {
        // The configured play window is left as it is, and for this minor's number the limit
        // dialog follows the login.
        realName("110101201501011233");
        until(AccountFlowTest::limitShown);
        // Confirming the dialog ends the game: the last recorded event must be "exit 0".
        answer(CONFIRM);
        until(() -> game.get(game.size() - 1).equals("exit 0"));
    }

    @Test
    public void minorOnAHolidayPlaysUntilTheWindowsEnd() throws Exception {
        MidConfig config = ConfigHolder.getInstance().getConfig();
        // The window runs from the current hour to the next, so now is inside it; for example, at
        // 14:20 it is 14 to 15.
        config.loginTimeLimitFront = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        config.loginTimeLimitAfter = config.loginTimeLimitFront + 1;
        // The holiday flag lets the minor play inside that window.
        server.setHoliday(true);
        realName("110101201501011233");
        until(() -> game.size() == 3);
        assertFalse(limitShown());
        // Moving the looper clock on by an hour, for example from 14:20 to 15:20, passes the
        // window's end and brings up the limit dialog.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofHours(1));
        assertTrue(limitShown());
    }

    @Test
    public void accountWithoutPhoneBindsOneAfterLogin() throws Exception {
        // A username account has no phone, so after registration the SDK shows the LoginPresenter
        // page to bind one.
        LoginFlowTest.register(game, "player1", "pass1234");
        assertTrue(page() instanceof LoginPresenter);
        type("请输入手机号码", NEW_PHONE);
        sendCode("请输入验证码", NEW_PHONE);
        click("绑 定");
        // No page left means the bind finished and every SDK dialog closed.
        until(() -> page() == null);
        assertEquals("139******00", CacheManager.getInstance().getLoginInfo().phone);
    }

    @Test
    public void forgotPasswordResetsItForTheNextLogin() throws Exception {
        // The first login creates the account under PHONE, so PHONE can then be used as the user
        // name for the reset.
        LoginFlowTest.smsLogin(server, PHONE);
        until(() -> page() == null);
        MidSdk.Game.logout();
        MidSdk.Game.login();
        click("切换账号");
        click("切换用户名登录");
        click("忘记密码");
        assertTrue(page() instanceof PayPresenter);
        type("请输入用户名/手机号", PHONE);
        sendCode("请输入验证码", PHONE);
        type("请输入新密码(4-16位)", "newpass1");
        click("确 定");
        // A successful reset returns to the username login page, where the new password is used at
        // once.
        until(() -> page() instanceof LoginView);

        LoginFlowTest.typeAccount(PHONE, "newpass1");
        click("已阅读并同意 ");
        click("登 录");
        // Four events: init, login, logout, login; the second login string must equal the first.
        until(() -> game.size() == 4);
        assertEquals(game.get(1), game.get(3));
    }

    /**
     * Logs in by SMS, waits until no page is shown, then opens the security page straight through
     * the controller rather than the float menu.
     */
    private void openSecurityPage() throws InterruptedException {
        LoginFlowTest.smsLogin(server, PHONE);
        until(() -> page() == null);
        DialogController.getInstance().showSecurityPage();
        assertTrue(page() instanceof SecurityView);
    }

    @Test
    public void securityPageChangesThePassword() throws Exception {
        openSecurityPage();
        click("修改密码");
        // Changing the password first asks for an SMS code to the account's own phone.
        assertTrue(page() instanceof CodePresenter);
        sendCode("请输入验证码", PHONE);
        type("请输入新密码(4-16位)", "newpass1");
        click("确 定");
        until(() -> page() instanceof SecurityView);
        assertEquals("密码修改成功", toast());
    }

    @Test
    public void securityPageBindsAPhone() throws Exception {
        // A registered account has no phone; the title button closes the bind offer, so the
        // security page shows the bind entry instead.
        LoginFlowTest.register(game, "player1", "pass1234");
        LoginFlowTest.clickTitleButton();
        until(() -> page() == null);
        DialogController.getInstance().showSecurityPage();
        click("去绑定");
        assertTrue(page() instanceof CounterPresenter);
        type("请输入手机号码", NEW_PHONE);
        sendCode("请输入验证码", NEW_PHONE);
        click("绑 定");
        until(() -> page() instanceof SecurityView);
        // The field whose hint reads "not bound yet" now shows the masked new number.
        assertEquals("139******00", ((EditText) view("暂未绑定手机")).getText().toString());
    }

    @Test
    public void securityPageChangesThePhone() throws Exception {
        openSecurityPage();
        click("更改");
        // Changing the phone takes two codes: one to the old PHONE to continue, then one to
        // NEW_PHONE on the bind page.
        assertTrue(page() instanceof ChangePhonePage);
        sendCode("请输入验证码", PHONE);
        click("继续更改手机号");
        until(() -> page() instanceof CounterPresenter);
        // Looked up only to check that the bind page carries the new-phone title.
        view("绑定新手机号");
        type("请输入手机号码", NEW_PHONE);
        sendCode("请输入验证码", NEW_PHONE);
        click("绑 定");
        until(() -> page() instanceof SecurityView);
        assertEquals("139******00", ((EditText) view("暂未绑定手机")).getText().toString());
    }

    @Test
    public void securityPageLogsTheAccountOff() throws Exception {
        openSecurityPage();
        click("注销账号");
        // Deleting the account asks for confirmation; after it the game gets "logout 0" at index
        // 2, and exactly one logoffUser request was sent.
        answer(CONFIRM);
        until(() -> game.size() == 3);
        assertEquals("logout 0", game.get(2));
        assertEquals(1, server.requests("/user/logoffUser").size());
    }
}
