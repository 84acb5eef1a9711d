/*
 * Queries departure cities, hot departure cities and destination stations over HTTP and reports
 * each result to a Handler. Each public search method packs its arguments into form parameters and
 * hands them to one of the TicketQueryTask hooks overridden here. searchCities uses
 * requestSchedules, loadHotCities uses requestStations, searchStations uses requestOrders and
 * searchReachStations uses requestPrices. All four requests run on the single httpHelper. A parsed
 * list is sent as message what 3 with the list in obj, and a parse error passes the raw text to
 * handleJsonList with code 4. cancelTask sets the cancel flag on that shared helper.
 */
package cn.ralledor.phone.coach.ticket.query;

import android.os.Handler;
import android.os.Message;

import cn.ralledor.phone.app.util.ResultCallback;
import cn.ralledor.phone.app.util.StringUtils;
import cn.ralledor.phone.app.util.TypedHandler;
import cn.ralledor.phone.coach.config.CoachUrls;
import cn.ralledor.phone.coach.ticket.base.TicketQueryTask;
import cn.ralledor.phone.coach.ticket.bean.CityMessage;
import cn.ralledor.phone.coach.ticket.bean.StationMessage;
import cn.ralledor.phone.net.HttpRequestTask;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 城市、目的地车站查询
 */
public class CityStationQuery extends TicketQueryTask {

    /** HTTP请求 */
    private HttpRequestTask httpHelper = new HttpRequestTask();

