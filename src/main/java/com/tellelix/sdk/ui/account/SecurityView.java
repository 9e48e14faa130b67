/*
 * Shows the account security dialog: read-only phone and email fields with bind or change buttons,
 * a change-password button and an unregister link. onShow copies the phone and email from the
 * cached login info into the fields, labels each right button as bind or change, and records
 * whether each is bound. onClick reads phoneBound to decide whether a password change is allowed
 * and where the phone button leads. The constructor calls the inherited getView once the content
 * height has been set.
 */
package com.tellelix.sdk.ui.account;

import android.graphics.Color;
import android.text.InputType;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tellelix.common.CommonUtils;
import com.tellelix.sdk.CacheManager;
import com.tellelix.sdk.entity.MidLoginInfo;
import com.tellelix.sdk.dialog.AbstractDialogView;
import com.tellelix.sdk.dialog.DialogHost;
import com.tellelix.sdk.dialog.DialogStyle;
import com.tellelix.sdk.dialog.DrawableHelper;
import com.tellelix.sdk.dialog.InputField;
import com.tellelix.sdk.account2.LoginApi;
import com.tellelix.sdk.factory.PresenterFactory;

public class SecurityView extends AbstractDialogView {
    /**
     * Starts as true. Until onShow finds login info without a phone, the password change and the
     * phone button behave as if a phone were bound.
     */
    private boolean phoneBound = true;
    private boolean emailBound = false;
    private InputField phoneInput;
    private InputField emailInput;
    private View changePasswordButton;
    private TextView unregisterLink;

    public SecurityView(DialogHost host) {
        super(host);
        this.setContentHeight(288);
        // Called after setContentHeight so that whatever getView builds already sees the height.
        this.getView();
    }

    private void addEmailField(LinearLayout linearLayout) {
        this.emailInput = (new InputField(this.getContext())).setPrefixIcon(this.getDrawable("email.png"))
                .setInputType(InputType.TYPE_CLASS_TEXT).setHint("暂未绑定邮箱").setRightButton("去绑定", this.getClickListener()).build();
        // Read-only, because the field only displays the cached email and the right button is the
        // one interaction.
        this.emailInput.setEditable(false);
        this.emailInput.setRightButtonBackground(DrawableHelper.createRoundedDrawable(Color.parseColor("#CCCCCC"), this.dpToPx(20.0F)));
        this.emailInput.setRightButtonTextColor(Color.BLACK);
        this.emailInput.setRightButtonWidth(this.dpToPx(70));
        linearLayout.addView(this.emailInput);
    }

    private void addPhoneField(LinearLayout linearLayout) {
        this.phoneInput = (new InputField(this.getContext())).setPrefixIcon(this.getDrawable("phone_icon.png"))
                .setInputType(InputType.TYPE_CLASS_TEXT).setHint("暂未绑定手机").setRightButton("去绑定", this.getClickListener()).build();
        // Read-only like the email field; the value is set only from the cache in onShow.
        this.phoneInput.setEditable(false);
        this.phoneInput.setRightButtonBackground(DrawableHelper.createRoundedDrawable(Color.parseColor("#EFB31D"), this.dpToPx(20.0F)));
        this.phoneInput.setRightButtonTextColor(Color.parseColor("#FFFFFF"));
        this.phoneInput.setRightButtonWidth(this.dpToPx(70));
        linearLayout.addView(this.phoneInput);
    }

    private void addUnregisterLink(LinearLayout linearLayout) {
        this.unregisterLink = new TextView(this.getContext());
        this.unregisterLink.setText("注销账号");
        this.unregisterLink.setTextColor(Color.parseColor("#EFB31D"));
        this.unregisterLink.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16.0F);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.topMargin = this.dpToPx(10.0F);
        params.gravity = Gravity.CENTER_HORIZONTAL;
        this.unregisterLink.setLayoutParams(params);
        this.unregisterLink.setOnClickListener(this.getClickListener());
        linearLayout.addView(this.unregisterLink);
    }

    private void addTitle(LinearLayout linearLayout) {
        TextView title = new TextView(this.getContext());
        title.setText("安全管理");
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
        DialogStyle next;
        if (target == this.changePasswordButton) {
            // Allowed only when phoneBound is true; otherwise a toast is shown and no page is
            // opened.
            if (this.phoneBound) {
                next = PresenterFactory.getInstance().getCodePresenter();
                this.navigateTo(next);
            } else {
                CommonUtils.showToast("没有绑定手机号或邮箱，不能修改密码。");
            }
        } else if (target == this.unregisterLink) {
            // logoutAccount is called directly, with no confirmation step in this view.
            LoginApi.logoutAccount();
        } else if (target == this.phoneInput.rightButton) {
            // A bound phone leads to the change-phone page. An unbound one opens the counter
            // presenter for 3, with step 0 set before navigating.
            if (this.phoneBound) {
                next = PresenterFactory.getInstance().getChangePhonePage();
            } else {
                next = PresenterFactory.getInstance().getCounterPresenter(3);
                next.setSteps(0);
            }

            // Both branches end here, so each click opens exactly one of the two pages.
            this.navigateTo(next);
        } else if (target == this.emailInput.rightButton) {
            // Shown whether or not an email is bound.
            CommonUtils.showToast("该功能暂时未开放");
        }

    }

    @Override
    protected void fillContent(LinearLayout linearLayout) {
        this.addTitle(linearLayout);
        this.addPhoneField(linearLayout);
        this.addEmailField(linearLayout);
        this.changePasswordButton = this.createButton(linearLayout, "修改密码");
        // Added last, so the link sits below the change-password button.
        this.addUnregisterLink(linearLayout);
    }

    @Override
    public boolean canCancel() {
        return false;
    }

    @Override
    protected void onShow() {
        MidLoginInfo data = CacheManager.getInstance().getLoginInfo();
        // With no cached login info, the fields, button labels and flags keep their previous
        // values.
        if (data != null) {
            // TextUtils.isEmpty treats null and an empty string alike. For example, a phone of ""
            // clears the field, sets the label to 去绑定 and makes phoneBound false.
            if (TextUtils.isEmpty(data.phone)) {
                this.phoneInput.setRightButtonText("去绑定");
                this.phoneInput.setValue("");
                this.phoneBound = false;
            } else {
                this.phoneInput.setRightButtonText("更改");
                this.phoneInput.setValue(data.phone);
                this.phoneBound = true;
            }

            // The email branch mirrors the phone one, giving the label 更改 and emailBound true only
            // for a non-empty email.
            if (TextUtils.isEmpty(data.email)) {
                this.emailInput.setRightButtonText("去绑定");
                this.emailInput.setValue("");
                this.emailBound = false;
            } else {
                this.emailInput.setRightButtonText("更改");
                this.emailInput.setValue(data.email);
                this.emailBound = true;
            }
        }

    }
}
