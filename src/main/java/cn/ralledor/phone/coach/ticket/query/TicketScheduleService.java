/*
 * Wraps the coach ticket schedule endpoints. Each public method packs its arguments into
 * name-value pairs and hands them to a request method, which posts them to a path under
 * CoachUrls.imageHost through one shared HttpRequestTask. The callbacks report status with
 * sendSuccessMessage or sendErrorMessage. The response text arrives in onFailure, where it is
 * parsed into beans or string maps and posted to the caller's handler as a Message with what 3;
 * when parsing throws, the raw text goes to the inherited handleJsonList or handleJsonObject
 * instead. querySchedules stores the departure date in a field that parseSchedules later copies
 * into every schedule, so that field must be set before the request runs.
 */
package cn.ralledor.phone.coach.ticket.query;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import cn.ralledor.phone.app.util.ResultCallback;
import cn.ralledor.phone.app.util.StringUtils;
import cn.ralledor.phone.app.util.TypedHandler;
import cn.ralledor.phone.coach.config.CoachUrls;
import cn.ralledor.phone.coach.ticket.base.TicketActionTask;
import cn.ralledor.phone.coach.ticket.bean.RouteStation;
import cn.ralledor.phone.coach.ticket.bean.SellTimer;
import cn.ralledor.phone.coach.ticket.bean.WebScheduleVo;
import cn.ralledor.phone.net.HttpRequestTask;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 班次相关访问接口
 */
public class TicketScheduleService extends TicketActionTask {

    /**
     * Written by querySchedules and read by parseSchedules when the response is parsed. A second
     * querySchedules call made before the first response arrives replaces the date stamped on the
     * first call's schedules.
     */
    private String departDate;// 查询日期

    /**
     * Single request object shared by every query method and by cancelTask. Some callbacks also
     * read its cancelled flag to decide whether to post a result.
     */
    private HttpRequestTask httpRequest;

    /**
     * Each service instance creates its request object once here and reuses it for all its calls.
     */
    public TicketScheduleService() {
        httpRequest = new HttpRequestTask();
    }

    /**
     * 班次查询接口
     *
     * @param departDate       出行日期
     * @param departcityid     出发城市ID
     * @param departCityName   未上传
     * @param vehicletype      车型集合(暂不传)
     * @param reachstationname 到达车站名
     * @param typedHandler     请求回调接口
     */
    public void querySchedules(String departDate, String departcityid, String departCityName, String vehicletype, String reachstationname, TypedHandler<List<Object>> typedHandler) {
        // This must happen before the request starts, because parseSchedules takes each schedule's
        // departure date from this field and not from the response.
        this.departDate = departDate;
        ArrayList<NameValuePair> valuePairList = new ArrayList<>();
        valuePairList.add(new BasicNameValuePair("departdate", departDate));
        valuePairList.add(new BasicNameValuePair("departcityid", departcityid));
        valuePairList.add(new BasicNameValuePair("reachstationname", reachstationname));
        requestRoutes(valuePairList, typedHandler);
    }

    @Override
    protected void requestRoutes(List<NameValuePair> nameValuePairList, final Handler handler) {
        // Posts to schedule/searchscheduler/0. The callbacks below turn the outcome into handler
        // messages: status text first, then a parsed result or a fallback.
        httpRequest.execute(0, CoachUrls.imageHost + "schedule/searchscheduler/0", nameValuePairList, new ResultCallback() {

            @Override
            public void onSuccess() {
                // Only reports status; the parsed result is posted from onFailure, which receives
                // the response text.
                sendSuccessMessage(handler, "班次查询中");
            }

            @Override
            public void onFailure(String t) {
                // The error-status message is sent before anything else, even when the request was
                // cancelled.
                sendErrorMessage(handler, "班次查询中");
                // When cancelled, nothing more is posted, so the handler sees only the status
                // message.
                if (httpRequest.isCancelled()) {
                    return;
                }
                // Any exception from parsing drops to handleJsonList with code 4 and the raw text.
                // This includes a JSONException for a missing key and runtime errors such as a
                // departtime shorter than five characters.
                try {
                    List<Object> list = parseSchedules(t, handler);
                    Message message = Message.obtain();
                    message.obj = list;
                    // Code 3 carries the parsed list: SellTimer entries first, then the List of
                    // WebScheduleVo as the last element.
                    message.what = 3;
                    handler.sendMessage(message);
                } catch (Exception e) {
                    e.getMessage();
                    e.printStackTrace();
                    handleJsonList(handler, t, 4);
                }
            }

            @Override
            public void onCancel() {
                sendErrorMessage(handler, "班次查询中");
                // Cancellation sends the error status and then the network-busy notice, without
                // posting a result.
                showNetworkBusy();
            }
        });
    }

