/*
 * Builds the starting point for the pay screen tests on top of OrderFixture and StandInServer.
 * login() clears the static CoachState values that the pay, lottery and share screens read, and
 * then logs the user in. order() stores the user's order on the server. orders() and payWays()
 * turn that stored data into the Orders bean and the pay way list that the screens receive as
 * intent extras.
 */
package cn.ralledor.phone.coach.order;

import cn.ralledor.phone.app.bean.WayOfPay;
import cn.ralledor.phone.coach.config.CoachState;
import cn.ralledor.phone.coach.order.bean.Orders;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

import standin.server.StandInServer;

/** What the pay, lottery and share screens start from: a logged-in user and an order of theirs. */
public final class PayFixture {

	/** The user logged in, no pay, lottery or share state left from another test. */
	public static void login(String userid, String phone) {
		// OrderFixture's reset runs first. The CoachState fields below are static, so without
		// clearing them a test would start with whatever an earlier test left.
		OrderFixture.reset();
		CoachState.discount = 0;
		CoachState.lastTime = 0;
		CoachState.flagV = false;
		CoachState.isFree = false;
		CoachState.isNight = false;
		CoachState.stationName = null;
		OrderFixture.login(userid, "张三", phone);
	}

	/** An order of the user for one rider, made on the server as the order form makes it. */
	public static JsonObject order(String userid, String phone, boolean paid) throws Exception {
		return OrderFixture.order(userid, phone, 0, paid, "李四", "36010219900101123X");
	}

	/** The stored order as the order form hands it to the pay screens (OrderServer's answer). */
	public static Orders orders(JsonObject order, String expireSeconds) {
		// The schedule is looked up by the order's scheduleid. The order must point at a schedule
		// the server holds, or s is null and the getters below fail.
		JsonObject s = StandInServer.get().find("schedules", "id", order.get("scheduleid").getAsString());
		Orders o = new Orders();
		o.setId(order.get("id").getAsLong());
		o.setOrderno(order.get("orderno").getAsString());
		o.setPassengerphone(order.get("passengerphone").getAsString());
		o.setSchedulecode(s.get("schedulecode").getAsString());
		o.setDepartname(s.get("busshortname").getAsString());
		o.setReachname(s.get("stationname").getAsString());
		o.setDepartdate(s.get("departdate").getAsString());
		o.setDeparttime(s.get("departtime").getAsString());
		// Money goes out as two-decimal text, so a stored 52.5 becomes "52.50". PayTest compares
		// the screens against this same format.
		o.setPrice(String.format("%.2f", order.get("price").getAsDouble()));
		o.setServiceprice(String.format("%.2f", order.get("serviceprice").getAsDouble()));
		o.setPremium(String.format("%.2f", order.get("premium").getAsDouble()));
		o.setTotalprice(String.format("%.2f", order.get("totalprice").getAsDouble()));
		o.setIsEffective("false");
		o.setAmount("0");
		// The expiry is passed through as seconds text. PayTest uses "5" to let the pay screen's
		// countdown run out and "900" to keep it running.
		o.setExpiretime(expireSeconds);
		return o;
	}

	/** The server's pay ways, as ticket/createPhoneGetways/0 gives them to the pay screens. */
	public static ArrayList<WayOfPay> payWays() {
		// The anonymous TypeToken subclass keeps the element type, so Gson builds WayOfPay objects
		// in the server's row order.
		return new Gson().fromJson(StandInServer.get().list("payways"), new TypeToken<ArrayList<WayOfPay>>() {
		}.getType());
	}

	public static String toast() {
		return OrderFixture.toast();
	}
}
