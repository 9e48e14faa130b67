/*
 * Builds the username registration dialog: a title, a username field, a masked password field with
 * a visibility toggle, the agreement control and a register button, added in that order. Clicking
 * the register button sends both field values to LoginApi.registerAccount, but only when the
 * agreement is checked; otherwise it shows a toast. canCancel returns false for this dialog.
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
import com.tellelix.sdk.dialog.AbstractDialogView;
import com.tellelix.sdk.dialog.DialogHost;
import com.tellelix.sdk.dialog.InputField;
import com.tellelix.sdk.account2.LoginApi;

public class RegisterView extends AbstractDialogView {
    private InputField usernameInput;
    private InputField passwordInput;
    private View registerButton;

    public RegisterView(DialogHost host) {
        super(host);
        super.setContentHeight(288);
    }

    private void addPasswordField(LinearLayout linearLayout) {
        // The password variation masks the input. The 6-16 length shown in the hint is not
        // enforced in this view.
        this.passwordInput = (new InputField(this.getContext())).setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD)
                .setHint("请输入密码(6-16位)").setPrefixIcon(this.getDrawable("password.png"))
                .enablePasswordToggle().build();
        linearLayout.addView(this.passwordInput);
    }

    private void addTitle(LinearLayout linearLayout) {
        TextView title = new TextView(this.getContext());
        title.setText("用户名注册");
        title.setGravity(Gravity.CENTER);
        title.setTextColor(Color.parseColor("#333333"));
        title.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18.0F);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, this.dpToPx(25.0F));
        params.topMargin = this.dpToPx(10.0F);
        title.setLayoutParams(params);
        linearLayout.addView(title);
    }

    private void addUsernameField(LinearLayout linearLayout) {
        this.usernameInput = (new InputField(this.getContext())).setPrefixIcon(this.getDrawable("username.png"))
                .setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD).setHint("请输入用户名").build();
        linearLayout.addView(this.usernameInput);
    }

    @Override
    protected void onClick(View target) {
        if (target == this.registerButton) {
            // Both values are sent as entered. This view does no length check on the password and
            // has no second field to confirm it.
            if (this.isAgreementChecked()) {
                LoginApi.registerAccount(this.usernameInput.getValue(), this.passwordInput.getValue());
            } else {
                CommonUtils.showToast("请同意协议后注册");
            }
        }

    }

    @Override
    protected void fillContent(LinearLayout linearLayout) {
        this.addTitle(linearLayout);
        this.addUsernameField(linearLayout);
        this.addPasswordField(linearLayout);
        this.addAgreement(linearLayout);
        // The returned view is stored so onClick can compare the clicked view against it by
        // identity; clicks on any other view do nothing.
        this.registerButton = this.createButton(linearLayout, "注 册");
    }

    @Override
    public boolean canCancel() {
        return false;
    }
}
