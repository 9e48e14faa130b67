/*
 * Shows a protocol page in a web view inside a full-size white horizontal container with a close
 * icon. The container, web view and close button are built on the first getView call. Every
 * getView call loads whatever protocolUrl holds at that moment. onEvent switches protocolUrl
 * between the user and privacy protocol from the shared config, and clicking the close icon calls
 * goNext.
 */
package com.tellelix.sdk.ui.account;

import android.graphics.Color;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.tellelix.config.ConfigHolder;
import com.tellelix.mwv.IMidWebView;
import com.tellelix.mwv.MidWebViewImpl;
import com.tellelix.sdk.dialog.DialogHost;
import com.tellelix.sdk.dialog.DialogStyle;

public class AgreementView extends DialogStyle {
    private IMidWebView webView;
    private String protocolUrl;
    private LinearLayout container;
    private ImageView closeButton;

    public AgreementView(DialogHost host) {
        super(host);
        // Starts on the user protocol, so a getView call with no earlier event shows that page.
        this.protocolUrl = ConfigHolder.getInstance().getConfig().userProtocol;
    }

    private void buildCloseButton() {
        // This needs container to be built already, which is why buildContainer calls this method
        // last. The web view receives the container when it is constructed.
        this.webView = new MidWebViewImpl(this.container);
        this.closeButton = new ImageView(this.getContext());
        this.closeButton.setImageDrawable(this.getDrawable("close.png"));
        this.closeButton.setOnClickListener(this.getClickListener());
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(this.dpToPx(20.0F), this.dpToPx(20.0F));
        // The negative margin pulls the 20dp icon 40dp back from its slot in the horizontal row,
        // so it overlaps the space before it.
        params.leftMargin = -this.dpToPx(40.0F);
        params.topMargin = this.dpToPx(20.0F);
        container.addView(closeButton, params);
    }

    private void buildContainer() {
        container = new LinearLayout(this.getContext());
        container.setOrientation(LinearLayout.HORIZONTAL);
        container.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        container.setBackgroundColor(Color.WHITE);
        this.buildCloseButton();
    }

    @Override
    public void onEvent(int eventId, Object args) {
        String url;
        // Event 0 selects the user protocol and event 1 the privacy protocol. Any other id returns
        // early and keeps the current URL. The web view is not reloaded here, so the new page
        // shows on the next getView.
        if (eventId == 0) {
            url = ConfigHolder.getInstance().getConfig().userProtocol;
        } else {
            if (eventId != 1) {
                return;
            }

            url = ConfigHolder.getInstance().getConfig().privacyProtocol;
        }

        this.protocolUrl = url;
    }

    @Override
    protected void onViewClicked(View target) {
        if (target == this.closeButton) {
            this.goNext();
        }

    }

    @Override
    public boolean canCancel() {
        return false;
    }

    @Override
    public View getView() {
        if (this.container == null) {
            this.buildContainer();
        }

        this.webView.loadUrl("");
        this.webView.loadUrl(this.protocolUrl);
        return this.container;
    }
}
