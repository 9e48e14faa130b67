/*
 * Builds a fixed 300 dp wide, white, round-cornered dialog card. Subclasses supply the body
 * through fillContent and the height through setContentHeight. getView assembles the card once and
 * caches it, so the height and the hide flags only take effect if they are set before that first
 * call. Every interactive view shares the listener from getClickListener, and onViewClicked sorts
 * each click: the back button closes or advances, the customer button opens customer service,
 * agreement links navigate, and any other view reaches the subclass's onClick. showCloseButton
 * works before or after building and keeps the back icon in step with isClose.
 */
package com.tellelix.sdk.dialog;

import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

public abstract class AbstractDialogView extends DialogStyle {
    private FrameLayout container;
    private ImageView backButton;
    private ImageView customerButton;
    private AgreementView agreementView;
    /**
     * Decides both the back icon and whether a back click closes the host or moves on; it only
     * ever changes to true, in showCloseButton.
     */
    private boolean isClose = false;
    /**
     * Height in dp, read while getView first builds the card; it stays 0 unless setContentHeight
     * is called.
     */
    private int contentHeight;
    private boolean showTitle = true;
    private boolean showBackButton = true;
    private boolean showCustomerButton = true;

    /**
     * Receives the vertical body layout already attached to the card after the title row and the
     * bottom image, so views added here draw above them.
     */
    protected abstract void fillContent(LinearLayout content);

    public AbstractDialogView(DialogHost host) {
        super(host);
    }

    protected final void setContentHeight(int height) {
        contentHeight = height;
    }

    @Override
    public final View getView() {
        // The card is built only on the first call; later calls return the same container, so
        // changes to the height or flags after that are not applied.
        if (container == null) {
            container = new FrameLayout(getContext());
            container.setLayoutParams(new FrameLayout.LayoutParams(dp(300), dp(contentHeight)));
            container.setBackground(DrawableHelper.createRoundedDrawable(
                    Color.parseColor("#FFFFFF"), 40));

            // The buttons are only added with the title.
            if (showTitle) {
                // The title image is 133 dp wide at an 83.5 dp left margin, so its centre sits at
                // 83.5 + 66.5 = 150 dp, the middle of the card; its 20 dp top margin plus 52 dp
                // height ends at 72 dp, the offset createContentLayout uses.
                addTitleImage();
                if (showBackButton) addBackButton();
                if (showCustomerButton) addCustomerButton();
            }

            // Order matters: a FrameLayout draws later children on top, so the content layout
            // added last sits above the bottom image and the title row.
            addBottomBackground();
            fillContent(createContentLayout());
        }
        return container;
    }

    private void addTitleImage() {
        ImageView iv = new ImageView(getContext());
        iv.setImageDrawable(getDrawable("xingqiwan.png"));
        RelativeLayout.LayoutParams rl = new RelativeLayout.LayoutParams(dp(133), dp(52));
        rl.setMargins(dp(83.5f), dp(20), 0, 0);
        iv.setLayoutParams(rl);
        container.addView(iv);
    }

    private void addBackButton() {
        backButton = new ImageView(getContext());
        // The icon is picked from isClose at build time; showCloseButton swaps it later if the
        // button already exists.
        backButton.setImageDrawable(getDrawable(isClose ? "close.png" : "back.png"));
        backButton.setOnClickListener(getClickListener());
        RelativeLayout.LayoutParams rl = new RelativeLayout.LayoutParams(dp(41), dp(41));
        int ph = dp(10);
        backButton.setPadding(ph, ph, ph, ph);
        rl.setMargins(dp(5), dp(5), 0, 0);
        backButton.setLayoutParams(rl);
        backButton.setBackgroundColor(Color.TRANSPARENT);
        container.addView(backButton);
    }

