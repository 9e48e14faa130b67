package com.tellelix.sdk.ui.account;

import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tellelix.sdk.dialog.AbstractDialogView;
import com.tellelix.sdk.dialog.DialogHost;
import com.tellelix.sdk.dialog.InputField;
import com.tellelix.sdk.account2.AccountBinder;
import com.tellelix.sdk.account2.SmsApi;

/**
 * Phone binding shown after logging in to an account with no phone. The title's button closes the
 * dialog, and a successful bind closes it too.
 */
public class LoginPresenter extends AbstractDialogView {
    private InputField phoneInput;
    private InputField smsCodeInput;
    private View bindButton;

    public LoginPresenter(DialogHost host) {
        super(host);
        this.setContentHeight(262);
        this.onHide();
    }

    private void addPhoneField(LinearLayout linearLayout) {
        this.phoneInput = (new InputField(this.getContext())).setPrefixIcon(this.getDrawable("phone_icon.png"))
                .setInputType(3).setHint("请输入手机号码").build();
        linearLayout.addView(this.phoneInput);
    }

    private void addSmsField(LinearLayout linearLayout) {
        this.smsCodeInput = (new InputField(this.getContext())).setPrefixIcon(this.getDrawable("smscode.png"))
                .setInputType(3).setHint("请输入验证码").setRightButton("发送验证码", this.getClickListener()).build();
        linearLayout.addView(this.smsCodeInput);
    }

    private void addTitle(LinearLayout linearLayout) {
        TextView title = new TextView(this.getContext());
        title.setText("绑定手机");
        title.setGravity(Gravity.CENTER);
        title.setTextColor(Color.parseColor("#333333"));
        title.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18.0F);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(-1, this.dpToPx(25.0F));
        params.topMargin = this.dpToPx(10.0F);
        title.setLayoutParams(params);
        linearLayout.addView(title);
    }

    @Override
    protected void onClick(View target) {
        if (target == this.bindButton) {
            AccountBinder.bindPhone(this.phoneInput.getValue(), this.smsCodeInput.getValue());
        } else if (target == this.smsCodeInput.rightButton) {
            SmsApi.sendSmsCode(this.phoneInput.getValue());
        }

    }

    @Override
    protected void fillContent(LinearLayout linearLayout) {
        this.addTitle(linearLayout);
        this.addPhoneField(linearLayout);
        this.addSmsField(linearLayout);
        this.bindButton = this.createButton(linearLayout, "绑 定");
    }

    @Override
    public boolean canCancel() {
        return false;
    }

    @Override
    public void onResume() {
        // Called after a code was sent.
        if (this.smsCodeInput != null) {
            this.smsCodeInput.startCountdown("重新获取");
        }

    }
}
