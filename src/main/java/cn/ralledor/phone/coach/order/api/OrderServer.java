/*
 * Builds the request parameters for coach order work (creating, checking, looking up, refunding
 * and rating orders), sends them through one shared HttpRequestTask, and turns the replies into
 * Message objects for the caller's Handler. Each public request method fills a NameValuePair list
 * and passes it to one protected method, whose inherited name often differs from the endpoint it
 * calls; that method picks the URL and installs a ResultCallback. In every callback, onSuccess and
 * onCancel report progress or a busy network. Most onFailure handlers receive the response body,
 * parse it with a private parse method and post what 3 with the result, or what 4, directly or
 * through inherited helpers, when parsing fails. parseOrderWithTickets also writes a static field
 * on CoachState.
 */
package cn.ralledor.phone.coach.order.api;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;

import cn.ralledor.phone.app.util.ResultCallback;
import cn.ralledor.phone.app.util.TypedHandler;
import cn.ralledor.phone.coach.config.CoachState;
import cn.ralledor.phone.coach.config.CoachUrls;
import cn.ralledor.phone.coach.order.bean.OftenUse;
import cn.ralledor.phone.coach.order.bean.OrderContactPerson;
import cn.ralledor.phone.coach.order.bean.Orders;
import cn.ralledor.phone.coach.order.bean.Refundinfo;
import cn.ralledor.phone.coach.order.callback.AlipayTaskBase;
import cn.ralledor.phone.coach.ticket.bean.Ticket;
import cn.ralledor.phone.net.HttpRequestTask;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The date patterns below are built without an explicit Locale, so they format with the device
 * default; this annotation silences the lint warning about that.
 */
@SuppressLint("SimpleDateFormat")
public class OrderServer extends AlipayTaskBase {
    /**
     * One request task shared by every method in this class; cancelTask and the isCancelled checks
     * in the callbacks all go through this single instance rather than a per-request object.
     */
    private HttpRequestTask requester = new HttpRequestTask();

    /**
     * Cancels whatever the shared requester is running, whichever public method started it; the
     * flag is passed through unchanged.
     */
    @Override
    public void cancelTask(boolean flag) {
        requester.cancelTask(flag);
    }

    /**
     * 创建订单
     */
    public void createOrder(String sessionId, String userId,
                            String scheduleId, String seattype, List<OftenUse> list,
                            OrderContactPerson orderContactPerson, String clientInfo,
                            TypedHandler<Orders> handler) {

        // Passengers are serialized first so their JSON text can become the single
        // order.passengers value inside fillOrderParams; a null list throws here before any
        // parameter is built.
        JSONArray passengers = buildPassengers(list);

        List<NameValuePair> parameters = new ArrayList<NameValuePair>();
        parameters.add(new BasicNameValuePair("order.scheduleid", scheduleId));
        parameters.add(new BasicNameValuePair("order.seattype", seattype));
        parameters.add(new BasicNameValuePair("clientinfo", clientInfo));

        // Contact fields and the passenger JSON follow the schedule fields; orderContactPerson
        // must not be null because its getters are called directly.
        fillOrderParams(sessionId, userId, orderContactPerson, passengers, parameters);

        // queryOrder posts to order/createorder and delivers the parsed Orders with what 3, or
        // passes the body to handleJsonList with what 4 when it is not an order JSON.
        queryOrder(parameters, handler);

    }


    /**
     * 创建保险订单
     */
    public void createInsuredOrder(int getinsure, String sessionId,
                                   String userId, String scheduleId, String centerscheduleplanid, String seattype,
                                   List<OftenUse> list, OrderContactPerson orderContactPerson, String clientInfo,
                                   TypedHandler<Orders> handler) {

        JSONArray passengers = buildPassengers(list);

        List<NameValuePair> parameters = new ArrayList<NameValuePair>();
        parameters.add(new BasicNameValuePair("order.scheduleid", scheduleId));
        // Compared with createOrder, this variant also sends the center schedule plan id and the
        // insurance flag; the rest of the parameter set and the target endpoint are the same.
        parameters.add(new BasicNameValuePair("order.centerscheduleplanid", centerscheduleplanid));
        // 提交是否有加保险
        parameters.add(new BasicNameValuePair("getinsure", String
                .valueOf(getinsure)));
        parameters.add(new BasicNameValuePair("order.seattype", seattype));
        parameters.add(new BasicNameValuePair("clientinfo", clientInfo));

        fillOrderParams(sessionId, userId, orderContactPerson, passengers, parameters);

        queryOrder(parameters, handler);

    }

    /**
     * Sends the order data plus network name, address and device id to order/checkorder/0 instead
     * of creating an order; no clientinfo is sent, and the reply goes to handleJsonArray instead
     * of being parsed here.
     */
    public void createNetOrder(String sessionId, String userId,String scheduleId, String centerscheduleplanid,
    		String seattype, List<OftenUse> list, OrderContactPerson orderContactPerson,
    		String netname, String netadress, String deviceid,TypedHandler<String> handler){
    	JSONArray passengers = buildPassengers(list);
    	
    	List<NameValuePair> parameters = new ArrayList<NameValuePair>();
    	parameters.add(new BasicNameValuePair("order.scheduleid", scheduleId));
    	parameters.add(new BasicNameValuePair("order.centerscheduleplanid", centerscheduleplanid));
    	parameters.add(new BasicNameValuePair("order.seattype",seattype));
    	
    	fillOrderParams(sessionId, userId, orderContactPerson, passengers, parameters);
    	
    	// These three fields are appended after the shared order fields, so they come last in the
    	// parameter list.
    	parameters.add(new BasicNameValuePair("netname", netname));
    	parameters.add(new BasicNameValuePair("netadress",netadress));
    	parameters.add(new BasicNameValuePair("deviceid", deviceid));    	
    	checkOrder(parameters, handler);
    }

