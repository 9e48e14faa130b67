/*
 * Performs one blocking HTTP request and reports its lifecycle as Messages to a Handler on the
 * main looper, which turns them into WKHttpCallback calls. Non-POST parameters become an encoded
 * query string, and POST parameters are sent as JSON. A 200 response is read in chunks with
 * progress messages and delivered whole as bytes. The Handler is created once per instance and
 * stays bound to the first callback passed to getHandler.
 */
package com.garririx.sdk;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

class XqwHttpDownload
{

	/**
	 * Message what codes; the values only need to be distinct, and the Handler in getHandler
	 * matches on them.
	 */
	private static final int HTTP_START_CODE = 100;
	private static final int HTTP_END_CODE = 200;
	private static final int HTTP_SUCCESS_CODE = 0;
	private static final int HTTP_FAIL_CODE = -1;
	private static final int HTTP_PROCESS_CODE = 101;

	/**
	 * Blocks the calling thread. It posts START, then zero or more PROCESS, then SUCCESS or FAIL,
	 * then END. An exception is logged and sent as FAIL.
	 */
	void http_Sync(
			String url,
			String httpMethod,
			Map<String, Object> requestBody,
			Map<String, String> requestHeader,
			Handler handler)
	{
		Log.d("XqwLib", Thread.currentThread().getName() + "..tool: " + url);

		StringBuilder tmpresult = new StringBuilder();
		HttpURLConnection conn = null;
		try
		{
			// 非POST请求的参数拼接到URL上
			StringBuilder queryStr = new StringBuilder();
			if (!"POST".equals(httpMethod) && requestBody != null)
			{
				for (Map.Entry<String, Object> entry : requestBody.entrySet())
				{
					// Keys and values are form-encoded, with values converted through
					// String.valueOf; for example, {q="a b", n=2} yields "q=a+b&n=2", in the map's
					// iteration order.
					queryStr.append(queryStr.length() > 0 ? "&" : "").append(URLEncoder.encode(entry.getKey(), "UTF-8"))
							.append("=").append(URLEncoder.encode(String.valueOf(entry.getValue()), "UTF-8"));
				}
			}
			// An empty query leaves the URL unchanged.
			String query = queryStr.length() > 0 ? queryStr.toString() : "";

			String queryUrl = url + (query.length() > 0 ? "?" + query : "");
			URL requestUrl = new URL(queryUrl);
			Log.e("XqwLib", requestUrl.toString());
			conn = (HttpURLConnection) requestUrl.openConnection();
			conn.setInstanceFollowRedirects(true);
			// Only the connect phase is bounded, to one second.
			conn.setConnectTimeout(1000);
			conn.setRequestMethod(httpMethod);
			conn.setRequestProperty("Content-type", "application/json");
			final Message startMsg = Message.obtain();
			startMsg.what = HTTP_START_CODE;
			startMsg.obj = "开始";
			// START goes out before the request is sent, since openConnection does not connect
			// yet.
			handler.sendMessage(startMsg);

			if (requestHeader != null && requestHeader.size() > 0)
			{
				for (String header : requestHeader.keySet())
				{
					// Caller headers are set after the default Content-type, so a caller value
					// under that same name replaces it.
					conn.setRequestProperty(header, requestHeader.get(header));
				}
			}
			// A POST carries its body as the JSON that the Content-type announces.
			if ("POST".equals(httpMethod) && requestBody != null)
			{
				conn.setDoOutput(true);
				OutputStream out = conn.getOutputStream();
				out.write(new JSONObject(requestBody).toString().getBytes("UTF-8"));
				out.close();
			}
			final int httpCode = conn.getResponseCode();
			if (httpCode == HttpURLConnection.HTTP_OK)
			{
				InputStream inputStream = conn.getInputStream();
				ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
				final byte[] chunk = new byte[1024 * 10];
				int readCount = -1;
				int count = 0;
				// Each read fills at most 10240 bytes, and every read posts one progress message.
				while ((readCount = inputStream.read(chunk)) != -1)
				{
					byteArrayOutputStream.write(chunk, 0, readCount);
					Message msg = Message.obtain();
					msg.what = HTTP_PROCESS_CODE;
					// arg1 is the running byte total, so reads of 10240 and then 4760 bytes post
					// 10240 and then 15000; arg2 is the declared length, which is -1 when the
					// server sends none.
					msg.arg1 = count = count + readCount;
					msg.arg2 = conn.getContentLength();
					handler.sendMessage(msg);

					String strPerRead = new String(chunk, 0, readCount);

					tmpresult.append(strPerRead);
				}

				byteArrayOutputStream.flush();

				final Message successMsg = Message.obtain();
				successMsg.what = HTTP_SUCCESS_CODE;
				successMsg.obj = byteArrayOutputStream.toByteArray();
				handler.sendMessage(successMsg);
			}
			else
			{
				final Message failMsg = Message.obtain();
				failMsg.what = HTTP_FAIL_CODE;
				// Carries the status code as an Integer, which the Handler turns into text such as
				// "404".
				failMsg.obj = conn.getResponseCode();
				handler.sendMessage(failMsg);
			}
		}
		catch (Exception e)
		{
			Log.e("XqwLib", " e: " + e.toString());
			e.printStackTrace();
			final Message errorMsg = Message.obtain();
			errorMsg.what = HTTP_FAIL_CODE;
			errorMsg.obj = e.toString();
			handler.sendMessage(errorMsg);
		}
		finally
		{
			// END is posted even after an exception, also when a bad URL left conn null.
			final Message endMsg = Message.obtain();
			endMsg.what = HTTP_END_CODE;
			endMsg.obj = "结束";
			handler.sendMessage(endMsg);
			if (conn != null)
			{
				conn.disconnect();
			}
		}
	}

	/**
	 * Reads the stream to its end in 1024-byte steps and returns the bytes, closing the stream
	 * even when a read throws.
	 */
	static byte[] mread(InputStream input) throws IOException
	{
		try
		{
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			int len;
			while ((len = input.read(buffer)) != -1)
			{
				bos.write(buffer, 0, len);
			}

			bos.flush();
			return bos.toByteArray();
		}
		finally
		{
			if (input != null)
			{
				input.close();
			}
		}
	}

	Handler handler = null;

	Handler getHandler(final XqwHttp.WKHttpCallback call)
	{
		// The Handler is built only on the first call; later calls return the same Handler and
		// keep the first callback.
		if (handler == null)
		{
			handler = new Handler(Looper.getMainLooper())
			{
				@Override
				public void handleMessage(Message msg)
				{
					super.handleMessage(msg);
					String data = "";
					// Text form of the payload, used only for FAIL, where it holds either an
					// exception string or a status code.
					data = String.valueOf(msg.obj);

					if (msg.what == HTTP_SUCCESS_CODE)
					{
						// SUCCESS returns early because its payload is the byte array itself, not
						// text.
						call.onSuccess((byte[]) msg.obj);
						return;
					}

					if (msg.what == HTTP_START_CODE)
					{
						call.onStart();
					}
					else if (msg.what == HTTP_END_CODE)
					{
						call.onFinish();
					}
					else if (msg.what == HTTP_PROCESS_CODE)
					{
						// An exception thrown by the progress callback is logged and dropped, so
						// later messages are still delivered.
						try
						{
							call.onProgress(msg.arg1, msg.arg2);
						}
						catch (Exception e)
						{
							Log.d("XqwLib", e.toString());
						}
					}
					else if (msg.what == HTTP_FAIL_CODE)
					{
						call.OnFailure(data);
						Log.e("XqwLib", "server error，code=" + data);
					}

				}
			};
		}
		return handler;
	}
}
