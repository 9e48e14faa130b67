/*
 * Static entry points the game calls. init builds the channel implementation named in the config,
 * and the nested Game, LifeCycle and WebView classes forward to it. init must run first, since
 * every other call reads the static channelApi it sets. A payment first makes a server round trip
 * for an order id, then asks the channel to pay. A failure on either leg reaches the game through
 * the channel's pay handler.
 */
package com.tellelix;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.ViewGroup;

import com.tellelix.api.ApiHelper;
import com.tellelix.common.IMidHandler;
import com.tellelix.common.MidBaseChannelApi;
import com.tellelix.common.MidCache;
import com.tellelix.config.ConfigHolder;
import com.tellelix.config.MidConfig;
import com.tellelix.entity.MidEventParams;
import com.tellelix.entity.MidPayParams;
import com.tellelix.entity.result.MidOrderResult;
import com.tellelix.entity.result.MidResult;
import com.tellelix.mwv.IMidWebView;
import com.tellelix.mwv.MidWebViewImpl;
import com.tellelix.request.IMidRequestHandler;
import com.tellelix.request.RequestFactory;
import com.tellelix.request.impl.MidGenerateOrderId;

/**
 * The SDK as the game calls it: init once, then Game, LifeCycle and WebView.
 */
public final class MidSdk {
    /**
     * Set only by init and null until then, so a Game or LifeCycle call made earlier throws
     * NullPointerException.
     */
    private static MidBaseChannelApi channelApi;

    public static MidBaseChannelApi getChannelApi() {
        return channelApi;
    }

    public static void init(Activity activity, IMidHandler handler) {
        // The cache's preferences must be open before ConfigHolder.init, which reads and stores
        // the device id through them.
        MidCache.init(activity);
        MidConfig config = ConfigHolder.getInstance().init(activity);
        MidCache.setCache("mid_config_info", config);
        try {
            // The channel class named in the config needs an accessible no-argument constructor; a
            // reflection failure stops with IllegalStateException that carries the class name.
            channelApi = (MidBaseChannelApi) Class.forName(config.channelApi).newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("channel api " + config.channelApi, e);
        }
        // The handler is set before onInterceptInit so the channel's result handlers can reach the
        // game even when init is deferred.
        channelApi.setMidHandler(handler);
        // When the channel intercepts, neither configInit nor init runs here; InitHelper.onInit
        // later runs _init and then init.
        if (!channelApi.onInterceptInit(activity, handler)) {
            channelApi.configInit();
            channelApi.init(activity);
        }
    }

    public static final class Game {
        public static void login() {
            channelApi.onLogin();
        }

        public static void logout() {
            channelApi.onLogout();
        }

        public static void exit() {
            channelApi.onExit();
        }

        public static void event(MidEventParams params) {
            // The params are cached before the channel sees them, so ApiHelper.handleEvent can
            // later report the role from the latest event.
            MidCache.setCache(ApiHelper.EVENT_PARAMS, params);
            channelApi.onEvent(params);
        }

        /**
         * Asks the center for an order id, then hands the order to the channel to pay.
         */
        public static void pay(final MidPayParams params) {
            // If the channel refuses the recharge, pay returns without calling the game back at
            // all.
            if (!channelApi.isRecharge(params)) {
                return;
            }
            // The array is positional: user, product, game order id, an empty slot, role, server,
            // another empty slot, price, then product name. Its order must match what the order
            // request reads.
            Object[] par = new Object[]{params.userId, params.productId, params.orderId, "", params.roleId,
                    params.serverId, "", params.price, params.productName};
            RequestFactory.getInstance(MidGenerateOrderId.class.getName()).sendL(par, MidOrderResult.class,
                    new IMidRequestHandler<MidOrderResult>() {
                        @Override
                        public void OnSuccess(MidOrderResult result) {
                            // ret 0 is success. The game's original params are attached to the
                            // server's order result, so the channel gets both in onPay.
                            if (result.ret == 0) {
                                result.payParams = params;
                                channelApi.onPay(result);
                            } else {
                                fail(result.msg);
                            }
                        }

                        @Override
                        public void OnFail(Exception e) {
                            fail(e.getMessage());
                        }
                    });
        }

        /**
         * Builds a ret -1 result and sends it through the same pay handler that channels use, so
         * the game gets server failures and channel results through one onPay path.
         */
        private static void fail(String msg) {
            MidResult result = new MidResult();
            result.ret = -1;
            result.msg = msg;
            channelApi.getPayApiHandler().onResult(result);
        }
    }

    /**
     * Each method forwards to the channel's current MidLifeCycle. That is an empty base unless the
     * channel installed its own through setLifeCycle.
     */
    public static final class LifeCycle {
        public static void onStart() {
            channelApi.getLifeCycle().onStart();
        }

        public static void onStop() {
            channelApi.getLifeCycle().onStop();
        }

        public static void onPause() {
            channelApi.getLifeCycle().onPause();
        }

        public static void onResume() {
            channelApi.getLifeCycle().onResume();
        }

        public static void onNewIntent(Intent intent) {
            channelApi.getLifeCycle().onNewIntent(intent);
        }

        public static void onActivityResult(int requestCode, int resultCode, Intent data) {
            channelApi.getLifeCycle().onActivityResult(requestCode, resultCode, data);
        }

        public static void onSaveInstanceState(Bundle outState) {
            channelApi.getLifeCycle().onSaveInstanceState(outState);
        }

        public static void onRestoreInstanceState(Bundle savedInstanceState) {
            channelApi.getLifeCycle().onRestoreInstanceState(savedInstanceState);
        }

        public static void onDestroy() {
            channelApi.getLifeCycle().onDestroy();
        }

        public static void onRestart() {
            channelApi.getLifeCycle().onRestart();
        }

        public static void onConfigurationChanged(Configuration newConfig) {
            channelApi.getLifeCycle().onConfigurationChanged(newConfig);
        }

        public static void onBackPressed() {
            channelApi.getLifeCycle().onBackPressed();
        }

        public static void onWindowFocusChanged(boolean hasFocus) {
            channelApi.getLifeCycle().onWindowFocusChanged(hasFocus);
        }

        public static void onAttachedToWindow() {
            channelApi.getLifeCycle().onAttachedToWindow();
        }

        public static void finish() {
            channelApi.getLifeCycle().finish();
        }
    }

    public static final class WebView {
        public static IMidWebView create(ViewGroup parent) {
            // Builds a new web view inside the given parent on every call; nothing here keeps or
            // reuses it.
            return new MidWebViewImpl(parent);
        }
    }
}
