package com.tellelix.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.tellelix.MidSdk;
import com.tellelix.sdk.ui.account.SmsLoginView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LoginFlowTest extends SdkFlowTestBase {
    private static final String PHONE = "13800138000";

    @Test
    public void smsLoginFromNothingRemembered() throws Exception {
        assertEquals("[init 0]", game.toString());
        MidSdk.Game.login();
        assertTrue(page() instanceof SmsLoginView);

        type("请输入手机号码", PHONE);
        click("发送验证码");
        until(() -> server.smsCode(PHONE) != null);
        type("请输入验证码", server.smsCode(PHONE));
        click("已阅读并同意 ");
        click("登录/注册");
        until(() -> game.size() == 2);

        assertTrue(game.get(1).startsWith("login 0 "));
        assertEquals(PHONE, CacheManager.getInstance().getSmsPhone());
    }
}
