/*
 * Full-screen activity that hosts the forum web page. onCreate makes the window immersive and
 * fullscreen. It then builds a web view the size of the physical screen with a close button near
 * the top right. Finally it loads host?key=...&token=..., built from the extras that
 * ForumImpl.openForumPage supplies. Activity results are passed to the web view before the base
 * class.
 */
package com.tellelix.sdk.forum;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.tellelix.common.ResourceManager;
import com.tellelix.mwv.IMidWebView;
import com.tellelix.mwv.MidWebViewImpl;

public class MidForumActivity extends Activity {
	private IMidWebView webView;
	private ResourceManager helper;

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Window window = getWindow();
		// Hides the status bar; clearing FLAG_FORCE_NOT_FULLSCREEN keeps that flag from overriding
		// the fullscreen request.
		window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		window.clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);

		WindowManager.LayoutParams params = window.getAttributes();
		// Immersive mode with a hidden navigation bar, applied through the window attributes set
		// below.
		params.systemUiVisibility = View.SYSTEM_UI_FLAG_IMMERSIVE | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
		// On API 28 and above, layout extends into the short-edge display cutout so the page also
		// covers the notch area.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
			window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			params.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
		}
		window.setAttributes(params);

		// helper must exist before setupWebView, which loads close.png through it.
		helper = ResourceManager.getInstance(this);
		setupWebView();
		ForumLaunchParams p = new ForumLaunchParams(getIntent());
		// Example: host "H", key "K" and token "T" give "H?key=K&token=T"; the parameter here is
		// token, whereas ForumImpl.getForumUrl uses uid.
		String url = p.host + "?key=" + p.key + "&token=" + p.token;
		webView.loadUrl(url);
	}


	private void setupWebView() {
		webView = new MidWebViewImpl(this);
		// The real size includes system bar areas, matching the fullscreen window.
		Point size = getRealScreenSize();
		int screenWidth = size.x;
		int screenHeight = size.y;
		// 设置WebView的位置与尺寸
		webView.setWebViewRect(0, 0, screenWidth, screenHeight);

		// 添加关闭按钮
		ImageView cbtn = new ImageView(this);
		cbtn.setImageDrawable(helper.getDrawable("close.png"));
		cbtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				MidForumActivity.this.finish();
			}
		});
		// A 20dp button with a left margin of width minus 30dp puts its right edge 10dp from the
		// screen's right side, and it sits 10dp from the top.
		FrameLayout.LayoutParams p = new FrameLayout.LayoutParams(dpToPx(20), dpToPx(20));
		p.leftMargin = screenWidth - dpToPx(30);
		p.topMargin = dpToPx(10);
		webView.addView(cbtn, p);
	}

	private int dpToPx(float dp) {
		float density = getResources().getDisplayMetrics().density;
		// Rounds to the nearest pixel: 10dp at density 2.75 is 27.5, and adding 0.5 gives 28.
		return (int) (dp * density + 0.5f);
	}

	private Display getDefaultDisplay() {
		Context c = getApplicationContext();
		WindowManager windowManager = (WindowManager) c.getSystemService(WINDOW_SERVICE);
		return windowManager.getDefaultDisplay();
	}


	private Point getRealScreenSize() {
		Point size = new Point();
		Display d = getDefaultDisplay();
		d.getRealSize(size);
		return size;
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results go to the web view whatever the request code.
		if (webView != null) {
			webView.onActivityResult(requestCode, resultCode, data);
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * A missing extra reads as null, which the concatenation in onCreate turns into the text
	 * "null".
	 */
	private static class ForumLaunchParams {
		private final String host;
		private final String key;
		private final String token;

		ForumLaunchParams(Intent intent) {
			host = intent.getStringExtra("host");
			key = intent.getStringExtra("key");
			token = intent.getStringExtra("token");
		}
	}
}
