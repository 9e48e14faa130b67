/*
 * Builds the real-name verification dialog: a title, a name field, an ID-number field and a submit
 * button, added in that order by fillContent. Clicking submit passes both field values to
 * AccountBinder.bindRealName as entered; this view performs no agreement check and no format
 * check. canCancel returns false, so the host is told this dialog cannot be cancelled.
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

public class RealNameAuthView extends AbstractDialogView {
    private InputField nameInput;
    private InputField idInput;
    private View submitButton;

    public RealNameAuthView(DialogHost host) {
        super(host);
        super.setContentHeight(262);
    }

    private void addIdField(LinearLayout linearLayout) {
        // The visible-password variation keeps the digits readable while turning off suggestions.
        this.idInput = (new InputField(this.getContext())).setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD)
                .setHint("请输入身份证号码")
                .setPrefixIcon(this.getDrawable("idcard.png")).build();
        linearLayout.addView(this.idInput);
    }

    private void addNameField(LinearLayout linearLayout) {
        this.nameInput = (new InputField(this.getContext())).setPrefixIcon(this.getDrawable("name.png"))
                .setInputType(InputType.TYPE_CLASS_TEXT).setHint("请输入真实姓名").build();
        linearLayout.addView(this.nameInput);
    }

    private void addTitle(LinearLayout linearLayout) {
        TextView title = new TextView(this.getContext());
        title.setText("实名认证");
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
        // Only the submit button is handled; clicks on any other view fall through without action.
        if (target == this.submitButton) {
            // The fields are read at click time, so fillContent must already have built them.
            // Empty fields are sent as whatever getValue returns for them.
            AccountBinder.bindRealName(nameInput.getValue(), idInput.getValue());
        }

    }

    @Override
    protected void fillContent(LinearLayout linearLayout) {
        this.addTitle(linearLayout);
        this.addNameField(linearLayout);
        this.addIdField(linearLayout);
        // Stored so onClick can recognise the submit button by identity.
        this.submitButton = this.createButton(linearLayout, "认 证");
    }

    @Override
    public boolean canCancel() {
        return false;
    }
}
