/*
 * Sends hot-line and home-notice requests through one shared HttpRequestTask and reports the
 * results to an Android Handler as Message objects. For hot lines, the four form parameters go to
 * a path under ApiConfig.qtripHost. The body passed to onFailure is parsed into HappyGoingResult
 * objects and sent with what 3; when parsing fails, the raw text is sent with what 4 instead. Home
 * notices are parsed the same way and always arrive as what 1.
 */
package cn.ralledor.phone.server;

import android.os.Handler;
import android.os.Message;

import cn.ralledor.phone.app.util.ResultCallback;
import cn.ralledor.phone.app.util.TypedHandler;
import cn.ralledor.phone.net.base.HttpTaskBase;
import cn.ralledor.phone.bean.HappyGoingResult;
import cn.ralledor.phone.coach.config.CoachUrls;
import cn.ralledor.phone.coach.help.bean.NoticeBean;
import cn.ralledor.phone.config.ApiConfig;
import cn.ralledor.phone.net.HttpRequestTask;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 热门线路的网络请求类
 */
public class HotLineRepository extends HttpTaskBase {
    /**
     * Shared by both queries; the hot-line failure path checks its cancelled state and, when it is
     * cancelled, neither dismisses progress nor sends a message.
     */
    private HttpRequestTask httpClient = new HttpRequestTask();


    /**
     * Arguments go into the form as given, with no check for null or empty values; the typed
     * handler is passed on where a plain Handler is expected.
     */
    public void queryHotLines(String startCity,String reachCity, String departDate,String isOnly,TypedHandler<List<HappyGoingResult>> handler) {
        List<NameValuePair> nvps = new ArrayList<NameValuePair>();
        nvps.add(new BasicNameValuePair("departcityname", startCity));
        nvps.add(new BasicNameValuePair("reachcityname", reachCity));
        nvps.add(new BasicNameValuePair("departdate", departDate));
        nvps.add(new BasicNameValuePair("isonlycurrent", isOnly));
        this.requestHotLines(nvps, handler);
    }

    /**
     * 执行网络请求
     *
     * @param nvps    参数列表
     * @param handler 处理器
     */
    protected void requestHotLines(List<NameValuePair> nvps, final Handler handler) {
        // The host is read from qtripHost on every call, so a changed value applies to the next
        // request.
        httpClient.execute(0, ApiConfig.qtripHost + "bus/interface/travel/app/getHotLines", nvps,
                new ResultCallback() {
                    String loadingText = "获取数据中";

                    @Override
                    public void onSuccess() {
                        dismissProgress(handler, loadingText);
                    }

                    @Override
                    public void onFailure(String errorMsg) {
                        if (httpClient.isCancelled())
                            return;
                        dismissProgress(handler, loadingText);
                        try {
                            Message msg = Message.obtain();
                            Gson g = new Gson();
                            // An empty JSON array yields an empty list, which is still sent with
                            // what 3; text that is not a JSON array throws and falls to the catch
                            // below.
                            List<HappyGoingResult> results = g.fromJson(
                                    errorMsg,
                                    new TypeToken<List<HappyGoingResult>>() {
                                    }.getType());

                            msg.what = 3;
                            msg.obj = results;
                            handler.sendMessage(msg);
                        } catch (Exception e) {
                            sendResultMessage(handler, errorMsg, 4);
                        }
                    }

                    @Override
                    public void onCancel() {
                        showProgress(handler, loadingText);
                    }
                });
    }

    /**
     * 首页公告：what 1，obj 为公告列表（失败时为null）
     *
     * @param handler 处理器
     */
    public void queryHomeNotices(final Handler handler) {
        httpClient.execute(0, CoachUrls.apiHost + CoachUrls.homeNoticeUrl, new ArrayList<NameValuePair>(),
                new ResultCallback() {
                    @Override
                    public void onSuccess() {
                    }

                    @Override
                    public void onFailure(String result) {
                        // Stays null when parsing fails; the exception is only printed, so the
                        // handler still receives what 1.
                        ArrayList<NoticeBean> notices = null;
                        try {
                            notices = new Gson().fromJson(result, new TypeToken<ArrayList<NoticeBean>>() {
                            }.getType());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        handler.obtainMessage(1, notices).sendToTarget();
                    }

                    @Override
                    public void onCancel() {
                        // Cancellation sends the same what 1 with null as a failed parse does, so
                        // the handler cannot tell the two apart.
                        handler.obtainMessage(1, null).sendToTarget();
                    }
                });
    }

    @Override
    public void cancel(Handler handler) {

    }

}
