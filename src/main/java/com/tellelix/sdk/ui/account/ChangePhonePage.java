/*
 * First step of changing the bound phone: a dialog that cannot be cancelled. It shows the cached
 * phone in a read-only field next to an SMS code field. The send button requests an unbind code
 * for that number, and submit verifies the phone and code through AccountBinder. fillContent must
 * build the fields before onClick, onShow and onResume use them.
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

import com.tellelix.sdk.CacheManager;
import com.tellelix.sdk.entity.MidLoginInfo;
import com.tellelix.sdk.dialog.AbstractDialogView;
import com.tellelix.sdk.dialog.DialogHost;
import com.tellelix.sdk.dialog.InputField;
import com.tellelix.sdk.account2.AccountBinder;
import com.tellelix.sdk.account2.SmsApi;

public class ChangePhonePage extends AbstractDialogView {
	private InputField phoneInput;
	private InputField smsCodeInput;
	private View submitButton;

	public ChangePhonePage(DialogHost host) {
		super(host);
		setContentHeight(328);
	}

	@Override
	public boolean canCancel() {
		// The dialog cannot be dismissed by cancelling, so the user leaves only through the flow's
		// own steps.
		return false;
	}

	@Override
	protected void onClick(View v) {
		if (v == submitButton) {
			AccountBinder.verifyPhone(phoneInput.getValue(), smsCodeInput.getValue());
		} else if (v == smsCodeInput.rightButton) {
			// The code goes to the number in the read-only field, which is the cached phone.
			SmsApi.sendUnbindCode(phoneInput.getValue());
		}
	}

	@Override
	protected void fillContent(LinearLayout parent) {
		addTitleText(parent);
		addTipText(parent);
		addPhoneField(parent);
		addSmsField(parent);
		submitButton = createButton(parent, "继续更改手机号");
	}

	@Override
	protected void onShow() {
		MidLoginInfo cache = CacheManager.getInstance().getLoginInfo();
		// With no cached login, both fields keep whatever values they had.
		if (cache != null) {
			phoneInput.setValue(cache.phone);
			smsCodeInput.setValue("");
		}
	}

	@Override
	public void onResume() {
		// Guarded because smsCodeInput is null until fillContent runs; each resume starts the
		// countdown again with a "resend" label.
		if (smsCodeInput != null) {
			smsCodeInput.startCountdown("重新获取");
		}
	}

	private void addPhoneField(LinearLayout parent) {
		phoneInput = new InputField(getContext())
				.setPrefixIcon(getDrawable("phone_icon.png"))
				.setInputType(InputType.TYPE_CLASS_TEXT)
				.build();
		// Read-only, so the user verifies the current number rather than entering a new one.
		phoneInput.setEditable(false);
		parent.addView(phoneInput);
	}

	private void addSmsField(LinearLayout parent) {
		smsCodeInput = new InputField(getContext())
				.setPrefixIcon(getDrawable("smscode.png"))
				.setInputType(InputType.TYPE_CLASS_PHONE)
				.setHint("请输入验证码")
				.setRightButton("发送验证码", getClickListener())
				.build();
		parent.addView(smsCodeInput);
	}

	private void addTipText(LinearLayout parent) {
		TextView tip = new TextView(getContext());
		tip.setText("亲爱的玩家，为了保障您的虚拟财产安全，在更改手机号之前先验证手机号。");
		tip.setGravity(Gravity.START);
		tip.setTextColor(Color.parseColor("#333333"));
		tip.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		// The 25dp side margins indent the tip from the dialog edges, with 10dp below the title.
		lp.setMargins(dpToPx(25), dpToPx(10), dpToPx(25), 0);
		tip.setLayoutParams(lp);
		parent.addView(tip);
	}

	private void addTitleText(LinearLayout parent) {
		TextView title = new TextView(getContext());
		title.setText("验证手机号");
		title.setGravity(Gravity.CENTER);
		title.setTextColor(Color.parseColor("#333333"));
		title.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, dpToPx(25));
		lp.topMargin = dpToPx(10);
		title.setLayoutParams(lp);
		parent.addView(title);
	}
}
