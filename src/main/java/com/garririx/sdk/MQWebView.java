/*
 * WebViewClient that runs the default behaviour for each page lifecycle callback and then logs it
 * at debug level, and keeps every link navigation inside the view that requested it.
 */
package com.garririx.sdk;

import android.app.Activity;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class MQWebView extends WebViewClient
{
	MQWebView(Activity activity)
	{

	}

	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon)
	{
		super.onPageStarted(view, url, favicon);
		MQUtils.dumpD("onPageStarted...");
	}

	@Override
	public void onPageFinished(WebView view, String url)
	{
		super.onPageFinished(view, url);
		MQUtils.dumpD("onPageFinished...");
	}

	@Override
	public void onLoadResource(WebView view, String url)
	{
		super.onLoadResource(view, url);
		MQUtils.dumpD("onLoadResource...");
	}

	@Override
	public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
	{
		super.onReceivedError(view, errorCode, description, failingUrl);
		MQUtils.dumpD("onReceivedError...");
	}

	@Override
	public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error)
	{
		// The default handling cancels the load, so pages with certificate errors are not shown;
		// this override only adds the log line.
		super.onReceivedSslError(view, handler, error);
		MQUtils.dumpD("onReceivedSslError...");
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url)
	{
		// Loading the URL here and returning true keeps the system from handing it to another app.
		view.loadUrl(url);
		return true;// 当需要从一个网页跳转到另一个网页时，我们希望目标网页仍然在当前WebView中显示
	}
}
