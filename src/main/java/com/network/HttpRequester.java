/*
 * Starts a new thread for each request, which opens the connection, reads a 200 body as UTF-8 and
 * posts the outcome to the main looper. The body goes to onResponse and any other outcome goes to
 * onFailure(false). Nothing cancels a request, so the callback runs whatever its caller did in the
 * meantime.
 */
package com.network;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Runs an HTTP request off the main thread and answers on the main thread. The system property
 * "feed.base" (scheme, host and port, e.g. http://127.0.0.1:8080) replaces those of the URL.
 */
public class HttpRequester {
    public static final String BASE_PROPERTY = "feed.base";

    public void request(Context context, final String method, final String url, final ResponseCallback callback) {
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                String body = null;
                try {
                    URL target = new URL(url);
                    String base = System.getProperty(BASE_PROPERTY);
                    if (base != null) {
                        // Only the path and query of the original URL are kept and appended to the
                        // base.
                        target = new URL(base + target.getFile());
                    }
                    HttpURLConnection connection = (HttpURLConnection) target.openConnection();
                    connection.setRequestMethod(method);
                    connection.setConnectTimeout(10000);
                    connection.setReadTimeout(10000);
                    // Any status other than 200 leaves body null, which ends in onFailure.
                    if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                        InputStream in = connection.getInputStream();
                        ByteArrayOutputStream out = new ByteArrayOutputStream();
                        byte[] buffer = new byte[4096];
                        // read returns -1 at the end of the stream; with a 4096-byte buffer it
                        // never returns 0.
                        for (int n; (n = in.read(buffer)) > 0; ) {
                            out.write(buffer, 0, n);
                        }
                        in.close();
                        body = out.toString("UTF-8");
                    }
                    connection.disconnect();
                } catch (Exception e) {
                    // Malformed URLs, the 10-second connect or read timeouts and I/O errors all
                    // end here.
                    body = null;
                }
                final String response = body;
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        if (response != null) {
                            callback.onResponse(response);
                        } else {
                            callback.onFailure(false);
                        }
                    }
                });
            }
        }).start();
    }
}
