/*
 * Channel implementation that connects the SDK's login, payment, exit and real-name flows to its
 * dialogs and helpers, with CacheManager as the shared source of the logged-in user. The
 * constructor registers this object with CacheManager, which loads the cached login data. init
 * reports success at once, while _init first loads the app config; both create the forum and
 * customer service objects. onInterceptInit can hold initialisation back behind a protocol prompt.
 * The payment, exit, logout and real-name paths read the current MidLoginInfo, whose age and
 * idAuth fields decide which branch runs.
 */
package com.tellelix.sdk;

import android.content.Context;
import android.text.TextUtils;

import com.tellelix.api.ApiHelper;
import com.tellelix.api.InitHelper;
import com.tellelix.common.CommonUtils;
import com.tellelix.common.IMidHandler;
import com.tellelix.common.MidBaseChannelApi;
import com.tellelix.common.MidCache;
import com.tellelix.config.ConfigHolder;
import com.tellelix.entity.MidEventParams;
import com.tellelix.entity.MidPayParams;
import com.tellelix.entity.result.MidOrderResult;
import com.tellelix.entity.result.MidResult;
import com.tellelix.forum.IMidForum;
import com.tellelix.protocol.IMidProtocol;
import com.tellelix.protocol.ProtocolChecker;
import com.tellelix.sdk.account.LogoffApi;
import com.tellelix.sdk.account.SessionCache;
import com.tellelix.sdk.cs.CustomerServiceHelper;
import com.tellelix.sdk.cs.CustomerServiceImpl;
import com.tellelix.sdk.dialog.DialogController;
import com.tellelix.sdk.account2.PayApi;
import com.tellelix.sdk.entity.MidLoginInfo;
import com.tellelix.sdk.forum.ForumImpl;
import com.tellelix.sdk.limit.LimitListener;
import com.tellelix.sdk.limit.LimitManager;
import com.tellelix.sdk.ui.channellogin.ChannelLoginManager;

public class MidSdkApi extends MidBaseChannelApi {
    /**
     * Called when LimitManager reports a limit. It stops the limiter and offers only an exit,
     * which goes to the exit handler.
     */
    private final LimitListener limitListener = new LimitListener() {
        @Override
        public void onLimit(String msg) {
            LimitManager.getInstance().stop();
            CommonUtils.showExitDialog(msg, getExitApiHandler());
        }
    };

    public MidSdkApi() {
        setLifeCycle(new MidSdkLifeCycle());
        CacheManager.getInstance().init(this);
    }

    /**
     * Loads the app config through ConfigHolder before the forum and customer service are built,
     * then prepares the dialogs.
     */
    @Override
    public void _init(Context context) {
        LimitManager.setLimitListener(limitListener);
        ConfigHolder.getInstance().loadConfig(LogoffApi.getAppConfigRequest());
        setMidForum(new ForumImpl(context, getMidConfig()));
        setCustomerService(new CustomerServiceImpl(context, getMidConfig()));
        this.initUI(context);
    }

    @Override
    public void configInit() {
        ConfigHolder.getInstance().loadConfig(LogoffApi.getAppConfigRequest());
    }

    @Override
    public IMidForum createForum(Context context) {
        return new ForumImpl(context, getMidConfig());
    }

    /**
     * Prase to initialize.
     *
     * @param context 上下文
     */
    @Override
    public void init(Context context) {
        // Reports init success with ret 0 before the forum and customer service are created, and
        // does not load the config.
        MidResult result = new MidResult();
        result.ret = 0;
        LimitManager.setLimitListener(limitListener);
        getInitApiHandler().onResult(result);
        setMidForum(new ForumImpl(context, getMidConfig()));
        setCustomerService(new CustomerServiceImpl(context, getMidConfig()));
        ChannelLoginManager.getInstance().notifyActivityCreate(context);
    }

    protected void initUI(Context context) {
        DialogController.getInstance().init(context);
    }

    /**
     * Parse to check if users can recharge.
     *
     * @param params 参数
     * @return 是否可以进行充值 true-可以 false-不可以
     */
    @Override
    public boolean isRecharge(MidPayParams params) {
        MidLoginInfo loginInfo = CacheManager.getInstance().getLoginInfo();
        if (loginInfo != null && loginInfo.age < 18) {
            if (loginInfo.idAuth > 0 && loginInfo.hasIdAuth == 0) {
                CommonUtils.showToast("未实名用户不能充值，请实名后重新充值。");
                DialogController.getInstance().showAdPage();
                return false;
            }
            int age = loginInfo.age;
            if (age < 8) {
                CommonUtils.showToast("未满8周岁用户不能充值");
                return false;
            }
            if (age < 16 && params.price > 50.00d) {
                CommonUtils.showToast("8周岁以上未满16周岁用户，单次充值上限50元人民币");
                return false;
            }
            if (params.price > 100.00d) {
                CommonUtils.showToast("16周岁以上未满18周岁用户，单次充值上限100元人民币");
                return false;
            }
        }
        return true;
    }

