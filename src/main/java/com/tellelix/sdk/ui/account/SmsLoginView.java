/*
 * Builds the SMS login dialog, whose single button is labelled for both login and registration.
 * fillContent adds a title, the phone field, a code field with a send-code button, the agreement
 * control, the login button and a link to username login. onClick sends the phone number to
 * SmsApi.sendRegisterCode, or, when the agreement is checked, passes the phone and code to
 * LoginApi.loginWithCredentials. onShow prefills the cached SMS phone, and onResume starts the
 * countdown on the send-code button.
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

import com.tellelix.common.CommonUtils;
import com.tellelix.sdk.CacheManager;
import com.tellelix.sdk.dialog.AbstractDialogView;
import com.tellelix.sdk.dialog.DialogHost;
import com.tellelix.sdk.dialog.InputField;
import com.tellelix.sdk.account2.LoginApi;
import com.tellelix.sdk.account2.SmsApi;
import com.tellelix.sdk.factory.PresenterFactory;

public class SmsLoginView extends AbstractDialogView {
    private InputField phoneInput;
    private InputField smsCodeInput;
    private View loginButton;
    private TextView switchAccountLink;

    public SmsLoginView(DialogHost host) {
        super(host);
        this.setContentHeight(315);
    }

    private void addPhoneField(LinearLayout linearLayout) {
        this.phoneInput = (new InputField(this.getContext())).setPrefixIcon(this.getDrawable("phone_icon.png"))
                .setInputType(InputType.TYPE_CLASS_PHONE).setHint("请输入手机号码").build();
        linearLayout.addView(this.phoneInput);
    }

    private void addSmsField(LinearLayout linearLayout) {
        this.smsCodeInput = (new InputField(this.getContext())).setPrefixIcon(this.getDrawable("smscode.png"))
                .setInputType(InputType.TYPE_CLASS_PHONE).setHint("请输入验证码").setRightButton("发送验证码", this.getClickListener()).build();
        linearLayout.addView(this.smsCodeInput);
    }

    private void addSwitchLink(LinearLayout linearLayout) {
        this.switchAccountLink = new TextView(this.getContext());
        this.switchAccountLink.setText("切换用户名登录");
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
        title.setText("短信登录");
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
        if (target == this.loginButton) {
            // Without the agreement checked, nothing is sent. Once it is checked, both values go
            // to LoginApi exactly as entered.
            if (this.isAgreementChecked()) {
                LoginApi.loginWithCredentials(this.phoneInput.getValue(), this.smsCodeInput.getValue());
            } else {
                CommonUtils.showToast("请同意协议后登录");
            }
        } else if (target == this.switchAccountLink) {
            // Replaces this dialog with the username login view from the factory.
            this.navigateTo(PresenterFactory.getInstance().getLoginView());
        } else if (target == this.smsCodeInput.rightButton) {
            // Sends whatever the phone field holds, including an empty value. The countdown is not
            // started here; onResume starts it.
            SmsApi.sendRegisterCode(this.phoneInput.getValue());
        }

    }

    @Override
    protected void fillContent(LinearLayout linearLayout) {
        this.addTitle(linearLayout);
        this.addPhoneField(linearLayout);
        this.addSmsField(linearLayout);
        this.addAgreement(linearLayout);
        this.loginButton = this.createButton(linearLayout, "登录/注册");
        this.addSwitchLink(linearLayout);
    }

    @Override
    public boolean canCancel() {
        return false;
    }

    @Override
    protected void onShow() {
        // Overwrites the phone field on every show with the cached value, replacing anything typed
        // earlier.
        this.phoneInput.setValue(CacheManager.getInstance().getSmsPhone());
    }

    @Override
    public void onResume() {
        // The null check skips the countdown while the code field has not yet been built by
        // fillContent.
        if (this.smsCodeInput != null) {
            this.smsCodeInput.startCountdown("重新获取");
        }

    }
}
