/*
 * Process-wide entry point for an optional channel login. It loads an IMidChannelLogin
 * implementation by class name and forwards app, activity and login calls to it. If loading fails,
 * the error is logged and the delegate stays null, so every call becomes a no-op or returns false.
 * The listener handed over in initApp records whether init succeeded. It turns the login,
 * customer-service, other-login and failure callbacks into a third-party login or a dialog page.
 */
package com.tellelix.sdk.ui.channellogin;

import android.app.Application;
import android.content.Context;

import com.tellelix.log.MidLog;
import com.tellelix.sdk.dialog.DialogController;
import com.tellelix.sdk.account2.LoginApi;

public class ChannelLoginManager {

    private IMidChannelLogin loginImpl = null;

    private ChannelLoginManager()  {
        try {
            // Reflection keeps the implementation optional; any exception here leaves loginImpl
            // null.
            loginImpl = (IMidChannelLogin)Class.forName("com.tellelix.jg.MidJVerificationLogin").newInstance();
        } catch (Exception ex) {
           MidLog.d(ex.toString());
        }
    }

    /**
     * The holder class creates the single instance on the first call, relying on the JVM's lazy,
     * thread-safe class initialization.
     */
    public static ChannelLoginManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    public void initApp(Application context) {
        if (loginImpl != null) {
            loginImpl.onAppCreate(loginListener, context);
        }
    }

    public void login(Context context) {
        if (loginImpl != null) {
            loginImpl.login(context);
        }
    }

    /**
     * Only the listener's onInit sets this, so it stays false until initApp has run and the
     * delegate has reported back.
     */
    private boolean initialized = false;

    public boolean isReady() {
        return loginImpl != null && initialized;
    }

    public void notifyActivityCreate(Context context) {

        if (loginImpl != null) {

            loginImpl.onActivityCreate(context);
        }
    }

    public boolean isLoggedIn() {
        // Both the delegate and a successful init are required before the delegate's own login
        // state is consulted.
        return loginImpl != null && initialized && loginImpl.isLogin();
    }

    private static class InstanceHolder {
        private static final ChannelLoginManager INSTANCE = new ChannelLoginManager();
    }

    private final IMidChannelLogin.IMidChannelLoginListener loginListener = new IMidChannelLogin.IMidChannelLoginListener() {

        @Override
        public void onInit(boolean success) {

            initialized = success;
        }

        @Override
        public void onLogin(String token) {

            LoginApi.loginWithThirdParty(token);
        }

        @Override
        public void onCustomService() {
            DialogController.getInstance().openCustomerService();
        }

        @Override
        public void onOtherLogin() {
            DialogController.getInstance().showSmsLoginPage();
        }

        @Override
        public void onFailLogin() {
            DialogController.getInstance().showFallbackPage();
        }
    };

}
