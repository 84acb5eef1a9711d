/*
 * Base for Weibo API calls. It keeps an access token, and sendRequest adds the token to the
 * request parameters before handing the request to the SDK. If any input is missing, it logs an
 * argument error and sends nothing.
 */
package cn.ralledor.phone.weibo;

import android.text.TextUtils;

import com.sina.weibo.sdk.c.d;
import com.sina.weibo.sdk.c.e;

public abstract class WeiboBaseApi {
    private static final String TAG = "cn.ralledor.phone.f.a";
    protected com.sina.weibo.sdk.a.a_2 accessToken;

    public WeiboBaseApi(com.sina.weibo.sdk.a.a_2 accessToken) {
        this.accessToken = accessToken;
    }

    protected void sendRequest(String url, e params, String httpMethod,
                               d listener) {
        // An empty URL or method counts as missing, just as null does. In that case the listener
        // is never called.
        if (accessToken != null && !TextUtils.isEmpty(url) && params != null &&
                !TextUtils.isEmpty(httpMethod) &&
                listener != null) {

            // The value from accessToken.c() is added under access_token before url, params,
            // method and listener go to com.sina.weibo.sdk.c.a_2.a.
            params.a("access_token", accessToken.c());
            com.sina.weibo.sdk.c.a_2.a(url, params, httpMethod, listener);
        } else {
            com.sina.weibo.sdk.d.a_2.c(TAG, "Argument error!");
        }
    }
}
