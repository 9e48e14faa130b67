/*
 * A ProgressDialog that also holds an auto flag, false by default, and a tips string; this class
 * never reads either one itself.
 */
package com.garririx.sdk;

import android.app.ProgressDialog;
import android.content.Context;

class MQProgressDialog extends ProgressDialog {

	private boolean mAutoFlag = false;
	private String mTips;

	public boolean getAutoFlag() {
		return mAutoFlag;
	}

	public void setAutoFlag(boolean value) {
		mAutoFlag = value;
	}

	public MQProgressDialog(Context context) {
		super(context);
	}

	public void setTips(String value) {
		mTips = value;
	}

	public String getTips() {
		return mTips;
	}
}
