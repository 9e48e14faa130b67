/*
 * Builds the username and password login dialog and routes its clicks. fillContent adds, in this
 * order, a title, the two input fields, a row with register and forgot-password links, the
 * agreement control and the login button. It keeps references to the clickable views so onClick
 * can match them by identity. onShow fills both fields from the cached account, so it relies on
 * fillContent having created them first. Login goes to LoginApi only once the agreement is
 * checked, and the links hand off to views from PresenterFactory.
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
import com.tellelix.sdk.factory.PresenterFactory;

public class LoginView extends AbstractDialogView {
    private InputField usernameInput;
    private InputField passwordInput;
    private View loginButton;
    private TextView registerLink;
    private TextView forgotPasswordLink;

    public LoginView(DialogHost host) {
        super(host);
        setContentHeight(315);
    }

    private void addPasswordField(LinearLayout linearLayout) {
        // The password variation masks the input. The 6-16 length shown in the hint is not
        // enforced here.
        this.passwordInput = (new InputField(this.getContext())).setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD).
                setHint("请输入密码(6-16位)").setPrefixIcon(this.getDrawable("password.png")).
                enablePasswordToggle().build();
        linearLayout.addView(this.passwordInput);
    }

    private void addLinksRow(LinearLayout linearLayout) {
        LinearLayout row = new LinearLayout(this.getContext());
        // The row is 250dp wide and offset 25dp from the left, so the spacer below only divides
        // that width.
        RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(dpToPx(250), RelativeLayout.LayoutParams.WRAP_CONTENT);
        p.topMargin = this.dpToPx(10.0F);
        p.leftMargin = this.dpToPx(25.0F);
        row.setLayoutParams(p);
        row.setOrientation(LinearLayout.HORIZONTAL);
        linearLayout.addView(row);

        TextView noAccountLabel = new TextView(this.getContext());
        noAccountLabel.setText("还没有账号？");
        noAccountLabel.setTextColor(Color.parseColor("#333333"));
        noAccountLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12.0F);
        row.addView(noAccountLabel);

        this.registerLink = new TextView(this.getContext());
        this.registerLink.setText("立即注册");
        this.registerLink.setOnClickListener(this.getClickListener());
        this.registerLink.setTextColor(Color.parseColor("#EFB31D"));
        this.registerLink.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12.0F);
        row.addView(this.registerLink);

        View spacer = new View(this.getContext());
        spacer.setBackgroundColor(Color.WHITE);
        // With zero size and weight 1, the spacer takes all width left in the row. This pushes the
        // forgot-password link to the row's right end, while the label and register link stay at
        // the left.
        row.addView(spacer, new LinearLayout.LayoutParams(0, 0, 1.0F));

        this.forgotPasswordLink = new TextView(this.getContext());
        this.forgotPasswordLink.setText("忘记密码");
        this.forgotPasswordLink.setOnClickListener(this.getClickListener());
        this.forgotPasswordLink.setTextColor(Color.parseColor("#EFB31D"));
        this.forgotPasswordLink.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12.0F);
        row.addView(this.forgotPasswordLink);
    }

    private void addTitle(LinearLayout parent) {
        TextView title = new TextView(this.getContext());
        title.setText("用户名登录");
        title.setGravity(Gravity.CENTER);
        title.setTextColor(Color.parseColor("#333333"));
        title.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18.0F);
        RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, this.dpToPx(25.0F));
        p.topMargin = this.dpToPx(10.0F);
        title.setLayoutParams(p);
        parent.addView(title);
    }

    private void addUsernameField(LinearLayout parent) {
        // The visible-password variation shows the typed name in plain text rather than masking
        // it.
        this.usernameInput = (new InputField(this.getContext())).setPrefixIcon(this.getDrawable("username.png"))
                .setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD).setHint("请输入用户名").build();
        parent.addView(this.usernameInput);
    }

    @Override
    protected void onClick(View view) {
        if (view == this.loginButton) {
            // Without a checked agreement, only a toast is shown and no request is made. When it
            // is checked, both field values are passed exactly as entered.
            if (this.isAgreementChecked()) {
                LoginApi.loginWithPassword(this.usernameInput.getValue(), this.passwordInput.getValue());
            } else {
                CommonUtils.showToast("请同意协议后登录");
            }
        } else if (view == this.registerLink) {
            // Each link click replaces this dialog with a view fetched from the factory at click
            // time.
            this.navigateTo(PresenterFactory.getInstance().getRegisterView());
        } else if (view == this.forgotPasswordLink) {
            // The forgot-password link opens whatever the factory's getPayPresenter returns.
            this.navigateTo(PresenterFactory.getInstance().getPayPresenter());
        }

    }

    @Override
    protected void fillContent(LinearLayout linearLayout) {
        this.addTitle(linearLayout);
        this.addUsernameField(linearLayout);
        this.addPasswordField(linearLayout);
        this.addLinksRow(linearLayout);
        this.addAgreement(linearLayout);
        // The view returned by createButton is stored so onClick can tell the login button apart
        // from the two links.
        this.loginButton = this.createButton(linearLayout, "登 录");
    }

    @Override
    public boolean canCancel() {
        return false;
    }

    @Override
    protected void onShow() {
        String[] account = CacheManager.getInstance().getAccount();
        // The cached array is used only if it has at least two entries: index 0 fills the username
        // and index 1 the password. A null array or a shorter one leaves both fields unchanged;
        // for example, a one-element array fills nothing.
        if (account != null && account.length >= 2) {
            this.usernameInput.setValue(account[0]);
            this.passwordInput.setValue(account[1]);
        }

    }
}
