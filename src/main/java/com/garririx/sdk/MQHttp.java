/*
 * Blocking HTTP helpers built on HttpURLConnection with 10-second connect and read timeouts:
 * sendGet appends URL-encoded query parameters, and the sentPost overloads all lead into one
 * method that writes the body, reads the whole response and returns it as a string. Failures in
 * these paths end in null rather than an exception. getPostData runs the POST on a new thread and
 * gives the callback the body, or "" on failure, on that background thread; mapToString builds a
 * form-encoded body for such a call.
 */
package com.garririx.sdk;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.Map;

public class MQHttp {
	/**
	 * In seconds; multiplied by 1000 where the connection expects milliseconds.
	 */
	private static final int TIME_OUT = 10; // 连接超时时间（秒）
	private static Thread mThread = null;

	private static String sendGet(String url, Map<String, String> params) {
		// Any exception while fetching breaks out of the inner block and falls through to the
		// final return null.
		_send_get: {
			if (params == null || url == null) {
				return null;
			}
			StringBuilder urlbuilder = new StringBuilder();
			Iterator<Map.Entry<String, String>> it = params.entrySet().iterator();
			for (; it.hasNext();) {
				if (urlbuilder.length() > 0)
					urlbuilder.append('&');

				Map.Entry<String, String> entry = it.next();
				String key = entry.getKey();
				String value;
				try {
					// Only values are URL-encoded; keys are appended as given.
					value = URLEncoder.encode(entry.getValue(), "UTF-8");
				} catch (UnsupportedEncodingException e) {
					value = "";
				}
				urlbuilder.append(key).append('=').append(value);
			}
			if (url.lastIndexOf('?') != -1)
				url = url + "&" + urlbuilder.toString();
			else
				url = url + "?" + urlbuilder.toString();
			String result = null;
			inputstream: {
				HttpURLConnection con = null;
				try {

					URL ur = new URL(url);
					con = (HttpURLConnection) ur.openConnection();
					con.setDoOutput(false);
					con.setRequestMethod("GET");
					con.setConnectTimeout(TIME_OUT * 1000);
					con.setReadTimeout(TIME_OUT * 1000);
					InputStream inputStream = con.getInputStream();
					byte[] res = new byte[1024];
					int read = inputStream.read(res, 0, res.length);
					ByteArrayOutputStream byteArrayOutputStream;
					byteArrayOutputStream = new ByteArrayOutputStream();
					while (read != -1) {
						byteArrayOutputStream.write(res, 0, read);
						read = inputStream.read(res, 0, res.length);
					}
					result = new String(byteArrayOutputStream.toByteArray(),
							"UTF-8");
					byteArrayOutputStream.close();
				} catch (Exception e) {
					break inputstream;

				} finally {
					if (con != null) {
						con.disconnect();
					}
				}
				return result;
			}
			break _send_get;
		}
		return null;
	}

	private static String sentPost(String url, String postdata) {
		// The shorter overloads default the encoding to UTF-8 and the headers to none.
		return sentPost(url, postdata, "UTF-8", null);
	}

	private static String sentPost(String url, String postdata, String encoding) {
		return sentPost(url, postdata, encoding, null);
	}

	private static String sentPost(String url, String postdata,
			Map<String, String> headers) {
		return sentPost(url, postdata, "UTF-8", headers);
	}

	private static String sentPost(String url, String postdata,
			String encoding, Map<String, String> headers) {
		URL ur;
		try {
			ur = new URL(url);
		} catch (MalformedURLException e) {
			return null;
		}
		HttpURLConnection con = null;
		try {
			con = (HttpURLConnection) ur.openConnection();
			if (con == null) {
				return null;
			}
		} catch (IOException e) {
			return null;
		}
		con.setDoOutput(true);
		con.setConnectTimeout(TIME_OUT * 1000);
		con.setReadTimeout(TIME_OUT * 1000);
		con.setDoOutput(true);
		con.setUseCaches(false);
		try {
			con.setRequestMethod("POST");
		} catch (ProtocolException e) {
			return null;
		}
		// addRequestProperty adds to any existing value of the same header rather than replacing
		// it.
		if (headers != null) {
			Iterator<Map.Entry<String, String>> it = headers.entrySet().iterator();
			for (; it.hasNext();) {
				Map.Entry<String, String> entry = it.next();
				con.addRequestProperty(entry.getKey(), entry.getValue());
			}
		}
		try {
			OutputStream dops = con.getOutputStream();
			try {
				// The body is encoded with the same charset later used to decode the response.
				dops.write(postdata.getBytes(encoding));
			} catch (UnsupportedEncodingException e) {
				con.disconnect();
				return null;
			}
			dops.flush();
			dops.close();
		} catch (IOException e) {
			con.disconnect();
			return null;
		}
		InputStream input = null;
		try {
			// HttpURLConnection throws here for error status codes, so a 4xx or 5xx response also
			// yields null.
			input = con.getInputStream();
		} catch (IOException e) {
			MQUtils.dumpD("get input err: " + e.getMessage());
            e.printStackTrace();
            con.disconnect();
            return null;
		}
		int size;
		try {
			// available() only sizes the read buffer; when it reports 0 a 1024-byte buffer is
			// used, and the loop below still reads until end of stream.
			size = input.available();
			if (size == 0) {
				size = 1024;
			}
		} catch (IOException e) {
			con.disconnect();
			return null;
		}
		byte[] buf = new byte[size];
		int len;
		try {
			len = input.read(buf, 0, buf.length);
		} catch (IOException e) {
			con.disconnect();
			return null;
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		while (len != -1) {
			out.write(buf, 0, len);
			try {
				len = input.read(buf, 0, buf.length);
			} catch (IOException e) {
				con.disconnect();
				return null;
			}
		}
		String ret = null;
		try {
			ret = new String(out.toByteArray(), encoding);
		} catch (UnsupportedEncodingException e) {
			return null;
		} finally {
			// Runs on every exit from the decode step, including the unsupported-encoding return.
			if (con != null) {
				con.disconnect();
			}
			try {
				out.close();
			} catch (IOException e) {
			}
		}
		return ret;
	}

	public static String mapToString(Map<String, String> map) {
		// Produces key=value pairs joined by '&' with values UTF-8 URL-encoded; a null map gives
		// "" and an entry whose encoding fails is skipped.
		StringBuilder sb = new StringBuilder("");
		if (map != null) {
			Iterator<Map.Entry<String, String>> it = map.entrySet().iterator();
			while (it.hasNext()) {
				Map.Entry<String, String> entry = it.next();
				try {
					String key = entry.getKey();
					String value = URLEncoder.encode(entry.getValue(), "utf-8");
					if (sb.length() > 0) {
						sb.append("&");
					}
					sb.append(key).append("=").append(value);
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}
		}
		MQUtils.dumpD("map string: " + sb.toString());
		return sb.toString();
	}

	public static void getPostData(Context context, final String url,
			final String postBody, final Map<String, String> headerMap,
			final MQHttpCallback callback) {
		if (mThread == null) {
			Runnable mRun = new Runnable() {
				@Override
				public void run() {
					// Runs on the new thread, so callback.response is not called on the UI thread;
					// a null result is turned into "".
					String ret = MQHttp.sentPost(url, postBody, headerMap);
					callback.response(ret == null ? "" : ret);
					mThread = null;
				}
			};
			new Thread(mRun).start();
		}
	}

	public static void getPostData(Context context, final String url,
			final String postBody, final MQHttpCallback callback) {
		// Same as the overload above, with no extra request headers.
		getPostData(context, url, postBody, null, callback);
	}
}
