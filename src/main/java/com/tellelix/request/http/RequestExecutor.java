/*
 * Sends a RequestData over HttpURLConnection on a pool thread and posts the answer back through
 * the main looper. A request that completes gives onSuccess with its status and body, whatever the
 * status is. An I/O or runtime failure becomes a ResponseException passed to onFail.
 */
package com.tellelix.request.http;

import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs each request off the main thread and answers on the main looper.
 */
public class RequestExecutor {
    /**
     * A cached pool starts threads as needed and reuses idle ones, so concurrent requests do not
     * queue behind each other.
     */
    private final ExecutorService executor = Executors.newCachedThreadPool();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public void execute(final RequestData data, final RequestCallback callback) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // Any status code reaches onSuccess; the callback checks getStatusCode itself.
                    final HttpResponse response = request(data);
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onSuccess(response);
                        }
                    });
                } catch (final IOException | RuntimeException e) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // The message puts a fixed network-failure text in front of the
                            // cause's own message.
                            callback.onFail(new ResponseException("网络请求失败：" + e.getMessage(), e));
                        }
                    });
                }
            }
        });
    }

    private HttpResponse request(RequestData data) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(data.getUrl()).openConnection();
        try {
            // 10 s to connect and 15 s for each read; a timeout raises an IOException that ends in
            // onFail.
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(15000);
            connection.setRequestMethod(data.getMethod());
            // Only a POST writes a body; a GET carries its data in the URL alone.
            if ("POST".equals(data.getMethod())) {
                byte[] body = data.getBody().getBytes("UTF-8");
                connection.setDoOutput(true);
                // The content type gains a charset, giving for example application/json;
                // charset=UTF-8, to match the UTF-8 bytes written.
                connection.setRequestProperty("Content-Type", data.getContentType() + "; charset=UTF-8");
                OutputStream out = connection.getOutputStream();
                out.write(body);
                out.close();
            }
            int status = connection.getResponseCode();
            // For statuses of 400 and up the body is on the error stream, since getInputStream
            // throws for them; the error stream may be null, which leaves the body empty.
            InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            if (in != null) {
                byte[] chunk = new byte[4096];
                // Reads 4096 bytes at a time until read returns -1 at the end of the stream.
                for (int n; (n = in.read(chunk)) > 0; ) {
                    buffer.write(chunk, 0, n);
                }
                in.close();
            }
            return new HttpResponse(status, buffer.toString("UTF-8"));
        } finally {
            // Disconnect runs even when reading fails, so the connection is always released.
            connection.disconnect();
        }
    }
}