    /**
     * 检查班次状态
     *
     * @param userid       会员ID
     * @param netname      网络商名称
     * @param netaddress   网络商网址
     * @param scheduleid   scheduleplanid
     * @param typedHandler 请求回调接口
     */
    public void checkSchedule(String userid, String netname, String netaddress, String scheduleid, TypedHandler<HashMap<String, String>> typedHandler) {
        ArrayList<NameValuePair> valuePairList = new ArrayList<>();
        valuePairList.add(new BasicNameValuePair("userid", userid));
        valuePairList.add(new BasicNameValuePair("netname", netname));
        valuePairList.add(new BasicNameValuePair("netaddress", netaddress));
        valuePairList.add(new BasicNameValuePair("scheduleid", scheduleid));
        // checkSchedule and findPrepareData send the same four fields but reach different
        // endpoints, through requestCities and requestSeats.
        requestCities(valuePairList, typedHandler);
    }

    @Override
    protected void requestCities(List<NameValuePair> nameValuePairList, final Handler handler) {
        // Posts to applyorder/checkschedule. When the text parses and the request was not
        // cancelled, the map built by parseCheckSchedule is posted with code 3.
        httpRequest.execute(0, CoachUrls.imageHost + "applyorder/checkschedule", nameValuePairList, new ResultCallback() {

            @Override
            public void onSuccess() {
                sendSuccessMessage(handler, "正在查询班次状态");
            }

            @Override
            public void onFailure(String t) {
                sendErrorMessage(handler, "正在查询班次状态");
                if (httpRequest.isCancelled()) {
                    return;
                }
                try {
                    HashMap<String, String> map = parseCheckSchedule(t, handler);
                    Message message = Message.obtain();
                    message.obj = map;
                    message.what = 3;
                    handler.sendMessage(message);
                } catch (Exception e) {
                    handleJsonList(handler, t, 4);
                }
            }

            @Override
            public void onCancel() {
                sendErrorMessage(handler, "正在查询班次状态");
                showNetworkBusy();
            }

        });
    }

    /**
     * 已有订单，操作继续购票
     *
     * @param orderno      订单号
     * @param userid       会员ID
     * @param scheduleid   scheduleplanid
     * @param typedHandler 请求回调接口
     */
    public void continueOrder(String orderno, String userid, String scheduleid, TypedHandler<String> typedHandler) {
        ArrayList<NameValuePair> valuePairList = new ArrayList<>();
        valuePairList.add(new BasicNameValuePair("orderno", orderno));
        // ismock is sent as 0 whatever the caller passes.
        valuePairList.add(new BasicNameValuePair("ismock", "0"));
        valuePairList.add(new BasicNameValuePair("userid", userid));
        valuePairList.add(new BasicNameValuePair("scheduleid", scheduleid));
        requestTickets(valuePairList, typedHandler);
    }