    /**
     * Returns true when the exit is handed to SessionCache. A guest (empty userName) needs
     * isNewIdAuth; an account also needs hasIdAuth equal to 1. Every other case, including idAuth
     * 0 or no login, returns false.
     */
    @Override
    public boolean onConfirmExit() {
        MidLoginInfo loginInfo = CacheManager.getInstance().getLoginInfo();
        if (loginInfo != null && loginInfo.idAuth > 0) {
            if (TextUtils.isEmpty(loginInfo.userName)) {
                if (loginInfo.isNewIdAuth) {
                    com.tellelix.sdk.account.SessionCache.onConfirmExitGuest(loginInfo.uid);
                    return true;
                }
            } else if (loginInfo.hasIdAuth == 1 && loginInfo.isNewIdAuth) {
                SessionCache.onConfirmExitAccount(loginInfo.uid);
                return true;
            }
        }
        return false;
    }

    /**
     * Stores every event for later reads; type 1 also triggers ApiHelper.handleEvent and the
     * customer service hook.
     */
    @Override
    public void onEvent(MidEventParams params) {
        CacheManager.getInstance().setEventParams(params);
        if (params.type == 1) {
            ApiHelper.handleEvent();
            CustomerServiceHelper.onEvent(params);
        }
    }

    @Override
    public void onExit() {
        CommonUtils.showExitConfirm(getExitApiHandler());
    }

    /**
     * Returns false to let init continue, and true when a protocol prompt has taken over. A cached
     * custom-protocol value of true skips the prompt. Otherwise a non-zero agreement flag starts
     * ProtocolChecker: its agree path runs InitHelper.onInit, and its disagree path reports ret 0
     * to the exit handler. initUI runs first, so the dialogs exist on every path.
     */
    @Override
    public boolean onInterceptInit(Context context, IMidHandler midHandler) {
        this.initUI(context);
        Object cache = MidCache.getCache("mid.custom.protocol");
        if (cache instanceof Boolean) {
            if ((Boolean) cache) {
                return false;
            }
        }
        int flag = MidCache.getSharedInt("mid.agreement.flag");
        if (flag != 0) {
            IMidProtocol checker = new ProtocolChecker();
            checker.setCallback(new com.tellelix.protocol.IMidProtocolCallback() {
                @Override
                public void onAgree() {
                    InitHelper.onInit(context);
                }

                @Override
                public void onDisagree() {
                    MidResult result = new MidResult();
                    result.ret = 0;
                    getExitApiHandler().onResult(result);
                }
            });
            checker.hasAgreeProtocol(context);
            return true;
        }
        return false;
    }

    @Override
    public void onLogin() {
        DialogController.getInstance().showLogin();
    }

    /**
     * Logout is reported with ret 0 after the floating UI is removed. The login info is read
     * before clearLoginState nulls it, so the guest or account cleanup in SessionCache still
     * receives the uid.
     */
    @Override
    public void onLogout() {
        MidResult result = new MidResult();
        result.ret = 0;
        DialogController.getInstance().removeFloat();
        DialogController.getInstance().hideFloatRedDots();
        getLogoutApiHandler().onResult(result);
        LimitManager.getInstance().stop();
        MidLoginInfo loginInfo = CacheManager.getInstance().getLoginInfo();
        if (loginInfo != null) {
            if (TextUtils.isEmpty(loginInfo.userName)) {
                if (loginInfo.isNewIdAuth) {
                    SessionCache.onLogoutGuest(loginInfo.uid);
                }
            } else if (loginInfo.isNewIdAuth) {
                com.tellelix.sdk.account.SessionCache.onLogoutAccount(loginInfo.uid);
            }
        }
        CacheManager.getInstance().clearLoginState();
    }

    /**
     * Parse to process payment.
     *
     * @param result 参数
     */
    @Override
    public void onPay(MidOrderResult result) {
        PayApi.createOrder(result, getPayApiHandler());
    }

    /**
     * With idAuth on, the real-name page opens only for an unverified user, and a verified user
     * sees nothing. With idAuth 0 or no login, the base class handles the call.
     */
    @Override
    public void onRealName() {
        MidLoginInfo loginInfo = CacheManager.getInstance().getLoginInfo();
        if (loginInfo != null && loginInfo.idAuth > 0) {
            if (loginInfo.hasIdAuth == 0) {
                DialogController.getInstance().showAdPage();
            }
        } else {
            super.onRealName();
        }
    }
}
