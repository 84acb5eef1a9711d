/*
 * Drives order payment over HTTP. Public methods build form pairs and pass them to PayTaskBase
 * hooks, each firing one request through the single shared requester. Response bodies are parsed
 * in each callback's onFailure(content) and reported to the handler by message codes: 3 for
 * fetched data, 9 or 10 for payment parameters, 13 or 14 for a paid versus unpaid result, and 16
 * for the token callback. sendWithUrl can rewrite the static CoachUrls.imageHost. loadPayWays,
 * prepareOrder, fetchOrder, uploadOrder and finishOrder read that field when called, so a rewrite
 * redirects their later requests.
 */
package cn.ralledor.phone.coach.order.api;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import cn.ralledor.phone.MyApplication;
import cn.ralledor.phone.app.bean.WayOfPay;
import cn.ralledor.phone.app.util.Logger;
import cn.ralledor.phone.app.util.ResultCallback;
import cn.ralledor.phone.app.util.TypedHandler;
import cn.ralledor.phone.config.ApiConfig;
import cn.ralledor.phone.coach.config.CoachState;
import cn.ralledor.phone.coach.config.CoachUrls;
import cn.ralledor.phone.coach.order.bean.Orders;
import cn.ralledor.phone.coach.order.bean.PayUnfinishOrder;
import cn.ralledor.phone.coach.order.callback.OrderPayResultHandler;
import cn.ralledor.phone.coach.order.callback.PayTaskBase;
import cn.ralledor.phone.coach.ticket.bean.Ticket;
import cn.ralledor.phone.net.HttpRequestTask;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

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

@SuppressLint("SimpleDateFormat")
public class OrderPayService extends PayTaskBase {
	/**
	 * Shared by all requests; cancelTask and the isCancelled checks in sendWithUrl and
	 * prepareOrder act on this one instance.
	 */
	private HttpRequestTask requester = new HttpRequestTask();

	@Override
	public void cancelTask(boolean mayInterruptIfRunning) {
		requester.cancelTask(mayInterruptIfRunning);
	}

	/**
	 * 获取未完成订单的支付信息，用于继续支付
	 * 
	 * @param imageHost
	 * @param orderno
	 * @param userid
	 * @param handler
	 */
	public void getUnfinishedPay(String imageHost, String orderno,
			String userid, TypedHandler<PayUnfinishOrder> handler) {
		ArrayList<NameValuePair> pairs = new ArrayList<NameValuePair>();
		pairs.add(new BasicNameValuePair("orderno", orderno));
		pairs.add(new BasicNameValuePair("ismock", "0"));
		pairs.add(new BasicNameValuePair("userid", userid));
		// CoachState.shareText is read at call time and sent as ordertoken; the same token also
		// goes with cancelOrderByNo, cancelOrder and unlockOrder.
		pairs.add(new BasicNameValuePair("ordertoken", CoachState.shareText));
		// The request goes to the caller's imageHost, but its reply may replace the global
		// CoachUrls.imageHost.
		sendWithUrl(imageHost, pairs, handler);
	}

	/**
	 * 取消订单
	 * 
	 * @param imageHost
	 * @param orderno
	 * @param userid
	 * @param text
	 */
	public void cancelOrderByNo(String imageHost, String orderno,
			String userid, TypedHandler<String> text) {
		ArrayList<NameValuePair> pairs = new ArrayList<NameValuePair>();
		pairs.add(new BasicNameValuePair("orderno", orderno));
		pairs.add(new BasicNameValuePair("userid", userid));
		pairs.add(new BasicNameValuePair("ismock", "0"));
		pairs.add(new BasicNameValuePair("ordertoken", CoachState.shareText));
		fetchWithUrl(imageHost, pairs, text);
	}

	/**
	 * 取消支付
	 * 
	 * @param imageHost
	 * @param orderid
	 * @param text
	 */
	public void cancelOrder(String imageHost, String orderid,
			OrderPayResultHandler text) {
		ArrayList<NameValuePair> pairs = new ArrayList<NameValuePair>();
		pairs.add(new BasicNameValuePair("orderid", orderid));
		pairs.add(new BasicNameValuePair("ismock", "0"));
		pairs.add(new BasicNameValuePair("ordertoken", CoachState.shareText));
		// uploadWithUrl sends 3 when the body has message and success keys, and 4 on cancel or an
		// unparsable body.
		uploadWithUrl(imageHost, pairs, text);

	}

