/*
 * payParam stores the chosen gatewayid, couponid and payamount on the order, and payReport marks
 * the order paid only when the reported gatewayid matches the stored one. The coupon is marked
 * used only at that point, not when the parameters are made. Both calls first run
 * OrderEndpoints.expire, so an order past its pay time is refused at either step.
 */
package standin.server;

// Stands in for the backend's pay endpoints, on the orders OrderEndpoints keeps (list "orders": an
// unpaid order has status "0", a paid one "1"): the pay parameters of an unpaid order for one of
// the pay ways of the seed ("payways"), less a usable coupon of the order's user (list "coupons")
// when one is given (ticket/createPhoneParam/0); the app's report of a payment
// (ticket/dealPhoneResult/0), which pays the order only when it is the pay way's own "paid" answer
// to the parameters made last (JD Pay: only when the bank has confirmed the token the app reported
// at ticket/progressing, which a test does by adding it to list "jdpaidtokens"); the result query
// (ticket/checkTicketResult/0); and the service-fee tip of the pay screen (servicefee0).

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;

public class PayEndpoints {

	static void register(final StandInServer s) {
		s.on("ticket/createPhoneParam/0", r -> payParam(s, r));
		s.on("ticket/dealPhoneResult/0", r -> payReport(s, r));
		s.on("ticket/progressing", r -> jdToken(s, r));
		s.on("ticket/checkTicketResult/0", r -> result(s, r));
		s.on("servicefee0", r -> serviceFee(s, r));
	}

