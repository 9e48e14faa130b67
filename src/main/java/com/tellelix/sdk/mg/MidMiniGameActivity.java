/*
 * Opens a full-screen web page for the mini-games address in the config, with a close button on
 * top. start reads the URL when it runs and passes it in the intent extra "url", and onCreate
 * reads it back after building the web view. The web view is sized to the display's real size. The
 * close button finishes the activity and sits over the web view's top-right corner.
 */
package com.tellelix.sdk.mg;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.tellelix.common.ResourceManager;
import com.tellelix.common.WindowHelper;
import com.tellelix.config.ConfigHolder;
import com.tellelix.mwv.IMidWebView;
import com.tellelix.mwv.MidWebViewImpl;

/**
 * The mini-games page: the config's miniGamesUrl, full screen, with a close button.
 */
public class MidMiniGameActivity extends Activity {
    public static void start(Activity activity) {
        Intent intent = new Intent(activity, MidMiniGameActivity.class);
        // The URL is captured here, so a config change after launch does not change the page
        // already opened.
        intent.putExtra("url", ConfigHolder.getInstance().getConfig().miniGamesUrl);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        WindowHelper.applyImmersiveMode(getWindow().getDecorView());

        IMidWebView webView = new MidWebViewImpl(this);
        Point size = new Point();
        // getRealSize includes the system bar areas, which matches the full-screen, immersive
        // window set up above.
        getWindowManager().getDefaultDisplay().getRealSize(size);
        webView.setWebViewRect(0, 0, size.x, size.y);

        ImageView cbtn = new ImageView(this);
        cbtn.setImageDrawable(ResourceManager.getInstance(this).getDrawable("close.png"));
        cbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        FrameLayout.LayoutParams p = new FrameLayout.LayoutParams(WindowHelper.dpToPx(this, 20), WindowHelper.dpToPx(this, 20));
        // A 20dp button placed 30dp in from the right edge leaves a 10dp right gap, matching the
        // 10dp top margin. For example, a 1080px-wide screen at 3px per dp puts the button at x =
        // 1080 - 90 = 990.
        p.leftMargin = size.x - WindowHelper.dpToPx(this, 30);
        p.topMargin = WindowHelper.dpToPx(this, 10);
        webView.addView(cbtn, p);

        webView.loadUrl(getIntent().getStringExtra("url"));
    }
}