    @Override
    protected void requestTickets(List<NameValuePair> nameValuePairList, final Handler handler) {
        httpRequest.execute(1, CoachUrls.imageHost + "applyorder/continueorder", nameValuePairList, new ResultCallback() {

            @Override
            public void onSuccess() {

                sendSuccessMessage(handler, "继续购票");
            }

            @Override
            public void onFailure(String t) {
                sendErrorMessage(handler, "继续购票");
                // No local parsing happens here: the raw response goes straight to the inherited
                // handleJsonObject with 3 and 4, so whatever the handler receives comes from that
                // method.
                TicketScheduleService.this.handleJsonObject(handler, t, 3, 4);
            }

            @Override
            public void onCancel() {
                sendErrorMessage(handler, "继续购票");
                showNetworkBusy();
            }

        });
    }

    /**
     * 查询班次下单所需的准备数据
     *
     * @param userid       会员ID
     * @param netname      网络商名称
     * @param netaddress   网络商网址
     * @param scheduleid   班次id
     * @param typedHandler handler
     */
    public void findPrepareData(String userid, String netname, String netaddress, String scheduleid, TypedHandler<HashMap<String, String>> typedHandler) {
        ArrayList<NameValuePair> valuePairList = new ArrayList<>();
        valuePairList.add(new BasicNameValuePair("userid", userid));
        valuePairList.add(new BasicNameValuePair("netname", netname));
        valuePairList.add(new BasicNameValuePair("netaddress", netaddress));
        valuePairList.add(new BasicNameValuePair("scheduleid", scheduleid));
        requestSeats(valuePairList, typedHandler);
    }

    @Override
    protected void requestSeats(List<NameValuePair> nameValuePairList, final Handler handler) {
        httpRequest.execute(0, CoachUrls.imageHost + "order/findpreparedata", nameValuePairList, new ResultCallback() {
            // One status text shared by all three callbacks of this request.
            String statusText = "处理中";

            @Override
            public void onSuccess() {
                sendSuccessMessage(handler, statusText);
            }

            @Override
            public void onFailure(String t) {
                sendErrorMessage(handler, statusText);
                // This callback has no cancelled check, so parsing runs and a code 3 result is
                // posted whenever the text parses.
                try {
                    HashMap<String, String> map = parsePrepareData(t, handler);
                    Message message = Message.obtain();
                    message.obj = map;
                    message.what = 3;
                    handler.sendMessage(message);
                } catch (Exception e) {
                    // A parse failure falls back to handleJsonObject with codes 3 and 4, rather
                    // than to handleJsonList.
                    TicketScheduleService.this.handleJsonObject(handler, t, 3, 4);
                }
            }

            @Override
            public void onCancel() {
                sendErrorMessage(handler, statusText);
                showNetworkBusy();
            }
        });
    }

    /**
     * 取消请求
     *
     * @param cancel
     */
    @Override
    public void cancelTask(boolean cancel) {
        // Acts on the one HttpRequestTask that every request of this service uses.
        httpRequest.cancelTask(cancel);

    }


    /**
     * Fetches the stations along a schedule's route. The handler receives an ArrayList of
     * RouteStation with code 3.
     */
    public void queryRouteStations(String stationorgid, String departdate, String schedulecode, TypedHandler<ArrayList<RouteStation>> typedHandler) {
        ArrayList<NameValuePair> list = new ArrayList<>();
        list.add(new BasicNameValuePair("stationorgid", stationorgid));
        list.add(new BasicNameValuePair("schedulecode", schedulecode));
        list.add(new BasicNameValuePair("departdate", departdate));
        requestRouteStations(list, typedHandler);
    }

