/*
 * Drives payment end to end through MidSdk.Game.pay after an SMS login. The flow covers the
 * channel picker (PaymentView), each channel's pay page shown as a dialog holding a WebView, the
 * continue dialog shown on closing that page, and the order check whose result reaches the game's
 * onPay callback. A second test binds ID cards of chosen ages through AccountBinder and checks the
 * age limits that refuse a pay before any center request is sent. Views are reached by child
 * index, so the tests depend on the child order of the picker and pay-page layouts. The helpers
 * chain: picker opens the panel, payPage picks an entry on it, and close dismisses the page that
 * pick opened.
 */
package com.tellelix.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.tellelix.MidSdk;
import com.tellelix.common.CommonUtils;
import com.tellelix.entity.MidPayParams;
import com.tellelix.request.ApiEndpoint;
import com.tellelix.sdk.account2.AccountBinder;
import com.tellelix.sdk.dialog.page.PrivacyPage;
import com.tellelix.sdk.dialog.page.ServicePage;
import com.tellelix.sdk.dialog.page.UserAgreementPage;
import com.tellelix.sdk.entity.MidLoginInfo;
import com.tellelix.sdk.ui.account.PaymentView;
import com.tellelix.sdk.ui.account.RealNameAuthView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;

@RunWith(RobolectricTestRunner.class)
public class PayFlowTest extends SdkFlowTestBase {
    /**
     * Path of the center order request; its count shows whether a pay got as far as the center.
     */
    private static final String CENTER = "/API/generateOrderId";

    private void login() throws Exception {
        LoginFlowTest.smsLogin(server, LoginFlowTest.PHONE);
        // This waits until the game has had two callbacks, so the pay result later lands at index
        // 2.
        until(() -> game.size() == 2);
    }

    private static MidPayParams params(float price) {
        MidPayParams params = new MidPayParams();
        params.userId = "u1";
        params.productId = "gem60";
        params.orderId = "g1";
        params.roleId = "r1";
        params.serverId = 3;
        params.price = price;
        params.productName = "60钻石";
        params.buyCount = 1;
        return params;
    }

    /** Pays 6 yuan and returns the channel picker's panel. */
    private ViewGroup picker() throws Exception {
        MidSdk.Game.pay(params(6f));
        until(() -> page() instanceof PaymentView);
        return (ViewGroup) page().getView();
    }

