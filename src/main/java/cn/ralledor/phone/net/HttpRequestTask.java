/*
 * Runs one HTTP request on the shared TaskExecutor and reports to a ResultCallback. execute calls
 * onSuccess first on the caller's thread; then, inside the submitted task, it sends POST, PUT or
 * GET by method code, passes a non-empty body to onFailure and an empty body or an exception to
 * onCancel, and skips both once cancelled. Each Future goes into the inherited future field and
 * into the static activeFutures list.
 */
package cn.ralledor.phone.net;

import android.text.TextUtils;

import cn.ralledor.phone.app.util.HttpUtil;
import cn.ralledor.phone.app.util.Logger;
import cn.ralledor.phone.app.util.ResultCallback;
import cn.ralledor.phone.app.util.TaskExecutor;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Future;

import org.apache.http.NameValuePair;

/**
 * 
 * 创建异步任务执行请求<br>
 * 
 */
public class HttpRequestTask extends BaseNetTask {

    /**
     * Weak references, so this list does not keep finished futures reachable.
     */
    public static ArrayList<WeakReference<Future<?>>> activeFutures = new ArrayList<WeakReference<Future<?>>>();

    /**
     * 执行请求操作
     *
     * @param method      get/post
     * @param url         请求的URL
     * @param nvps        请求的参数数据
     * @param backFuction 请求之后执行的回调方法
     */

    public Future<?> execute(final int method, final String url, final List<NameValuePair> nvps,
                             final ResultCallback backFuction) {
        // Fires before submission, so the caller gets it even when the request later fails or is
        // cancelled.
        backFuction.onSuccess();

        future = TaskExecutor.getInstance().submit(new Runnable() {

            @Override
            public void run() {
                // 每个请求自己的返回内容：同一实例上并发的请求不能互相覆盖
                String response;
                try {
                    // 1 is POST, 2 is PUT, and any other code, 0 included, is GET.
                    switch (method) {
                        case 1:
                            response = HttpUtil.post(url, nvps);
                            break;
                        case 2:
                            response = HttpUtil.put(url, nvps);
                            break;
                        default:
                            response = HttpUtil.get(url, nvps);
                            break;
                    }

                    Logger.info(this.getClass().getName(), response);

                    // A cancel that lands during the request suppresses every callback.
                    if (isCancelled()) {
                        return;
                    }

                    if (TextUtils.isEmpty(response)) {
                        backFuction.onCancel();
                        Logger.fastLog(response);
                    } else {
                        backFuction.onFailure(response);
                        Logger.fastLog(response);
                    }
                } catch (Exception e) {
                    e.printStackTrace();

                    if (isCancelled()) {
                        return;
                    }
                    backFuction.onCancel();
                }
            }

        });
        activeFutures.add(new WeakReference<Future<?>>(future));
        return future;
    }

    /**
     * 取消请求
     */
    public void setCancelled(boolean mayInterruptIfRunning) {
        cancelTask(mayInterruptIfRunning);
    }

    /**
     * Reflects only the latest execute call on this instance, since each call overwrites future.
     */
    public boolean isCancelled() {
        if (future != null) {
            return future.isCancelled();
        }
        return false;
    }
}
