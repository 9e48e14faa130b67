package com.tellelix.sdk.dialog.page;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.tellelix.common.ResourceManager;
import com.tellelix.common.WindowHelper;
import com.tellelix.mwv.IMidWebView;
import com.tellelix.mwv.MidWebViewImpl;
import com.tellelix.sdk.account2.PayApi;

/**
 * Full-screen web page for a pay URL, with a close button. It cannot be cancelled: closing asks
 * the player to continue, which checks the order with this page's check type (0 here).
 */
public class UserAgreementPage extends Dialog {
    private final int checkType;
    private final IMidWebView webView;

    public UserAgreementPage(Context context) {
        this(context, 0);
    }

    protected UserAgreementPage(Context context, int checkType) {
        super(context, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        this.checkType = checkType;
        LinearLayout container = new LinearLayout(context);
        container.setOrientation(LinearLayout.HORIZONTAL);
        container.setBackgroundColor(Color.WHITE);
        setContentView(container, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        setCancelable(false);
        webView = new MidWebViewImpl(container);

        ImageView closeButton = new ImageView(context);
        closeButton.setImageDrawable(ResourceManager.getInstance(context).getDrawable("close.png"));
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
                PayApi.showContinueDialog(UserAgreementPage.this.checkType);
            }
        });
        // A negative left margin of twice the button's width pulls it over the web view's right
        // edge.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                WindowHelper.dpToPx(context, 20), WindowHelper.dpToPx(context, 20));
        params.leftMargin = -WindowHelper.dpToPx(context, 40);
        params.topMargin = WindowHelper.dpToPx(context, 20);
        container.addView(closeButton, params);
    }

    protected String getUrl(String key) {
        return key;
    }

    public void open(String key) {
        webView.loadUrl(getUrl(key));
        show();
        WindowHelper.applyImmersiveMode(getWindow().getDecorView());
    }
}
