package cn.ralledor.phone.coach.order;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;
import android.widget.Toast;

import cn.ralledor.phone.MyApplication;
import cn.ralledor.phone.coach.config.CoachState;
import cn.ralledor.phone.coach.ticket.bean.WebScheduleVo;
import cn.ralledor.phone.user.bean.VipUser;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import org.robolectric.shadows.ShadowToast;

import standin.server.StandInServer;

/** The state the order screens start from: a logged-in user, saved passengers, a schedule, orders. */
final class OrderFixture {

	static StandInServer server() {
		// Every helper and test talks to this single server, so the lists and objects it returns
		// are shared across them.
		return StandInServer.get();
	}

	/** No user, no riders: as the app starts. */
	static void reset() {
		CoachState.isLoaded = false;
		CoachState.oftenUseList.clear();
		CoachState.oftenUseItems.clear();
		// Clearing isLoaded is what makes a test without login() behave as a guest.
		CoachState.orderStatus = "1";
		CoachState.selectedCity = "1";
		CoachState.sessionId = null;
	}

	/** The user as a login leaves it: stored in the app's preferences, CoachState.isLoaded. */
	static void login(String userid, String realname, String phone) {
		VipUser user = new VipUser();
		user.setUserid(userid);
		user.setUsername(userid);
		user.setRealname(realname);
		user.setPhonenum(phone);
		// The user is saved only through the app's database helper; the server holds no account,
		// only the user id that orders and passengers carry.
		MyApplication.initDbHelper().saveObject(user);
		CoachState.isLoaded = true;
	}

	/** A saved passenger of the user on the server. */
	static JsonObject passenger(String userid, String id, String name, String idnum, String phone) {
		JsonObject p = new JsonObject();
		p.addProperty("id", id);
		p.addProperty("userid", userid);
		p.addProperty("name", name);
		p.addProperty("idnum", idnum);
		// Card type "1" is given the label 身份证, the ID card; a passenger added through the rider
		// screen with a passport gets "2".
		p.addProperty("cardtype", "1");
		p.addProperty("cardtypeval", "身份证");
		p.addProperty("email", "");
		p.addProperty("phonenum", phone);
		// The passenger is added straight to the server's list, so the app sees it only when it
		// next loads the user's passengers.
		server().list("passengers").add(p);
		return p;
	}

	/** A stored schedule as the schedule list hands it to the order screens. */
	static WebScheduleVo schedule(int index) {
		JsonObject s = server().list("schedules").get(index).getAsJsonObject();
		WebScheduleVo vo = new WebScheduleVo();
		vo.setId(s.get("id").getAsString());
		vo.setCode(s.get("schedulecode").getAsString());
		vo.setDepartdate(s.get("departdate").getAsString());
		vo.setDeparttime(s.get("departtime").getAsString());
		vo.setDepartstation(s.get("busshortname").getAsString());
		vo.setReachstation(s.get("stationname").getAsString());
		vo.setSeattype(s.get("seattype").getAsString());
		vo.setBustype(s.get("vehicletypeval").getAsString());
		vo.setRundistance(s.get("rundistance").getAsString());
		// The price is formatted to two decimals, the same form that the form's totals use, so
		// 65.0 becomes "65.00".
		vo.setDiscountprice(String.format("%.2f", s.get("discountprice").getAsDouble()));
		vo.setIslineschedule(s.get("islineschedule").getAsString());
		vo.setIsaddschedule(s.get("isaddschedule").getAsString());
		vo.setCenterscheduleplanid(s.get("schedulecode").getAsString());
		return vo;
	}

	static JsonObject storedSchedule(int index) {
		return server().list("schedules").get(index).getAsJsonObject();
	}

	/** An order made on the server as the order form makes it; "paid" sets its status to "1". */
	static JsonObject order(String userid, String phone, int schedule, boolean paid, String name, String idnum) throws Exception {
		// One passenger entry, which is why every order made here has exactly one ticket.
		JsonObject p = new JsonObject();
		p.addProperty("name", name);
		p.addProperty("idnum", idnum);
		p.addProperty("phonenum", phone);
		p.addProperty("cardtype", "1");
		p.addProperty("premiumcount", "0");
		p.addProperty("premiumstate", "0");
		p.addProperty("tickettype", "1");
		JsonArray passengers = new JsonArray();
		passengers.add(p);
		// All fields go as form parameters; the passenger list travels as one JSON string under
		// "order.passengers".
		JsonObject made = post("order/createorder", "order.scheduleid", storedSchedule(schedule).get("id").getAsString(),
				"order.userid", userid, "order.username", userid, "order.passengername", name, "order.passengerphone", phone,
				"order.passengers", passengers.toString());
		// The reply gives only the order number; looking it up returns the server's stored object,
		// which the tests then read and change directly.
		JsonObject order = server().find("orders", "orderno", made.getAsJsonObject("order").get("orderno").getAsString());
		if (paid) {
			// Paying is skipped: the stored status is set to "1" with no call to the payment
			// endpoint.
			order.addProperty("status", "1");
		}
		return order;
	}

	static JsonObject post(String path, String... namesAndValues) throws Exception {
		StringBuilder form = new StringBuilder();
		// Arguments come in name, value pairs; an odd count throws ArrayIndexOutOfBoundsException
		// when namesAndValues[i + 1] is read. For ("a", "x y", "b", "1") the body is "a=x+y&b=1".
		for (int i = 0; i < namesAndValues.length; i += 2) {
			form.append(i == 0 ? "" : "&").append(namesAndValues[i]).append('=')
					.append(URLEncoder.encode(namesAndValues[i + 1], "UTF-8"));
		}
		HttpURLConnection c = (HttpURLConnection) new URL(server().url() + path).openConnection();
		// Asking for output makes HttpURLConnection send a POST with the body written below.
		c.setDoOutput(true);
		try (OutputStream out = c.getOutputStream()) {
			out.write(form.toString().getBytes(StandardCharsets.UTF_8));
		}
		// Reading the input stream throws an IOException for an error status, and a reply that is
		// not a JSON object fails in getAsJsonObject.
		return JsonParser.parseString(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
	}

	/** The text of the app's last toast, after the main thread has shown it. */
	static String toast() {
		// Toasts shown from posted work appear only once the main looper has run its queue.
		shadowOf(Looper.getMainLooper()).idle();
		Toast toast = ShadowToast.getLatestToast();
		// Gives null when no toast was shown; otherwise the toast's view is taken to be a
		// TextView.
		return toast == null ? null : ((TextView) toast.getView()).getText().toString();
	}

	static String text(TextView v) {
		return v.getText().toString();
	}
}
