/*
 * Stand-in for the Weibo SDK (com.sina.weibo.sdk, obfuscated names kept as the app calls them),
 * written from the app's calls: the parameters of
 * a Weibo web API request.
 */
package com.sina.weibo.sdk.c;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

public class e {
    private final Map<String, String> values = new LinkedHashMap<String, String>();

    public e() {
    }

    public void a(String key, String value) {
        values.put(key, value);
    }

    public void a(String key, long value) {
        values.put(key, String.valueOf(value));
    }

    /** The parameters form-encoded, for the query or the body. */
    String encoded() {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> p : values.entrySet()) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(URLEncoder.encode(p.getKey(), StandardCharsets.UTF_8)).append('=')
                    .append(URLEncoder.encode(String.valueOf(p.getValue()), StandardCharsets.UTF_8));
        }
        return sb.toString();
    }
}
