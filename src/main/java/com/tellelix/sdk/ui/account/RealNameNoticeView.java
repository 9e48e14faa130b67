/*
 * Shows a notice, which cannot be cancelled, that accounts without real-name verification cannot
 * play, and leads the user into verification. The constructor hides the back and customer buttons.
 * The only click handled is the confirm button, which fetches the verification view from
 * PresenterFactory, sets its steps to 1 and navigates to it.
 */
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
import com.tellelix.sdk.dialog.DialogStyle;
import com.tellelix.sdk.factory.PresenterFactory;

public class RealNameNoticeView extends AbstractDialogView {
    private View confirmButton;

    public RealNameNoticeView(DialogHost host) {
        super(host);
        super.setContentHeight(315);
        // With these buttons hidden and canCancel returning false, the confirm button is the only
        // exit this view handles itself.
        super.hideBackButton();
        super.hideCustomerButton();
    }

    private void addNoticeText(LinearLayout linearLayout) {
        TextView notice = new TextView(this.getContext());
        // The leading spaces indent the first line of the paragraph, which wraps inside the 25dp
        // side margins set below.
        notice.setText("        根据国家新闻出版署《关于防止未成年人沉迷网络游戏的通知》和《关于进一步严格管理切实防止未成年人沉迷网络游戏的通知》，未实名认证的账号无法体验游戏，请使用有效身份证件进行实名认证。");
        notice.setGravity(Gravity.START);
        notice.setTextColor(Color.parseColor("#333333"));
        notice.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15.0F);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.setMargins(this.dpToPx(25.0F), this.dpToPx(20.0F), this.dpToPx(25.0F), this.dpToPx(10.0F));
        notice.setLayoutParams(params);
        linearLayout.addView(notice);
    }

    private void addTitle(LinearLayout linearLayout) {
        TextView title = new TextView(this.getContext());
        title.setText("实名认证提示");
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
        if (target == this.confirmButton) {
            DialogStyle next = PresenterFactory.getInstance().getRealNameAuthView();
            // Set before navigateTo, so the value is already in place when the verification view
            // is shown.
            next.setSteps(1);
            this.navigateTo(next);
        }

    }

    @Override
    protected void fillContent(LinearLayout linearLayout) {
        this.addTitle(linearLayout);
        this.addNoticeText(linearLayout);
        // Stored so onClick can recognise the confirm button by identity.
        this.confirmButton = this.createButton(linearLayout, "确 定");
    }

    @Override
    public boolean canCancel() {
        return false;
    }
}
