/*
 * Supplies the SDK's dialog pages as DialogStyle objects from one process-wide instance. Most
 * pages are cached per slot and returned as the same object on every call, while createCharge
 * builds a new payment view each time. Two getters also forward a type to their cached page
 * through dispatchEvent. reset discards most slots, so the next access builds fresh pages.
 */
package com.tellelix.sdk.factory;

import com.tellelix.sdk.dialog.DialogHost;
import com.tellelix.sdk.dialog.DialogStyle;
import com.tellelix.sdk.ui.account.AgreementView;
import com.tellelix.sdk.ui.account.ChangePhonePage;
import com.tellelix.sdk.ui.account.CodePresenter;
import com.tellelix.sdk.ui.account.CounterPresenter;
import com.tellelix.sdk.ui.account.LoginPage;
import com.tellelix.sdk.ui.account.LoginPresenter;
import com.tellelix.sdk.ui.account.LoginView;
import com.tellelix.sdk.ui.account.PaymentView;
import com.tellelix.sdk.ui.account.PayPresenter;
import com.tellelix.sdk.ui.account.RealNameAuthView;
import com.tellelix.sdk.ui.account.RealNameNoticeView;
import com.tellelix.sdk.ui.account.RegisterView;
import com.tellelix.sdk.ui.account.SecurityView;
import com.tellelix.sdk.ui.account.SmsLoginView;

/**
 * Holds one lazily built dialog per slot, all sharing one DialogHost. Each getter builds its
 * instance on first call with whatever host is set at that moment, so setHost must run before
 * the first getter. Later setHost calls reach cached instances only after reset() drops them.
 */
public class PresenterFactory {
    /**
     * Cached instances, null until their getter first runs; reset nulls every slot except
     * agreementView and securityView.
     */
    private DialogStyle loginPage;
    private DialogStyle loginView;
    private DialogStyle loginPresenter;
    private DialogStyle codePresenter;
    private DialogStyle smsLoginView;
    private DialogStyle registerView;
    private DialogStyle changePhonePage;
    private DialogStyle payPresenter;
    private DialogStyle realNameAuthView;
    private DialogStyle agreementView;
    private DialogStyle counterPresenter;
    private DialogStyle realNameNoticeView;
    private DialogStyle securityView;
    /**
     * Null until setHost runs; a getter called before that passes null to the page it builds.
     */
    private DialogHost host;

    private PresenterFactory() {
    }

    /**
     * The holder class is initialised on first use, so the instance is created on the first
     * getInstance call, and JVM class initialisation ensures only one copy.
     */
    public static PresenterFactory getInstance() {
        return PresenterFactory.SingletonHolder.INSTANCE;
    }

    public void setHost(DialogHost host) {
        this.host = host;
    }

    public DialogStyle getLoginPage() {
        // Every cached getter follows this pattern: build on null, then return the stored page, so
        // page state persists between openings until reset.
        if (this.loginPage == null) {
            this.loginPage = new LoginPage(this.host);
        }

        return this.loginPage;
    }

    public DialogStyle getLoginPresenter() {
        if (this.loginPresenter == null) {
            this.loginPresenter = new LoginPresenter(this.host);
        }
        return this.loginPresenter;
    }

    public DialogStyle getLoginView() {
        if (this.loginView == null) {
            this.loginView = new LoginView(this.host);
        }

        return this.loginView;
    }

    public DialogStyle getCodePresenter() {
        if (this.codePresenter == null) {
            this.codePresenter = new CodePresenter(this.host);
        }

        return this.codePresenter;
    }


    public DialogStyle getSmsLoginView() {
        if (this.smsLoginView == null) {
            this.smsLoginView = new SmsLoginView(this.host);
        }
        return this.smsLoginView;
    }


    public DialogStyle getRegisterView() {
        if (this.registerView == null) {
            this.registerView = new RegisterView(this.host);
        }
        return this.registerView;
    }

    public DialogStyle getChangePhonePage() {
        if (this.changePhonePage == null) {
            this.changePhonePage = new ChangePhonePage(this.host);
        }

        return this.changePhonePage;
    }

    public DialogStyle getPayPresenter() {
        if (this.payPresenter == null) {
            this.payPresenter = new PayPresenter(this.host);
        }

        return this.payPresenter;
    }

    public DialogStyle createCharge(String productName, double price, int payMask) {
        // Not cached: each charge gets its own PaymentView with the product name, price and pay
        // mask, bound to the host current at this call.
        return new PaymentView(this.host).setProduct(productName, price).setPayMask(payMask);
    }

    public DialogStyle getRealNameAuthView() {
        if (this.realNameAuthView == null) {
            this.realNameAuthView = new RealNameAuthView(this.host);
        }

        return this.realNameAuthView;
    }

    public DialogStyle getAgreementView(int type) {
        // Built once and never cleared by reset, so it keeps the host it was first built with.
        if (this.agreementView == null) {
            this.agreementView = new AgreementView(this.host);
        }

        // type is dispatched on every call, including the first, so the returned page reflects the
        // latest type.
        this.agreementView.dispatchEvent(type);
        return this.agreementView;
    }

    /**
     * Like getAgreementView, type reaches the cached instance on every call. Unlike it, this slot
     * is cleared by reset().
     */
    public DialogStyle getCounterPresenter(int type) {
        if (this.counterPresenter == null) {
            this.counterPresenter = new CounterPresenter(this.host);
        }

        this.counterPresenter.dispatchEvent(type);
        return this.counterPresenter;
    }

    public DialogStyle getRealNameNoticeView() {
        if (this.realNameNoticeView == null) {
            this.realNameNoticeView = new RealNameNoticeView(this.host);
        }

        return this.realNameNoticeView;
    }

    /**
     * Same caching as the other pages, but reset leaves this slot alone, so its state and host
     * outlive a reset.
     */
    public DialogStyle getSecurityView() {
        if (this.securityView == null) {
            this.securityView = new SecurityView(this.host);
        }

        return this.securityView;
    }

    // The agreement view and the security view are kept across resets.
    public void reset() {
        // Cleared slots are rebuilt on next access with the current host. The two kept ones stay
        // bound to the host they were created with.
        this.loginPage = null;
        this.smsLoginView = null;
        this.loginView = null;
        this.registerView = null;
        this.payPresenter = null;
        this.realNameNoticeView = null;
        this.realNameAuthView = null;
        this.loginPresenter = null;
        this.changePhonePage = null;
        this.counterPresenter = null;
        this.codePresenter = null;
    }

    private static class SingletonHolder {
        private static final PresenterFactory INSTANCE = new PresenterFactory();
    }
}
