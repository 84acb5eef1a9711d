/*
 * Declares three form-post hooks, for profile, verification and password submissions; each takes
 * name-value pairs and reports to a Handler, and subclasses do the sending.
 */
package cn.ralledor.phone.user.server;

import android.os.Handler;

import cn.ralledor.phone.net.BaseNetTask;

import java.util.List;

import org.apache.http.NameValuePair;

public abstract class ProfileServer extends BaseNetTask {
    protected abstract void submitProfile(List<NameValuePair> pairs, Handler handler);

    protected abstract void submitVerify(List<NameValuePair> pairs, Handler handler);

    protected abstract void submitPassword(List<NameValuePair> pairs, Handler handler);

}
