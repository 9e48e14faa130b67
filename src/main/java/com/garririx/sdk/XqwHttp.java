/*
 * Asynchronous HTTP front end: each request runs on a pool thread, where XqwHttpDownload performs
 * it as a blocking call and posts results to a main-looper Handler. As a result, every callback
 * method runs on the main thread. The overloads without headers pass null, which the worker treats
 * as no extra headers.
 */
package com.garririx.sdk;

import android.os.Handler;

import java.util.Map;

public class XqwHttp
{
	public interface WKHttpCallback
	{
		void onStart();

		void onSuccess(byte[] res);

		void OnFailure(String msg);

		void onFinish();

		void onProgress(long current, long total);
	}

	XqwThreadPool threadPool = new XqwThreadPool();

	public void post(
			final String url,
			final Map<String, Object> requestBody,
			final WKHttpCallback call)
	{
		http_Async(url, "POST", requestBody, null, call);
	}

	public void get(
			final String url,
			final Map<String, Object> requestBody,
			final WKHttpCallback call)
	{
		http_Async(url, "GET", requestBody, null, call);
	}

	public void post(
			final String url,
			final Map<String, Object> requestBody,
			final Map<String, String> requestHeader,
			final WKHttpCallback call)
	{
		http_Async(url, "POST", requestBody, requestHeader, call);
	}

	public void get(
			final String url,
			final Map<String, Object> requestBody,
			final Map<String, String> requestHeader,
			final WKHttpCallback call)
	{
		http_Async(url, "GET", requestBody, requestHeader, call);
	}

	// 异步http 操作
	public void http_Async(
			final String url,
			final String httpMethod,
			final Map<String, Object> requestBody,
			final Map<String, String> requestHeader,
			final WKHttpCallback call)
	{

		threadPool.execute(new Runnable()
		{
			@Override
			public void run()
			{
				// A fresh downloader for each request gives each request its own Handler, bound to
				// this call's callback.
				XqwHttpDownload download = new XqwHttpDownload();

				Handler callbackHandler = download.getHandler(call);
				download.http_Sync(url, httpMethod, requestBody, requestHeader, callbackHandler);
			}
		});
	}
}
