/*
 * Wraps a JavaScript-enabled WebView in a container view and routes what the page does back to the
 * SDK. The Client decides for each URL: the set scheme goes to the scheme callback, http and https
 * load in place, and anything else is handed to the system as a view intent and reported through
 * onOpenApp. Page start, finish and error pass to the page-load callback. The ChromeClient starts
 * a file chooser for a result and keeps the page's callback until onActivityResult answers it, so
 * the host activity has to forward its results here.
 */
package com.tellelix.mwv;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

/**
 * A web view in a container: URLs of the given scheme go to the JS scheme callback, other
 * non-web URLs open an app.
 */
public class MidWebViewImpl implements IMidWebView {
    /**
     * Request code that ties the chooser's activity result back to onShowFileChooser; results with
     * any other code are ignored in onActivityResult.
     */
    private static final int RC_FILE_CHOOSER = 5258;
    private final ViewGroup container;
    private final WebView webView;
    private String scheme;
    private IMidJSSchemeCallback schemeCallback;
    private IMidPageLoadCallback pageLoadCallback;
    /**
     * The page's pending file callback: set while a chooser is open and cleared once it has been
     * answered.
     */
    private ValueCallback<Uri[]> fileCallback;

    public MidWebViewImpl(Activity activity) {
        // The delegate constructor has already set container before setContentView uses it, so the
        // activity shows the web view filling the screen.
        this(new FrameLayout(activity));
        activity.setContentView(container);
    }

    public MidWebViewImpl(ViewGroup container) {
        this.container = container;
        this.webView = new WebView(container.getContext());
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        // Both clients are inner classes, so they read the callbacks and scheme that are set
        // later, through this object's fields.
        webView.setWebViewClient(new Client());
        webView.setWebChromeClient(new ChromeClient());
        // The web view fills the container until setWebViewRect changes its layout params.
        container.addView(webView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    @Override
    public void loadUrl(String url) {
        webView.loadUrl(url);
    }

    @Override
    public void setJavascriptInterfaceScheme(String scheme, IMidJSSchemeCallback callback) {
        // Both must be set for scheme routing to apply; if either is null, URLs of that scheme
        // fall through to the app-opening path below.
        this.scheme = scheme;
        this.schemeCallback = callback;
    }

    @Override
    public void setPageLoadCallback(IMidPageLoadCallback callback) {
        this.pageLoadCallback = callback;
    }

    @Override
    public void setWebViewRect(int left, int top, int width, int height) {
        // The cast holds for containers whose children get margin params, such as FrameLayout and
        // LinearLayout; all four values are in pixels.
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) webView.getLayoutParams();
        params.leftMargin = left;
        params.topMargin = top;
        params.width = width;
        params.height = height;
        webView.setLayoutParams(params);
    }

    @Override
    public void addView(View view, ViewGroup.LayoutParams params) {
        container.addView(view, params);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A result with another request code, or one arriving with no chooser open, is left alone.
        if (requestCode == RC_FILE_CHOOSER && fileCallback != null) {
            // parseResult gives null when the chooser was cancelled, and that null still answers
            // the page's pending request.
            fileCallback.onReceiveValue(WebChromeClient.FileChooserParams.parseResult(resultCode, data));
            // Cleared so that a repeated result cannot answer the same callback twice.
            fileCallback = null;
        }
    }

    private class Client extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            String urlScheme = Uri.parse(url).getScheme();
            // Checked first, so the custom scheme wins over every other rule; the callback's
            // return becomes this method's answer, and false lets the web view try to load the URL
            // itself.
            if (schemeCallback != null && scheme != null && scheme.equals(urlScheme)) {
                return schemeCallback.onResult(url);
            }
            if ("http".equals(urlScheme) || "https".equals(urlScheme)) {
                // False lets the web view load ordinary web pages itself.
                return false;
            }
            // Any other URL, such as a tel: link, goes to whichever app handles ACTION_VIEW for
            // it.
            boolean opened = true;
            try {
                view.getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            } catch (ActivityNotFoundException e) {
                // No installed app handles the URL; this is reported below rather than thrown.
                opened = false;
            }
            if (pageLoadCallback != null) {
                pageLoadCallback.onOpenApp(opened, url);
            }
            // True in both cases, so the web view never tries to load a URL it cannot show.
            return true;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            if (pageLoadCallback != null) {
                pageLoadCallback.onPageStarted(url, favicon);
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            if (pageLoadCallback != null) {
                pageLoadCallback.onPageFinished(url);
            }
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            if (pageLoadCallback != null) {
                pageLoadCallback.onReceivedError(errorCode, description, failingUrl);
            }
        }
    }

    private class ChromeClient extends WebChromeClient {
        @Override
        public boolean onShowFileChooser(WebView view, ValueCallback<Uri[]> callback, FileChooserParams params) {
            // Without an Activity there is nothing to start the chooser for a result; false leaves
            // the page's callback unused.
            if (!(container.getContext() instanceof Activity)) {
                return false;
            }
            // This replaces any earlier pending callback, so only the latest chooser is answered.
            fileCallback = callback;
            ((Activity) container.getContext()).startActivityForResult(params.createIntent(), RC_FILE_CHOOSER);
            return true;
        }
    }
}
