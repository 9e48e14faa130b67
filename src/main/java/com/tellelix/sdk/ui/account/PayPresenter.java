/*
 * Builds a title, an account field, an SMS code field with a send button, a masked new-password
 * field and a confirm button, in that order. The send button asks SmsApi for a code tied to the
 * typed account. Confirm passes account, code and new password to PasswordResetApi.resetPassword.
 * Subclasses change the page through getTitle and the protected accountInput: CodePresenter
 * renames it and locks the account to the logged-in user.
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

import com.tellelix.sdk.dialog.AbstractDialogView;
import com.tellelix.sdk.dialog.DialogHost;
import com.tellelix.sdk.dialog.InputField;
import com.tellelix.sdk.account2.PasswordResetApi;
import com.tellelix.sdk.account2.SmsApi;

/**
 * Password reset for a typed-in account: a code sent for the account, then a new password.
 * Success returns to the page this one was opened from.
 */
public class PayPresenter extends AbstractDialogView {
    /**
     * Protected so a subclass can fill it and make it read-only after fillContent has built it.
     */
    protected InputField accountInput;
    private InputField smsCodeInput;
    private InputField passwordInput;
    private View submitButton;

    public PayPresenter(DialogHost host) {
        super(host);
        this.setContentHeight(315);
    }

    /**
     * addTitle reads this once when the content is built, so overriding it is how a subclass
     * renames the page.
     */
    protected String getTitle() {
        return "忘记密码";
    }

    private void addAccountField(LinearLayout linearLayout) {
        // The visible-password variation keeps the typed name unmasked.
        this.accountInput = (new InputField(this.getContext())).setPrefixIcon(this.getDrawable("username.png"))
                .setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD).setHint("请输入用户名/手机号").build();
        linearLayout.addView(this.accountInput);
    }

    private void addSmsField(LinearLayout linearLayout) {
        this.smsCodeInput = (new InputField(this.getContext())).setPrefixIcon(this.getDrawable("smscode.png"))
                .setInputType(InputType.TYPE_CLASS_PHONE).setHint("请输入验证码").setRightButton("发送验证码", this.getClickListener()).build();
        linearLayout.addView(this.smsCodeInput);
    }

    private void addPasswordField(LinearLayout linearLayout) {
        // The password variation masks the input.
        this.passwordInput = (new InputField(this.getContext())).setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD)
                .setHint("请输入新密码(4-16位)").setPrefixIcon(this.getDrawable("password.png"))
                .enablePasswordToggle().build();
        linearLayout.addView(this.passwordInput);
    }

    private void addTitle(LinearLayout linearLayout) {
        TextView title = new TextView(this.getContext());
        title.setText(this.getTitle());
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
        // The values go out as typed. No length check against the 4-16 hint is made here.
        if (target == this.submitButton) {
            PasswordResetApi.resetPassword(this.accountInput.getValue(), this.smsCodeInput.getValue(),
                    this.passwordInput.getValue());
        } else if (target == this.smsCodeInput.rightButton) {
            // The code is requested for the typed account, which the hint says may be a user name
            // or a phone number.
            SmsApi.sendCodeForAccount(this.accountInput.getValue());
        }

    }

    @Override
    protected void fillContent(LinearLayout linearLayout) {
        this.addTitle(linearLayout);
        this.addAccountField(linearLayout);
        this.addSmsField(linearLayout);
        this.addPasswordField(linearLayout);
        // The button is stored so onClick can tell it from the send-code button by reference.
        this.submitButton = this.createButton(linearLayout, "确 定");
    }

    @Override
    public boolean canCancel() {
        // Always false, like the other pages in this flow.
        return false;
    }

    @Override
    public void onResume() {
        // Called after a code was sent.
        if (this.smsCodeInput != null) {
            // The null check covers a resume before fillContent has built the code field.
            this.smsCodeInput.startCountdown("重新获取");
        }

    }
}
