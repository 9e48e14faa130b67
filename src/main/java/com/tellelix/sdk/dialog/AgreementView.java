/*
 * Builds a horizontal row with a tappable checkbox label, an underlined user agreement link, a
 * separator and an underlined privacy policy link, and tracks whether the box is ticked. The
 * checkbox handles its own clicks by toggling checked and swapping its 12 dp icon. The two links
 * use the host's shared click listener, so their clicks travel through the host back to the owning
 * page. That page asks onLinkClicked whether the view was one of the links and, if so, navigates
 * to agreement page 0 or 1.
 */
package com.tellelix.sdk.dialog;

import android.content.Context;
import android.graphics.Color;
import android.text.Html;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tellelix.common.ResourceManager;
import com.tellelix.common.WindowHelper;
import com.tellelix.sdk.factory.PresenterFactory;

public class AgreementView extends LinearLayout {
    /**
     * Starts false, so the row is built showing unchecked.png and isAgreed reports false until the
     * user taps the box.
     */
    private boolean checked = false;
    private final View userAgreementView;
    private final View privacyView;
    private final DialogHost host;

    public AgreementView(Context context, DialogHost host) {
        super(context);
        this.host = host;
        // The 10 dp top and 25 dp left margins match those of buttons from
        // AbstractDialogView.createButton, so the row lines up with them.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        params.topMargin = WindowHelper.dpToPx(getContext(), 10);
        params.leftMargin = WindowHelper.dpToPx(getContext(), 25);
        setLayoutParams(params);
        // The order of these calls sets the left-to-right order in the row, since a LinearLayout
        // defaults to horizontal.
        createCheckBox();
        userAgreementView = createLink("用户协议");
        createSeparator();
        privacyView = createLink("隐私政策");
    }

    private View createLink(String text) {
        TextView tv = new TextView(getContext());
        tv.setTextColor(Color.parseColor("#999999"));
        tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        tv.setGravity(Gravity.CENTER);
        // Html.fromHtml turns the u tags into an underline span, so the label is styled as a link.
        tv.setText(Html.fromHtml("<u>" + text + "</u>"));
        // Uses the host's listener rather than a local one, so the owning page receives the click
        // and can pass it to onLinkClicked, which compares it against the fields that hold these
        // views.
        tv.setOnClickListener(host.getClickListener());
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        addView(tv, lp);
        return tv;
    }

    private void createCheckBox() {
        final TextView cb = new TextView(getContext());
        cb.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        cb.setGravity(Gravity.CENTER);
        // checked is still false at this point, so the unchecked icon is used for the first draw.
        cb.setCompoundDrawablesWithIntrinsicBounds(
                ResourceManager.getInstance(getContext()).getScaledDrawable(
                        checked ? "checked.png" : "unchecked.png",
                        WindowHelper.dpToPx(getContext(), 12),
                        WindowHelper.dpToPx(getContext(), 12)),
                null, null, null);
        cb.setText("已阅读并同意 ");
        cb.setTextColor(Color.parseColor("#999999"));
        // A local listener, unlike the links, so ticking the box never reaches the host or the
        // owning page; it flips checked and redraws the icon at the same 12 dp size.
        cb.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                checked = !checked;
                cb.setCompoundDrawablesWithIntrinsicBounds(
                        ResourceManager.getInstance(getContext()).getScaledDrawable(
                                checked ? "checked.png" : "unchecked.png",
                                WindowHelper.dpToPx(getContext(), 12),
                                WindowHelper.dpToPx(getContext(), 12)),
                        null, null, null);
            }
        });
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        addView(cb, lp);
    }

    private void createSeparator() {
        TextView tv = new TextView(getContext());
        // Plain text between the two links with no listener, so tapping it does nothing.
        tv.setText(" 和 ");
        tv.setTextColor(Color.parseColor("#999999"));
        tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        addView(tv, lp);
    }

    public boolean isAgreed() {
        return checked;
    }

    /**
     * Matches by view identity. It returns true after navigating to agreement view 0 or 1, and
     * false so the caller can handle the click itself.
     */
    public boolean onLinkClicked(View v) {
        if (v == userAgreementView) {
            host.navigate(PresenterFactory.getInstance().getAgreementView(0));
            return true;
        }
        if (v == privacyView) {
            host.navigate(PresenterFactory.getInstance().getAgreementView(1));
            return true;
        }
        return false;
    }
}