	/**
	 * 支付方式
	 * 
	 * @param handler
	 */
	public void loadPayWays(final Handler handler) {
		// The URL is built from CoachUrls.imageHost at call time, so a host rewritten by
		// sendWithUrl applies here; no form pairs are sent.
		requester.execute(0,
				CoachUrls.imageHost + "ticket/createPhoneGetways/0", null,
				new ResultCallback() {
					String loadingText = "加载支付信息";

					@Override
					public void onCancel() {
						sendErrorMessage(handler, loadingText);
						showNetworkBusy();
					}

					@Override
					public void onFailure(String content) {
						sendErrorMessage(handler, loadingText);
						List<WayOfPay> list;
						try {
							Gson gson = new Gson();
							// Gson maps the body onto a List<WayOfPay>; any exception, including
							// malformed JSON, ends in handleJsonList with code 5 and a toast of
							// the text it returns.
							list = gson.fromJson(
									content,
									new TypeToken<List<WayOfPay>>() {
									}.getType());

							Message message = Message.obtain();
							message.obj = list;
							message.what = 3;
							handler.sendMessage(message);
						} catch (Exception e) {
							String msg = handleJsonList(handler, content,
									5);
							MyApplication.showToast(msg);
						}
					}

					@Override
					public void onSuccess() {
						sendSuccessMessage(handler, loadingText);
					}
				});
	}

	/**
	 * 创建支付参数
	 * 
	 * @param orderno
	 * @param gatewayid
	 * @param handler
	 */
	public void createPayParam(String orderno, String gatewayid,
			Handler handler) {
		ArrayList<NameValuePair> pairs = new ArrayList<NameValuePair>();
		pairs.add(new BasicNameValuePair("orderno", orderno));
		pairs.add(new BasicNameValuePair("gatewayid", gatewayid));
		// The result arrives through prepareOrder as what 9 carrying the param string, or as 10.
		prepareOrder(pairs, handler);

	}

	/**
	 * 创建支付参数
	 * 
	 * @param orderno
	 * @param couponid
	 * @param gatewayid
	 * @param handler
	 */
	public void createPayParamWithCoupon(String orderno, String couponid,
			String gatewayid, Handler handler) {
		ArrayList<NameValuePair> pairs = new ArrayList<NameValuePair>();
		pairs.add(new BasicNameValuePair("orderno", orderno));
		pairs.add(new BasicNameValuePair("gatewayid", gatewayid));
		// Same request as createPayParam, plus the couponid pair.
		pairs.add(new BasicNameValuePair("couponid", couponid));

		prepareOrder(pairs, handler);

	}

	@Override
	protected void sendWithUrl(String imageHost, List<NameValuePair> pairs,
			Handler handler) {
		requester.execute(0, imageHost
				+ "applyorder/payunfinishorder/0", pairs, new ResultCallback() {
			String loadingText = "获取支付信息";

			@Override
			public void onCancel() {
				sendErrorMessage(handler, loadingText);
				showNetworkBusy();
			}

			@Override
			public void onFailure(String content) {
				// A cancelled request is dropped before the error message is sent, so the handler
				// hears nothing for it.
				if (requester.isCancelled()) {
					return;
				}
				sendErrorMessage(handler, loadingText);
				try {
					JSONObject obj = new JSONObject(content);
					PayUnfinishOrder unfinishOrder = new PayUnfinishOrder();
					if (obj.has("isEffective")) {
						unfinishOrder.setIsEffective(obj
								.getString("isEffective"));
					}
					if (obj.has("amount")) {
						unfinishOrder
								.setAmount(obj.getString("amount"));// 支付金额
					}
					// remaintime, netname and netaddress are required; isEffective and amount are
					// optional and stay unset when absent.
					unfinishOrder.setRemainTime(obj.getString("remaintime"));// 剩余时间
					String netname = obj.getString("netname");
					// An empty netname falls back to ApiConfig.domainName.
					if (netname == null || netname.equals("")) {
						netname = ApiConfig.domainName;
					}
					unfinishOrder.setNetName(netname);

					String temp = "http://" + netname + "/";
					if (temp.length() > 15 && !CoachUrls.imageHost.equals(temp)) {
						if (temp.substring(temp.length() - 2).equals("//")) {
							temp = temp.substring(0, temp.length() - 1);
						}
						// Static and shared: every later request built from CoachUrls.imageHost
						// goes to this host.
						CoachUrls.imageHost = temp;
					}
					unfinishOrder.setNetAddress(obj.getString("netaddress"));
					Message message = Message.obtain();
					message.what = 3;
					message.obj = unfinishOrder;
					handler.sendMessage(message);
				} catch (JSONException e) {
					String msg = handleJsonList(handler, content,
							4);
					MyApplication.showToast(msg);
				}
			}

			@Override
			public void onSuccess() {
				sendSuccessMessage(handler, loadingText);
			}
		});

	}