    protected void requestRouteStations(List<NameValuePair> nameValuePairList, final Handler handler) {
        httpRequest.execute(0, CoachUrls.imageHost + "schedule/routestations", nameValuePairList, new ResultCallback() {
            // This request sends no status message, neither on success nor on cancel.
            @Override
            public void onSuccess() {

            }

            @Override
            public void onFailure(String t) {
                ArrayList<RouteStation> holdseats = new ArrayList<>();
                try {
                    // Expects a top-level array. For example, [{"stationname":"A","fullprice":30}]
                    // yields one RouteStation named A priced 30.0. An element missing either key
                    // throws, and the whole list is abandoned.
                    JSONArray jsonObject = new JSONArray(t);
                    for (int i = 0; i < jsonObject.length(); i++) {
                        JSONObject object = jsonObject.getJSONObject(i);
                        RouteStation pas = new RouteStation();
                        String stationname = object.getString("stationname");
                        pas.setStationname(stationname);
                        double fullprice = object.getDouble("fullprice");
                        pas.setFullprice(fullprice);
                        holdseats.add(pas);
                    }
                    Message message = Message.obtain();
                    message.obj = holdseats;
                    message.what = 3;
                    handler.sendMessage(message);
                } catch (JSONException e) {
                    // Only JSONException is caught here; when the body is not such an array, the
                    // raw text goes to handleJsonObject.
                    TicketScheduleService.this.handleJsonObject(handler, t, 3, 4);
                    e.printStackTrace();
                }
            }

            @Override
            public void onCancel() {
                // Cancel only shows the network-busy notice.
                showNetworkBusy();
            }

        });
    }

