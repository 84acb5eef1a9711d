/*
 * Checks what tapping Buy on a schedule row does, using the schedule list helpers from
 * ScheduleListTest. A logged-out user is sent to login. A logged-in user with a free schedule
 * reaches the order form with the schedule and station rules stored. An unfinished order or a
 * sold-out schedule stops the tap. setUp and tearDown reset the static CoachState values and add
 * and remove a server user, so each test starts from the same state.
 */
package cn.ralledor.phone.coach.ticket;

import static cn.ralledor.phone.coach.ticket.ScheduleListTest.open;
import static cn.ralledor.phone.coach.ticket.ScheduleListTest.row;
import static cn.ralledor.phone.coach.ticket.ScheduleListTest.startCity;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static standin.host.MainThread.runUntil;

import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import cn.ralledor.jxphone.R;
import cn.ralledor.phone.MyApplication;
import cn.ralledor.phone.coach.config.CoachParamKeys;
import cn.ralledor.phone.coach.config.CoachState;
import cn.ralledor.phone.coach.order.ui.OrderActivity;
import cn.ralledor.phone.coach.ticket.ui.SearchSchedulerActivity;
import cn.ralledor.phone.user.bean.VipUser;
import cn.ralledor.phone.user.ui.UserLoginAcitivty;

import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.host.StandInRunner;
import standin.server.StandInServer;

@RunWith(StandInRunner.class)
public class BuyTicketTest {

	private JsonObject user;

	@Before
	public void setUp() {
		// CoachState is static and outlives each test, so the values the schedule list depends on
		// are set again here.
		CoachState.maxDays = 10;
		CoachState.sellTimerList.clear();
		CoachState.isLoaded = false;
		startCity("北京市", "110100");
		user = new JsonObject();
		user.addProperty("id", "t-buy");
		user.addProperty("username", "t-buy");
		StandInServer.get().list("users").add(user);
	}

	@After
	public void tearDown() {
		// The same JsonObject added in setUp is removed, so later tests do not see this user.
		StandInServer.get().list("users").remove(user);
	}

	/** The user as a login leaves it: in the preferences store, CoachState.isLoaded. */
	private static void login() {
		VipUser vip = new VipUser();
		vip.setUserid("t-buy");
		vip.setUsername("t-buy");
		// The saved VipUser plus the isLoaded flag count as logged in; without them the Buy tap
		// goes to the login screen.
		MyApplication.initDbHelper().saveObject(vip);
		CoachState.isLoaded = true;
	}

	private static Intent buy(SearchSchedulerActivity a) throws Exception {
		// Taps Buy on the first row and returns the one activity that the tap starts.
		row(a, 0).findViewById(R.id.btnBuy).performClick();
		assertTrue(runUntil(() -> shadowOf(a).peekNextStartedActivity() != null));
		return shadowOf(a).getNextStartedActivity();
	}

	@Test
	public void loggedOutBuyOpensLogin() throws Exception {
		SearchSchedulerActivity a = open(1, "八达岭长城站").get();
		assertEquals(UserLoginAcitivty.class.getName(), buy(a).getComponent().getClassName());
	}

	@Test
	public void checkedScheduleOpensTheOrderFormWithItsData() throws Exception {
		login();
		SearchSchedulerActivity a = open(1, "八达岭长城站").get();
		Intent order = buy(a);
		assertEquals(OrderActivity.class.getName(), order.getComponent().getClassName());
		assertEquals("", order.getStringExtra("specialcertsupport"));
		assertEquals("S877", CoachState.webSchedule.getCode());
		// The order form's schedule is kept in CoachState, with the date of the day the list was
		// opened for.
		assertEquals(StandInServer.date(1), CoachState.webSchedule.getDepartdate());
		assertEquals("1", CoachState.sessionId);
		// the departure station's rules: up to 3 riders, tickets taken by way 1, no insurance
		assertEquals("3", MyApplication.initDbHelper().getString(CoachParamKeys.maxPassengerKey, ""));
		assertEquals("0.00", MyApplication.initDbHelper().getString("premium", ""));
		assertEquals("1", CoachState.selectedCity);
		assertEquals("0", CoachState.orderStatus);
	}

	@Test
	public void unpaidOrderOrSoldOutStopsTheOrder() throws Exception {
		login();
		JsonObject unpaid = new JsonObject();
		unpaid.addProperty("userid", "t-buy");
		unpaid.addProperty("orderno", "20260101000001");
		unpaid.addProperty("status", "0");
		// Any order with status "0" for this user blocks buying. The finally block removes it even
		// if an assertion fails, so the sold-out half and other tests start clean.
		StandInServer.get().list("orders").add(unpaid);
		try {
			SearchSchedulerActivity a = open(1, "八达岭长城站").get();
			row(a, 0).findViewById(R.id.btnBuy).performClick();
			// The dialog appears after a server round trip, so the test waits until it exists and
			// has its tip view.
			assertTrue(runUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.tv_tip) != null));
			Dialog tip = ShadowDialog.getLatestDialog();
			assertEquals("您还有未完成订单，请点击【支付订单】对未完成订单进行处理",
					((TextView) tip.findViewById(R.id.tv_tip)).getText().toString());
		} finally {
			StandInServer.get().list("orders").remove(unpaid);
		}

		// sold out after the list was shown
		SearchSchedulerActivity b = open(1, "八达岭长城站").get();
		// The schedule id is the code, a dash, and the StandInServer.date(1) date with its dashes
		// removed.
		JsonObject s877 = StandInServer.get().find("schedules", "id", "S877-" + StandInServer.date(1).replace("-", ""));
		int seats = s877.get("residualnumber").getAsInt();
		// Seats are cleared after the list is shown, so the row still offers Buy and only the
		// check made at the tap can refuse it. The count is restored in finally.
		s877.addProperty("residualnumber", 0);
		try {
			row(b, 0).findViewById(R.id.btnBuy).performClick();
			assertTrue(runUntil(() -> ShadowToast.getLatestToast() != null
					&& "该班次余票不足".equals(((TextView) ShadowToast.getLatestToast().getView()).getText().toString())));
			// A refused buy shows only the toast and starts no activity.
			assertEquals(null, shadowOf(b).getNextStartedActivity());
		} finally {
			s877.addProperty("residualnumber", seats);
		}
	}
}
