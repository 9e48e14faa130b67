/*
 * Creates game orders and WeChat or Alipay payment orders, and polls the server for an order's
 * status. The three create calls store their handler in a static slot and reuse a fixed callback,
 * which turns failures into ret -1 with a prefixed message. Order checks instead build a
 * CheckOrderHandler for each request. That handler resends the same query every 10 seconds while
 * ret is non-zero and stops after the fifth reply. A thrown failure ends polling at once.
 */
package com.tellelix.sdk.account;

import android.os.Handler;

import com.tellelix.common.IMidApiHandler;
import com.tellelix.entity.result.MidResult;
import com.tellelix.request.IMidRequestHandler;
import com.tellelix.sdk.entity.MidOrderResult;

public final class OrderApi extends SdkApiBase {
    private static IMidApiHandler<MidOrderResult> orderHandler;
    private static IMidApiHandler<MidResult> wxOrderHandler;
    private static IMidApiHandler<MidResult> aliOrderHandler;

    /**
     * Shared by all createOrder calls; only the handler from the most recent call receives
     * replies, and a null handler means replies are dropped.
     */
    private static final IMidRequestHandler<MidOrderResult> orderCallback = new IMidRequestHandler<MidOrderResult>() {
        @Override
        public void OnFail(Exception e) {
            if(orderHandler!=null){
                e.printStackTrace();
                MidOrderResult result =  new MidOrderResult();
                result.ret = -1;
                result.msg = "获取oid失败："+e.toString();
                orderHandler.onResult(result);
            }

        }

        @Override
        public void OnSuccess(MidOrderResult result) {
            if(orderHandler!=null){
                orderHandler.onResult(result);
            }
        }
    };

    private static final IMidRequestHandler<MidResult> wxOrderCallback = new IMidRequestHandler<MidResult>() {
        @Override
        public void OnFail(Exception e) {
            if(wxOrderHandler!=null){
                e.printStackTrace();
                MidResult result =  new MidResult();
                result.ret = -1;
                result.msg = "获取微信订单失败："+e.toString();
                wxOrderHandler.onResult(result);
            }

        }

        @Override
        public void OnSuccess(MidResult result) {
            if(wxOrderHandler!=null){
                wxOrderHandler.onResult(result);
            }
        }
    };

    private static final IMidRequestHandler<MidResult> aliOrderCallback = new IMidRequestHandler<MidResult>() {
        @Override
        public void OnFail(Exception e) {
            if(aliOrderHandler!=null){
                e.printStackTrace();
                MidResult result =  new MidResult();
                result.ret = -1;
                result.msg = "获取支付宝订单失败："+e.toString();
                aliOrderHandler.onResult(result);
            }

        }

        @Override
        public void OnSuccess(MidResult result) {
            if(aliOrderHandler!=null){
                aliOrderHandler.onResult(result);
            }
        }
    };

    /**
     * Parameters go as sdkUserId, orderId, productId, buyCount, discount, userGameInfo, so resultL
     * and its payParams must be non-null.
     */
    public static void createOrder(com.tellelix.entity.result.MidOrderResult resultL, IMidApiHandler<MidOrderResult> handler) {
        orderHandler = handler;
        getFactory().getRequest("MidSdkCreateOrder").sendL(new Object[] {
                resultL.sdkUserId,
                resultL.orderId,
                resultL.payParams.productId,
                resultL.payParams.buyCount,
                resultL.discount,
                resultL.userGameInfo
        }, MidOrderResult.class, orderCallback);
    }

    public static void createWxOrder(String orderId, IMidApiHandler<MidResult> handler) {
        wxOrderHandler = handler;

        getFactory().getRequest("MidSdkCreateWxOrder").sendL(new Object[] { orderId }, MidResult.class, wxOrderCallback);
    }

    public static void createAliOrder(String orderChannelId, IMidApiHandler<MidResult> handler) {
        aliOrderHandler = handler;

        getFactory().getRequest("MidSdkCreateAliOrder").sendL(new Object[] { orderChannelId }, MidResult.class, aliOrderCallback);
    }

    /**
     * The three check variants differ only in the query type, which sets how many parameters
     * queryOrder sends; each starts at retry count 1.
     */
    public static void checkOrderPartial(String orderId, IMidApiHandler<MidResult> callback) {
        queryOrder(orderId, 1, 1, callback);
    }

    public static void checkOrderFull(String orderId, IMidApiHandler<MidResult> callback) {
        queryOrder(orderId, 2, 1, callback);
    }

    public static void checkOrder(String orderId, IMidApiHandler<MidResult> callback) {
        queryOrder(orderId,  0, 1, callback);
    }


    /**
     * Type 0 sends {orderId}, type 1 sends {orderId, ""}, and any other value sends {orderId, "",
     * ""}.
     */
    private static void queryOrder(String orderId, int queryType, final int retryCount, final IMidApiHandler<MidResult> callback) {
        Object[] params = null;
        if (queryType == 0) {
            params = new Object[] { orderId };
        } else if (queryType == 1) {
            params = new Object[] { orderId, "" };
        } else {
            params = new Object[] { orderId, "", "" };
        }

        getFactory().getRequest("MidSdkCheckOrder").send(params, MidResult.class, new CheckOrderHandler(orderId, queryType, retryCount, callback));
    }

    /**
     * Keeps one check's arguments so that a retry can resend the same query with the count raised
     * by one.
     */
    private static final class CheckOrderHandler implements IMidRequestHandler<MidResult> {
        private String checkOrderId;
        private int queryType;
        private int retryCount;
        private IMidApiHandler<MidResult> callback;

        CheckOrderHandler(String oId, int queryType, int retryCount, IMidApiHandler<MidResult> callback){
            this.checkOrderId = oId;
            this.queryType = queryType;
            this.retryCount = retryCount;
            this.callback = callback;
        }

        /**
         * A thrown failure is reported once as ret -1 and is not retried.
         */
        @Override
        public void OnFail(final Exception e) {
            e.printStackTrace();
            if (callback != null) {
                MidResult result = new MidResult();
                result.ret = -1;
                result.msg = e.toString();
                callback.onResult(result);
            }
        }

        @Override
        public void OnSuccess(MidResult result) {
            // Trace: the first check has retryCount 1. Non-zero replies at counts 1 to 4 schedule
            // counts 2 to 5. The reply at count 5 is passed on whatever its ret, so at most five
            // requests go out over about 40 seconds.
            if (result.ret == 0 || retryCount >= 5) {
                callback.onResult(result);
            } else {
                // The Handler binds to the looper of the thread that delivers this reply, so the
                // delayed retry runs on that thread.
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        queryOrder(checkOrderId, queryType, retryCount + 1, callback);
                    }
                }, 10 * 1000);
            }
        }

    }
}
