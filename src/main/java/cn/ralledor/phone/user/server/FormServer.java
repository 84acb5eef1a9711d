/*
 * Base for network tasks that post name-value form pairs and report results to a Handler.
 */
package cn.ralledor.phone.user.server;

import android.os.Handler;

import cn.ralledor.phone.net.BaseNetTask;

import java.util.List;

import org.apache.http.NameValuePair;

/**
 * 处理带有参数的请求
 */
public abstract class FormServer extends BaseNetTask {

    protected abstract void postForm(List<NameValuePair> pairs, Handler handler);
}
