/*
 * Shows the forum share page in a full-screen web view and turns its outcome into this activity's
 * result. The intent supplies host, key, uid and imagePath. Either the scheme callback or the
 * close button decides the result, and finishWithResult sets it and ends the activity.
 */
package com.tellelix.sdk.forum;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.tellelix.common.ResourceManager;
import com.tellelix.common.WindowHelper;
import com.tellelix.mwv.IMidJSSchemeCallback;
import com.tellelix.mwv.IMidWebView;
import com.tellelix.mwv.MidWebViewImpl;

/**
 * The forum's share page. The page reports the share by opening
 * midshare://result?success=1&msg=..., which finishes with that result; closing the page first
 * reports a failure. ForumImpl reads "success" and "msg" from the result.
 */
public class MidForumShareActivity extends Activity {
	private static final String SCHEME = "midshare";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		WindowHelper.applyImmersiveMode(getWindow().getDecorView());

		// This constructor makes the web view's container the activity's content view.
		IMidWebView webView = new MidWebViewImpl(this);
		Point size = new Point();
		// getRealSize includes the system bar areas, so the web view covers the whole display in
		// immersive mode.
		getWindowManager().getDefaultDisplay().getRealSize(size);
		webView.setWebViewRect(0, 0, size.x, size.y);
		webView.setJavascriptInterfaceScheme(SCHEME, new IMidJSSchemeCallback() {
			@Override
			public boolean onResult(String url) {
				Uri uri = Uri.parse(url);
				// Only success=1 counts as success; a missing msg becomes empty in
				// finishWithResult.
				finishWithResult("1".equals(uri.getQueryParameter("success")), uri.getQueryParameter("msg"));
				// True keeps the web view from handling the scheme URL itself.
				return true;
			}
		});

		ImageView cbtn = new ImageView(this);
		cbtn.setImageDrawable(ResourceManager.getInstance(this).getDrawable("close.png"));
		cbtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Routed through onBackPressed, so the close button and the back key give the same
				// cancelled result.
				onBackPressed();
			}
		});
		FrameLayout.LayoutParams p = new FrameLayout.LayoutParams(WindowHelper.dpToPx(this, 20), WindowHelper.dpToPx(this, 20));
		// Places the 20 dp button 10 dp from the right edge: at density 3 on a 1080 px display,
		// left is 1080 - 90 = 990 and the button ends at 1050.
		p.leftMargin = size.x - WindowHelper.dpToPx(this, 30);
		p.topMargin = WindowHelper.dpToPx(this, 10);
		webView.addView(cbtn, p);

		Intent intent = getIntent();
		// key and uid are inserted as given, while imagePath is encoded here.
		webView.loadUrl(intent.getStringExtra("host") + "?key=" + intent.getStringExtra("key")
				+ "&uid=" + intent.getStringExtra("uid")
				+ "&imagePath=" + Uri.encode(intent.getStringExtra("imagePath")));
	}

	@Override
	public void onBackPressed() {
		finishWithResult(false, "取消分享");
	}

	private void finishWithResult(boolean success, String msg) {
		Intent data = new Intent();
		data.putExtra("success", success);
		data.putExtra("msg", msg == null ? "" : msg);
		// The result code mirrors success, and both extras are always present, with msg never
		// null.
		setResult(success ? RESULT_OK : RESULT_CANCELED, data);
		finish();
	}
}