	@Override
	protected void fetchWithUrl(String imageHost, List<NameValuePair> pairs,
			Handler handler) {
		requester.execute(1, imageHost
				+ "applyorder/cancelorderbyorderno", pairs,
				new ResultCallback() {
					String loadingText = "取消中";

					@Override
					public void onCancel() {
						sendErrorMessage(handler, loadingText);
						showNetworkBusy();
					}

					@Override
					public void onFailure(String content) {
						sendErrorMessage(handler, loadingText);
						// handleJsonObject gets 3 as the result code and 4 as the fallback.
						handleJsonObject(handler, content,
								3, 4);
					}

					@Override
					public void onSuccess() {
						sendSuccessMessage(handler, loadingText);
					}
				});

	}

	@Override
	protected void uploadWithUrl(String imageHost, List<NameValuePair> pairs,
			Handler handler) {
		requester.execute(1, imageHost
				+ "applyorder/cancelorder", pairs, new ResultCallback() {
			String loadingText = "订单已超时";

			@Override
			public void onCancel() {
				sendErrorMessage(handler, loadingText);
				// On cancel this path sends 4 instead of calling showNetworkBusy.
				handler.sendEmptyMessage(4);
			}

			@Override
			public void onFailure(String content) {
				sendErrorMessage(handler, loadingText);
				try {
					JSONObject obj = new JSONObject(content);
					// The values are read only to make sure both keys exist; a missing key throws
					// and routes to code 4 through handleJsonList.
					obj.getString("message");// 信息
					obj.getString("success");// 是否成功
					handler.sendEmptyMessage(3);
				} catch (JSONException e) {
					handleJsonList(handler, content, 4);
				}
			}

			@Override
			public void onSuccess() {
				sendSuccessMessage(handler, loadingText);
			}
		});
	}

	@Override
	protected void prepareOrder(List<NameValuePair> pairs, Handler handler) {
		requester.execute(1, CoachUrls.imageHost
				+ "ticket/createPhoneParam/0", pairs, new ResultCallback() {
			String loadingText = "订单正在申请支付中,请稍候...";

			@Override
			public void onCancel() {
				sendErrorMessage(handler, loadingText);
				showNetworkBusy();
			}

			@Override
			public void onFailure(String content) {
				// Logs the raw body before the cancelled check, so even a dropped response is
				// logged.
				Log.i("pay", content);
				if (requester.isCancelled()) {
					return;
				}
				sendErrorMessage(handler, loadingText);
				try {
					JSONObject object = (JSONObject) new JSONObject(content);
					// Only the param string is passed on, as what 9; a missing key gives code 10
					// and a toast.
					String param = object.getString("param");
					Message message = Message.obtain();
					message.obj = param;
					message.what = 9;
					handler.sendMessage(message);
				} catch (JSONException e) {
					String msg = handleJsonList(handler, content,
							10);
					MyApplication.showToast(msg);
				}
			}

			@Override
			public void onSuccess() {
				sendSuccessMessage(handler, loadingText);
			}
		});
	}

	@Override
	protected void verifyOrder(List<NameValuePair> pairs, Handler handler) {
		// On cancel or any body, the handler gets 16; the body itself is only logged.
		requester.execute(1, CoachUrls.progressingUrl, pairs,
				new ResultCallback() {

					@Override
					public void onCancel() {
						Logger.debug("payserver","callbackJDtoken:" + "noDataHanle");
						handler.sendEmptyMessage(16);
					}

					@Override
					public void onFailure(String content) {
						Logger.debug("payserver","callbackJDtoken:" + "netSuccessHanle"
								+ content);
						handler.sendEmptyMessage(16);
					}

					@Override
					public void onSuccess() {
					}
				});
	}

	public void checkPayResult(String orderno, Handler handler) {
		ArrayList<NameValuePair> pairs = new ArrayList<NameValuePair>();
		pairs.add(new BasicNameValuePair("orderno", orderno));
		// callback is sent empty; fetchOrder strips parentheses from the reply before parsing it.
		pairs.add(new BasicNameValuePair("callback", ""));
		fetchOrder(pairs, handler);
	}

