/*
 * Collects a phone number and SMS code and hands them to bind, which by default calls
 * AccountBinder.bindPhone. The code field's right button asks SmsApi for a binding code.
 * fillContent builds the title, phone field, code field and bind button in that order. onClick
 * matches the tapped view against the stored bind button and the code field's right button. The
 * protected constructor, bind and setTitle are what subclasses such as CounterPresenter change.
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
import com.tellelix.sdk.account2.AccountBinder;
import com.tellelix.sdk.account2.SmsApi;

/**
 * Phone binding shown after logging in to an account with no phone. The title's button closes the
 * dialog, and a successful bind closes it too.
 */
public class LoginPresenter extends AbstractDialogView {
    /**
     * Null until fillContent runs, which is why setTitle checks it.
     */
    private TextView title;
    /**
     * The default title. setTitle overwrites it so addTitle shows the latest text when the view is
     * built.
     */
    private String titleText = "绑定手机";
    protected InputField phoneInput;
    protected InputField smsCodeInput;
    private View bindButton;

    public LoginPresenter(DialogHost host) {
        this(host, true);
    }

    /**
     * The public constructor passes true. Passing false leaves the dialog without a close button,
     * as CounterPresenter does.
     */
    protected LoginPresenter(DialogHost host, boolean closes) {
        super(host);
        this.setContentHeight(262);
        if (closes) {
            this.showCloseButton();
        }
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

    private void addTitle(LinearLayout linearLayout) {
        this.title = new TextView(this.getContext());
        this.title.setText(this.titleText);
        this.title.setGravity(Gravity.CENTER);
        this.title.setTextColor(Color.parseColor("#333333"));
        this.title.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18.0F);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, this.dpToPx(25.0F));
        params.topMargin = this.dpToPx(10.0F);
        this.title.setLayoutParams(params);
        linearLayout.addView(this.title);
    }

    /**
     * The first call may come before the view is built, so the text is kept for addTitle.
     */
    protected void setTitle(String text) {
        this.titleText = text;
        if (this.title != null) {
            this.title.setText(text);
        }
    }

    /**
     * Subclasses override this to bind differently. CounterPresenter calls the three-argument
     * bindPhone with true.
     */
    protected void bind(String phone, String code) {
        AccountBinder.bindPhone(phone, code);
    }

    @Override
    protected void onClick(View target) {
        if (target == this.bindButton) {
            this.bind(this.phoneInput.getValue(), this.smsCodeInput.getValue());
        } else if (target == this.smsCodeInput.rightButton) {
            SmsApi.sendBindCode(this.phoneInput.getValue());
        }

    }

    @Override
    protected void fillContent(LinearLayout linearLayout) {
        this.addTitle(linearLayout);
        this.addPhoneField(linearLayout);
        this.addSmsField(linearLayout);
        // The button is stored so onClick can match it by reference.
        this.bindButton = this.createButton(linearLayout, "绑 定");
    }

    @Override
    public boolean canCancel() {
        // Always false, so this page never reports that it can be cancelled.
        return false;
    }

    @Override
    public void onResume() {
        // Called after a code was sent.
        if (this.smsCodeInput != null) {
            // The null check covers a resume before fillContent has built the field.
            this.smsCodeInput.startCountdown("重新获取");
        }

    }
}
