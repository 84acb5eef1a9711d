/*
 * Stand-in for the Weibo SDK (com.sina.weibo.sdk, obfuscated names kept as the app calls them),
 * written from the app's calls: the asynchronous
 * runner of Weibo web API requests. a(url, params, method, listener) really sends the request
 * (GET with the parameters in the query, otherwise the method with a form body) on a worker thread
 * and gives the listener the body of a 200 answer, or an exception.
 */
package com.sina.weibo.sdk.c;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public class a_2 {

    private a_2() {
    }

    public static void a(final String url, final e params, final String httpMethod,
            final d listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String body;
                int status;
                try {
                    boolean get = "GET".equalsIgnoreCase(httpMethod);
                    String query = params.encoded();
                    HttpURLConnection conn = (HttpURLConnection) new URL(
                            get && query.length() > 0 ? url + "?" + query : url).openConnection();
                    conn.setRequestMethod(httpMethod.toUpperCase());
                    if (!get) {
                        conn.setDoOutput(true);
                        conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                        OutputStream out = conn.getOutputStream();
                        out.write(query.getBytes(StandardCharsets.UTF_8));
                        out.close();
                    }
                    status = conn.getResponseCode();
                    InputStream in = status < 400 ? conn.getInputStream() : conn.getErrorStream();
                    ByteArrayOutputStream buf = new ByteArrayOutputStream();
                    if (in != null) {
                        byte[] chunk = new byte[4096];
                        for (int n; (n = in.read(chunk)) > 0; ) {
                            buf.write(chunk, 0, n);
                        }
                        in.close();
                    }
                    body = buf.toString("UTF-8");
                } catch (IOException ex) {
                    listener.a(new com.sina.weibo.sdk.b.c(String.valueOf(ex)));
                    return;
                }
                if (status == HttpURLConnection.HTTP_OK) {
                    listener.a(body);
                } else {
                    listener.a(new com.sina.weibo.sdk.b.c("HTTP " + status + ": " + body));
                }
            }
        }).start();
    }
}
