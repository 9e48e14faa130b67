package com.tellelix.sdk.ui.account;

import android.widget.LinearLayout;

import com.tellelix.sdk.CacheManager;
import com.tellelix.sdk.dialog.DialogHost;
import com.tellelix.sdk.entity.MidLoginInfo;

/**
 * Password change from the security page: the reset layout with the logged-in account filled in
 * and not editable.
 */
public class CodePresenter extends PayPresenter {

    public CodePresenter(DialogHost host) {
        super(host);
    }

    @Override
    protected String getTitle() {
        return "修改密码";
    }

    @Override
    protected void fillContent(LinearLayout linearLayout) {
        super.fillContent(linearLayout);
        this.accountInput.setEditable(false);
    }

    @Override
    protected void onShow() {
        MidLoginInfo info = CacheManager.getInstance().getLoginInfo();
        if (info != null) {
            this.accountInput.setValue(info.userName);
        }

    }
}
