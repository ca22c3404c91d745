/*
 * Runs an HTTP GET on a new background thread, reads the whole response body into memory and
 * decodes it as UTF-8. The result or the exception is posted through a Handler on the main looper,
 * so the listener's onFinish or onError runs on the UI thread, and the connection is disconnected
 * in finally on every path.
 */
package com.lormenia.util;

import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Http GET请求: runs on its own thread and calls the listener back on the main thread.
 */
public class HttpUtil {

    public static void sendHttpRequest(final String address, final HttpCallBackListener listener) {
        // Bound to the main looper rather than to the caller's looper, so callbacks reach the UI
        // thread even when this is called from another thread.
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection connection = null;
                try {
                    // openConnection() goes through the JVM proxy settings.
                    URL url = new URL(address);
                    connection = (HttpURLConnection) url.openConnection();
                    connection.setRequestMethod("GET");
                    connection.setConnectTimeout(8000);
                    connection.setReadTimeout(8000);
                    // HttpURLConnection throws here for an error status such as 404, so that case
                    // reaches onError and not onFinish.
                    InputStream in = connection.getInputStream();
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    byte[] buffer = new byte[4096];
                    int len;
                    while ((len = in.read(buffer)) != -1) {
                        out.write(buffer, 0, len);
                    }
                    in.close();
                    // Decoding once, after the full body is collected, keeps intact a multi-byte
                    // character that was split across two 4096-byte reads.
                    final String response = new String(out.toByteArray(), "UTF-8");
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onFinish(response);
                        }
                    });
                } catch (final Exception e) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onError(e);
                        }
                    });
                } finally {
                    if (connection != null) {
                        connection.disconnect();
                    }
                }
            }
        }).start();
    }
}
