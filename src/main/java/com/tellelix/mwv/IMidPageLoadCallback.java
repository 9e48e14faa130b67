/*
 * Page events forwarded by MidWebViewImpl; onOpenApp tells whether a non-web URL found an app to
 * open it.
 */
package com.tellelix.mwv;

import android.graphics.Bitmap;

public interface IMidPageLoadCallback {
    void onPageFinished(String url);

    void onPageStarted(String url, Bitmap favicon);

    void onReceivedError(int errorCode, String description, String failingUrl);

    void onOpenApp(boolean opened, String url);
}
