/*
 * Every handler reads and changes the lists held by StandInServer in place, so one request's
 * effect is seen by the next. Nothing runs on a timer: expire is applied whenever an order is
 * looked at (detail, secondsLeft, ordersOf, cancel), so an unpaid order turns to status "3" only
 * when it is next read. The schedule's residualnumber goes down in create and back up in cancel,
 * expire and refund. The app therefore sees the counts as they stand after these calls.
 */
package standin.server;

// Stands in for the backend's order and passenger endpoints: orders created for the stored
// schedules (list "schedules", seats taken from residualnumber) and passengers, kept in list
// "orders"; their lookup (member list, guest lookup by order number and phone, the unpaid order),
// cancel, ticket refund and review; the pay ways of the seed ("payways"); and the user's saved
// passengers (list "passengers", the same one passenger/getPiList/0 reads) added, changed and
// deleted. An order is unpaid while its status is "0" and expires (status "3", seats back) after
// PAY_SECONDS; it is paid when its status is "1".

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class OrderEndpoints {

	/** Time to pay an order, in seconds. */
	static final int PAY_SECONDS = 15 * 60;
	/** Refund fee: this share of the ticket price. */
	static final double REFUND_RATE = 0.1;

	static void register(final StandInServer s) {
		s.on("order/checkorder/0", r -> check(s, r));
		s.on("order/createorder", r -> create(s, r));
		s.on("order/nonmember/phone/0", r -> guestOrder(s, r));
		s.on("order/quickSearchOrder/00", r -> memberOrders(s, r));
		s.on("order/unfinished/0", r -> unfinished(s, r));
		s.on("applyorder/cancelorderbyorderno", r -> cancel(s, s.find("orders", "orderno", r.param("orderno"))));
		s.on("applyorder/cancelorder", r -> cancel(s, s.find("orders", "id", r.param("orderid"))));
		s.on("applyorder/payunfinishorder/0", r -> payInfo(s, r));
		s.on("ticket/createPhoneGetways/0", r -> s.list("payways"));
		s.on("refundticket/checkRefundCondition/0", r -> checkRefund(s, r));
		s.on("refundticket/refundTicket", r -> refund(s, r));
		s.on("refundticket/refundFailProcess", r -> refundAgain(s, r));
		s.on("queryWaitAssessment/0", r -> toReview(s, r));
		s.on("saveAssessment/0", r -> review(s, r));
		s.on("passenger/addPi_android/0", r -> addPassenger(s, r));
		s.on("passenger/updatePi", r -> updatePassenger(s, r));
		s.on("passenger/deletePi/0", r -> deletePassengers(s, r));
	}

	/** [{key, message}]: the answer of a request that failed. */
	static JsonArray error(String key, String message) {
		JsonObject e = new JsonObject();
		e.addProperty("key", key);
		e.addProperty("message", message);
		JsonArray out = new JsonArray();
		out.add(e);
		return out;
	}

	/** {message, success}. */
	static JsonObject done(String message, boolean success) {
		JsonObject out = new JsonObject();
		out.addProperty("message", message);
		out.addProperty("success", String.valueOf(success));
		return out;
	}

	/** What stops an order for this schedule and these passengers, or null. */
	private static String refusal(JsonObject schedule, JsonArray passengers) {
		if (schedule == null) {
			return "班次不存在";
		}
		if (!"1".equals(text(schedule, "iscansell", "1"))) {
			return "该班次暂停网上售票";
		}
		if (passengers.size() == 0) {
			return "请添加乘车人";
		}
		if (schedule.get("residualnumber").getAsInt() < passengers.size()) {
			return "余票不足，当前余票" + schedule.get("residualnumber").getAsInt() + "张";
		}
		return null;
	}

	private static JsonArray passengers(Request r) {
		String p = r.param("order.passengers");
		return p.isEmpty() ? new JsonArray() : JsonParser.parseString(p).getAsJsonArray();
	}

	/** The check before an order: [{message, success}] with success "true" or "false". */
	private static JsonArray check(StandInServer s, Request r) {
		String why = refusal(s.find("schedules", "id", r.param("order.scheduleid")), passengers(r));
		JsonArray out = new JsonArray();
		out.add(done(why == null ? "" : why, why == null));
		return out;
	}

	/** Creates the order: one ticket and seat per passenger; insurance where asked and offered. */
	private static Object create(StandInServer s, Request r) {
		JsonObject schedule = s.find("schedules", "id", r.param("order.scheduleid"));
		JsonArray passengers = passengers(r);
		String why = refusal(schedule, passengers);
		if (why != null) {
			return error("order", why);
		}
		boolean insure = !"0".equals(r.param("getinsure"));
		double unitPremium = number(schedule, "premium");
		long now = System.currentTimeMillis();
		long id = nextId(s.list("orders"), 1000);
		JsonObject order = new JsonObject();
		order.addProperty("id", id);
		order.addProperty("orderno", new SimpleDateFormat("yyyyMMdd").format(new Date(now)) + String.format("%06d", id));
		order.addProperty("userid", r.param("order.userid"));
		order.addProperty("username", r.param("order.username"));
		order.addProperty("createtime", now);
		order.addProperty("passengername", r.param("order.passengername"));
		order.addProperty("passengerphone", r.param("order.passengerphone"));
		order.addProperty("passengeremail", r.param("order.passengeremail"));
		order.addProperty("idnum", r.param("order.idnum"));
		order.addProperty("scheduleid", schedule.get("id").getAsString());
		order.addProperty("status", "0");
		JsonArray tickets = new JsonArray();
		double price = 0, service = 0, premium = 0;
		int insured = 0;
		int sold = schedule.get("seats").getAsInt() - schedule.get("residualnumber").getAsInt();
		for (JsonElement e : passengers) {
			JsonObject p = e.getAsJsonObject();
			JsonObject t = new JsonObject();
			t.addProperty("id", id + "-" + (tickets.size() + 1));
			t.addProperty("passengername", text(p, "name", ""));
			t.addProperty("passengerphone", text(p, "phonenum", ""));
			t.addProperty("idnum", text(p, "idnum", ""));
			t.addProperty("cardtype", text(p, "cardtype", "1"));
			t.addProperty("tickettype", text(p, "tickettype", "1"));
			t.addProperty("seatno", sold + tickets.size() + 1);
			int copies = insure ? StandInServer.number(text(p, "premiumcount", "0"), 0) : 0;
			t.addProperty("premium", copies * unitPremium);
			t.addProperty("refund", "");
			insured += copies;
			price += number(schedule, "discountprice");
			service += number(schedule, "serviceprice");
			premium += copies * unitPremium;
			tickets.add(t);
		}
		order.add("tickets", tickets);
		order.addProperty("insurenum", insured);
		order.addProperty("price", price);
		order.addProperty("serviceprice", service);
		order.addProperty("premium", premium);
		order.addProperty("totalprice", price + service + premium);
		order.addProperty("assessed", false);
		schedule.addProperty("residualnumber", schedule.get("residualnumber").getAsInt() - tickets.size());
		s.list("orders").add(order);

		JsonObject head = new JsonObject();
		for (String f : new String[] { "id", "createtime", "orderno", "passengerphone", "insurenum", "price", "totalprice",
				"premium" }) {
			head.add(f, order.get(f));
		}
		head.add("departname", schedule.get("busshortname"));
		head.add("reachstation", schedule.get("stationname"));
		head.addProperty("ticketcount", tickets.size());
		JsonArray list = new JsonArray();
		for (JsonElement e : tickets) {
			JsonObject t = e.getAsJsonObject();
			JsonObject o = new JsonObject();
			o.add("departtime", schedule.get("departtime"));
			o.add("departdate", schedule.get("departdate"));
			o.add("seattype", schedule.get("seattype"));
			o.add("schedulecode", schedule.get("schedulecode"));
			o.addProperty("serviceprice", number(schedule, "serviceprice"));
			o.add("passengername", t.get("passengername"));
			o.addProperty("tickettypeval", ticketType(t));
			o.addProperty("stationprice", number(schedule, "fullprice"));
			o.addProperty("price", number(schedule, "discountprice"));
			o.add("id", t.get("id"));
			o.add("seatno", t.get("seatno"));
			o.addProperty("isaddschedule", StandInServer.number(text(schedule, "isaddschedule", "0"), 0));
			o.add("premium", t.get("premium"));
			list.add(o);
		}
		JsonObject out = new JsonObject();
		out.addProperty("isEffective", "false");
		out.addProperty("amount", "0");
		out.addProperty("totalremaintime", String.valueOf(PAY_SECONDS));
		out.addProperty("remaintime", String.valueOf(PAY_SECONDS));
		out.add("order", head);
		out.add("ticketlist", list);
		return out;
	}

	/** A guest's order by its number and the contact phone. */
	private static Object guestOrder(StandInServer s, Request r) {
		JsonObject order = s.find("orders", "orderno", r.param("orderno"));
		if (order == null || !order.get("passengerphone").getAsString().equals(r.param("passengerphone"))) {
			return error("orderno", "没有找到该订单，请检查订单号和手机号");
		}
		return detail(s, order);
	}

	/** The user's orders, newest first: all, or (quick "1") the paid ones not yet reviewed. */
	private static JsonObject memberOrders(StandInServer s, Request r) {
		List<JsonObject> mine = new ArrayList<JsonObject>();
		for (JsonObject order : ordersOf(s, r.param("userId"))) {
			if (!"1".equals(r.param("quick")) || toBeReviewed(order)) {
				mine.add(detail(s, order));
			}
		}
		int size = StandInServer.number(r.param("size"), 10);
		JsonObject out = new JsonObject();
		out.addProperty("pagecount", (mine.size() + size - 1) / size);
		out.add("orderinfos", StandInServer.page(mine, StandInServer.number(r.param("page"), 1), size));
		return out;
	}

	/** The user's newest unpaid order. */
	private static Object unfinished(StandInServer s, Request r) {
		for (JsonObject order : ordersOf(s, r.param("userid"))) {
			if ("0".equals(order.get("status").getAsString())) {
				return detail(s, order);
			}
		}
		return error("order", "您没有未完成的订单");
	}

	/** Cancels an unpaid order; its seats go back to the schedule. */
	private static Object cancel(StandInServer s, JsonObject order) {
		if (order != null) {
			expire(s, order);
		}
		if (order == null || !"0".equals(order.get("status").getAsString())) {
			return error("order", "该订单不能取消");
		}
		order.addProperty("status", "4");
		freeSeats(s, order, order.getAsJsonArray("tickets").size());
		return done("订单已取消", true);
	}

	/** What continuing to pay an unpaid order needs: the time left ("-1" when gone) and its net. */
	private static Object payInfo(StandInServer s, Request r) {
		JsonObject order = s.find("orders", "orderno", r.param("orderno"));
		if (order == null) {
			return error("orderno", "没有找到该订单");
		}
		JsonObject schedule = s.find("schedules", "id", order.get("scheduleid").getAsString());
		JsonObject city = s.find("cities", "id", schedule.get("departcityid").getAsString());
		long left = secondsLeft(s, order);
		JsonObject out = new JsonObject();
		out.addProperty("isEffective", "false");
		out.addProperty("amount", "0");
		out.addProperty("remaintime", left > 0 ? String.valueOf(left) : "-1");
		out.add("netname", city.get("netname"));
		out.add("netaddress", city.get("netaddress"));
		return out;
	}

	/** Whether a ticket can be refunded now, and at what fee. */
	private static JsonObject checkRefund(StandInServer s, Request r) {
		JsonObject order = s.find("orders", "orderno", r.param("orderno"));
		JsonObject ticket = order == null ? null : ticket(order, r.param("ticketid"));
		JsonObject out = new JsonObject();
		if (ticket != null && "failed".equals(ticket.get("refund").getAsString())) {
			out.addProperty("checkresult", "false");
			out.addProperty("subcode", "1007");
			out.addProperty("checkmess", "该车票上次退票未成功，是否重新申请退票？");
			return out;
		}
		String why = ticket == null ? "没有找到该车票" : refundRefusal(s, order, ticket);
		if (why != null) {
			out.addProperty("checkresult", "false");
			out.addProperty("checkmess", why);
			return out;
		}
		JsonObject schedule = s.find("schedules", "id", order.get("scheduleid").getAsString());
		double price = number(schedule, "discountprice");
		out.addProperty("checkresult", "true");
		out.addProperty("fromend", "0");
		out.addProperty("oriprice", price);
		out.addProperty("refundcost", fee(price));
		out.addProperty("refundmoney", price + ticket.get("premium").getAsDouble() - fee(price));
		out.add("orderno", order.get("orderno"));
		out.add("ticketid", ticket.get("id"));
		out.add("premium", ticket.get("premium"));
		out.addProperty("checkmess", "");
		return out;
	}

	/** Refunds a ticket when the fee the app shows is still the fee; its seat goes back. */
	private static JsonObject refund(StandInServer s, Request r) {
		JsonObject order = s.find("orders", "orderno", r.param("orderno"));
		JsonObject ticket = order == null ? null : ticket(order, r.param("ticketid"));
		String why = ticket == null ? "没有找到该车票" : refundRefusal(s, order, ticket);
		JsonObject out = new JsonObject();
		if (why != null) {
			out.addProperty("refundresult", "false");
			out.addProperty("refundmess", why);
			out.addProperty("issame", true);
			out.addProperty("refundcost", 0);
			return out;
		}
		JsonObject schedule = s.find("schedules", "id", order.get("scheduleid").getAsString());
		double fee = fee(number(schedule, "discountprice"));
		boolean same = Math.abs(fee - parse(r.param("lastrefundcost"))) < 0.005;
		if (same) {
			ticket.addProperty("refund", "done");
			freeSeats(s, order, 1);
		}
		out.addProperty("refundresult", String.valueOf(same));
		out.addProperty("refundmess", same ? "退票成功，退款将在3-15个工作日内退回" : "退票手续费已变化");
		out.addProperty("issame", same);
		out.addProperty("refundcost", fee);
		return out;
	}

	/** Applies again for a refund that failed: the ticket is back to being refunded. */
	private static JsonObject refundAgain(StandInServer s, Request r) {
		JsonObject order = s.find("orders", "orderno", r.param("orderno"));
		JsonObject ticket = order == null ? null : ticket(order, r.param("ticketid"));
		boolean ok = ticket != null && "failed".equals(ticket.get("refund").getAsString());
		if (ok) {
			ticket.addProperty("refund", "pending");
		}
		JsonObject out = new JsonObject();
		out.addProperty("success", String.valueOf(ok));
		return out;
	}

	/** The user's paid orders not yet reviewed. */
	private static JsonObject toReview(StandInServer s, Request r) {
		JsonArray list = new JsonArray();
		for (JsonObject order : ordersOf(s, r.param("userid"))) {
			if (toBeReviewed(order)) {
				JsonObject schedule = s.find("schedules", "id", order.get("scheduleid").getAsString());
				JsonObject o = new JsonObject();
				o.add("orderno", order.get("orderno"));
				o.add("passengerphone", order.get("passengerphone"));
				o.addProperty("createtime", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(order.get("createtime")
						.getAsLong())));
				o.add("departname", schedule.get("busshortname"));
				o.add("reachstation", schedule.get("stationname"));
				list.add(o);
			}
		}
		JsonObject out = new JsonObject();
		out.addProperty("status", "0000");
		out.addProperty("message", "");
		out.add("assessments", list);
		return out;
	}

	/** Stores the four ratings of a paid order of the user. */
	private static JsonObject review(StandInServer s, Request r) {
		JsonObject order = s.find("orders", "orderno", r.param("orderno"));
		JsonObject out = new JsonObject();
		if (order == null || !order.get("userid").getAsString().equals(r.param("userid")) || !toBeReviewed(order)) {
			out.addProperty("status", "0001");
			out.addProperty("message", "该订单不能点评");
			return out;
		}
		JsonObject ratings = new JsonObject();
		for (String f : new String[] { "serve", "punctuality", "buysatisfy", "ridesatisfy" }) {
			ratings.addProperty(f, StandInServer.number(r.param(f), 0));
		}
		order.add("assessment", ratings);
		order.addProperty("assessed", true);
		out.addProperty("status", "0000");
		out.addProperty("message", "");
		return out;
	}

	/** Saves a new passenger of the user, put first in the list; the same card twice is refused. */
	private static Object addPassenger(StandInServer s, Request r) {
		String userid = r.param("passengerInfo.userid");
		String idnum = r.param("passengerInfo.idnum");
		if (userid.isEmpty()) {
			return error("userid", "请先登录");
		}
		for (JsonElement e : s.list("passengers")) {
			JsonObject p = e.getAsJsonObject();
			if (userid.equals(p.get("userid").getAsString()) && !idnum.isEmpty() && idnum.equalsIgnoreCase(text(p, "idnum", ""))) {
				return error("idnum", "乘车人证件号已存在");
			}
		}
		JsonObject p = new JsonObject();
		p.addProperty("id", String.valueOf(nextId(s.list("passengers"), 0)));
		p.addProperty("userid", userid);
		fillPassenger(s, p, r);
		JsonArray all = new JsonArray();
		all.add(p);
		all.addAll(s.list("passengers"));
		s.data.add("passengers", all);
		return p;
	}

	/** Changes one of the user's passengers. */
	private static Object updatePassenger(StandInServer s, Request r) {
		JsonObject p = s.find("passengers", "id", r.param("passengerInfo.id"));
		if (p == null || !p.get("userid").getAsString().equals(r.param("passengerInfo.userid"))) {
			return error("id", "没有找到该乘车人");
		}
		fillPassenger(s, p, r);
		return done("修改成功", true);
	}

	/** Deletes the user's passengers of the ids given ("1,2"). */
	private static Object deletePassengers(StandInServer s, Request r) {
		int removed = 0;
		for (String id : r.param("piIds").split(",")) {
			JsonObject p = s.find("passengers", "id", id.trim());
			if (p != null && p.get("userid").getAsString().equals(r.param("userId"))) {
				s.list("passengers").remove(p);
				removed++;
			}
		}
		return removed > 0 ? done("删除成功", true) : error("piIds", "没有找到该乘车人");
	}

	private static void fillPassenger(StandInServer s, JsonObject p, Request r) {
		String cardtype = r.param("passengerInfo.cardtype").isEmpty() ? "1" : r.param("passengerInfo.cardtype");
		JsonObject type = s.find("cardtypes", "cardtypeid", cardtype);
		p.addProperty("name", r.param("passengerInfo.name"));
		p.addProperty("idnum", r.param("passengerInfo.idnum"));
		p.addProperty("cardtype", cardtype);
		p.addProperty("cardtypeval", type == null ? "" : type.get("cardtypeval").getAsString());
		p.addProperty("email", text(p, "email", ""));
		p.addProperty("phonenum", r.param("passengerInfo.phonenum"));
	}

	/** An order as the detail, list and unpaid-order screens read it. */
	static JsonObject detail(StandInServer s, JsonObject order) {
		expire(s, order);
		JsonObject schedule = s.find("schedules", "id", order.get("scheduleid").getAsString());
		JsonObject o = new JsonObject();
		for (String f : new String[] { "id", "orderno", "createtime", "passengerphone", "passengeremail", "insurenum", "price",
				"serviceprice", "premium", "totalprice", "status" }) {
			o.add(f, order.get(f));
		}
		o.add("departname", schedule.get("busshortname"));
		o.add("reachstation", schedule.get("stationname"));
		o.add("total", order.get("totalprice"));
		o.add("total1", order.get("price"));
		o.add("total2", order.get("premium"));
		o.add("total3", order.get("serviceprice"));
		o.addProperty("paytimeleft", String.valueOf(Math.max(0, secondsLeft(s, order)) * 1000));
		// "0": a paid order that has not had its draw yet (FestivityEndpoints' lottery0)
		o.addProperty("islotter", "1".equals(order.get("status").getAsString())
				&& s.find("draws", "orderno", order.get("orderno").getAsString()) == null ? "0" : "1");
		JsonArray details = new JsonArray();
		for (JsonElement e : order.getAsJsonArray("tickets")) {
			JsonObject t = e.getAsJsonObject();
			String[] state = state(s, order, t);
			JsonObject d = new JsonObject();
			d.add("id", t.get("id"));
			d.add("schedulecode", schedule.get("schedulecode"));
			d.add("departdate", schedule.get("departdate"));
			d.addProperty("departtime", schedule.get("departtime").getAsString() + ":00");
			d.add("seattype", schedule.get("seattype"));
			d.addProperty("isaddschedule", StandInServer.number(text(schedule, "isaddschedule", "0"), 0));
			d.add("passengername", t.get("passengername"));
			d.add("passengerphone", t.get("passengerphone"));
			d.add("seatno", t.get("seatno"));
			d.add("tickettype", t.get("tickettype"));
			d.add("premium", t.get("premium"));
			d.addProperty("stationprice", number(schedule, "fullprice"));
			d.addProperty("price", number(schedule, "discountprice"));
			d.addProperty("state", state[0]);
			d.addProperty("stateval", state[1]);
			d.addProperty("iscanrefund", refundRefusal(s, order, t) == null);
			d.addProperty("toiseticket", "0");
			details.add(d);
		}
		o.add("orderDetails", details);
		return o;
	}

	/** A ticket's state code and text: refunded, being refunded, refund failed, or the order's. */
	private static String[] state(StandInServer s, JsonObject order, JsonObject ticket) {
		String refund = ticket.get("refund").getAsString();
		if ("done".equals(refund)) {
			return new String[] { "3", "已退票" };
		}
		if ("pending".equals(refund)) {
			return new String[] { "4", "退票中" };
		}
		if ("failed".equals(refund)) {
			return new String[] { "5", "退票失败" };
		}
		String status = order.get("status").getAsString();
		if ("1".equals(status)) {
			return new String[] { "1", "已出票" };
		}
		if ("0".equals(status)) {
			return new String[] { "0", "待支付" };
		}
		return new String[] { "2", "4".equals(status) ? "已取消" : "未出票" };
	}

	/** Why a ticket cannot be refunded, or null: the order is paid, the bus has not left. */
	private static String refundRefusal(StandInServer s, JsonObject order, JsonObject ticket) {
		if (!"1".equals(order.get("status").getAsString())) {
			return "该订单未支付，不能退票";
		}
		if (!ticket.get("refund").getAsString().isEmpty()) {
			return "该车票已办理退票";
		}
		JsonObject schedule = s.find("schedules", "id", order.get("scheduleid").getAsString());
		try {
			Date leaves = new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(schedule.get("departdate").getAsString() + " "
					+ schedule.get("departtime").getAsString());
			if (!leaves.after(new Date())) {
				return "车辆已发车，不能退票";
			}
		} catch (java.text.ParseException e) {
			return "发车时间有误";
		}
		return null;
	}

	private static boolean toBeReviewed(JsonObject order) {
		return "1".equals(order.get("status").getAsString()) && !order.get("assessed").getAsBoolean();
	}

	/** Seconds left to pay an unpaid order. */
	private static long secondsLeft(StandInServer s, JsonObject order) {
		expire(s, order);
		if (!"0".equals(order.get("status").getAsString())) {
			return 0;
		}
		return PAY_SECONDS - (System.currentTimeMillis() - order.get("createtime").getAsLong()) / 1000;
	}

	/** An unpaid order past its time becomes timed out ("3") and gives its seats back. */
	static void expire(StandInServer s, JsonObject order) {
		if ("0".equals(order.get("status").getAsString())
				&& System.currentTimeMillis() - order.get("createtime").getAsLong() >= PAY_SECONDS * 1000L) {
			order.addProperty("status", "3");
			freeSeats(s, order, order.getAsJsonArray("tickets").size());
		}
	}

	private static void freeSeats(StandInServer s, JsonObject order, int seats) {
		JsonObject schedule = s.find("schedules", "id", order.get("scheduleid").getAsString());
		schedule.addProperty("residualnumber", schedule.get("residualnumber").getAsInt() + seats);
	}

	/** The user's orders, newest first (none for an empty user id). */
	private static List<JsonObject> ordersOf(StandInServer s, String userid) {
		List<JsonObject> mine = new ArrayList<JsonObject>();
		for (JsonElement e : s.list("orders")) {
			JsonObject order = e.getAsJsonObject();
			if (!userid.isEmpty() && userid.equals(order.get("userid").getAsString())) {
				expire(s, order);
				mine.add(0, order);
			}
		}
		return mine;
	}

	private static JsonObject ticket(JsonObject order, String id) {
		for (JsonElement e : order.getAsJsonArray("tickets")) {
			if (e.getAsJsonObject().get("id").getAsString().equals(id)) {
				return e.getAsJsonObject();
			}
		}
		return null;
	}

	private static String ticketType(JsonObject ticket) {
		return "2".equals(ticket.get("tickettype").getAsString()) ? "半票" : "全票";
	}

	private static double fee(double price) {
		return Math.round(price * REFUND_RATE * 100) / 100.0;
	}

	/** One more than the largest numeric id of a list, at least from + 1. */
	private static long nextId(JsonArray list, long from) {
		long max = from;
		for (JsonElement e : list) {
			max = Math.max(max, (long) parse(e.getAsJsonObject().get("id").getAsString()));
		}
		return max + 1;
	}

	private static String text(JsonObject o, String field, String otherwise) {
		return o.has(field) && !o.get(field).isJsonNull() ? o.get(field).getAsString() : otherwise;
	}

	private static double number(JsonObject o, String field) {
		return parse(text(o, field, "0"));
	}

	private static double parse(String text) {
		try {
			return Double.parseDouble(text);
		} catch (NumberFormatException e) {
			return 0;
		}
	}
}