    /**
     * Builds the result in order. Each entry of schedules becomes a WebScheduleVo; each entry of
     * sellenabletimes then becomes a SellTimer added to list; finally the schedule list itself is
     * added, so it is always the last element. Throws JSONException when a required key is missing
     * or has the wrong type.
     */
    @SuppressLint("SimpleDateFormat")
    private List<Object> parseSchedules(String t, Handler handler) throws JSONException {
        List<Object> list = new ArrayList<>();
        JSONObject jsonObject = new JSONObject(t);
        JSONArray WebScheduleVo = jsonObject.getJSONArray("schedules");
        List<WebScheduleVo> WebScheduleVos = new ArrayList<>();
        for (int i = 0; i < WebScheduleVo.length(); i++) {
            JSONObject object = WebScheduleVo.getJSONObject(i);
            WebScheduleVo ws = new WebScheduleVo();
            ws.setId(object.getString("id"));
            // Optional keys are guarded with has(). The unguarded ones, such as stationorgid,
            // isaddschedule and islineschedule, must be present or the getter throws.
            if (object.has("centerscheduleplanid"))
                ws.setCenterscheduleplanid(StringUtils.normalize(object.getString("centerscheduleplanid")));
            ws.setStationorgid(object.getLong("stationorgid"));
            ws.setIsaddschedule(object.getString("isaddschedule"));
            if (object.has("isaddrefundmsg"))
                ws.setIsaddrefundmsg(object.getString("isaddrefundmsg"));
            ws.setIslineschedule(object.getString("islineschedule"));
            // getString returns the text "null" for a JSON null, so that literal is compared to
            // choose a placeholder instead.
            if ("null".equals(object.getString("schedulecode")))
                ws.setCode("暂无");
            else
                ws.setCode(object.getString("schedulecode"));
            if ("null".equals(object.getString("seattype")))
                ws.setSeattype("--");
            else
                ws.setSeattype(object.getString("seattype"));
            if ("null".equals(object.getString("busshortname")))
                ws.setDepartstation("暂无");
            else
                ws.setDepartstation(object.getString("busshortname"));
            if ("null".equals(object.getString("stationname")))
                ws.setReachstation("暂无");
            else
                ws.setReachstation(object.getString("stationname"));
            ws.setIscansell(object.getString("iscansell"));
            // When scheduletype is absent its setter is never called, while a JSON null gives
            // "--". iseffective is set only when present and not null. amount falls back to "0.00"
            // for a JSON null.
            if (object.has("scheduletype")) {
                if (!"null".equals(object.getString("scheduletype"))) {
                    ws.setScheduletype(object.getString("scheduletype"));
                } else {
                    ws.setScheduletype("--");
                }
            }
            if (object.has("iseffective")) {
                if (!"null".equals(object.getString("iseffective"))) {
                    ws.setIseffective(object.getString("iseffective"));
                }
            }
            if (object.has("amount")) {
                if (!"null".equals(object.getString("amount"))) {
                    ws.setAmount(object.getString("amount"));
                } else {
                    ws.setAmount("0.00");
                }
            }
            // Every schedule gets the date sent with the query, taken from the field rather than
            // the response.
            ws.setDepartdate(departDate);
            // The HH:mm pattern parses only the leading hours and minutes. For example, "08:30:00"
            // parses as 08:30 on the epoch day in the default time zone; its millisecond value
            // goes to setPaixundepartdate, and the stored time is cut to "08:30".
            SimpleDateFormat sim = new SimpleDateFormat("HH:mm");
            if ("null".equals(object.getString("departtime"))) {
                ws.setDeparttime("00:00");
            } else {
                try {
                    ws.setPaixundepartdate(sim.parse(object.getString("departtime")).getTime());
                    ws.setDeparttime(object.getString("departtime").substring(0, 5));
                } catch (ParseException e) {
                    System.out.println(e.getMessage());
                    e.printStackTrace();
                }
            }
            if ("null".equals(object.getString("vehicletypeval")))
                ws.setBustype("--");
            else
                ws.setBustype(object.getString("vehicletypeval"));
            if ("null".equals(object.getString("runtime")))
                ws.setRunTime("0");
            else
                ws.setRunTime(object.getString("runtime"));
            if ("null".equals(object.getString("rundistance")))
                ws.setRundistance("0");
            else
                ws.setRundistance(object.getString("rundistance"));
            // discountprice is read as a number, so a missing key or a JSON null throws. The value
            // is formatted to two decimals, e.g. 12.5 becomes "12.50", and the raw double is also
            // kept through setPaixunprice.
            Double disDouble = object.getDouble("discountprice");
            if (StringUtils.isEmpty(disDouble.toString())) {
                ws.setDiscountprice("暂无");
            } else {
                ws.setDiscountprice(StringUtils.normalize(new DecimalFormat("0.00").format(disDouble)));
            }
            ws.setPaixunprice(object.getDouble("discountprice"));
            // fullprice gets the same two-decimal formatting, e.g. 30 becomes "30.00".
            // residualnumber must be an integer.
            Double d = object.getDouble("fullprice");
            ws.setPrice(new DecimalFormat("0.00").format(d));
            ws.setResidualnumber(object.getInt("residualnumber"));
            WebScheduleVos.add(ws);
        }
        JSONObject sellEnableTimeJsonObject = jsonObject.getJSONObject("sellenabletimes");
        Iterator<String> keys = sellEnableTimeJsonObject.keys();
        while (keys.hasNext()) {
            // Each key is converted through Long and back, so keys must be numeric. A non-numeric
            // key throws NumberFormatException, and one with leading zeros such as "007" is looked
            // up as "7" and fails with JSONException.
            JSONObject object = (JSONObject) sellEnableTimeJsonObject.get(String.valueOf(Long.valueOf(keys.next())));
            SellTimer sellTimer = new SellTimer();
            String sellendtime = object.getString("sellendtime");
            String sellstarttime = object.getString("sellstarttime");
            // If either bound is empty or JSON null, both are replaced so the window spans the
            // whole day, 00:00:00 to 23:59:59.
            if (TextUtils.isEmpty(sellendtime) || TextUtils.isEmpty(sellstarttime) || "null".equals(sellendtime) || "null".equals(sellstarttime)) {
                sellendtime = "23:59:59";
                sellstarttime = "00:00:00";
            }
            sellTimer.setSellendtime(sellendtime);
            sellTimer.setSellstarttime(sellstarttime);
            sellTimer.setBusname(object.getString("busname"));
            // address is optional and defaults to an empty string; busname, busshortname and
            // stationorgid are required.
            if (object.has("address")) {
                sellTimer.setAddress(object.getString("address"));
            } else {
                sellTimer.setAddress("");
            }
            sellTimer.setBusshortname(object.getString("busshortname"));
            sellTimer.setStationorgid(object.getLong("stationorgid"));
            list.add(sellTimer);
        }
        // Added after all sell timers, so callers find the schedules at the last index.
        list.add(WebScheduleVos);
        return list;
    }

