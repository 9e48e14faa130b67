/*
 * Tests the request layer against a local HttpServer on the port of the configured CENTER_HOST.
 * The server records method, URI and body into received and replies with the status and answer the
 * test set beforehand. Requests go through RequestFactory with a Result handler, which the test
 * polls while idling the main looper so queued callbacks can run.
 */
package com.tellelix.request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;
import com.tellelix.api.BaseApi;
import com.tellelix.common.MidCache;
import com.tellelix.config.ConfigHolder;
import com.tellelix.entity.result.MidOrderResult;
import com.tellelix.request.http.RequestData;
import com.tellelix.request.http.ResponseException;
import com.tellelix.request.impl.MidGenerateOrderId;
import com.tellelix.request.impl.MidHttp;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class RequestTest {
    private HttpServer server;
    private String host;
    private String received;
    private int status = 200;
    private String answer;

    @Before
    public void setUp() throws IOException {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        MidCache.init(activity);
        host = ConfigHolder.getInstance().init(activity).hosts.get("CENTER_HOST");
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", URI.create(host).getPort()), 0);
        server.createContext("/", exchange -> {
            received = exchange.getRequestMethod() + " " + exchange.getRequestURI() + " "
                    + new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            byte[] body = answer.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(status, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    /**
     * Collects one outcome; value and error stay null until the matching callback runs.
     */
    private static class Result<R> implements IMidRequestHandler<R> {
        R value;
        Exception error;

        @Override
        public void OnSuccess(R result) {
            value = result;
        }

        @Override
        public void OnFail(Exception e) {
            error = e;
        }

        /**
         * Polls up to 500 times at 10 ms, about five seconds, idling the main looper each turn. It
         * returns even if nothing arrived, leaving callers to see null fields.
         */
        Result<R> await() throws InterruptedException {
            for (int i = 0; i < 500 && value == null && error == null; i++) {
                Thread.sleep(10);
                shadowOf(Looper.getMainLooper()).idle();
            }
            return this;
        }
    }

    private Result<MidOrderResult> generateOrderId() throws InterruptedException {
        Result<MidOrderResult> result = new Result<>();
        // Arguments are positional; the assertions below find UserId u1, ProductId p1, ChargeMoney
        // 6.0 and ProductName gems in the query string.
        RequestFactory.getInstance(MidGenerateOrderId.class.getName()).send(
                new Object[]{"u1", "p1", "o1", "", "r1", 3, "", 6.0f, "gems"}, MidOrderResult.class, result);
        return result.await();
    }

    @Test
    public void formRequestGoesToConfiguredHostAndParsesOnMainLooper() throws Exception {
        answer = "{\"Code\":0,\"Message\":\"ok\",\"Data\":{\"ChangeType\":1,\"Discount\":0.5,"
                + "\"OrderId\":\"C100\",\"SdkUserId\":\"s1\",\"UserGameInfo\":\"g\",\"Expired\":30}}";
        assertEquals(host + "/API/generateOrderId", ApiEndpoint.MID_ORDER.getFullUrl());

        MidOrderResult order = generateOrderId().value;

        // Parameters travel in the query of a GET with AppId first. The JSON reply's Data fields
        // map onto MidOrderResult, and Code maps onto ret.
        assertTrue(received, received.startsWith("GET /API/generateOrderId?AppId=20001&UserId=u1&ProductId=p1"));
        assertTrue(received, received.contains("ChargeMoney=6.0&ProductName=gems"));
        assertEquals(0, order.ret);
        assertEquals("C100", order.orderId);
        assertEquals(0.5f, order.discount, 0f);
        assertEquals(30, order.expired);
    }

    @Test
    public void failuresReachOnFail() throws Exception {
        status = 500;
        answer = "busy";
        // A 500 reply reaches OnFail as an HttpStatusException that carries the status. Once the
        // server is stopped, the connection failure arrives as a ResponseException.
        assertEquals(500, ((HttpStatusException) generateOrderId().error).getStatusCode());

        server.stop(0);
        assertTrue(generateOrderId().error instanceof ResponseException);
    }

    @Test
    public void midHttpPostsJson() throws Exception {
        answer = "done";
        Result<BaseApi.Report> result = new Result<>();
        RequestFactory.getInstance(MidHttp.class.getName()).send(new Object[]{false, true, host.substring("http://".length()) + "/x"},
                Collections.singletonMap("a", (Object) 1), BaseApi.Report.class, result);

        assertEquals("done", result.await().value.response.getBody());
        assertEquals("POST /x {\"a\":1}", received);

        // createRequestData is private, so reflection checks the built URL without sending
        // anything.
        Method build = MidHttp.class.getDeclaredMethod("createRequestData", Object[].class, Map.class);
        build.setAccessible(true);
        assertEquals("https://h/x", ((RequestData) build.invoke(new MidHttp(), new Object[]{true, true, "h/x"}, null)).getUrl());
    }
}
