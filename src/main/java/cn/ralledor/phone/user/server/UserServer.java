/*
 * Abstract network task declaring five user operations: a generic post, a query of name-value
 * pairs, registration, fetching user data and updating a user. Each reports through a Handler, and
 * subclasses supply the requests.
 */
package cn.ralledor.phone.user.server;

import android.os.Handler;

import cn.ralledor.phone.net.BaseNetTask;

import java.util.List;

import org.apache.http.NameValuePair;

public abstract class UserServer extends BaseNetTask {
    protected abstract void postRequest(List<NameValuePair> numValuePairs, Handler handler);

    protected abstract void registerUser(String account, String password, String email, String extraInfo, Handler handler);

    protected abstract void postQuery(List<NameValuePair> numValuePairs, Handler handler);

    protected abstract void fetchUserData(String account, String userid, Handler handler);

    protected abstract void updateUser(String userid, String userName, String phoneNum, String accountId, Handler handler);
}
