/*
 * Shows the remembered account's name read-only, with an enter-game button and a switch-account
 * link. fillContent builds the title, account field, button and link in that order, and keeps the
 * button and link so onClick can tell them apart by reference. Each onShow reloads the cached
 * account and stores its token, which the button passes to LoginApi.loginWithToken. The link
 * navigates to the SMS login view from PresenterFactory.
 */
package com.tellelix.sdk.ui.account;

import android.graphics.Color;
import android.text.InputType;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tellelix.sdk.CacheManager;
import com.tellelix.sdk.dialog.AbstractDialogView;
import com.tellelix.sdk.dialog.DialogHost;
import com.tellelix.sdk.dialog.InputField;
import com.tellelix.sdk.account2.LoginApi;
import com.tellelix.sdk.factory.PresenterFactory;

/**
 * Login with the remembered account's token, with a link to the SMS login page. It is the root of
 * the flow: going back to it ends the flow.
 */
public class LoginPage extends AbstractDialogView {
    /**
     * Display only; onShow fills it from the cache each time the page is shown.
     */
    private InputField accountInput;
    private View loginButton;
    private TextView switchAccountLink;
    /**
     * Set only by onShow. It stays null when no account was ever cached, and the button still
     * calls loginWithToken with that value.
     */
    private String token;

    public LoginPage(DialogHost host) {
        super(host);
        // Same content height as the phone-binding page, which has the same three rows.
        this.setContentHeight(262);
    }

    private void addAccountField(LinearLayout linearLayout) {
        this.accountInput = (new InputField(this.getContext())).setPrefixIcon(this.getDrawable("username.png"))
                .setInputType(InputType.TYPE_CLASS_TEXT).build();
        // The name comes from the cache rather than from typing, so the field is locked.
        this.accountInput.setEditable(false);
        linearLayout.addView(this.accountInput);
    }

    private void addSwitchLink(LinearLayout linearLayout) {
        this.switchAccountLink = new TextView(this.getContext());
        this.switchAccountLink.setText("切换账号");
        this.switchAccountLink.setTextColor(Color.parseColor("#EFB31D"));
        this.switchAccountLink.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16.0F);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.topMargin = this.dpToPx(10.0F);
        params.gravity = Gravity.CENTER_HORIZONTAL;
        this.switchAccountLink.setLayoutParams(params);
        this.switchAccountLink.setOnClickListener(this.getClickListener());
        linearLayout.addView(this.switchAccountLink);
    }

    private void addTitle(LinearLayout linearLayout) {
        TextView title = new TextView(this.getContext());
        title.setText("账号登录");
        title.setGravity(Gravity.CENTER);
        title.setTextColor(Color.parseColor("#333333"));
        title.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18.0F);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, this.dpToPx(25.0F));
        params.topMargin = this.dpToPx(10.0F);
        title.setLayoutParams(params);
        linearLayout.addView(title);
    }

    @Override
    protected void onClick(View target) {
        // Taps are matched by comparing the target with the stored views. Any other view that
        // reaches this method does nothing.
        if (target == this.loginButton) {
            LoginApi.loginWithToken(this.token);
        } else if (target == this.switchAccountLink) {
            // The account shown here is left as is. Navigation only opens the SMS login page from
            // the shared factory.
            this.navigateTo(PresenterFactory.getInstance().getSmsLoginView());
        }

    }

    @Override
    protected void fillContent(LinearLayout linearLayout) {
        this.addTitle(linearLayout);
        this.addAccountField(linearLayout);
        // The created button is kept so onClick can recognise it.
        this.loginButton = this.createButton(linearLayout, "进入游戏");
        this.addSwitchLink(linearLayout);
    }

    @Override
    public boolean canCancel() {
        return false;
    }

    @Override
    protected void onShow() {
        // The remembered account is read as [name, token] on every show.
        String[] account = CacheManager.getInstance().getCurrentAccount();
        // With no account, or fewer than two entries, the field and token keep the values from the
        // previous show.
        if (account != null && account.length >= 2) {
            this.accountInput.setValue(account[0]);
            this.token = account[1];
        }

    }
}