    /** Picks the channel entry and returns the pay page it opens, with its URL checked. */
    private Dialog payPage(ViewGroup picker, int entry, Class<?> page, String url) throws Exception {
        ((ViewGroup) picker.getChildAt(2)).getChildAt(entry).performClick();
        // The new dialog must be of the expected class, and the picker must have left no current
        // page.
        until(() -> ShadowDialog.getLatestDialog().getClass() == page && page() == null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        String oid = server.orderIds().get(server.orderIds().size() - 1);
        // The WebView is the first child of the page's root, and it must have loaded the channel
        // URL followed by the oid.
        assertEquals(url + oid, shadowOf((WebView) content(dialog).getChildAt(0)).getLastLoadedUrl());
        return dialog;
    }

    private static ViewGroup content(Dialog dialog) {
        // The first child of android.R.id.content is the page's own root view.
        return (ViewGroup) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
    }

    /** Closes the pay page and returns the continue dialog it shows. */
    private static CommonUtils.TipDialog close(Dialog payPage) {
        // Child 1 of the page's root is its close control; clicking it must dismiss the page and
        // leave a TipDialog as the latest alert.
        content(payPage).getChildAt(1).performClick();
        assertFalse(payPage.isShowing());
        return (CommonUtils.TipDialog) ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void payThroughEachChannelAndCheckTheOrder() throws Exception {
        login();
        ViewGroup picker = picker();
        // The float 6f is shown with its decimal, as 6.0.
        assertEquals("商品名称:60钻石\n金        额:  6.0元",
                ((TextView) ((ViewGroup) picker.getChildAt(0)).getChildAt(0)).getText().toString());
        assertEquals(3, ((ViewGroup) picker.getChildAt(2)).getChildCount());
        // Opening the picker has sent exactly one center request.
        assertEquals(1, server.requests(CENTER).size());

        String pay = server.url() + "/page/pay?channel=";
        // Alipay page: closing it unpaid and confirming runs the order check, which asks five
        // times and reports pay 1 to the game.
        CommonUtils.TipDialog next = close(payPage(picker, 0, UserAgreementPage.class, pay + "alipay&oid="));
        next.getButton(CONFIRM).performClick();
        until(() -> game.size() == 3);
        assertEquals("pay 1", game.get(2));
        assertEquals(5, server.requests("/pay/queryOrder").size());

        next = close(payPage(picker(), 1, PrivacyPage.class, pay + "weixin&oid="));
        // The second order, at index 1, is marked paid before confirming, so its check answers at
        // once with pay 0.
        server.markPaid(server.orderIds().get(1));
        next.getButton(CONFIRM).performClick();
        until(() -> game.size() == 4);
        assertEquals("pay 0", game.get(3));

        payPage(picker(), 2, ServicePage.class, ApiEndpoint.WX_PAY_WEB.getFullUrl() + "?oid=");

        picker = picker();
        ((ViewGroup) picker.getChildAt(0)).getChildAt(1).performClick();
        until(() -> page() == null);
    }

    /** An ID card number of someone who turned the age yesterday, its check character included. */
    static String idCard(int age) {
        String id = "110101" + LocalDate.now().minusYears(age).minusDays(1).format(DateTimeFormatter.BASIC_ISO_DATE) + "001";
        int[] weights = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
        int sum = 0;
        // Weighted sum of the first 17 digits. The sum mod 11 indexes "10X98765432": a remainder
        // of 0 gives '1' and a remainder of 2 gives 'X'.
        for (int i = 0; i < 17; i++) {
            sum += (id.charAt(i) - '0') * weights[i];
        }
        return id + "10X98765432".charAt(sum % 11);
    }

    private void refused(int age, float price, String message) throws Exception {
        AccountBinder.bindRealName("张三", idCard(age));
        // This waits until the new age is in the cached login info, which the pay check reads.
        until(() -> CacheManager.getInstance().getLoginInfo().age == age);
        MidSdk.Game.pay(params(price));
        assertEquals(message, toast());
    }

    @Test
    public void minorsAreRefusedByAgeAndSendNoOrder() throws Exception {
        login();
        // Each price lies just past its band: any pay under age 8, more than 50 from age 8, and
        // more than 100 from age 16.
        refused(7, 1f, "未满8周岁用户不能充值");
        refused(8, 51f, "8周岁以上未满16周岁用户，单次充值上限50元人民币");
        refused(16, 101f, "16周岁以上未满18周岁用户，单次充值上限100元人民币");
        // A login that needs real name but has none (the stand-in never answers an unverified minor).
        MidLoginInfo info = CacheManager.getInstance().getLoginInfo();
        // idAuth 1 with hasIdAuth 0 is the state the pay check treats as having no real name.
        info.idAuth = 1;
        info.hasIdAuth = 0;
        MidSdk.Game.pay(params(1f));
        assertEquals("未实名用户不能充值，请实名后重新充值。", toast());
        // The refusal also opens the real-name page, and none of the refused pays reached the
        // center.
        assertTrue(page() instanceof RealNameAuthView);
        assertTrue(server.requests(CENTER).isEmpty());

        AccountBinder.bindRealName("张三", idCard(18));
        // The same info object is updated in place, so waiting on info.age is enough.
        until(() -> info.age == 18);
        // At age 18 even a 648 pay passes the check.
        assertTrue(MidSdk.getChannelApi().isRecharge(params(648f)));
    }
}