	/** {param}: what the pay way's app needs to pay the order. */
	private static Object payParam(StandInServer s, Request r) throws UnsupportedEncodingException {
		JsonObject order = s.find("orders", "orderno", r.param("orderno"));
		JsonObject way = s.find("payways", "id", r.param("gatewayid"));
		if (order == null) {
			return OrderEndpoints.error("orderno", "没有找到该订单");
		}
		OrderEndpoints.expire(s, order);
		if (!"0".equals(order.get("status").getAsString())) {
			return OrderEndpoints.error("orderno", "该订单已不能支付");
		}
		if (way == null) {
			return OrderEndpoints.error("gatewayid", "不支持该支付方式");
		}
		double amount = order.get("totalprice").getAsDouble();
		String couponid = r.param("couponid");
		if (!couponid.isEmpty()) {
			JsonObject coupon = s.find("coupons", "couponid", couponid);
			if (coupon == null || !coupon.get("userid").getAsString().equals(order.get("userid").getAsString())
					|| coupon.get("status").getAsInt() != 0) {
				return OrderEndpoints.error("couponid", "该优惠券不能使用");
			}
			amount = Math.max(0.01, amount - coupon.get("couponamount").getAsDouble());
		}
		amount = Math.round(amount * 100) / 100.0;
		order.addProperty("gatewayid", way.get("id").getAsString());
		order.addProperty("couponid", couponid);
		order.addProperty("payamount", amount);
		String orderno = order.get("orderno").getAsString();
		String money = String.format("%.2f", amount);
		String param;
		switch (way.get("paytradename").getAsInt()) {
		case 1:
			param = URLEncoder.encode("partner=\"standin\"&out_trade_no=\"" + orderno + "\"&subject=\"汽车票\"&total_fee=\""
					+ money + "\"&notify_url=\"" + s.url() + "ticket/alipaynotify\"", "UTF-8");
			break;
		case 6:
			param = "{'appId':'standin-wx-app','partnerId':'standin','prepayId':'wx" + orderno + "','packageValue':'Sign=WXPay',"
					+ "'nonceStr':'" + Long.toHexString(System.nanoTime()) + "','timeStamp':'" + System.currentTimeMillis() / 1000
					+ "','sign':''}";
			break;
		case 9:
			JsonObject trade = new JsonObject();
			trade.addProperty("merchantSign", "standin");
			trade.addProperty("merchantNum", "standin");
			trade.addProperty("tradeNum", orderno);
			trade.addProperty("tradeName", "汽车票");
			trade.addProperty("tradeTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
			trade.addProperty("tradeAmount", Math.round(amount * 100));
			trade.addProperty("currency", "CNY");
			trade.addProperty("notifyUrl", s.url() + "ticket/jdnotify");
			param = trade.toString();
			break;
		default:
			// UnionPay (2, 5) and Bestpay (10): the trade number their plugin pays
			param = orderno + way.get("id").getAsString();
		}
		JsonObject out = new JsonObject();
		out.addProperty("param", param);
		return out;
	}

	/** {status: "3" paid / "2" not paid, order}: the order after the app's report. */
	private static Object payReport(StandInServer s, Request r) {
		JsonObject order = s.find("orders", "orderno", r.param("orderno"));
		if (order == null) {
			return OrderEndpoints.error("orderno", "没有找到该订单");
		}
		OrderEndpoints.expire(s, order);
		JsonObject way = s.find("payways", "id", r.param("gatewayid"));
		if ("0".equals(order.get("status").getAsString()) && way != null && order.has("gatewayid")
				&& order.get("gatewayid").getAsString().equals(r.param("gatewayid"))
				&& paid(s, way.get("paytradename").getAsInt(), order, r.param("signMsg"))) {
			order.addProperty("status", "1");
			JsonObject coupon = s.find("coupons", "couponid", order.get("couponid").getAsString());
			if (coupon != null) {
				coupon.addProperty("status", 1);
			}
		}
		boolean isPaid = "1".equals(order.get("status").getAsString());
		JsonObject o = OrderEndpoints.detail(s, order);
		o.addProperty("ticketcount", order.getAsJsonArray("tickets").size());
		o.addProperty("paystatus", isPaid ? "1" : "0");
		JsonObject out = new JsonObject();
		out.addProperty("status", isPaid ? "3" : "2");
		out.add("order", o);
		return out;
	}

	/** Whether the report is the pay way's "paid" answer for this order. */
	private static boolean paid(StandInServer s, int payway, JsonObject order, String report) {
		String orderno = order.get("orderno").getAsString();
		switch (payway) {
		case 1:
			return report.startsWith("resultStatus={9000}") && report.contains("out_trade_no=\"" + orderno + "\"");
		case 6:
			return "微信支付成功".equals(report);
		case 9:
			if (!order.has("jdtoken")) {
				return false;
			}
			for (JsonElement e : s.list("jdpaidtokens")) {
				if (e.getAsString().equals(order.get("jdtoken").getAsString())) {
					return true;
				}
			}
			return false;
		default:
			return "success".equals(report);
		}
	}

	/** The JD Pay token of an order, kept until the bank confirms it. */
	private static Object jdToken(StandInServer s, Request r) {
		JsonObject order = s.find("orders", "orderno", r.param("orderno"));
		if (order == null) {
			return OrderEndpoints.error("orderno", "没有找到该订单");
		}
		order.addProperty("jdtoken", r.param("jdtoken"));
		return OrderEndpoints.done("处理中", true);
	}

	/** callback({data: "{status, orderno}"}): status 3 once the order is paid. */
	private static Object result(StandInServer s, Request r) {
		JsonObject order = s.find("orders", "orderno", r.param("orderno"));
		if (order == null) {
			return OrderEndpoints.error("orderno", "没有找到该订单");
		}
		JsonObject data = new JsonObject();
		data.addProperty("status", "1".equals(order.get("status").getAsString()) ? 3 : 2);
		data.add("orderno", order.get("orderno"));
		JsonObject out = new JsonObject();
		out.addProperty("data", data.toString());
		return r.param("callback") + "(" + out + ")";
	}

	/** {message, color}: the service fee of each ticket, which a refund keeps. */
	private static Object serviceFee(StandInServer s, Request r) {
		JsonObject order = s.find("orders", "orderno", r.param("orderno"));
		if (order == null) {
			return OrderEndpoints.error("orderno", "没有找到该订单");
		}
		double fee = order.get("serviceprice").getAsDouble() / Math.max(1, order.getAsJsonArray("tickets").size());
		JsonObject out = new JsonObject();
		out.addProperty("message", fee > 0 ? String.format("网络服务费%.2f元/张，退票时不予退还", fee) : "本次购票免收网络服务费");
		out.addProperty("color", "FF6D00");
		return out;
	}
}
