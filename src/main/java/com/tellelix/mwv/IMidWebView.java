/*
 * A web view in a container: it loads URLs, routes one custom scheme to a callback, reports page
 * events, positions the view in pixels, adds overlay views and takes activity results for file
 * choosing.
 */
package com.tellelix.mwv;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

public interface IMidWebView {
    void loadUrl(String url);

    void setJavascriptInterfaceScheme(String scheme, IMidJSSchemeCallback callback);

    void setPageLoadCallback(IMidPageLoadCallback callback);

    void setWebViewRect(int left, int top, int width, int height);

    void addView(View view, ViewGroup.LayoutParams params);

    void onActivityResult(int requestCode, int resultCode, Intent data);
}
