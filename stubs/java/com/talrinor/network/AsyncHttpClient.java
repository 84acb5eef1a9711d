// Stand-in for the HTTP client of the talrinor "network" library (the type of NetClient.asyncClient):
// posts a request with Apache HttpClient, over the SSL socket factory set on it.
package com.talrinor.network;

import com.talrinor.network.protocol.Request;

import org.apache.http.HttpResponse;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.StringEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

import java.io.IOException;

@SuppressWarnings("deprecation")
public class AsyncHttpClient {
    private SSLSocketFactory sslSocketFactory;

    public void setSSLSocketFactory(SSLSocketFactory factory) {
        sslSocketFactory = factory;
    }

    String post(Request request) throws IOException {
        if (request.url == null)
            throw new IOException("no server address (system property talrinor.network.url)");
        DefaultHttpClient client = new DefaultHttpClient();
        try {
            if (sslSocketFactory != null)
                client.getConnectionManager().getSchemeRegistry().register(new Scheme("https", sslSocketFactory, 443));
            HttpPost post = new HttpPost(request.url);
            post.setHeader("Content-Type", "application/json; charset=UTF-8");
            post.setEntity(new StringEntity(request.body, "UTF-8"));
            HttpResponse response = client.execute(post);
            return EntityUtils.toString(response.getEntity(), "UTF-8");
        } finally {
            client.getConnectionManager().shutdown();
        }
    }
}