    /**
     * 城市模糊查询接口
     * @param word 查询关键字
     */
    public void searchCities(String word, String page, String rowCount,
                             TypedHandler<List<CityMessage>> callback) {
        // The values are sent exactly as given, with no check on page or rowCount, and the email
        // parameter is a fixed value.
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("word", word));
        params.add(new BasicNameValuePair("page", page));
        params.add(new BasicNameValuePair("rowCount", rowCount));
        params.add(new BasicNameValuePair("email", "user@mail.example"));
        // The departure-city search goes through the requestSchedules override below.
        requestSchedules(params, callback);

    }

    @Override
    protected void requestSchedules(List<NameValuePair> params, final Handler handler) {
        httpHelper.execute(0, CoachUrls.departCitiesUrl, params, new ResultCallback() {

            @Override
            public void onSuccess() {
                // Progress is shown when the helper reports onSuccess, and each later callback
                // hides it again using the same label text.
                showProgress(handler, "出发城市查询中");
            }

            // The response text arrives in onFailure and is parsed here. onSuccess only shows
            // progress.
            @Override
            public void onFailure(String result) {
                List<CityMessage> cityList;
                hideProgress(handler, "出发城市查询中");
                // If cancelTask has set the flag, the response is dropped after progress is
                // hidden, and the handler gets no message.
                if (httpHelper.isCancelled()) {
                    return;
                }
                try {
                    // A missing field in any item makes obj.get throw JSONException. The whole
                    // list is then discarded and the raw text goes to code 4.
                    cityList = parseCities(result, handler);
                    Message msg = Message.obtain();
                    msg.obj = cityList;
                    msg.what = 3;
                    handler.sendMessage(msg);
                } catch (JSONException e1) {
                    handleJsonList(handler, result, 4);
                }
            }

            @Override
            public void onCancel() {
                hideProgress(handler, "出发城市查询中");
                // On cancel, no message reaches the handler; the user only gets the notice from
                // showNetworkBusy.
                showNetworkBusy();
            }
        });
    }

    /**
     * 热点城市查询接口
     * @param page 页码
     * @param rowCount 查询条数
     */
    public void loadHotCities(String page, String rowCount,
                              TypedHandler<List<CityMessage>> handler) {
        // No keyword is sent here; page and rowCount are passed through unchanged.
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("page", page));
        params.add(new BasicNameValuePair("rowCount", rowCount));
        requestStations(params, handler);
    }

    @Override
    protected void requestStations(List<NameValuePair> params, final Handler handler) {
        // The URL is built from apiHost plus a fixed path rather than from a CoachUrls constant.
        httpHelper.execute(0, CoachUrls.apiHost +
                "schedule/topdepartcitys/0", params, new ResultCallback() {

            @Override
            public void onSuccess() {
                showProgress(handler, "查询热点城市");
            }

            @Override
            public void onFailure(String result) {
                List<CityMessage> stationList = null;
                hideProgress(handler, "查询热点城市");
                // No cancel flag is checked here, so a response that arrives is parsed and sent
                // even after cancelTask.
                try {
                    stationList = parseHotCities(result, handler);
                    Message msg = Message.obtain();
                    msg.obj = stationList;
                    msg.what = 3;
                    handler.sendMessage(msg);
                } catch (JSONException e) {
                    handleJsonList(handler, result, 4);
                }
            }

            @Override
            public void onCancel() {
                hideProgress(handler, "查询热点城市");
                showNetworkBusy();
            }
        });
    }

    /**
     * 目的地站点查询接口，支持拼音首字母模糊查询
     * @param s 查询关键字
     * @param cityid 当前城ID
     * @param netname 当前城市域名
     * @param netaddress 当前城市IP地址
     */
    public void searchStations(String s, String cityid, String netname, String netaddress,
                               TypedHandler<List<StationMessage>> handler) {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("word", s));//查询关键字
        params.add(new BasicNameValuePair("cityid", cityid));
        params.add(new BasicNameValuePair("netname", netname));
        params.add(new BasicNameValuePair("netaddress", netaddress));
        // The destination search is routed through the requestOrders override.
        requestOrders(params, handler);
    }

    @Override
    protected void requestOrders(List<NameValuePair> params, final Handler handler) {
        // The request goes to imageHost, not apiHost, joined with reachStationsUrl.
        httpHelper.execute(0, CoachUrls.imageHost +
                CoachUrls.reachStationsUrl, params, new ResultCallback() {

            @Override
            public void onSuccess() {
                showProgress(handler, "目的城市查询中");
            }

            @Override
            public void onFailure(String result) {
                List<StationMessage> stationList;
                hideProgress(handler, "目的城市查询中");
                try {
                    // Each item becomes a StationMessage with only its name copied into cityname.
                    // An item with no name field fails the whole parse and sends code 4.
                    stationList = parseStations(result, handler);
                    Message msg = Message.obtain();
                    msg.obj = stationList;
                    msg.what = 3;
                    handler.sendMessage(msg);
                } catch (JSONException e) {
                    handleJsonList(handler, result, 4);
                }
            }

            @Override
            public void onCancel() {
                hideProgress(handler, "目的城市查询中");
                showNetworkBusy();
            }
        });
    }

    public void searchReachStations(String word, String cityid, String page, String size,
                                    TypedHandler<List<StationMessage>> handler) {
        // Paged destination search for one city. The keyword, city id, page and size are sent as
        // given, and requestPrices decodes the reply with Gson instead of parseStations.
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("word", word));//查询关键字
        params.add(new BasicNameValuePair("cityid", cityid));
        params.add(new BasicNameValuePair("page", page));
        params.add(new BasicNameValuePair("size", size));
        requestPrices(params, handler);
    }

    @Override
    protected void requestPrices(List<NameValuePair> params, final Handler handler) {
        // The request uses a fixed path on imageHost.
        httpHelper.execute(0, CoachUrls.imageHost +
                "schedule/reachstations/0", params, new ResultCallback() {

            @Override
            public void onSuccess() {
                showProgress(handler, "目的城市查询中");
            }

            @Override
            public void onFailure(String result) {
                List<StationMessage> stationList;
                hideProgress(handler, "目的城市查询中");
                // An empty reply returns right after progress is hidden, so the handler gets
                // neither code 3 nor code 4.
                if (StringUtils.isEmpty(result)) {
                    return;
                }
                // The response is mapped straight onto StationMessage fields by Gson rather than
                // parsed by hand. An unparseable response goes to code 4.
                Gson gson = new Gson();
                try {
                    stationList = gson.fromJson(result,
                            new TypeToken<List<StationMessage>>() {
                            }.getType());
                } catch (JsonSyntaxException e) {
                    handleJsonList(handler, result, 4);
                    return;
                }
                Message msg = Message.obtain();
                msg.obj = stationList;
                msg.what = 3;
                handler.sendMessage(msg);
            }

            @Override
            public void onCancel() {
                hideProgress(handler, "目的城市查询中");
                showNetworkBusy();
            }
        });
    }

    @Override
    public void cancelTask(boolean interrupt) {
        // This only sets the helper's flag to the given value, so passing false clears it. In this
        // class the flag is read only by the departure-city callback.
        httpHelper.setCancelled(interrupt);
    }

    /**
     * 解析出发城市查询结果
     */
    private List<CityMessage> parseCities(String json, Handler handler) throws JSONException {
        // The reply must be a JSON array of objects; a reply that is not an array throws at once.
        // For each object, findname and id become the name and city code, and netname and
        // netaddress the URL and IP. find_quanpin, find_jianpin and province go to setQp, setJp
        // and setSf.
        List<CityMessage> list = new ArrayList<CityMessage>();
        JSONArray jsonList = new JSONArray(json);
        for (int i = 0; i < jsonList.length(); i++) {
            JSONObject obj = jsonList.getJSONObject(i);
            CityMessage city = new CityMessage();
            city.setStartname(obj.get("findname").toString());
            city.setCitycode(obj.get("id").toString());
            String netname = obj.get("netname").toString();
            if (StringUtils.isEmpty(netname)) {
                // A city with an empty netname stores CoachUrls.apiHost as its URL instead. For
                // example, netname "" becomes apiHost.
                netname = CoachUrls.apiHost;
            }
            city.setUrl(netname);
            city.setIP(obj.get("netaddress").toString());
            city.setQp(obj.get("find_quanpin").toString());
            city.setJp(obj.get("find_jianpin").toString());
            city.setSf(obj.get("province").toString());
            list.add(city);
        }
        return list;
    }

    /**
     * 热点城市
     */
    private List<CityMessage> parseHotCities(String result, Handler handler) throws JSONException {
        // Only findname, id, netname and netaddress are copied, and netname is stored as returned
        // with no apiHost fallback.
        List<CityMessage> list = new ArrayList<CityMessage>();
        JSONArray jsonList = new JSONArray(result);
        for (int i = 0; i < jsonList.length(); i++) {
            JSONObject obj = jsonList.getJSONObject(i);
            CityMessage city = new CityMessage();
            city.setStartname(obj.get("findname").toString());
            city.setCitycode(obj.get("id").toString());
            city.setUrl(obj.get("netname").toString());
            city.setIP(obj.get("netaddress").toString());
            list.add(city);
        }
        return list;
    }

    /**
     * 解析目的站点查询结果
     */
    private List<StationMessage> parseStations(String json, Handler handler) throws JSONException {
        List<StationMessage> list = new ArrayList<StationMessage>();
        JSONArray jsonList = new JSONArray(json);
        for (int i = 0; i < jsonList.length(); i++) {
            JSONObject obj = jsonList.getJSONObject(i);
            StationMessage city = new StationMessage();
            city.setCityname(obj.get("name").toString());
            list.add(city);
        }
        return list;
    }
}
