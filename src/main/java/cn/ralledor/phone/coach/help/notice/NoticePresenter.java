/*
 * Requests a page of notices and reports the outcome through a handler. loadNoticePage builds the
 * pagenum and pagesize parameters and hands them to loadNotices. loadNotices runs the request on a
 * single HttpRequestTask and turns its callbacks into handler messages. cancel stops that same
 * task, so it affects whichever load is in flight.
 */
package cn.ralledor.phone.coach.help.notice;

import android.os.Handler;
import android.os.Message;

import cn.ralledor.phone.app.util.ResultCallback;
import cn.ralledor.phone.app.util.TypedHandler;
import cn.ralledor.phone.coach.config.CoachUrls;
import cn.ralledor.phone.coach.help.base.BaseNoticePresenter;
import cn.ralledor.phone.coach.help.bean.NoticeBean;
import cn.ralledor.phone.net.HttpRequestTask;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * 公告列表请求
 */
public class NoticePresenter extends BaseNoticePresenter {

    private HttpRequestTask requester = new HttpRequestTask();

    public void loadNoticePage(int pagenum, int pagesize, final TypedHandler<String> handler) {
        final List<NameValuePair> nvp = new ArrayList<NameValuePair>();
        // Numbers are sent as strings; page 2 with size 10 becomes pagenum=2 and pagesize=10.
        nvp.add(new BasicNameValuePair("pagenum", pagenum + ""));
        nvp.add(new BasicNameValuePair("pagesize", pagesize + ""));

        loadNotices(nvp, handler);
    }

    @Override
    protected void loadNotices(final List<NameValuePair> nvp, final Handler handler) {
        requester.execute(0, CoachUrls.noticePageUrl, nvp, new ResultCallback() {
            String loadingText = "获取公告信息...";

            @Override
            public void onCancel() {
                // A cancelled request is reported twice: as network busy, and as an error carrying
                // the loading text.
                showNetworkBusy();
                sendErrorMessage(handler, loadingText);
            }

            @Override
            public void onFailure(String result) {
                // The failure text is still parsed as JSON. If its notice field holds a non-empty
                // NoticeBean list, the raw result is also sent with what 3, after the error
                // message.
                sendErrorMessage(handler, loadingText);
                try {
                    JSONObject jsonObj = new JSONObject(result);
                    String notice = jsonObj.getString("notice");
                    Gson gson = new Gson();
                    List<NoticeBean> list = gson.fromJson(notice, new TypeToken<List<NoticeBean>>() {
                    }.getType());
                    if (list != null && list.size() > 0) {
                        Message message = Message.obtain();
                        message.obj = result;
                        message.what = 3;
                        handler.sendMessage(message);
                    }
                } catch (Exception e) {
                    // Any parse error, such as a missing notice field or text that is not JSON,
                    // falls back to handleJsonList with code 4.
                    handleJsonList(handler, result, 4);
                    e.printStackTrace();
                }

            }

            @Override
            public void onSuccess() {
                sendSuccessMessage(handler, loadingText);
            }
        });
    }

    public void cancel() {
        // Cancels the task shared by every load from this presenter.
        requester.cancelTask(false);
    }
}