	/*
	 * 检查支付结果
	 */
	@Override
	protected void fetchOrder(List<NameValuePair> pairs, Handler handler) {
		requester.execute(0, CoachUrls.imageHost
				+ "ticket/checkTicketResult/0", pairs, new ResultCallback() {
			String loadingText = "等待支付结果反馈";

			@Override
			public void onCancel() {
				// Cancel sends only 12, with no error message.
				handler.sendEmptyMessage(12);
			}

			@Override
			public void onFailure(String content) {
				// Removes every "(" and ")" anywhere in the body, so a reply wrapped in
				// parentheses parses; parentheses inside string values are removed too.
				content = content.replace("(", "");
				content = content.replace(")", "");
				try {
					JSONObject object = (JSONObject) new JSONObject((content));
					JSONObject ticketorderobject = new JSONObject(
							object.getString("data"));
					// data holds a JSON string that is parsed again; status 3 gives what 13 with a
					// null obj, and any other status gives 14.
					if (ticketorderobject.getInt("status") != 3) {
						handler.sendEmptyMessage(14);
					} else {
						Message message = Message.obtain();
						message.what = 13;
						message.obj = null;
						handler.sendMessage(message);
					}
				} catch (JSONException e) {
					// An unparsable reply also ends as 14, with a toast.
					String msg = handleJsonList(handler, content,
							14);
					MyApplication.showToast(msg);
				}
			}

			@Override
			public void onSuccess() {
			}
		});
	}

	/*
	 * 支付结果回调服务器
	 */
	public void dealPhoneResult(String payinfoid, String orderno,
			String signMsg, Handler handler) {
		// payinfoid is sent under the name gatewayid.
		ArrayList<NameValuePair> pairs = new ArrayList<NameValuePair>();
		pairs.add(new BasicNameValuePair("gatewayid", payinfoid));
		pairs.add(new BasicNameValuePair("orderno", orderno));
		pairs.add(new BasicNameValuePair("signMsg", signMsg));
		uploadOrder(pairs, handler);
	}

	@Override
	protected void uploadOrder(List<NameValuePair> pairs, Handler handler) {
		requester.execute(1, CoachUrls.imageHost
				+ "ticket/dealPhoneResult/0", pairs, new ResultCallback() {
			String loadingText = "等待支付结果反馈";

			@Override
			public void onCancel() {
				sendErrorMessage(handler, loadingText);
				handler.sendEmptyMessage(14);
			}

			@Override
			public void onFailure(String content) {
				sendErrorMessage(handler, loadingText);
				try {
					Orders order = new Orders();
					JSONObject resultJson = new JSONObject((content));
					// The top-level status decides which message is sent; the nested order status
					// is stored separately via setOrderStatus.
					order.setStatus(resultJson.getString("status"));// 订单状态

					JSONObject orderobject = (JSONObject) resultJson
							.getJSONObject("order");

					order.setId(orderobject.getLong("id"));
					order.setPassengerphone(orderobject
							.getString("passengerphone"));
					order.setInsurenum(orderobject.getInt("insurenum"));
					order.setOrderno(orderobject.getString("orderno"));
					SimpleDateFormat formatter = new SimpleDateFormat(
							"yyyy-MM-dd HH:mm");
					// createtime is a string of epoch milliseconds, formatted as "yyyy-MM-dd
					// HH:mm" in the device's default time zone.
					Date createtime = new Date(Long.valueOf(orderobject
							.getString("createtime")));
					order.setCreatetimenew(formatter.format(createtime));
					Double totalprice = orderobject.getDouble("totalprice");
					// DecimalFormat "0.00" fixes two decimals, e.g. 12.5 becomes "12.50".
					order.setTotalprice(new DecimalFormat("0.00")
							.format(totalprice));
					order.setDepartname(orderobject.getString("departname"));// 出发站
					Double premium = orderobject.getDouble("premium");
					order.setPremium(new DecimalFormat("0.00").format(premium));
					order.setReachname(orderobject.getString("reachstation"));// 到达站
					order.setTicketcount((short) orderobject
							.getInt("ticketcount"));// 购票张数
					Double serviceprice = orderobject.getDouble("serviceprice");
					order.setServiceprice(new DecimalFormat("0.00")
							.format(serviceprice));// 服务费
					order.setPaystatus(orderobject.getString("paystatus"));// 支付状态
					order.setOrderStatus(orderobject.getString("status"));
					JSONArray ticketarr = orderobject
							.getJSONArray("orderDetails");
					ArrayList<Ticket> tickets = new ArrayList<Ticket>();
					// Overwrites the ticketcount read above with the number of detail entries.
					order.setTicketcount((short) ticketarr.length());
					for (int i = 0; i < ticketarr.length(); i++) {
						Ticket ticketother = new Ticket();
						JSONObject orderDeta = (JSONObject) ticketarr
								.getJSONObject(i);
						// These order-level fields are set on every pass, so the last detail
						// entry's values win.
						order.setSchedulecode(orderDeta
								.getString("schedulecode"));// 车次
						order.setDepartdate(orderDeta.getString("departdate"));// 出发日期
						// Keeps the first five characters, e.g. "08:30:00" becomes "08:30"; a
						// shorter value throws and the whole reply ends as 14.
						order.setDeparttime(orderDeta.getString("departtime")
								.substring(0, 5));

						if (!"null".equals(orderDeta.getString("seattype"))
								&& !"".equals(orderDeta.getString("seattype"))
								&& orderDeta.getString("seattype") != null) {
							order.setSeattype(orderDeta.getString("seattype"));
						} else {
							order.setSeattype("暂无");
						}
						ticketother.setUsername(orderDeta
								.getString("passengername"));// 乘车人姓名
						ticketother.setId(orderDeta.getString("id"));
						ticketother.setSeatno((short) orderDeta
								.getInt("seatno"));// 座位号
						ticketother.setPassengephone(orderDeta
								.getString("passengerphone"));// 电话号码
						ticketother.setState(orderDeta.getString("state"));// 当前状态
						ticketother.setTickettypeval(orderDeta
								.getString("tickettype"));// 票种值名
						ticketother.setStationprice(orderDeta
								.getDouble("stationprice"));// 站务费
						ticketother.setPrice(orderDeta.getDouble("price"));// 票价
						// A JSON null premium, stringified as "null", becomes 0.00 instead of
						// failing getDouble.
						if (!"null".equals(orderDeta.get("premium").toString())) {
							ticketother.setPremium(orderDeta
									.getDouble("premium")); // 保险
						} else {
							ticketother.setPremium(0.00);
						}
						ticketother.setStateval(orderDeta.getString("stateval"));// 当前状态值名
						ticketother.setIscanrefund(orderDeta
								.getBoolean("iscanrefund"));// 是否可退/改签
						tickets.add(ticketother);
					}
					order.setTicket(tickets);
					// Only status "3" delivers the parsed order as what 13; every other status,
					// listed or not, sends 14.
					if ("3".equals(order.getStatus())) {
						Message message = Message.obtain();
						message.what = 13;
						message.obj = order;
						handler.sendMessage(message);
					} else if ("2".equals(order.getStatus())) {
						handler.sendEmptyMessage(14);
					} else if ("4".equals(order.getStatus())) {
						handler.sendEmptyMessage(14);
					} else if ("5".equals(order.getStatus())) {
						handler.sendEmptyMessage(14);
					} else if ("6".equals(order.getStatus())) {
						handler.sendEmptyMessage(14);
					} else {
						handler.sendEmptyMessage(14);
					}
				} catch (Exception e) {
					handleJsonList(handler, content, 14);
					e.printStackTrace();
				}
			}

			@Override
			public void onSuccess() {
				sendSuccessMessage(handler, loadingText);
			}
		});
	}