    private void addCustomerButton() {
        customerButton = new ImageView(getContext());
        customerButton.setImageDrawable(getDrawable("cus.png"));
        RelativeLayout.LayoutParams rl = new RelativeLayout.LayoutParams(dp(42), dp(42));
        int ph = dp(10);
        customerButton.setPadding(ph, ph, ph, ph);
        // Left 253 dp plus the 42 dp width puts the right edge at 295 dp, 5 dp in from the card
        // edge, matching the back button's 5 dp margin.
        rl.setMargins(dp(253), dp(4), 0, 0);
        customerButton.setLayoutParams(rl);
        customerButton.setBackgroundColor(Color.TRANSPARENT);
        customerButton.setOnClickListener(getClickListener());
        container.addView(customerButton);
    }

    private void addBottomBackground() {
        ImageView iv = new ImageView(getContext());
        iv.setImageDrawable(getDrawable("bottom_bg.png"));
        RelativeLayout.LayoutParams rl = new RelativeLayout.LayoutParams(dp(300), dp(131.43f));
        // A top margin of contentHeight minus 131.43 dp lines the image's bottom up with the
        // card's bottom; for a 300 dp card the image starts at 168.57 dp.
        rl.setMargins(0, dp(contentHeight - 131.43f), 0, 0);
        iv.setLayoutParams(rl);
        container.addView(iv);
    }

    private LinearLayout createContentLayout() {
        LinearLayout ll = new LinearLayout(getContext());
        ll.setOrientation(LinearLayout.VERTICAL);
        // With the title shown, the body starts at 72 dp and fills the rest, so a 300 dp card gets
        // a 228 dp body; without the title the body fills the whole height.
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(dp(300), dp(showTitle ? contentHeight - 72 : contentHeight));
        lp.setMargins(0, showTitle ? dp(72) : 0, 0, 0);
        ll.setLayoutParams(lp);
        container.addView(ll);
        return ll;
    }

    /**
     * The 250 dp width and 25 dp left margin centre the button in the 300 dp card. Its clicks go
     * through the shared listener, so subclasses can compare the returned view by identity in
     * onClick.
     */
    protected View createButton(LinearLayout parent, String text) {
        TextView tv = new TextView(getContext());
        tv.setBackground(getDrawable("button_bg.png"));
        tv.setGravity(Gravity.CENTER);
        tv.setText(text);
        tv.setTextColor(Color.parseColor("#EFB31D"));
        tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        tv.setOnClickListener(getClickListener());
        RelativeLayout.LayoutParams rl = new RelativeLayout.LayoutParams(dp(250), dp(36));
        rl.topMargin = dp(10);
        rl.leftMargin = dp(25);
        parent.addView(tv, rl);
        return tv;
    }

    protected void addAgreement(LinearLayout parent) {
        agreementView = new AgreementView(getContext(), getHost());
        agreementView.setOnClickListener(getClickListener());
        parent.addView(agreementView);
    }

    /**
     * True when no agreement row was added, so pages without one are never blocked; otherwise it
     * follows the checkbox, which starts unchecked.
     */
    protected boolean isAgreementChecked() {
        return agreementView == null || agreementView.isAgreed();
    }

    @Override
    public final void showCloseButton() {
        isClose = true;
        // If the card is not built yet, addBackButton reads isClose later and uses the close icon
        // then.
        if (backButton != null) {
            backButton.setImageDrawable(getDrawable("close.png"));
        }
    }

    @Override
    protected final void onViewClicked(View clickedView) {
        if (clickedView == backButton) {
            if (isClose) {
                closeHost();
            } else {
                goNext();
            }
            return;
        }
        if (clickedView == customerButton) {
            openCustomerService();
            return;
        }
        // Agreement links use the host's click listener, so their clicks arrive here and are
        // offered to the agreement row first; false means the view was not one of its links.
        if (agreementView != null && agreementView.onLinkClicked(clickedView)) {
            return;
        }
        onClick(clickedView);
    }

    protected void onClick(View view) {}

    /**
     * These flags are read only while getView first builds the card, so they must be called before
     * that.
     */
    protected final void hideTitle() { showTitle = false; }
    protected final void hideBackButton() { showBackButton = false; }
    protected final void hideCustomerButton() { showCustomerButton = false; }
}
