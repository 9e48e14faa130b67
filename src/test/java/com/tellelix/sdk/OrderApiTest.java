package com.tellelix.sdk;

import static org.junit.Assert.assertEquals;

import com.tellelix.entity.MidPayParams;
import com.tellelix.entity.result.MidResult;
import com.tellelix.request.IMidRequestHandler;
import com.tellelix.request.RequestFactory;
import com.tellelix.request.impl.MidGenerateOrderId;
import com.tellelix.sdk.account.OrderApi;
import com.tellelix.sdk.entity.MidOrderResult;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class OrderApiTest extends SdkServerTestBase {
    private static final String CHECKS = "/pay/queryOrder";

    /** The center's order for 6 yuan, asked and completed as MidSdk.Game.pay does. */
    private com.tellelix.entity.result.MidOrderResult centerOrder() throws InterruptedException {
        MidPayParams params = new MidPayParams();
        params.userId = "u1";
        params.productId = "gem60";
        params.orderId = "g1";
        params.roleId = "r1";
        params.serverId = 3;
        params.price = 6f;
        params.productName = "60 gems";
        params.buyCount = 1;
        // A one-slot array lets the anonymous handler hand its result out, and until polls the
        // slot.
        final com.tellelix.entity.result.MidOrderResult[] answer = new com.tellelix.entity.result.MidOrderResult[1];
        // The values go by position in the array; the two empty strings take the places this test
        // does not fill.
        RequestFactory.getInstance(MidGenerateOrderId.class.getName()).sendL(new Object[]{params.userId,
                        params.productId, params.orderId, "", params.roleId, params.serverId, "", params.price,
                        params.productName}, com.tellelix.entity.result.MidOrderResult.class,
                new IMidRequestHandler<com.tellelix.entity.result.MidOrderResult>() {
                    @Override
                    public void OnSuccess(com.tellelix.entity.result.MidOrderResult result) {
                        // The params are attached before the slot is filled, so the caller never
                        // gets the result without them.
                        result.payParams = params;
                        answer[0] = result;
                    }

                    @Override
                    public void OnFail(Exception e) {
                        throw new AssertionError(e);
                    }
                });
        until(() -> answer[0] != null);
        return answer[0];
    }

    private String createOrder() throws InterruptedException {
        com.tellelix.entity.result.MidOrderResult center = centerOrder();
        MidOrderResult order = call(h -> OrderApi.createOrder(center, h));
        assertEquals(0, order.ret);
        return order.oid;
    }

    @Test
    public void createOrderThenWxAndAliOrders() throws Exception {
        com.tellelix.entity.result.MidOrderResult center = centerOrder();
        MidOrderResult order = call(h -> OrderApi.createOrder(center, h));
        assertEquals(0, order.ret);
        assertEquals(600, order.price);
        assertEquals((1 << 5) | (1 << 6) | (1 << 7), order.type);
        // Exactly one SDK order exists, and its oid is the one createOrder returned.
        assertEquals(Collections.singletonList(order.oid), server.orderIds());

        MidResult wx = call(h -> OrderApi.createWxOrder(order.oid, h));
        assertEquals(0, wx.ret);
        assertEquals(server.url() + "/page/pay?channel=weixin&oid=" + order.oid, wx.msg);
        MidResult ali = call(h -> OrderApi.createAliOrder(order.oid, h));
        assertEquals(server.url() + "/page/pay?channel=alipay&oid=" + order.oid, ali.msg);
    }

    @Test
    public void unpaidOrderIsCheckedFiveTimesThenPaidAnswersAtOnce() throws Exception {
        String oid = createOrder();

        MidResult unpaid = call(h -> OrderApi.checkOrder(oid, h));
        // An unpaid order comes back as ret 1 only after the checks run out.
        assertEquals(1, unpaid.ret);
        assertEquals("订单未支付", unpaid.msg);
        // The single checkOrder call asked five times before giving up.
        assertEquals(5, server.requests(CHECKS).size());

        server.markPaid(oid);
        assertEquals(0, call((Call<MidResult>) h -> OrderApi.checkOrder(oid, h)).ret);
        // Once the order is paid, the first check answers, so the log grows by one, from five to
        // six.
        assertEquals(6, server.requests(CHECKS).size());
    }

    @Test
    public void checkRetriesUntilPaid() throws Exception {
        String oid = createOrder();
        final MidResult[] answer = new MidResult[1];
        // The check is started without waiting, so the order can be marked paid between two of its
        // requests.
        OrderApi.checkOrder(oid, result -> answer[0] = result);
        until(() -> server.requests(CHECKS).size() == 1);

        server.markPaid(oid);
        until(() -> answer[0] != null);
        assertEquals(0, answer[0].ret);
        // The second request sees the paid order and ends the retries, so only two checks are
        // logged, not five.
        assertEquals(2, server.requests(CHECKS).size());
    }
}