	/**
	 * 回调京东支付的token
	 * 
	 * @param jdToken
	 * @param orderno
	 * @param handler
	 */
	public void callbackJdToken(String jdToken, String orderno, Handler handler) {
		ArrayList<NameValuePair> pairs = new ArrayList<NameValuePair>();
		pairs.add(new BasicNameValuePair("jdtoken", jdToken));
		pairs.add(new BasicNameValuePair("orderno", orderno));
		// verifyOrder reports 16 whether the request is cancelled or answered.
		verifyOrder(pairs, handler);
	}

	/**
	 * 解锁订单工单
	 * 
	 * @param orderno
	 * @param handler
	 */
	public void unlockOrder(String orderno, TypedHandler<String> handler) {
		ArrayList<NameValuePair> pairs = new ArrayList<NameValuePair>();
		pairs.add(new BasicNameValuePair("orderno", orderno));
		pairs.add(new BasicNameValuePair("ordertoken", CoachState.shareText));
		finishOrder(pairs, handler);
	}

	/*
	 * 获取手续费提示语：返回的JSON原文（message, color）以what 3发出
	 */
	@Override
	protected void finishOrder(List<NameValuePair> pairs, final Handler handler) {
		requester.execute(0, CoachUrls.imageHost + CoachUrls.serviceFeeUrl,
				pairs, new ResultCallback() {

					// Cancel sends nothing, so a handler waiting for what 3 gets no message after
					// a cancel.
					@Override
					public void onCancel() {
					}

					@Override
					public void onFailure(String content) {
						Message message = Message.obtain();
						message.what = 3;
						message.obj = content;
						handler.sendMessage(message);
					}

					@Override
					public void onSuccess() {
					}
				});
	}
}
