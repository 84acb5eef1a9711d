/*
 * Calls the Weibo users endpoints. getUserInfo sends a GET for one user id to the first URL
 * through the base class's checked request path.
 */
package cn.ralledor.phone.weibo;

import android.util.SparseArray;

import com.sina.weibo.sdk.c.d;
import com.sina.weibo.sdk.c.e;

public class WeiboUserApi extends WeiboBaseApi {
    private static final SparseArray<String> URLS = new SparseArray<String>();
    /** 微博接口地址：设置weibo.api.host时用它（如本机的替身服务），否则为微博开放平台 */
    private static final String API_HOST = System.getProperty("weibo.api.host", "https://api.weibo.com/");

    static {
        URLS.put(0, API_HOST + "2/users/show.json");
        URLS.put(1, API_HOST + "2/users/domain_show.json");
        URLS.put(2, API_HOST + "2/users/counts.json");
    }

    public WeiboUserApi(com.sina.weibo.sdk.a.a_2 accessToken) {
        super(accessToken);
    }

    public void getUserInfo(long uid, d listener) {
        e params = new e();
        params.a("uid", uid);
        sendRequest(URLS.get(0), params, "GET", listener);
    }
}