    /**
     * Adds the fields shared by the three order requests. The order.username parameter carries the
     * session id, and order.issavepassenger is fixed at 1 for every order sent from this class.
     */
    private void fillOrderParams(String sessionId, String userId, OrderContactPerson orderContactPerson, JSONArray passengers, List<NameValuePair> parameters) {
        parameters.add(new BasicNameValuePair("order.userid", userId));
        parameters.add(new BasicNameValuePair("order.username", sessionId));
        parameters.add(new BasicNameValuePair("order.passengername", orderContactPerson.getPassengername()));
        parameters.add(new BasicNameValuePair("order.passengerphone", orderContactPerson.getPassengerphone()));
        parameters.add(new BasicNameValuePair("order.passengeremail", orderContactPerson.getPassengeremail()));
        parameters.add(new BasicNameValuePair("order.idnum", orderContactPerson.getPassengerIdnum()));
        parameters.add(new BasicNameValuePair("order.issavepassenger", "1"));
        parameters.add(new BasicNameValuePair("order.passengers", passengers.toString()));
    }


    /**
     * 拼装乘车人信息
     *
     * @param list 乘客信息集合
     * @return 乘客参数转换成的JSONArray
     */
    private JSONArray buildPassengers(List<OftenUse> list) {
        // Builds one JSON object per OftenUse, in list order; an empty list yields an empty array,
        // which still goes out as the text [].
        JSONArray passengers = new JSONArray();
        for (OftenUse o : list) {
            JSONObject object = new JSONObject();
            try {
                object.put("name", o.getName());
                String cardid = o.getCardid();
                // A null card id is sent as an empty string so the idnum key is always present;
                // the other values are put as returned, and JSONObject.put drops a key whose value
                // is null.
                if (cardid == null) {
                    cardid = "";
                }
                object.put("idnum", cardid);
                object.put("phonenum", o.getMobile());
                object.put("cardtype", o.getCardtype());
                object.put("premiumcount", o.getPremiumcount());
                object.put("premiumstate", o.getPremiumstate());
                object.put("tickettype", o.getTickettype());

                // The object is added only after every put has succeeded, so a passenger whose put
                // throws JSONException is left out and the request goes ahead with the others.
                passengers.put(object);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return passengers;
    }

    /**
     * Posts to the check endpoint on imageHost rather than apiHost; in this callback onFailure
     * does not consult requester.isCancelled before handling the body.
     */
    protected void checkOrder(List<NameValuePair> parameters, final Handler handler) {
        requester.execute(0, CoachUrls.imageHost + "order/checkorder/0", parameters, new ResultCallback() {
            // One progress text shared by the three callbacks, so success and error messages carry
            // the same hint.
            String hint = "正在检测订单";

            @Override
            public void onSuccess() {
                sendSuccessMessage(handler, hint);
            }

            @Override
            public void onFailure(String response) {
                sendErrorMessage(handler, hint);
                // The body is passed on unparsed; handleJsonArray receives 3 and 4, the same what
                // codes the other methods here use for a result and for failure.
                handleJsonArray(handler, response, 3, 4);
            }

            @Override
            public void onCancel() {
                // On cancel the handler still gets the error message with the hint, then the
                // inherited showNetworkBusy runs; every callback in this class handles cancel with
                // these two steps.
                sendErrorMessage(handler, hint);
                showNetworkBusy();
            }
        });
    }

    @Override
    protected void queryOrder(List<NameValuePair> parameters, final Handler handler) {
        // Creates the order at order/createorder on imageHost; reached from createOrder and
        // createInsuredOrder, and the reply body is parsed in onFailure.
        requester.execute(1, CoachUrls.imageHost + "order/createorder", parameters, new ResultCallback() {
            String hint = "订单提交中";

            @Override
            public void onCancel() {
                sendErrorMessage(handler, hint);
                showNetworkBusy();
            }

            @Override
            public void onFailure(String response) {
                sendErrorMessage(handler, hint);
                try {
                    // parseOrderWithTickets stores totalremaintime in CoachState before it reads
                    // the order object, so that shared value changes even if a later field makes
                    // parsing throw.
                    Orders o = parseOrderWithTickets(response, handler);
                    Message message = Message.obtain();
                    message.obj = o;
                    message.what = 3;
                    handler.sendMessage(message);
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A JSONException means the body is not a full order, so it goes to
                    // handleJsonList with what 4; only JSONException is caught in this handler.
                    handleJsonList(handler, response, 4);
                }
            }

            @Override
            public void onSuccess() {
                sendSuccessMessage(handler, hint);
            }
        });
    }

    /**
     * 创建一个查询非会员订单的网络请求任务
     *
     * @param handler      消息handler
     * @param phone        手机号
     * @param validateCode 订单号
     */
    public void queryNonMemberOrders(TypedHandler<Orders> handler, String phone,
                                     String validateCode) {

        // The validateCode argument is sent as the order number, paired with the passenger phone.
        List<NameValuePair> parameters = new ArrayList<NameValuePair>();
        parameters.add(new BasicNameValuePair("passengerphone", phone));
        parameters.add(new BasicNameValuePair("orderno", validateCode));

        // cancelOrder here performs the non-member order lookup; it is not a cancellation.
        cancelOrder(parameters, handler);

    }

    @Override
    protected void cancelOrder(List<NameValuePair> parameters, final Handler handler) {
        // The type check runs before the request is built, so a plain Handler fails at once with a
        // RuntimeException and nothing is sent.
        if (!(handler instanceof TypedHandler<?>)) {
            throw new RuntimeException("handler must instanceof FindNoVipOrdersHandler");
        }
        requester.execute(0,
                CoachUrls.apiHost + "order/nonmember/phone/0", parameters, new ResultCallback() {
                    @Override
                    public void onSuccess() {
                        sendSuccessMessage(handler, "查询中...");
                    }

                    @Override
                    public void onFailure(String response) {
                        sendErrorMessage(handler, "查询中...");
                        try {
                            // parseOrderInfo requires id, totalprice, serviceprice, price and
                            // orderDetails, and per ticket seatno, premium, stationprice, price
                            // and iscanrefund; a missing one throws JSONException and the body
                            // goes to handleJsonList with what 4.
                            Orders o = parseOrderInfo(response, handler);
                            Message message = Message.obtain();
                            message.obj = o;
                            message.what = 3;
                            handler.sendMessage(message);
                        } catch (JSONException e) {
                            handleJsonList(handler, response, 4);
                        }
                    }

                    @Override
                    public void onCancel() {
                        sendErrorMessage(handler, "查询中...");
                        showNetworkBusy();
                    }
                });
    }


    /**
     * 创建一个快速查询订单的网络请求任务
     */
    public void quickSearchOrders(String userId, String quickString,
                                  String page, String size, TypedHandler<ArrayList<Orders>> handler) {
        // Page and size are sent as the caller passes them, with no checks here.
        List<NameValuePair> parameters = new ArrayList<NameValuePair>();
        parameters.add(new BasicNameValuePair("userId", userId));
        parameters.add(new BasicNameValuePair("quick", quickString));
        parameters.add(new BasicNameValuePair("page", page));
        parameters.add(new BasicNameValuePair("size", size));
        // refundOrder here runs the quick order search; it does not refund anything.
        refundOrder(parameters, handler);
    }

    @Override
    protected void refundOrder(List<NameValuePair> parameters, final Handler handler) {
        requester.execute(0,
                CoachUrls.apiHost + "order/quickSearchOrder/00", parameters, new ResultCallback() {
                    @Override
                    public void onSuccess() {
                        sendSuccessMessage(handler, "查询中...");
                    }

                    @Override
                    public void onFailure(String response) {
                        sendErrorMessage(handler, "查询中...");
                        // The error message is sent before this check, so a cancelled request
                        // still reports it but posts no parsed result.
                        if (requester.isCancelled()) return;
                        try {
                            // This catch takes any Exception, including a departtime shorter than
                            // five characters in parseOrderList, and hands the body to
                            // handleJsonList with what 4.
                            ArrayList<Orders> O = parseOrderList(response, handler);
                            Message message = Message.obtain();
                            message.obj = O;
                            message.what = 3;
                            handler.sendMessage(message);
                        } catch (Exception e) {
                            handleJsonList(handler, response, 4);
                        }
                    }

                    @Override
                    public void onCancel() {
                        sendErrorMessage(handler, "查询中...");
                        showNetworkBusy();
                    }
                }
        );
    }

    /**
     * 创建一个查询的用户未完成订单的网络请求任务
     */
    public void queryUnfinishedOrders(String baseUrl, String userId, TypedHandler<Orders> handler) {

        List<NameValuePair> parameters = new ArrayList<NameValuePair>();
        parameters.add(new BasicNameValuePair("userid", userId));

        // postWithUrl appends order/unfinished/0 directly to baseUrl, so the base must already end
        // with the path separator; a base ending in api/ gives api/order/unfinished/0.
        postWithUrl(baseUrl, parameters, handler);
    }

    @Override
    protected void postWithUrl(String baseUri, List<NameValuePair> parameters, final Handler handler) {
        requester.execute(0, baseUri + "order/unfinished/0", parameters, new ResultCallback() {
            @Override
            public void onSuccess() {
                sendSuccessMessage(handler, "查询中...");
            }

            @Override
            public void onFailure(String response) {
                sendErrorMessage(handler, "查询中...");
                if (requester.isCancelled()) return;
                try {
                    // parseOrder reads one order object from the body, not a list; any exception
                    // while parsing goes to handleJsonList with what 4.
                    Orders o = parseOrder(response);
                    Message message = Message.obtain();
                    message.obj = o;
                    message.what = 3;
                    handler.sendMessage(message);
                } catch (Exception e) {
                    handleJsonList(handler, response, 4);
                }
            }

            @Override
            public void onCancel() {
                sendErrorMessage(handler, "查询中...");
                showNetworkBusy();
            }
        });
    }



    /**
     * 创建一个检测退票条件有效性的网络请求任务
     *
     * @param orderNo  订单号
     * @param ticketId ticket id
     */
    public void checkRefundCondition(String orderNo, String ticketId, TypedHandler<Refundinfo> handler) {

        List<NameValuePair> parameters = new ArrayList<NameValuePair>();
        parameters.add(new BasicNameValuePair("orderno", orderNo));
        parameters.add(new BasicNameValuePair("ticketid", ticketId));

        // payOrder here checks whether a ticket may be refunded; it does not pay.
        payOrder(parameters, handler);
    }

    @Override
    protected void payOrder(List<NameValuePair> parameters, final Handler handler) {
        requester.execute(0,
                CoachUrls.apiHost + "refundticket/checkRefundCondition/0", parameters, new ResultCallback() {
                    @Override
                    public void onSuccess() {
                        sendSuccessMessage(handler, "正在检查订单状态");
                    }

                    @Override
                    public void onFailure(String response) {
                        sendErrorMessage(handler, "正在检查订单状态");
                        if (requester.isCancelled()) return;
                        try {
                            // parseRefundInfo throws only when the body is not a JSON object; when
                            // a numeric field is missing it falls back to checkresult and
                            // checkmess internally.
                            Refundinfo r = parseRefundInfo(response);
                            Message message = Message.obtain();
                            message.obj = r;
                            message.what = 3;
                            handler.sendMessage(message);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // Here a parse failure goes to showServerError with a fixed text
                            // instead of handing the body to handleJsonList.
                            showServerError(handler, "获取服务数据失败");
                        }
                    }

                    @Override
                    public void onCancel() {
                        sendErrorMessage(handler, "正在检查订单状态");
                        showNetworkBusy();
                    }
                });
    }

    /**
     * 创建一个退票的网络请求任务
     *
     * @param orderNo        订单号
     * @param ticketId       ticket id
     * @param lastRefundCost 上次返回的退票费
     */
    public void refundTicket(String orderNo, String ticketId, String lastRefundCost, TypedHandler<Refundinfo> handler) {

        List<NameValuePair> parameters = new ArrayList<NameValuePair>();
        parameters.add(new BasicNameValuePair("orderno", orderNo));
        parameters.add(new BasicNameValuePair("ticketid", ticketId));
        parameters.add(new BasicNameValuePair("lastrefundcost", lastRefundCost));

        // reserveOrder here submits the refund; its result arrives as a Refundinfo with what 3.
        reserveOrder(parameters, handler);
    }


    /**
     * 创建一个重新退票的网络请求任务
     *
     * @param orderNo  订单号
     * @param ticketId ticket id
     */
    public void refundFail(String orderNo, String ticketId, TypedHandler<String> handler) {

        List<NameValuePair> parameters = new ArrayList<NameValuePair>();
        parameters.add(new BasicNameValuePair("orderno", orderNo));
        parameters.add(new BasicNameValuePair("ticketid", ticketId));
        // The device id is a fixed value here, whereas createNetOrder takes it from the caller.
        parameters.add(new BasicNameValuePair("deviceid", "abc"));

        // refundFailProcess posts to refundticket/refundFailProcess and forwards only the reply's
        // success field.
        refundFailProcess(parameters, handler);
    }

    protected void refundFailProcess(List<NameValuePair> parameters, final Handler handler) {
        requester.execute(1,
                CoachUrls.apiHost + "refundticket/refundFailProcess", parameters, new ResultCallback() {
                    @Override
                    public void onSuccess() {
                        sendSuccessMessage(handler, "正在退票中");
                    }

                    @Override
                    public void onFailure(String response) {
                        sendErrorMessage(handler, "正在退票中");
                        if (requester.isCancelled()) return;
                        try {
                            // Only the success field is forwarded, as a string; optString gives an
                            // empty string when it is missing, so what 3 is still sent.
                            JSONObject jsonobject = new JSONObject(response);
                            String msg = jsonobject.optString("success");
                            Message message = Message.obtain();
                            message.obj = msg;
                            message.what = 3;
                            handler.sendMessage(message);
                        } catch (JSONException e) {
                            // A body that is not JSON produces an empty what 4 message with no
                            // object attached.
                            handler.sendEmptyMessage(4);
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onCancel() {
                        sendErrorMessage(handler, "正在退票中");
                        showNetworkBusy();
                    }
                });
    }

    @Override
    protected void reserveOrder(List<NameValuePair> parameters, final Handler handler) {
        // Submits the refund on apiHost and uses the same progress hint as refundFailProcess.
        requester.execute(1, CoachUrls.apiHost + "refundticket/refundTicket", parameters, new ResultCallback() {
            @Override
            public void onSuccess() {
                sendSuccessMessage(handler, "正在退票中");
            }

            @Override
            public void onFailure(String response) {
                sendErrorMessage(handler, "正在退票中");
                if (requester.isCancelled()) return;
                try {
                    // parseRefundResult maps refundresult and refundmess onto the checkresult and
                    // checkmess setters, so callers read check and refund outcomes through the
                    // same Refundinfo fields; issame and refundcost are required.
                    Refundinfo r = parseRefundResult(response);
                    Message message = Message.obtain();
                    message.obj = r;
                    message.what = 3;
                    handler.sendMessage(message);
                } catch (JSONException e) {
                    handler.sendEmptyMessage(4);
                    e.printStackTrace();
                }
            }

            @Override
            public void onCancel() {
                sendErrorMessage(handler, "正在退票中");
                showNetworkBusy();
            }
        });
    }


    /**
     * 创建一个添加评价之前的验证的网络请求任务
     */
    public void queryWaitAssessment(String userid, Handler handler) {
        List<NameValuePair> parameters = new ArrayList<NameValuePair>();
        parameters.add(new BasicNameValuePair("userid", userid));

        // confirmOrder here fetches the orders waiting for a rating.
        confirmOrder(parameters, handler);
    }

    @Override
    protected void confirmOrder(List<NameValuePair> parameters, final Handler handler) {
        // The path comes from CoachUrls.queryWaitAssessmentUrl and is appended to apiHost.
        requester.execute(0,
                CoachUrls.apiHost + CoachUrls.queryWaitAssessmentUrl, parameters, new ResultCallback() {
                    @Override
                    public void onSuccess() {
                        sendSuccessMessage(handler, "查询中...");
                    }

                    @Override
                    public void onFailure(String response) {
                        sendErrorMessage(handler, "查询中...");
                        if (requester.isCancelled()) return;
                        JSONObject jsonObject;
                        try {
                            jsonObject = new JSONObject(response);
                            String status = jsonObject.optString("status");
                            // Only status 0000 counts as success; any other status, including a
                            // missing one that optString turns into an empty string, sends what 4
                            // with the server's message text.
                            if ("0000".equals(status)) {
                                // parseAssessments throws when the assessments array is absent;
                                // the catch below then hands the body to handleJsonList.
                                ArrayList<Orders> os = parseAssessments(response);
                                Message message = Message.obtain();
                                message.obj = os;
                                message.what = 3;
                                handler.sendMessage(message);
                            } else {
                                Message message = Message.obtain();
                                message.what = 4;
                                message.obj = jsonObject.optString("message");
                                handler.sendMessage(message);
                            }
                        } catch (Exception e) {
                            handleJsonList(handler, response, 4);
                        }
                    }

                    @Override
                    public void onCancel() {
                        sendErrorMessage(handler, "查询中...");
                        showNetworkBusy();
                    }
                });
    }

    /**
     * The four scores are sent as decimal strings with clienttype fixed at 1; no range is checked
     * here.
     */
    public void saveAssessment(String userid, String orderno, int serve, int punctuality, int buySatisfy, int rideSatisfy, Handler handler) {
        List<NameValuePair> parameters = new ArrayList<NameValuePair>();
        parameters.add(new BasicNameValuePair("userid", userid));
        parameters.add(new BasicNameValuePair("clienttype", "1"));
        parameters.add(new BasicNameValuePair("orderno", orderno));
        parameters.add(new BasicNameValuePair("serve", "" + serve));
        parameters.add(new BasicNameValuePair("punctuality", "" + punctuality));
        parameters.add(new BasicNameValuePair("buysatisfy", "" + buySatisfy));
        parameters.add(new BasicNameValuePair("ridesatisfy", "" + rideSatisfy));

        // updateOrder here submits the rating.
        updateOrder(parameters, handler);
    }

    @Override
    protected void updateOrder(List<NameValuePair> parameters, final Handler handler) {
        requester.execute(1,
                CoachUrls.apiHost + CoachUrls.saveAssessmentUrl, parameters, new ResultCallback() {
                    @Override
                    public void onSuccess() {
                        sendSuccessMessage(handler, "乘车点评提交中...");
                    }

                    @Override
                    public void onFailure(String response) {
                        sendErrorMessage(handler, "乘车点评提交中...");
                        if (requester.isCancelled()) return;
                        JSONObject jsonObject;
                        try {
                            jsonObject = new JSONObject(response);
                            String status = jsonObject.optString("status");
                            // On status 0000 the server's message text becomes the what 3 result;
                            // otherwise the same field goes out with what 4, so both branches
                            // carry a string.
                            if ("0000".equals(status)) {
                                Message message = Message.obtain();
                                message.obj = jsonObject.optString("message");
                                message.what = 3;
                                handler.sendMessage(message);
                            } else {
                                Message message = Message.obtain();
                                message.what = 4;
                                message.obj = jsonObject.optString("message");
                                handler.sendMessage(message);
                            }
                        } catch (Exception e) {
                            // Only a body that is not a JSON object reaches this catch, because
                            // the status and message reads use optString.
                            handleJsonList(handler, response, 4);
                        }
                    }

                    @Override
                    public void onCancel() {
                        sendErrorMessage(handler, "乘车点评提交中...");
                        showNetworkBusy();
                    }
                });
    }

    /**
     * 解析提交订单返回的json数据<br />
     * 该方法抛出异常给调用者去处理
     *
     * @param result 提交订单返回的json字符串数据
     * @return 订单对象
     * @throws JSONException
     */
    private Orders parseOrderWithTickets(String result, Handler handler) throws JSONException {
        Orders order = new Orders();
        JSONObject json = new JSONObject(result);
        // isEffective and amount are copied only when present and not the literal text null, so a
        // JSON null leaves the Orders defaults in place.
        if (json.has("isEffective") && !"null".equals(json.optString("isEffective"))) {
            order.setIsEffective(json.optString("isEffective"));
        }
        if (json.has("amount") && !"null".equals(json.optString("amount"))) {
            order.setAmount(json.optString("amount"));
        }
        // Written to a static field on CoachState before the required order object is read, so it
        // updates even when parsing fails later; an absent key stores an empty string.
        CoachState.totalRemainTime = json.optString("totalremaintime");
        String remaintime = json.optString("remaintime");
        // remaintime is stored unchanged as the expiry time.
        order.setExpiretime(remaintime);
        JSONObject jj = json.getJSONObject("order");
        // The id goes through optString and Long.valueOf, so a missing or non-numeric id throws
        // NumberFormatException rather than JSONException.
        order.setId(Long.valueOf(jj.optString("id")));
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        // The creation time defaults to now and is replaced only when createtime parses as epoch
        // milliseconds; an empty value keeps the current time.
        long creattime = System.currentTimeMillis();
        try {
            creattime = Long.valueOf(jj.optString("createtime"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        Date date = new Date(creattime);
        String currentDate = sdf.format(date);
        order.setCreatetimenew(currentDate);
        order.setOrderno(jj.optString("orderno"));
        order.setPassengerphone(jj.optString("passengerphone"));
        order.setDepartname(jj.optString("departname"));
        order.setReachname(jj.optString("reachstation"));
        // ticketcount is narrowed to short and read again below to scale the service price.
        order.setTicketcount((short) jj.getInt("ticketcount"));
        order.setInsurenum(jj.getInt("insurenum"));
        //获取票总价
        Double Jsonprice = jj.getDouble("price");
        // One formatter gives every money field two decimals; 12.5 becomes 12.50 and 3 becomes
        // 3.00.
        DecimalFormat fnum = new DecimalFormat("0.00");
        double price = Jsonprice;
        String fprice = fnum.format(price);
        order.setPrice(fprice);
        //获取订单总价
        Double Jtotalprice = jj.getDouble("totalprice");
        String ftotalprice = fnum.format(Jtotalprice);
        order.setTotalprice(ftotalprice);
        //获取保险费
        Double Jpremium = jj.getDouble("premium");
        double totalpremium = jj.getDouble("premium");
        // A premium of exactly zero is stored as the literal 0.00; any other value goes through
        // the formatter.
        if (totalpremium == 0d) {
            order.setPremium("0.00");
        } else {
            String fpremium = fnum.format(Jpremium);
            order.setPremium(fpremium);
        }

        JSONArray tl = json.getJSONArray("ticketlist");
        ArrayList<Ticket> ticket = new ArrayList<Ticket>();
        for (int i = 0; i < tl.length(); i++) {
            JSONObject j12 = tl.getJSONObject(i);
            Ticket t = new Ticket();
            // Departure time, date, seat type, schedule code and service price belong to the order
            // but are set inside the loop, so the last ticket's values are kept; with an empty
            // ticketlist they stay unset.
            order.setDeparttime(j12.optString("departtime"));
            order.setDepartdate(j12.optString("departdate"));
            // A missing seat type gives an empty string from optString and a JSON null gives the
            // text null; both are stored as 暂无.
            if (!"null".equals(j12.optString("seattype"))
                    && !"".equals(j12.optString("seattype")) && j12.optString("seattype") != null) {
                order.setSeattype(j12.optString("seattype"));
            } else {
                order.setSeattype("暂无");
            }

            order.setSchedulecode(j12.optString("schedulecode"));
            // The ticket's service price is multiplied by the order's ticket count; 2.5 with
            // ticketcount 3 gives 7.50.
            Double Schedulecode = Double.valueOf(j12.getDouble("serviceprice"));
            Double sum = Double.valueOf(Schedulecode
                    * (short) jj.getInt("ticketcount"));
            String fserviceprice = fnum.format(sum);
            order.setServiceprice(fserviceprice);
            t.setUsername(j12.optString("passengername"));
            t.setTickettypeval(j12.optString("tickettypeval"));
            t.setStationprice(j12.getDouble("stationprice"));
            t.setPrice(j12.getDouble("price"));
            t.setId(j12.optString("id"));
            t.setSeatno((short) j12.getInt("seatno"));
            if (j12.has("isaddschedule")) {
                t.setIsaddschedule(j12.getInt("isaddschedule"));
            }
            // A missing or non-numeric premium on a ticket is stored as 0.0 instead of failing the
            // whole parse.
            try {
                double p = j12.getDouble("premium");
                t.setPremium(p);
            } catch (Exception e) {
                t.setPremium(0.0);
            }
            ticket.add(t);
        }

        order.setTicket(ticket);
        return order;
    }

    /**
     * 解析添加评价前返回的数据
     *
     * @param result 解析添加评价前返回的数据
     * @return 订单对象的封装
     */
    private ArrayList<Orders> parseAssessments(String result)
            throws JSONException {
        ArrayList<Orders> orders = new ArrayList<Orders>();
        // A null or empty body returns an empty list rather than throwing.
        if (result == null || "".equals(result)) {
            return orders;
        }
        JSONObject obj = new JSONObject(result);
        // assessments is required; without it getJSONArray throws.
        JSONArray array = obj.getJSONArray("assessments");
        for (int i = 0; i < array.length(); i++) {
            JSONObject jsonObj = array.getJSONObject(i);
            Orders order = new Orders();
            order.setOrderno(jsonObj.optString("orderno"));
            // createtime is stored as received here, not reformatted as in the other parsers.
            order.setCreatetimenew(jsonObj.optString("createtime"));
            order.setDepartname(jsonObj.optString("departname"));
            order.setReachname(jsonObj.optString("reachstation"));
            // The detail screen opened from this list shows the order's tickets and looks the
            // order up again by its number and phone.
            order.setPassengerphone(jsonObj.optString("passengerphone"));
            // Each entry gets an empty, non-null ticket list.
            order.setTicket(new ArrayList<Ticket>());
            orders.add(order);
        }
        return orders;
    }

    /**
     * 解析订单json数据
     * @param result 订单列表的json数据
     * @return 订单对象
     * @throws JSONException 
     */	
    private ArrayList<Orders> parseOrderList(String result, Handler handler) throws JSONException {
        JSONObject json = new JSONObject(result);
        int pagecount = json.getInt("pagecount");
        if (result == null || "".equals(result)) {
            return null;
        }
        // orderinfos is required; an empty array produces an empty result list.
        JSONArray orderinfosjson = json.getJSONArray("orderinfos");
        Orders order;
        JSONObject j;
        JSONArray l;
        Ticket ticket;
        ArrayList<Ticket> ticket_array;
        ArrayList<Orders> array = new ArrayList<Orders>();
        for (int i = 0; i < orderinfosjson.length(); i++) {
            j = orderinfosjson.getJSONObject(i);
            order = new Orders();
            order.setId(j.getLong("id"));
            order.setOrderno(j.optString("orderno"));
            order.setPassengerphone(j.optString("passengerphone"));
            if (j.has("islotter")) {
                order.setIslotter(j.optString("islotter"));
            }
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            // createtime must be a long of epoch milliseconds; it is formatted as yyyy-MM-dd HH:mm
            // in the default time zone.
            long creattime = j.getLong("createtime");
            Date date = new Date(creattime);
            String currentDate = sdf.format(date);
            order.setCreatetimenew(currentDate);
            order.setInsurenum(j.getInt("insurenum"));

            DecimalFormat fnum = new DecimalFormat("0.00");// 需格式化输出格式

            Double totalprice = j.getDouble("totalprice");
            order.setTotalprice(fnum.format(totalprice));
            order.setOrderStatus(j.optString("status"));
            order.setDepartname(j.optString("departname"));
            Double serviceprice = j.getDouble("serviceprice");
            order.setServiceprice(fnum.format(serviceprice));
            Double premium = j.getDouble("premium");
            order.setPremium(fnum.format(premium));
            order.setReachname(j.optString("reachstation"));
            l = j.getJSONArray("orderDetails");
            ticket_array = new ArrayList<Ticket>();
            // The ticket count comes from the number of detail rows, not from a server field.
            order.setTicketcount((short) l.length());
            for (int j1 = 0; j1 < l.length(); j1++) {
                ticket = new Ticket();
                JSONObject j12 = l.getJSONObject(j1);
                order.setSchedulecode(j12.optString("schedulecode"));
                order.setDepartdate(j12.optString("departdate"));
                order.setSeattype(j12.optString("seattype"));
                // Only the first five characters of departtime are kept, so 08:30:00 becomes
                // 08:30; a shorter value throws StringIndexOutOfBoundsException, which
                // refundOrder's catch of Exception handles.
                order.setDeparttime(j12.optString("departtime").substring(0, 5));
                ticket.setUsername(j12.optString("passengername"));
                ticket.setSeatno((short) j12.getInt("seatno"));
                if (j12.has("isaddschedule")) {
                    ticket.setIsaddschedule(j12.getInt("isaddschedule"));
                }
                ticket.setId(j12.optString("id"));
                ticket.setState(j12.optString("state"));
                ticket.setPrice(j12.getDouble("price"));
                ticket.setPassengephone(j12.optString("passengerphone"));
                ticket.setTickettypeval(j12.optString("tickettype"));
                ticket.setStationprice(j12.getDouble("stationprice"));
                ticket.setPrice(j12.getDouble("price"));
                ticket.setStateval(j12.optString("stateval"));
                ticket.setIscanrefund(j12.getBoolean("iscanrefund"));
                // get throws when premium is absent; a JSON null prints as null and is stored as
                // 0, otherwise the number is read.
                String p = j12.get("premium").toString();
                if (!"null".equals(p)) {
                    double pre = j12.getDouble("premium");
                    ticket.setPremium(pre);
                } else {
                    ticket.setPremium(0d);
                }
                ticket_array.add(ticket);

            }
            order.setTicket(ticket_array);
            array.add(order);
        }
        return array;
    }

    /**
     * 解析订单信息获取Orders类型数据
     *
     * @param result json字符串订单数据
     * @return 订单对象
     * @throws JSONException
     */

    private Orders parseOrder(String result) throws JSONException {
        Orders order = new Orders();
        JSONObject JSONObj = new JSONObject(result);
        String id = JSONObj.optString("id");
        order.setPaytimeleft(JSONObj.optString("paytimeleft"));
        order.setPassengeremail(JSONObj.optString("passengeremail"));
        order.setPassengerphone(JSONObj.optString("passengerphone"));
        // id is read as text and converted with Long.valueOf, so it may arrive either as a number
        // or as numeric text.
        order.setId(Long.valueOf(id));
        order.setOrderno(JSONObj.optString("orderno"));
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        long creattime = JSONObj.getLong("createtime");
        Date date = new Date(creattime);
        String currentDate = sdf.format(date);
        order.setCreatetimenew(currentDate);
        DecimalFormat fnum = new DecimalFormat("0.00");// 需格式化输出格式
        // This reply names its totals total, total1, total2 and total3 rather than the field names
        // the other parsers read.
        Double totalprice = JSONObj.getDouble("total");
        order.setTotalprice(fnum.format(totalprice));
        order.setDepartname(JSONObj.optString("departname"));
        Double premium = JSONObj.getDouble("premium");
        order.setPremium(fnum.format(premium));
        order.setInsurenum(JSONObj.getInt("insurenum"));
        order.setReachname(JSONObj.optString("reachstation"));
        Double serviceprice = JSONObj.getDouble("total3");
        order.setServiceprice(fnum.format(serviceprice));
        Double price = JSONObj.getDouble("total1");
        order.setPrice(fnum.format(price));
        // The premium formatted from premium above is overwritten here: if premium prints as 0.0
        // it becomes 0.00, otherwise total2 is formatted, so premium 5 with total2 10 gives 10.00.
        Double premiums = JSONObj.getDouble("total2");
        String pre = String.valueOf(premium);
        if ("0.0".equals(pre)) {
            order.setPremium("0.00");
        } else {
            order.setPremium(fnum.format(premiums));
        }
        // 解析数组
        JSONArray l = JSONObj.getJSONArray("orderDetails");
        Ticket ticket;
        ArrayList<Ticket> ticket_array = new ArrayList<Ticket>();
        // With an empty orderDetails array the ticket count is left unset and the ticket list
        // stays empty.
        if (l != null && l.length() > 0) {
            order.setTicketcount((short) l.length());
            for (int j1 = 0; j1 < l.length(); j1++) {
                ticket = new Ticket();
                JSONObject j12 = l.getJSONObject(j1);
                order.setSchedulecode(j12.optString("schedulecode"));
                order.setDepartdate(j12.optString("departdate"));

                // The last three characters are dropped, so 08:30:00 becomes 08:30; a value
                // shorter than three characters throws.
                String departtimePrime = j12.optString("departtime");
                String departtime = departtimePrime.substring(0,
                        departtimePrime.length() - 3);
                order.setDeparttime(departtime);
                if (!"null".equals(j12.optString("seattype"))
                        && !"".equals(j12.optString("seattype"))
                        && j12.optString("seattype") != null) {
                    order.setSeattype(j12.optString("seattype"));
                } else {
                    order.setSeattype("暂无");
                }

                ticket.setStationprice(j12.getDouble("stationprice"));
                ticket.setPrice(j12.getDouble("price"));
                ticket.setUsername(j12.optString("passengername"));
                ticket.setSeatno((short) j12.getInt("seatno"));
                if (j12.has("isaddschedule")) {// 判断是否有这个key
                    ticket.setIsaddschedule(j12.getInt("isaddschedule"));
                }
                // Same premium handling as in parseOrderList: a JSON null becomes 0 and a missing
                // key throws.
                String p = j12.get("premium").toString();
                if (!"null".equals(p)) {
                    double pres = j12.getDouble("premium");
                    ticket.setPremium(pres);
                } else {
                    ticket.setPremium(0d);
                }
                ticket_array.add(ticket);
            }
        }
        order.setTicket(ticket_array);
        return order;
    }

    /**
     * 解析返回数据
     *
     * @param result json字符串订单数据
     * @return 返回结果封装对象
     * @throws JSONException
     */
    private Refundinfo parseRefundInfo(String result) throws JSONException {
        Refundinfo r = new Refundinfo();
        JSONObject j = new JSONObject(result);
        // All fields are tried first; if any required numeric read fails, the catch falls back to
        // the result and message text.
        try {
            r.setCheckresult(j.optString("checkresult"));
            r.setFromend(j.optString("fromend"));
            r.setOriprice(j.getDouble("oriprice"));
            r.setREFUNDcost(j.getDouble("refundcost"));
            r.setRefundMONEY(j.getDouble("refundmoney"));
            r.setOrderno(j.optString("orderno"));
            r.setTicketid(j.optString("ticketid"));
            r.setPremium(j.optString("premium"));
            if (j.has("subcode")) {
                r.setSubcode(j.optString("subcode"));
            }
        } catch (Exception e) {
            // The body is parsed again and only checkresult and checkmess are set; values assigned
            // before the failing read remain on r.
            JSONObject j1 = new JSONObject(result);
            r.setCheckresult(j1.optString("checkresult"));
            r.setCheckmess(j1.optString("checkmess"));
        }
        return r;
    }


    private Orders parseOrderInfo(String response, Handler handler) throws JSONException {

        JSONObject jsonobject = new JSONObject(response);
        Orders order = new Orders();
        order.setId(jsonobject.getLong("id"));
        order.setOrderno(jsonobject.optString("orderno"));
        if (jsonobject.has("islotter")) {
            order.setIslotter(jsonobject.optString("islotter"));
        }
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        // createtime is read as text and converted, so a missing or non-numeric value makes
        // Long.valueOf throw NumberFormatException.
        long creattime = Long.valueOf(jsonobject.optString("createtime")).longValue();
        Date date = new Date(creattime);
        String currentDate = sdf.format(date);
        order.setCreatetimenew(currentDate);

        DecimalFormat fnum = new DecimalFormat("0.00");// 需格式化输出格式
        Double totalprice = jsonobject.getDouble("totalprice");
        order.setTotalprice(fnum.format(totalprice));
        order.setDepartname(jsonobject.optString("departname"));

        Double serviceprice = jsonobject.getDouble("serviceprice");
        order.setServiceprice(fnum.format(serviceprice));
        Double price = jsonobject.getDouble("price");
        order.setOrderStatus(jsonobject.optString("status"));
        order.setPrice(fnum.format(price));

        order.setReachname(jsonobject.optString("reachstation"));

        JSONArray l = jsonobject.getJSONArray("orderDetails");
        Ticket ticket;
        ArrayList<Ticket> ticket_array = new ArrayList<Ticket>();
        // The ticket count is the number of detail rows.
        order.setTicketcount((short) l.length());
        for (int j1 = 0; j1 < l.length(); j1++) {
            ticket = new Ticket();
            JSONObject j12 = l.getJSONObject(j1);
            order.setSchedulecode(j12.optString("schedulecode"));
            order.setDepartdate(j12.optString("departdate"));

            // Keeps the first five characters of departtime, as parseOrderList does.
            order.setDeparttime(j12.optString("departtime").substring(0, 5));
            if (!"null".equals(j12.optString("seattype"))
                    && !"".equals(j12.optString("seattype"))
                    && j12.optString("seattype") != null) {
                order.setSeattype(j12.optString("seattype"));
            } else {
                order.setSeattype("暂无");
            }

            ticket.setState(j12.optString("state"));
            ticket.setUsername(j12.optString("passengername"));
            ticket.setSeatno((short) j12.getInt("seatno"));

            if (j12.has("isaddschedule")) {// 判断是否有这个key
                ticket.setIsaddschedule(j12.getInt("isaddschedule"));
            }
            ticket.setToiseticket(j12.optString("toiseticket"));
            ticket.setPassengephone(j12.optString("passengerphone"));
            ticket.setTickettypeval(j12.optString("tickettype"));
            // Unlike parseOrderList and parseOrder, premium is read with getDouble directly, so a
            // JSON null or missing premium fails the whole parse.
            ticket.setPremium(j12.getDouble("premium"));

            ticket.setStationprice(j12.getDouble("stationprice"));
            ticket.setPrice(j12.getDouble("price"));
            ticket.setId(j12.optString("id"));
            ticket.setStateval(j12.optString("stateval"));
            ticket.setIscanrefund(j12.getBoolean("iscanrefund"));

            ticket_array.add(ticket);

        }
        order.setTicket(ticket_array);
        return order;
    }


    /**
     * Reads the refund submission reply: outcome, message, the issame flag and the refund fee;
     * issame and refundcost are required and throw when missing.
     */
    private Refundinfo parseRefundResult(String response) throws JSONException {
        Refundinfo refundinfo = new Refundinfo();
        JSONObject jsonobject = new JSONObject(response);

        refundinfo.setCheckresult(jsonobject.optString("refundresult"));
        refundinfo.setCheckmess(jsonobject.optString("refundmess"));
        refundinfo.setIssame(jsonobject.getBoolean("issame"));
        refundinfo.setREFUNDcost(jsonobject.getDouble("refundcost"));
        return refundinfo;
    }
}
