/*
 * A subclass supplies the channel's actions, such as login, pay and exit. The base owns the game's
 * handler and fixed result handlers that the channel calls. Each handler passes its result to the
 * matching IMidHandler method: login first copies fields into a MidLoginResult, and exit first
 * confirms on success. setMidHandler must run before any handler fires, as MidSdk.init does. The
 * forum is created on first use.
 */
package com.tellelix.common;

import android.content.Context;

import com.tellelix.config.ConfigHolder;
import com.tellelix.config.MidConfig;
import com.tellelix.entity.MidEventParams;
import com.tellelix.entity.MidPayParams;
import com.tellelix.entity.result.MidLoginResult;
import com.tellelix.entity.result.MidOrderResult;
import com.tellelix.entity.result.MidRealNameResult;
import com.tellelix.entity.result.MidResult;
import com.tellelix.forum.IMidForum;
import com.tellelix.log.MidLog;

import java.lang.reflect.Field;

/**
 * A channel's implementation of the SDK. Its handlers turn the channel's results into the game's
 * callbacks.
 */
public abstract class MidBaseChannelApi {
    /**
     * Null until setMidHandler; every handler below dereferences it.
     */
    private IMidHandler midHandler;
    /**
     * Starts as the empty base so LifeCycle forwards work even when a channel installs nothing.
     */
    private MidLifeCycle lifeCycle = new MidLifeCycle();
    private IMidForum midForum;
    private IMidCustomerService customerService;

    private final IMidApiHandler<MidResult> initApiHandler = new IMidApiHandler<MidResult>() {
        @Override
        public void onResult(MidResult result) {
            midHandler.onInit(result);
        }
    };

    private final IMidApiHandler<MidResult> loginApiHandler = new IMidApiHandler<MidResult>() {
        @Override
        public void onResult(MidResult result) {
            MidLoginResult loginResult = new MidLoginResult();
            try {
                // Copies each public field of MidLoginResult, by name, from the result's class.
                // The first name the result lacks throws NoSuchFieldException, which ends the loop
                // and leaves the rest at defaults, and onLogin still runs.
                for (Field field : MidLoginResult.class.getFields()) {
                    field.set(loginResult, result.getClass().getField(field.getName()).get(result));
                }
            } catch (NoSuchFieldException | IllegalAccessException e) {
                MidLog.e(e);
            }
            midHandler.onLogin(loginResult);
        }
    };

    private final IMidApiHandler<MidResult> logoutApiHandler = new IMidApiHandler<MidResult>() {
        @Override
        public void onResult(MidResult result) {
            midHandler.onLogout(result);
        }
    };

    private final IMidApiHandler<MidResult> payApiHandler = new IMidApiHandler<MidResult>() {
        @Override
        public void onResult(MidResult result) {
            midHandler.onPay(result);
        }
    };

    private final IMidApiHandler<MidResult> exitApiHandler = new IMidApiHandler<MidResult>() {
        @Override
        public void onResult(MidResult result) {
            // Only ret 0 calls onConfirmExit; its boolean is ignored, and the game hears onExit
            // either way.
            if (result.ret == 0) {
                onConfirmExit();
            }
            midHandler.onExit(result);
        }
    };

    private final IMidApiHandler<MidRealNameResult> realNameApiHandler = new IMidApiHandler<MidRealNameResult>() {
        @Override
        public void onResult(MidRealNameResult result) {
            midHandler.onRealName(result);
        }
    };

    public void setMidHandler(IMidHandler midHandler) {
        this.midHandler = midHandler;
    }

    public void setLifeCycle(MidLifeCycle lifeCycle) {
        this.lifeCycle = lifeCycle;
    }

    public MidLifeCycle getLifeCycle() {
        return lifeCycle;
    }

    public MidConfig getMidConfig() {
        return ConfigHolder.getInstance().getConfig();
    }

    public void setMidForum(IMidForum midForum) {
        this.midForum = midForum;
    }

    public IMidForum getMidForum() {
        // Created once, on first request, with the config's context; calling setMidForum
        // beforehand skips createForum.
        if (midForum == null) {
            midForum = createForum(getMidConfig().context);
        }
        return midForum;
    }

    public void setCustomerService(IMidCustomerService customerService) {
        this.customerService = customerService;
    }

    public IMidApiHandler<MidResult> getInitApiHandler() {
        return initApiHandler;
    }

    public IMidApiHandler<MidResult> getLoginApiHandler() {
        return loginApiHandler;
    }

    public IMidApiHandler<MidResult> getLogoutApiHandler() {
        return logoutApiHandler;
    }

    public IMidApiHandler<MidResult> getPayApiHandler() {
        return payApiHandler;
    }

    public IMidApiHandler<MidResult> getExitApiHandler() {
        return exitApiHandler;
    }

    public IMidApiHandler<MidRealNameResult> getRealNameApiHandler() {
        return realNameApiHandler;
    }

    /**
     * Runs once the player has agreed to the protocol, before init.
     */
    public abstract void _init(Context context);

    public abstract void init(Context context);

    public abstract void configInit();

    public abstract IMidForum createForum(Context context);

    /**
     * Returns true when the init waits for the player, who then starts it.
     */
    public abstract boolean onInterceptInit(Context context, IMidHandler midHandler);

    /**
     * Returning false makes MidSdk.Game.pay return without any callback.
     */
    public abstract boolean isRecharge(MidPayParams params);

    public abstract boolean onConfirmExit();

    public abstract void onEvent(MidEventParams params);

    public abstract void onExit();

    public abstract void onLogin();

    public abstract void onLogout();

    /**
     * Gets the server's order result with payParams already attached by MidSdk.Game.pay.
     */
    public abstract void onPay(MidOrderResult result);

    /**
     * Gives the game the real-name state of the player logged in.
     */
    public void onRealName() {
        // With nothing cached under the real-name key, or a value of another type, the game gets a
        // ret -1 result, so onRealName always answers.
        MidRealNameResult result = MidCache.getCache("mid_real_name_info", MidRealNameResult.class);
        if (result == null) {
            result = new MidRealNameResult();
            result.ret = -1;
        }
        realNameApiHandler.onResult(result);
    }
}
