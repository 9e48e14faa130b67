/*
 * Builds a rounded 350 by 300dp payment panel that shows the product name and amount above a list
 * of payment-channel entries chosen by a bit mask. setPayMask and setProduct are chainable
 * setters. The panel is built once, on the first getView, so the mask must be set before that
 * call. The product text is refreshed on every getView, and by each setProduct once the header
 * exists. Clicking the close icon closes the host, and clicking one of the three kept channel
 * entries calls the matching PayApi method.
 */
package com.tellelix.sdk.ui.account;

import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tellelix.sdk.dialog.DialogHost;
import com.tellelix.sdk.dialog.DialogStyle;
import com.tellelix.sdk.dialog.DrawableHelper;
import com.tellelix.sdk.account2.PayApi;

public class PaymentView extends DialogStyle {
    private LinearLayout panel;
    private TextView productInfo;
    private LinearLayout payChannels;
    private ImageView closeButton;
    private View alipayButton;
    private View wxpayButton;
    private View qrPayButton;
    private String productName;
    /**
     * Appended through Double.toString, so an amount of 6 renders as 6.0元.
     */
    private double amount;
    /**
     * Read only while buildPanel runs. The default of 0 adds no channel entries, and changes made
     * after the first getView do not rebuild the list.
     */
    private int payMask;

    public PaymentView(DialogHost host) {
        super(host);
    }

    private View addPayItem(String drawable) {
        // Returns null until buildChannelList has created the list. In that case the caller's
        // field stays null and no click can match it.
        if (this.payChannels == null) {
            return null;
        }

        LinearLayout item = new LinearLayout(this.getContext());
        item.setBackgroundColor(Color.BLUE);
        item.setBackground(this.getDrawable(drawable));
        item.setGravity(Gravity.CENTER);
        item.setClickable(true);
        // Each entry is a fixed 350 by 70dp tile, stacked vertically and centered in the channel
        // list.
        item.setLayoutParams(new LayoutParams(this.dpToPx(350.0F), this.dpToPx(70.0F)));
        item.setFocusable(true);
        // All entries share the one listener, so onViewClicked must tell them apart by comparing
        // against the stored fields.
        item.setOnClickListener(this.getClickListener());
        this.payChannels.addView(item);
        return item;
    }

    private void buildHeader() {
        RelativeLayout header = new RelativeLayout(this.getContext());
        header.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, this.dpToPx(60.0F)));

        productInfo = new TextView(this.getContext());
        productInfo.setTextColor(Color.BLACK);
        productInfo.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16.0F);
        productInfo.setGravity(Gravity.CENTER);
        header.addView(productInfo, new LayoutParams(LayoutParams.MATCH_PARENT, this.dpToPx(60.0F)));

        closeButton = new ImageView(this.getContext());
        closeButton.setOnClickListener(this.getClickListener());
        closeButton.setImageDrawable(this.getDrawable("close.png"));
        // The large left padding pushes the close icon toward the right edge of the header.
        closeButton.setPadding(this.dpToPx(320.0F), this.dpToPx(10.0F), this.dpToPx(10.0F), this.dpToPx(10.0F));
        header.addView(closeButton);

        panel.addView(header);

        LinearLayout label = new LinearLayout(this.getContext());
        label.setBackgroundColor(-606348289);
        label.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, this.dpToPx(20.0F)));

        TextView labelText = new TextView(this.getContext());
        labelText.setTextColor(Color.GRAY);
        labelText.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        labelText.setText("       请选择支付方式:");
        labelText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14.0F);
        label.addView(labelText);

        panel.addView(label);
    }

    private void buildChannelList() {
        payChannels = new LinearLayout(this.getContext());
        payChannels.setOrientation(LinearLayout.VERTICAL);
        payChannels.setGravity(Gravity.CENTER);
        payChannels.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        panel.addView(payChannels);
    }

    private void buildPanel() {
        panel = new LinearLayout(this.getContext());
        panel.setOrientation(LinearLayout.VERTICAL);
        panel.setLayoutParams(new FrameLayout.LayoutParams(this.dpToPx(350.0F), this.dpToPx(300.0F)));
        panel.setBackground(DrawableHelper.createRoundedDrawable(-526345, 20.0F));
        // The header and the channel list must exist before any addPayItem call, because
        // addPayItem returns null without the list.
        this.buildHeader();
        this.buildChannelList();
        // Each set bit of payMask adds one payment channel entry
        if ((payMask & 1) == 1) {
            this.addPayItem("");
        }

        if ((payMask >> 1 & 1) == 1) {
            this.addPayItem("");
        }

        if ((payMask >> 2 & 1) == 1) {
            this.addPayItem("");
        }

        // Only these three entries are kept for click dispatch. Entries added for bits 0-2 share
        // the listener but match no branch in onViewClicked.
        if ((payMask >> 5 & 1) == 1) {
            // For example, payMask 0xE0 (224) sets bits 5, 6 and 7 and adds all three kept
            // entries. 0x21 (33) adds an entry for bit 0 plus the alipay entry. Bits 3 and 4, and
            // any bit above 7, add nothing.
            alipayButton = this.addPayItem("alipay.png");
        }

        if ((payMask >> 6 & 1) == 1) {
            wxpayButton = this.addPayItem("wxpay.png");
        }

        if ((payMask >> 7 & 1) == 1) {
            qrPayButton = this.addPayItem("qrcodepay.png");
        }
    }

    private void refreshProductInfo() {
        if (this.productInfo != null) {
            // A productName that was never set appears here as the text null, because StringBuffer
            // appends null that way.
            StringBuffer buf = (new StringBuffer("商品名称:")).append(this.productName)
                    .append("\n金        额:  ").append(this.amount).append("元");
            this.productInfo.setText(buf);
        }
    }

    public PaymentView setProduct(String productName, double amount) {
        this.productName = productName;
        this.amount = amount;
        this.refreshProductInfo();
        return this;
    }

    @Override
    protected void onViewClicked(View target) {
        // Compared by identity against the stored views. A field that stayed null because its mask
        // bit was clear never matches a real click.
        if (target == this.closeButton) {
            this.closeHost();
        } else if (target == this.alipayButton) {
            PayApi.checkOrder();
        } else if (target == this.wxpayButton) {
            PayApi.confirmOrder();
        } else if (target == this.qrPayButton) {
            PayApi.cancelOrder();
        }

    }

    @Override
    public boolean canCancel() {
        return true;
    }

    public PaymentView setPayMask(int payMask) {
        this.payMask = payMask;
        return this;
    }

    @Override
    public View getView() {
        if (this.panel == null) {
            this.buildPanel();
        }

        // Refreshing here covers a setProduct call made before the panel existed, when
        // refreshProductInfo had nothing to update.
        this.refreshProductInfo();
        return this.panel;
    }
}
