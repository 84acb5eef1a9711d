/*
 * Runs a city search against searchBusInfos2Url and reports the result to a TypedHandler.
 * searchCitys builds the form parameters and starts the request on the instance's HttpRequestTask.
 * Its callback decodes the body with Gson into a StationInfo and sends its data list as message
 * what 3, or passes the raw text to handleJsonList with code 4. cancelTask sets that task's cancel
 * flag.
 */
package cn.ralledor.phone.coach.ticket.query;

import android.os.Message;
import android.text.TextUtils;

import cn.ralledor.phone.app.util.ResultCallback;
import cn.ralledor.phone.app.util.TypedHandler;
import cn.ralledor.phone.coach.config.CoachUrls;
import cn.ralledor.phone.coach.ticket.base.TicketBaseTask;
import cn.ralledor.phone.coach.ticket.bean.Citys;
import cn.ralledor.phone.coach.ticket.bean.StationInfo;
import cn.ralledor.phone.net.HttpRequestTask;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 城市查询接口
 */
public class CitysQuery extends TicketBaseTask {

    private HttpRequestTask httpHelper = new HttpRequestTask();

    /**
     * 查询数据
     *
     * @param key         查询名称，为空时不传
     * @param fromStation 查询关键字
     * @param rowCount    查询条数
     */
    public void searchCitys(String key, String fromStation, int rowCount,
                            final TypedHandler<ArrayList<Citys>> handler) {

        ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();

        // Ismock is always sent as 1.
        params.add(new BasicNameValuePair("Ismock", "1"));
        params.add(new BasicNameValuePair("word", fromStation));

        // findname is added only for a non-empty key, so a null or empty key leaves it out
        // entirely.
        if (!TextUtils.isEmpty(key)) {
            params.add(new BasicNameValuePair("findname", key));
        }

        // Only the first page is ever requested. rowCount is turned into text, so 20 becomes "20".
        params.add(new BasicNameValuePair("page", "1"));
        params.add(new BasicNameValuePair("rowCount", "" + rowCount));

        httpHelper.execute(0, CoachUrls.searchBusInfos2Url, params, new ResultCallback() {

            @Override
            public void onSuccess() {
                showProgress(handler, "查询中");
            }

            @Override
            public void onFailure(String result) {
                hideProgress(handler, "查询中");
                Gson gson = new Gson();
                try {
                    // Any exception lands in code 4. A null or empty body makes fromJson return
                    // null, and reading .data then throws. A body with no data field instead sends
                    // a null list with code 3.
                    List<Citys> list = gson.fromJson(result, StationInfo.class).data;
                    Message msg = Message.obtain();
                    msg.obj = list;
                    msg.what = 3;
                    handler.sendMessage(msg);
                } catch (Exception e1) {
                    System.out.println(e1.getMessage());
                    e1.printStackTrace();
                    handleJsonList(handler, result, 4);
                }

            }

            @Override
            public void onCancel() {
                hideProgress(handler, "查询中");
                showNetworkBusy();
            }
        });
    }

    @Override
    public void cancelTask(boolean interrupt) {
        httpHelper.setCancelled(interrupt);
    }
}
