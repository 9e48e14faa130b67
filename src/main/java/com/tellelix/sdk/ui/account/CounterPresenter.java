package com.tellelix.sdk.ui.account;

import com.tellelix.sdk.dialog.DialogHost;
import com.tellelix.sdk.account2.AccountBinder;

/**
 * Binds a phone from the security page: type 3 binds a first phone, type 2 the new phone after the
 * old one was verified. Success returns to the security page.
 */
public class CounterPresenter extends LoginPresenter {

    public CounterPresenter(DialogHost host) {
        super(host, false);
    }

    @Override
    public void onEvent(int type, Object event) {
        this.setTitle(type == 2 ? "绑定新手机号" : "绑定手机");
    }

    @Override
    protected void bind(String phone, String code) {
        AccountBinder.bindPhone(phone, code, true);
    }

    @Override
    protected void onShow() {
        this.phoneInput.setValue("");
        this.smsCodeInput.setValue("");
    }
}
