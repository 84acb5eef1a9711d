package cn.ralledor.phone.weibo;

import android.util.SparseArray;

import com.sina.weibo.sdk.c.d;
import com.sina.weibo.sdk.c.e;

public class WeiboUserApi extends WeiboBaseApi {
    private static final SparseArray<String> URLS = new SparseArray<String>();

    static {
        URLS.put(0, "https://api.weibo.com/2/users/show.json");
        URLS.put(1, "https://api.weibo.com/2/users/domain_show.json");
        URLS.put(2, "https://api.weibo.com/2/users/counts.json");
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
