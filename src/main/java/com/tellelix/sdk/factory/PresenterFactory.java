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
 * instance on first call with whatever config holds at that moment, so setConfig must run before
 * the first getter. Later setConfig calls reach cached instances only after reset() drops them.
 */
public class PresenterFactory {
    private DialogStyle screenPresenter;
    private DialogStyle agreementPresenter;
    private DialogStyle loginPresenter;
    private DialogStyle codePresenter;
    private DialogStyle contactPresenter;
    private DialogStyle floatPresenter;
    private DialogStyle servicePresenter;
    private DialogStyle payPresenter;
    private DialogStyle noticePresenter;
    private DialogStyle indexPresenter;
    private DialogStyle counterPresenter;
    private DialogStyle realNamePresenter;
    private DialogStyle exitPresenter;
    private DialogHost config;

    /**
     * Private so the only instance is the one held by SingletonHolder.
     */
    private PresenterFactory() {
    }

    public static PresenterFactory getInstance() {
        return PresenterFactory.SingletonHolder.INSTANCE;
    }

    public void setConfig(DialogHost config) {
        this.config = config;
    }

    public DialogStyle getScreenPresenter() {
        if (this.screenPresenter == null) {
            this.screenPresenter = new LoginPage(this.config);
        }

        return this.screenPresenter;
    }

    public DialogStyle getLoginPresenter() {
        if (this.loginPresenter == null) {
            this.loginPresenter = new LoginPresenter(this.config);
        }
        return this.loginPresenter;
    }

    public DialogStyle getAgreementPresenter() {
        if (this.agreementPresenter == null) {
            this.agreementPresenter = new LoginView(this.config);
        }

        return this.agreementPresenter;
    }

    public DialogStyle getCodePresenter() {
        if (this.codePresenter == null) {
            this.codePresenter = new CodePresenter(this.config);
        }

        return this.codePresenter;
    }


    public DialogStyle getContactPresenter() {
        if (this.contactPresenter == null) {
            this.contactPresenter = new SmsLoginView(this.config);
        }
        return this.contactPresenter;
    }


    public DialogStyle getFloatPresenter() {
        if (this.floatPresenter == null) {
            this.floatPresenter = new RegisterView(this.config);
        }
        return this.floatPresenter;
    }

    public DialogStyle getServicePresenter() {
        if (this.servicePresenter == null) {
            this.servicePresenter = new ChangePhonePage(this.config);
        }

        return this.servicePresenter;
    }

    public DialogStyle getPayPresenter() {
        if (this.payPresenter == null) {
            this.payPresenter = new PayPresenter(this.config);
        }

        return this.payPresenter;
    }

    /**
     * Never cached: every call builds a fresh PaymentView with this product, price and pay mask,
     * so reset() has nothing to clear for it.
     */
    public DialogStyle createCharge(String productName, double price, int payMask) {
        return new PaymentView(this.config).setProduct(productName, price).setPayMask(payMask);
    }

    public DialogStyle getNoticePresenter() {
        if (this.noticePresenter == null) {
            this.noticePresenter = new RealNameAuthView(this.config);
        }

        return this.noticePresenter;
    }

    /**
     * type is dispatched on every call, including when the cached instance is returned, so the
     * same object is driven again each time.
     */
    public DialogStyle getIndexPresenter(int type) {
        if (this.indexPresenter == null) {
            this.indexPresenter = new AgreementView(this.config);
        }

        this.indexPresenter.dispatchEvent(type);
        return this.indexPresenter;
    }

    /**
     * Like getIndexPresenter, type reaches the cached instance on every call. Unlike it, this slot
     * is cleared by reset().
     */
    public DialogStyle getCounterPresenter(int type) {
        if (this.counterPresenter == null) {
            this.counterPresenter = new CounterPresenter(this.config);
        }

        this.counterPresenter.dispatchEvent(type);
        return this.counterPresenter;
    }

    public DialogStyle getRealNamePresenter() {
        if (this.realNamePresenter == null) {
            this.realNamePresenter = new RealNameNoticeView(this.config);
        }

        return this.realNamePresenter;
    }

    public DialogStyle getExitPresenter() {
        if (this.exitPresenter == null) {
            this.exitPresenter = new SecurityView(this.config);
        }

        return this.exitPresenter;
    }

    // The index and exit presenters are kept across resets.
    public void reset() {
        // Cleared slots are rebuilt on next access with the current config. The two kept ones stay
        // bound to the config they were created with.
        this.screenPresenter = null;
        this.contactPresenter = null;
        this.agreementPresenter = null;
        this.floatPresenter = null;
        this.payPresenter = null;
        this.realNamePresenter = null;
        this.noticePresenter = null;
        this.loginPresenter = null;
        this.servicePresenter = null;
        this.counterPresenter = null;
        this.codePresenter = null;
    }

    /**
     * INSTANCE is created when this holder class is first loaded, on the first getInstance() call.
     * Class initialization makes that happen once.
     */
    private static class SingletonHolder {
        private static final PresenterFactory INSTANCE = new PresenterFactory();
    }
}