    /**
     * Copies success into the map in every case. For "1", message holds the order number; for "0",
     * no message key is added; for any other value, message holds the response's message text. For
     * example, {"success":"1","orderno":"N1"} gives success=1 and message=N1.
     */
    private HashMap<String, String> parseCheckSchedule(String t, Handler handler) throws JSONException {
        HashMap<String, String> map = new HashMap<>();
        JSONObject jsonObject = new JSONObject(t);
        String success = jsonObject.getString("success");
        map.put("success", success);
        if ("0".equals(success) || "1".equals(success)) {
            if ("1".equals(success)) {
                String orderno = jsonObject.getString("orderno");
                map.put("message", orderno);
            }
        } else {
            String message = jsonObject.getString("message");
            map.put("message", message);
        }

        return map;
    }

    /**
     * Reads four top-level fields, a premium value and the businfo fields into one flat map of
     * strings. Any missing required key throws JSONException, which makes requestSeats fall back
     * to handleJsonObject.
     */
    private HashMap<String, String> parsePrepareData(String t, Handler handler) throws JSONException {
        HashMap<String, String> map = new HashMap<>();
        JSONObject jsonObject = new JSONObject(t);
        String specialcertsupport = jsonObject.getString("specialcertsupport");
        map.put("specialcertsupport", specialcertsupport);
        String supportTicketName = jsonObject.getString("supportTicketName");
        map.put("supportTicketName", supportTicketName);
        String maxpassener = jsonObject.getString("maxpassener");
        map.put("maxpassener", maxpassener);
        String mustbuyinsur = jsonObject.getString("mustbuyinsur");
        map.put("mustbuyinsur", mustbuyinsur);
        // polylist may be a JSON null, an empty array or a non-empty array. The loop overwrites
        // premium on each pass, so only the last element's value remains: premiums 2.00 then 3.00
        // leave "3.00". Null or empty gives "0.00".
        if (!"null".equals(jsonObject.getString("polylist"))) {
            JSONArray polylist = jsonObject.getJSONArray("polylist");
            if (polylist != null && polylist.length() > 0) {
                for (int i = 0; i < polylist.length(); i++) {
                    JSONObject poObject = polylist.getJSONObject(i);
                    String premium = poObject.getString("premium");
                    map.put("premium", premium);
                }
            } else {
                String premium = "0.00";
                map.put("premium", premium);
            }
        } else {
            String premium = "0.00";
            map.put("premium", premium);
        }

        // businfo and its six keys read here are required. takeways alone is optional and defaults
        // to "2". The businfo values are stored under keys prefixed with my.
        JSONObject bInfoObj = jsonObject.getJSONObject("businfo");
        String myIsrefund = bInfoObj.getString("isrefund");
        String myIschanging = bInfoObj.getString("ischanging");
        String myTakewaysval = bInfoObj.getString("takewaysval");
        String myIsinsure = bInfoObj.getString("isinsure");
        String myTakeposition = bInfoObj.getString("takeposition");
        String myGettickettime = bInfoObj.getString("gettickettime");
        String takeways = "2";
        if (bInfoObj.has("takeways")) {
            takeways = bInfoObj.getString("takeways");
        }
        map.put("myIsrefund", myIsrefund);
        map.put("myTakeposition", myTakeposition);
        map.put("myIschanging", myIschanging);
        map.put("myTakewaysval", myTakewaysval);
        map.put("myIsinsure", myIsinsure);
        map.put("myGettickettime", myGettickettime);
        map.put("takeways", takeways);
        return map;
    }

}
